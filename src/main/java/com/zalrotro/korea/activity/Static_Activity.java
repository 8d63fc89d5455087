/*
 * Shows a statistics screen for the current word level: how many of the level's words are
 * bookmarked, a progress percentage, and the stored score and time for each game mode. onCreate
 * binds the views, then showRecords and then loadWordTitle, and that order matters: showRecords
 * sets wordLevel and lastIndex, and loadWordTitle uses wordLevel to choose the heading. Bookmark
 * counts come from a byte-per-word flag file, bookmark.idx. Scores and times come from
 * "--"-separated record strings in GamePrefs.
 */
package com.zalrotro.korea.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrotro.korea.App;
import com.zalrotro.korea.prefs.GamePrefs;
import com.zalrotro.korea.phone.total.ia.R;
import com.zalrotro.korea.utils.ViewRecycler;
import com.zalrotro.korea.utils.WordUtils;

import java.io.RandomAccessFile;
import java.text.DecimalFormat;

public class Static_Activity extends Activity {
    private TextView wordTitle;
    private TextView wordCheck;
    private TextView recordPuzzle;
    private TextView recordImagePuzzle;
    private TextView recordQuiz;
    private TextView recordTotal;
    private TextView recordScrabble;
    private TextView recordRelay;
    private TextView recordTime;

    private TextView puzzleTime;
    private TextView puzzleImageTime;
    private TextView quizTime;
    private TextView scrabbleTime;
    private TextView relayTime;
    private TextView wordPercent;

    private TextView recordScore;
    private TextView puzzleScore;
    private TextView puzzleImageScore;
    private TextView quizScore;
    private TextView scrabbleScore;
    private TextView relayScore;

    private ProgressBar checkProgress;
    private ProgressBar totalProgress;

    /**
     * Position of the last entry filled in wordIndices inside showRecords, so the level holds
     * lastIndex + 1 words. It starts at -1 so that the first increment stores at position 0.
     */
    int lastIndex = -1;
    /**
     * Set by showRecords from GamePrefs and read afterwards by loadWordTitle as an index into its
     * title table.
     */
    int wordLevel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so that it applies to
        // the inflated layout.
        setTheme(R.style.Theme_MainA);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.static_activity);

        // showRecords must run before loadWordTitle because it assigns wordLevel. Until then
        // wordLevel is 0, which would pick the wrong title.
        bindViews();
        showRecords();
        loadWordTitle();
    }

    @Override
    protected void onDestroy() {
        // Hands the whole view tree to ViewRecycler before the activity is torn down.
        ViewRecycler.recycle(getWindow().getDecorView());
        super.onDestroy();
    }

    private void bindViews() {
        wordTitle = (TextView) findViewById(R.id.g_iv_word_title);
        wordCheck = (TextView) findViewById(R.id.g_iv_word_check);

        wordPercent = (TextView) findViewById(R.id.g_iv_word_percent);
        checkProgress = (ProgressBar) findViewById(R.id.progress_bar_2);
        totalProgress = (ProgressBar) findViewById(R.id.progress_bar_1);

        recordPuzzle = (TextView) findViewById(R.id.record_puzzle);
        recordImagePuzzle = (TextView) findViewById(R.id.record_imagepuzzle);
        recordQuiz = (TextView) findViewById(R.id.record_quiz);

        recordTotal = (TextView) findViewById(R.id.record_total);
        recordScrabble = (TextView) findViewById(R.id.record_scrabble);
        recordRelay = (TextView) findViewById(R.id.record_relay);

        puzzleTime = (TextView) findViewById(R.id.puzzle_time);
        puzzleImageTime = (TextView) findViewById(R.id.puzzle_imagetime);
        quizTime = (TextView) findViewById(R.id.quiz_time);

        recordTime = (TextView) findViewById(R.id.record_time);
        scrabbleTime = (TextView) findViewById(R.id.scrabble_time);
        relayTime = (TextView) findViewById(R.id.relay_time);

        puzzleScore = (TextView) findViewById(R.id.puzzle_score);
        puzzleImageScore = (TextView) findViewById(R.id.puzzle_imagescore);
        quizScore = (TextView) findViewById(R.id.quiz_score);

        recordScore = (TextView) findViewById(R.id.record_score);
        scrabbleScore = (TextView) findViewById(R.id.scrabble_score);
        relayScore = (TextView) findViewById(R.id.relay_score);
    }

    /**
     * Fills a table of level titles from diclistia.dat and shows the entry for wordLevel. If the
     * file cannot be read, the error is only logged and every entry stays null.
     */
    private void loadWordTitle() {
        String recordLine = "";
        byte[] buffer = new byte[150];
        int wordCount;
        RandomAccessFile raf;
        String[] wordTitles = new String[106];
        String curListFileName;                      // 읽어들일 파일 이름

        curListFileName = App.getContext().getFilesDir().getPath()
                        + "/Zalrotro/wordIdx/diclistia.dat";     // 이름 설정

        try {
            raf = new RandomAccessFile(curListFileName, "r");
            // The cast binds to raf.length() before the division, and integer division drops a
            // partial trailing record. For example, a 15,900-byte file gives 106 records and a
            // 15,999-byte file also gives 106.
            wordCount = (int) raf.length() / 150;
            for (int i = 0; i < wordCount; i++) {
                // Each record starts at a multiple of 150 bytes. The title is decoded from bytes
                // 50 to 99 of the record.
                raf.seek(i * 150);
                raf.read(buffer, 0, 150);
                recordLine = WordUtils.decodeKsc(buffer, 50, 99);
                wordTitles[i] = recordLine.trim();

            }

            raf.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Relies on wordLevel having been set by showRecords. A level with no record in the file
        // leaves a null title here.
        String wTitle = wordTitles[wordLevel];

        wordTitle.setText(wTitle);
    }

    /**
     * Builds the list of word indices for the level, counts how many are bookmarked, computes the
     * progress percentage and fills in every game's score and time row.
     */
    private void showRecords() {

        int[] wordIndices = new int[10000];

        wordLevel = GamePrefs.getWordLevel();
        int[] wordRange = getResources().getIntArray(R.array.eachlevel_size);

        // Levels 2 to 4 take a contiguous slice of word numbers between neighbouring entries of
        // eachlevel_size. For example, if entries 3 and 4 are 100 and 103, level 2 lists 100, 101
        // and 102 and lastIndex ends at 2.
        if (wordLevel == 2) {
            for (int j = wordRange[3]; j < wordRange[4]; j++) {
                lastIndex += 1;
                wordIndices[lastIndex] = j;
            }
        } else if (wordLevel == 3) {
            for (int j = wordRange[4]; j < wordRange[5]; j++) {
                lastIndex += 1;
                wordIndices[lastIndex] = j;
            }
        } else if (wordLevel == 4) {
            for (int j = wordRange[5]; j < wordRange[6]; j++) {
                lastIndex += 1;
                wordIndices[lastIndex] = j;
            }
        } else {
            // Every other level takes its word list from WordUtils.readDicIndex, and lastIndex
            // becomes that array's length minus one.
            wordIndices = WordUtils.readDicIndex(wordLevel);
            lastIndex = wordIndices.length - 1;
        }
        // One byte per word index, where 1 means bookmarked. Bytes past the end of a shorter file
        // stay 0.
        byte[] saveFlag = new byte[56053];
        String curFileName;
        curFileName = App.getContext().getFilesDir().getPath()
                        + "/Zalrotro/wordDir/bookmark.idx";
        int prePlay = 0;

        try {
            // Opening in "rw" mode creates the file when it is missing, so a first run reads an
            // empty file and finds no bookmarks.
            RandomAccessFile raf = new RandomAccessFile(curFileName, "rw");
            raf.seek(0);
            raf.read(saveFlag);
            raf.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        int bookmarkNum = 0;

        // Counts flags only over the level's listed words. If anything throws, for example an
        // index beyond the flag array, any partial count is discarded. The total stored by
        // WordUtils.bookmarkNumber is used instead and clamped at 0.
        try {
            for (int i = 0; i < lastIndex + 1; i++) {
                int j = wordIndices[i];
                if (saveFlag[j] == 1) {
                    bookmarkNum += 1;
                }
            }
        } catch (Exception e) {
            bookmarkNum = Integer.parseInt(WordUtils.bookmarkNumber(prePlay, wordLevel, ""));
            if (bookmarkNum < 0) bookmarkNum = 0;
            e.printStackTrace();
        }

        int checkPlay = WordUtils.continueAddrByType(prePlay, 1, wordLevel, 3);

        // The outer bar is always full. Only checkProgress reflects the level's progress.
        totalProgress.setProgress(100);
        // Divides by lastIndex, not lastIndex + 1; e.g. 50 plays with lastIndex 199 gives 25.
        // A one-word level divides by 1. Results outside 0 to 100 are shown as 0.
        int percentNum = (checkPlay * 100) / Math.max(lastIndex, 1);
        if (percentNum < 0 || percentNum > 100) percentNum = 0;

        String[] recordTitle = getResources().getStringArray(R.array.record_list);

        checkProgress.setProgress(percentNum);
        String check = "" + percentNum + "%";
        wordPercent.setText(check);

        String quizRecord = GamePrefs.getQuizRecord();
        // In every game's record string, field 1 of the "--" split is the score and field 2 is the
        // time shown.
        String[] quizStats = quizRecord.split("--");

        String quizScoreStr;

        try {
            prePlay = 0;
            // The quiz score is taken from WordUtils.quizPoint and clamped at 0. If that fails,
            // the score stored in the quiz record string is used.
            int quizScore = Integer.parseInt(WordUtils.quizPoint(prePlay, wordLevel, ""));
            if (quizScore < 0) quizScore = 0;
            quizScoreStr = String.valueOf(quizScore);
        } catch (Exception e) {
            e.printStackTrace();
            quizScoreStr = quizStats[1];
        }

        String relayRecord = GamePrefs.getRelayRecord();
        String[] relayStats = relayRecord.split("--");

        String puzzleRecord = GamePrefs.getPuzzleRecord();
        String[] puzzleStats = puzzleRecord.split("--");

        String imagepuzzleRecord = GamePrefs.getImagepuzzleRecord();
        String[] puzzleImageStats = imagepuzzleRecord.split("--");

        String StonesRecord = GamePrefs.getBadukRecord();
        String[] StonesStats = StonesRecord.split("--");

        // Groups thousands, so a score of 1234567 is shown as 1,234,567.
        DecimalFormat decimalFormat = new DecimalFormat("###,###");

        // All rows share one try block. A record with fewer than three fields, or with a score
        // that is not a number, stops every row after it from being filled, while rows already set
        // keep their text.
        try {
            String checkNumber = getResources().getString(R.string.bookmarknumber);
            // For example, 12 bookmarks in a level with lastIndex 199 shows the label followed by
            // "12/200".
            String gameRecord = checkNumber + "   " + bookmarkNum + "/" + (lastIndex + 1);
            wordCheck.setText(gameRecord);

            String totalStr = getResources().getString(R.string.recordtitle1);
            recordTotal.setText(totalStr);
            String totalStr2 = getResources().getString(R.string.recordtitle2);
            recordScore.setText(totalStr2);
            String totalStr3 = getResources().getString(R.string.recordtitle3);
            recordTime.setText(totalStr3);

            // The titles from record_list are used in a fixed order: quiz, relay, puzzle, image
            // puzzle, then the stones row.
            String quizStr = recordTitle[0];
            recordQuiz.setText(quizStr);
            String quizTimeStr = quizStats[2];
            quizTime.setText(quizTimeStr);

            long scoreValue;

            int quizScoreEnd = Integer.parseInt(quizScoreStr);
            scoreValue = quizScoreEnd;
            decimalFormat.format(scoreValue);
            String showQuizScore = decimalFormat.format(scoreValue);
            quizScore.setText(showQuizScore);

            String relayStr = recordTitle[1];
            recordRelay.setText(relayStr);
            String relayTimeStr = relayStats[2];
            relayTime.setText(relayTimeStr);

            int relayScoreEnd = Integer.parseInt(relayStats[1]);
            scoreValue = relayScoreEnd;
            decimalFormat.format(scoreValue);
            String showRelayScore = decimalFormat.format(scoreValue);
            relayScore.setText(showRelayScore);

            String puzzleStr = recordTitle[2];
            recordPuzzle.setText(puzzleStr);
            String puzzleTimeStr = puzzleStats[2];
            puzzleTime.setText(puzzleTimeStr);

            int puzzleScoreEnd = Integer.parseInt(puzzleStats[1]);
            scoreValue = puzzleScoreEnd;
            decimalFormat.format(scoreValue);
            String showPuzzleScore = decimalFormat.format(scoreValue);
            puzzleScore.setText(showPuzzleScore);

            String imagePuzzleStr = recordTitle[3];
            recordImagePuzzle.setText(imagePuzzleStr);
            String puzzleImageTimeStr = puzzleImageStats[2];
            puzzleImageTime.setText(puzzleImageTimeStr);

            int puzzleImageScoreEnd = Integer.parseInt(puzzleImageStats[1]);
            scoreValue = puzzleImageScoreEnd;
            decimalFormat.format(scoreValue);
            String showPuzzleImageScore = decimalFormat.format(scoreValue);
            puzzleImageScore.setText(showPuzzleImageScore);

            String stonesStr = recordTitle[4];
            recordScrabble.setText(stonesStr);
            String scrabbleTimeStr = StonesStats[2];
            scrabbleTime.setText(scrabbleTimeStr);

            int scrabbleScoreEnd = Integer.parseInt(StonesStats[1]);
            scoreValue = scrabbleScoreEnd;
            decimalFormat.format(scoreValue);
            String showScrabbleScore = decimalFormat.format(scoreValue);
            scrabbleScore.setText(showScrabbleScore);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the screen, and the key is still passed on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
