/*
 * Shows the words of the selected level as a list in which tapping a row toggles its bookmark and
 * can speak the word aloud. Bookmark flags live in memory in bookmarkFlags and are kept in
 * bookmark.idx. They are reloaded whenever the list is rebuilt and written back before a tab
 * switch and on confirmed exit. refreshList starts a WordLoadTask that reports through
 * messageHandler on the main looper. Code 0 builds wordIndices, each code 2 appends one row, and
 * code 1 closes the loading dialog and redraws. Row position p always corresponds to
 * wordIndices[p], which onItemClick relies on. The "total" and "check" tabs switch between all
 * words of the level and only the bookmarked ones.
 */
package com.zalrotro.korea.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.zalrotro.korea.App;
import com.zalrotro.korea.prefs.GamePrefs;
import com.zalrotro.korea.phone.total.ia.R;
import com.zalrotro.korea.utils.ProgressDialog;
import com.zalrotro.korea.utils.TtsManager;
import com.zalrotro.korea.utils.ViewRecycler;
import com.zalrotro.korea.utils.WordUtils;
import com.zalrotro.korea.wordlist.WordDetail;
import com.zalrotro.korea.wordlist.WordDetailAdapter;
import com.zalrotro.korea.wordlist.WordLoadTask;

import java.io.RandomAccessFile;
import java.util.ArrayList;

public class Study_WordList_Activity extends Activity implements AdapterView.OnItemClickListener {

    /**
     * True shows every word of the level, and false shows only bookmarked words. The value is kept
     * in GamePrefs.
     */
    private boolean totalMode;
    /**
     * The mode the current list was built with. The tab handler compares against it so that
     * clicking the tab already selected does nothing.
     */
    private boolean previousTotalMode;

    private ArrayList<WordDetail> wordItems = null;
    private WordDetailAdapter wordAdapter = null;

    private ListView wordListView;

    /**
     * One byte per word index, where 1 means set. Both arrays are read and written whole, as 56053
     * bytes.
     */
    private byte[] bookmarkFlags = new byte[56053];    // 즐겨찾기 플래그
    private byte[] myWordFlags = new byte[56053];      // 마이 단어 체크 플래그

    private String[] wordTitles = new String[106];

    /**
     * Bookmarked words among those listed. It is recounted on every rebuild, adjusted on each tap
     * and stored through WordUtils on exit.
     */
    private int bookmarkCount = 0;                    // 즐겨찾기 숫자
    private int level = 0;                            // 읽어들일 단계

    private Button resetButton;
    private Button totalButton;
    private Button checkButton;

    private TextView wordTitle;

    /**
     * 0 lists every word and 1 lists only bookmarked words. It is derived from totalMode in
     * refreshList.
     */
    private int studyMode = 0;

    /**
     * Passed to WordLoadTask as its first argument and reset to 0 on every refresh.
     */
    private int pageIndex = 0;
    /**
     * Rows added so far. It also serves as the index into wordIndices for the next row in handler
     * case 2.
     */
    private int shownCount = 0;                    // 화면에 보이는 단어 숫자
    /**
     * One-based number displayed on each row.
     */
    private int itemNumber = 1;
    /**
     * Status given to each new row and applied to every shown row by the clear button. It toggles
     * between 1 and 0.
     */
    private int rowStatus = 1;

    /**
     * Word indices in display order, valid only up to lastIndex. For most levels, buildWordIndices
     * replaces the array with the one from WordUtils.readDicIndex.
     */
    private int[] wordIndices = new int[20000];
    /**
     * A value of -1 after a rebuild means the list is empty.
     */
    private int lastIndex = 0;                        // 배열에 들어간 단어의 마지막 번호

    private boolean isSynonymLevel = false;
    private boolean isSpecialLevel = false;

    private ProgressDialog loadingDialog;
    boolean showLoading = true;

    private ImageView soundButton;
    private int soundOn;

    private ImageButton clearButton;
    private InterstitialAd interstitialAd;
    /**
     * Set to 1 by a tab click or a row tap. An interstitial ad is offered on exit only when this
     * is above 0.
     */
    int hasChanged = 0;

    /**
     * Runs on the main looper, so wordItems, wordIndices and the adapter are only touched on the
     * UI thread.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    if (showLoading) loadingDialog.show();

                    // Rebuilds the word list before any row message uses wordIndices. This step
                    // also reloads the bookmark flags from file.
                    buildWordIndices();

                    // An empty list shows a message. Level 1 gets its own text, and every other
                    // level shares one.
                    if (lastIndex < 0) {
                        int messageId =
                                level == 1
                                        ? R.string.study_bookmarks_msg_4
                                        : R.string.study_bookmarks_msg_3;

                        Toast toast = WordUtils.makeToast(getString(messageId), Toast.LENGTH_SHORT);
                        toast.setMargin(0.0f, 0.2f);
                        toast.show();
                    }
                    break;

                case 2:
                    // Element 0 is the word and element 1 is replaced by its meaning. The meaning
                    // source depends on the kind of level.
                    String[] wordInfo = (String[]) message.obj;

                    if (!isSynonymLevel && !isSpecialLevel) {
                        // Ordinary levels look the meaning up by dictionary position, not by list
                        // index.
                        int dicIdx = toDictionaryIndex(wordIndices[shownCount]);
                        wordInfo[1] = WordUtils.readWordLine(dicIdx, 1);
                    } else if (isSynonymLevel) {
                        wordInfo[1] = WordUtils.readOppositeWord(wordIndices[shownCount], 0);
                        int meaningLength = wordInfo[1].trim().length();
                        // Drops the first five characters when the trimmed meaning is longer than
                        // five. For example, a trimmed length of 12 keeps characters 5 to 11.
                        if (meaningLength > 5) wordInfo[1] = wordInfo[1].substring(5, meaningLength);
                    } else {
                        wordInfo[1] = WordUtils.readOppositeWord(wordIndices[shownCount], 1);
                        int meaningLength = wordInfo[1].trim().length();
                        if (meaningLength > 5) wordInfo[1] = wordInfo[1].substring(5, meaningLength);
                    }

                    // The row's check state mirrors the in-memory bookmark flag of the word at the
                    // same position.
                    wordItems.add(new WordDetail(
                            rowStatus,
                            itemNumber,
                            wordInfo[0],
                            wordInfo[1],
                            bookmarkFlags[wordIndices[shownCount]] == 1
                    ));
                    itemNumber += 1;
                    // Advancing after the add keeps row position and wordIndices position equal.
                    shownCount += 1;
                    break;

                case 1:
                    // Loading finished: the dialog closes and the adapter redraws the rows added
                    // since the last notify.
                    if (loadingDialog != null) loadingDialog.cancel();
                    wordAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Tags "0" and "1" pick the total and check tabs. The choice is saved to GamePrefs before the
     * check for an unchanged mode.
     */
    View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            totalButton.setSelected(false);
            checkButton.setSelected(false);
            hasChanged = 1;

            final int action = Integer.parseInt(view.getTag().toString());
            switch (action) {
                case 0:
                    totalButton.setSelected(true);
                    GamePrefs.setWordListTotalMode(true);
                    totalMode = true;
                    break;

                case 1:
                    checkButton.setSelected(true);
                    GamePrefs.setWordListTotalMode(false);
                    totalMode = false;
                    break;
            }

            // Re-clicking the current tab stops here after re-marking it as selected.
            if (previousTotalMode == totalMode) {
                return;
            }

            // The bookmarks have to be written first, because the rebuild rereads bookmark.idx and
            // unsaved taps would otherwise be lost.
            syncBookmarkFile(1);          // 단어 북마크 저장 및 처리
            refreshList();

            previousTotalMode = totalMode;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies to the inflated layout, and
        // the screen is kept on while the list is open.
        setTheme(R.style.Theme_MainA);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_wordlist);

        // level has to be known before bindViews, which uses it to decide whether the reset button
        // is shown.
        level = GamePrefs.getWordLevel();
        // Levels 64 to 66 are synonym levels (vocasame.dat) and level 67 is special; both take
        // meanings from WordUtils.readOppositeWord.
        if (level > 63 && level < 67) isSynonymLevel = true;
        if (level == 67) isSpecialLevel = true;

        bindViews();

        // Ads are set up only when GamePrefs allows them. interstitialAd stays null otherwise.
        if (GamePrefs.getDisplayAd()) {
            interstitialAd = new InterstitialAd(getApplicationContext());
            interstitialAd.setAdUnitId(getResources().getString(R.string.admob_page_id));
            interstitialAd.loadAd(new AdRequest.Builder().build());

            interstitialAd.setAdListener(
                    new com.google.android.gms.ads.AdListener() {
                        @Override
                        public void onAdClosed() {
                            interstitialAd.loadAd(new AdRequest.Builder().build());
                        }
                    }
            );

            interstitialAd.setAdListener(
                    new com.google.android.gms.ads.AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                        }

                        @Override
                        public void onAdLoaded() {
                        }

                        @Override
                        public void onAdClosed() {
                            // Loads the next ad as soon as one closes, so that a later exit can
                            // show one.
                            interstitialAd.loadAd(new AdRequest.Builder().build());
                        }

                        @Override
                        public void onAdOpened() {
                        }

                        @Override
                        public void onAdLeftApplication() {
                        }

                        @Override
                        public void onAdClicked() {
                        }
                    }
            );
        }

        // The dialog and the initial bookmark load come before refreshList, whose handler messages
        // use both.
        loadingDialog = new ProgressDialog(this, 2);
        syncBookmarkFile(0);

        wordListView = (ListView) findViewById(R.id.lv_word);
        wordListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        wordListView.setOnItemClickListener(this);

        clearButton = (ImageButton) findViewById(R.id.g_ib_clear);

        // Builds and starts loading the first list using the tab mode restored in bindViews.
        refreshList();

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows a notice, then clears the my-word flags of the listed words and rebuilds
                // the list. The button is visible only on level 5.
                Toast toast = WordUtils.makeToast(getString(R.string.finishmywordreset), Toast.LENGTH_LONG);
                toast.setMargin(0.0f, 0.2f);
                toast.show();

                syncCheckFlags(true);                    // 마이 단어 복사본 Flag 처리
                refreshList();
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles rowStatus and applies it to every row shown so far. The button's
                // background tracks the state.
                if (rowStatus == 1) {
                    rowStatus = 0;
                    clearButton.setBackgroundResource(R.drawable.n_btn_search_pen_clear_press);
                } else {
                    rowStatus = 1;
                    clearButton.setBackgroundResource(R.drawable.n_btn_search_pen_clear_normal);
                }

                for (int i = 0; i < shownCount; i++) {
                    wordItems.get(i).setStatus(rowStatus);
                }

                wordAdapter.notifyDataSetChanged();
            }
        });


        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Changes only this screen's sound switch. The preference is not written.
                if (soundOn == 1) {
                    soundOn = 0;
                    soundButton.setBackgroundResource(R.drawable.n_sound_off);
                } else {
                    soundOn = 1;
                    soundButton.setBackgroundResource(R.drawable.n_sound_on);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Hands the view tree to ViewRecycler, requests a collection, and dismisses the loading
        // dialog if it is still showing.
        ViewRecycler.recycle(getWindow().getDecorView());
        System.gc();
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
        super.onDestroy();
    }

    private void bindViews() {
        soundButton = (ImageView) findViewById(R.id.g_tb_sound);
        // When sound is on, the layout's own button background is kept. Only the off state swaps
        // the drawable.
        boolean soundEnabled = GamePrefs.getSoundOn();
        if (soundEnabled) soundOn = 1;
        else {
            soundOn = 0;
            soundButton.setBackgroundResource(R.drawable.n_sound_off);
        }

        totalButton = null;
        checkButton = null;

        resetButton = (Button) findViewById(R.id.tb_settings_myword_reset);
        // The my-word reset is offered only on level 5, the level built from the my-word flags.
        if (level == 5) resetButton.setVisibility(View.VISIBLE);

        totalButton = (Button) findViewById(R.id.tb_settings_wordlist_total);
        checkButton = (Button) findViewById(R.id.tb_settings_wordlist_check);

        totalButton.setOnClickListener(tabClickListener);
        checkButton.setOnClickListener(tabClickListener);

        // previousTotalMode starts equal to the saved mode, so the first click on the other tab
        // triggers a rebuild.
        totalMode = GamePrefs.getWordListTotalMode();
        previousTotalMode = totalMode;

        wordTitle = (TextView) findViewById(R.id.g_iv_word_title);
        // Fills wordTitles once, and buildWordIndices then shows the entry for the current level.
        loadWordTitles();
    }

    /**
     * With toClear set, zeroes the my-word flag of every listed word and writes the whole array
     * back. Flags of unlisted words keep the values read during the last level-5 rebuild. Without
     * toClear, the array is reloaded from mywordchk.idx. Opening in "rw" mode creates the file
     * when it is missing.
     */
    private void syncCheckFlags(boolean toClear) {
        String curFileName;
        curFileName = App.getContext().getFilesDir().getPath()
                        + "/Zalrotro/wordDir/mywordchk.idx";

        try {
            RandomAccessFile raf = new RandomAccessFile(curFileName, "rw");
            raf.seek(0);

            if (toClear) {
                // Goes through the listed words only, positions 0 to lastIndex.
                for (int i = 0; i < lastIndex + 1; i++) {
                    int w = wordIndices[i];
                    myWordFlags[w] = 0;
                }
                raf.write(myWordFlags);
            } else raf.read(myWordFlags);

            raf.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadWordTitles() {
        String recordLine = "";
        byte[] buffer = new byte[150];
        int wordCount;
        RandomAccessFile raf;

        String curListFileName;            // 읽어들일 파일 이름

        curListFileName = App.getContext().getFilesDir().getPath()
                        + "/Zalrotro/wordIdx/diclistia.dat";     // 이름 설정

        try {
            raf = new RandomAccessFile(curListFileName, "r");
            // Reads 150-byte records and keeps the title in bytes 50 to 99, as Static_Activity
            // does.
            wordCount = (int) raf.length() / 150;
            for (int i = 0; i < wordCount; i++) {
                raf.seek(i * 150);
                raf.read(buffer, 0, 150);
                recordLine = WordUtils.decodeKsc(buffer, 50, 99);
                wordTitles[i] = recordLine.trim();

            }
            raf.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Action 0 recounts bookmarks over the listed words. Action 1 stores the current count for
     * this level through WordUtils.bookmarkNumber, where Static_Activity can read it back.
     */
    private void updateBookmarkCount(int action) {
        switch (action) {
            case 0:                              // 즐겨찾기 다시 셈
                bookmarkCount = 0;
                for (int i = 0; i < lastIndex + 1; i++) {
                    int j = wordIndices[i];
                    if (bookmarkFlags[j] == 1) bookmarkCount += 1;
                }
                break;

            case 1:                              // 즐겨찾기 총계 저장
                WordUtils.bookmarkNumber(action, level, String.valueOf(bookmarkCount));
                break;
        }
    }

    /**
     * Creates a fresh list and adapter and attaches them. Handler rows are appended to this list,
     * so it must exist before row messages arrive.
     */
    private void setupAdapter() {
        wordItems = new ArrayList<>();
        wordAdapter = new WordDetailAdapter(this, R.layout.word_data_item, wordItems);
        wordListView.setAdapter(wordAdapter);
    }

    // Maps a list word index to its position in the dictionary file
    private int toDictionaryIndex(int numb) {
        // Indices above 50000 are used as they are. Otherwise the index is shifted by 14175 modulo
        // 50000. For example, 100 gives 14275, 40000 gives 4175, and 35825 gives 0, which becomes
        // 50000.
        if (numb > 50000) return numb;

        numb = ((numb + 14175) % 50000);
        if (numb == 0) return 50000;

        return numb;
    }

    /**
     * Action 0 reads the whole flag array from bookmark.idx and action 1 writes it back. Errors
     * are logged, and the in-memory flags stay as they were.
     */
    private void syncBookmarkFile(int action) {
        String curFileName = App.getContext().getFilesDir().getPath()
                        + "/Zalrotro/wordDir/bookmark.idx";

        try {
            RandomAccessFile raf;

            switch (action) {
                case 0:
                    raf = new RandomAccessFile(curFileName, "rw");
                    raf.seek(0);
                    raf.read(bookmarkFlags);
                    raf.close();
                    break;

                case 1:
                    raf = new RandomAccessFile(curFileName, "rw");
                    raf.seek(0);
                    raf.write(bookmarkFlags);
                    raf.close();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startWordTask() {
        // The handler is passed to the task and receives its messages. The page index and two
        // fixed values of 1 are sent as strings.
        new WordLoadTask(messageHandler).execute(pageIndex + "", "" + 1, "" + 1);
    }

    /**
     * Rebuilds wordIndices and lastIndex for the level and the current tab. In check mode, only
     * words whose bookmark flag is 1 are kept.
     */
    private void buildWordIndices() {
        // 즐겨찾기 화일 읽어 들임
        int[] wordRange = getResources().getIntArray(R.array.eachlevel_size);
        syncBookmarkFile(0);
        lastIndex = -1;

        switch (level) {
            // Levels 2 to 4 use contiguous word numbers between neighbouring eachlevel_size
            // entries.
            case 2:
                for (int j = wordRange[3]; j < wordRange[4]; j++) {
                    if (studyMode == 1) {
                        if (bookmarkFlags[j] == 1) {
                            lastIndex += 1;
                            wordIndices[lastIndex] = j;
                        }
                    } else {
                        lastIndex += 1;
                        wordIndices[lastIndex] = j;
                    }
                }
                break;

            case 3:
                for (int j = wordRange[4]; j < wordRange[5]; j++) {
                    if (studyMode == 1) {
                        if (bookmarkFlags[j] == 1) {
                            lastIndex += 1;
                            wordIndices[lastIndex] = j;
                        }
                    } else {
                        lastIndex += 1;
                        wordIndices[lastIndex] = j;
                    }
                }
                break;

            case 4:
                for (int j = wordRange[5]; j < wordRange[6]; j++) {
                    if (studyMode == 1) {
                        if (bookmarkFlags[j] == 1) {
                            lastIndex += 1;
                            wordIndices[lastIndex] = j;
                        }
                    } else {
                        lastIndex += 1;
                        wordIndices[lastIndex] = j;
                    }
                }
                break;

            // Level 5 scans every word index and keeps those marked in mywordchk.idx, filtered by
            // bookmark in check mode.
            case 5:
                syncCheckFlags(false);                // 마이 단어 복사본 Flag 처리

                for (int j = 0; j <= 56052; j++) {
                    if (myWordFlags[j] == 1) {
                        if (studyMode == 1) {
                            if (bookmarkFlags[j] == 1) {
                                lastIndex += 1;
                                wordIndices[lastIndex] = j;
                            }
                        } else {
                            lastIndex += 1;
                            wordIndices[lastIndex] = j;
                        }
                    }
                }

                break;

            default:
                wordIndices = WordUtils.readDicIndex(level);
                lastIndex = -1;

                if (studyMode == 1) {
                    // Filters in place. The write position never passes the read position, so no
                    // unread entry is overwritten. For example, [10, 20, 30] with only 20
                    // bookmarked becomes [20, 20, 30] with lastIndex 0, and entries beyond
                    // lastIndex are ignored.
                    for (int i = 0; i < wordIndices.length; i++) {
                        if (bookmarkFlags[wordIndices[i]] == 1) {
                            lastIndex += 1;
                            wordIndices[lastIndex] = wordIndices[i];
                        }
                    }
                } else {
                    lastIndex = wordIndices.length - 1;
                }
                break;
        }

        // Shows the level title and recounts bookmarks for the list just built.
        wordTitle.setText(wordTitles[level]);
        updateBookmarkCount(0);                   // 즐겨찾기 총계 셈
    }

    private void refreshList() {
        final boolean isCheckMode = !totalMode;

        totalButton.setSelected(false);
        checkButton.setSelected(false);

        if (!isCheckMode) {
            totalButton.setSelected(true);
            studyMode = 0;
        } else {
            checkButton.setSelected(true);
            studyMode = 1;
        }

        // These counters restart with each new list. rowStatus is kept, so the clear-button state
        // carries over.
        pageIndex = 0;
        shownCount = 0;
        itemNumber = 1;

        wordItems = null;
        wordAdapter = null;

        // setupAdapter runs right after so that wordItems exists before the handler's row messages
        // use it.
        startWordTask();
        setupAdapter();
    }

    /**
     * Opens the exit confirmation with request code 8. The result is handled in onActivityResult.
     */
    private void showExitDialog() {
        Intent intent = new Intent();
        intent.setClass(App.getContext(), Exit_Activity.class);
        intent.putExtra("extras_dialog_type", 8);
        startActivityForResult(intent, 8);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
        CheckBox cb = (CheckBox) convertView.findViewById(R.id.word_check);
        // The new state is the opposite of what the row's checkbox currently shows.
        boolean checked = !cb.isChecked();

        wordItems.get(position).setChecked(checked);
        wordItems.get(position).setStatus(1);
        String word = wordItems.get(position).getWord();

        hasChanged = 1;

        // When sound is on, the tapped word is spoken at 0.9 times the normal rate.
        if (soundOn == 1) TtsManager.speakWithRate(word, 0.9f);

        // The flag is toggled in memory only. It reaches the file on a tab switch or on confirmed
        // exit.
        if (bookmarkFlags[wordIndices[position]] == 1) {
            bookmarkFlags[wordIndices[position]] = 0;
            bookmarkCount -= 1;
        } else {
            bookmarkFlags[wordIndices[position]] = 1;
            bookmarkCount += 1;
        }
        wordAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed, so the screen closes only through the confirmation dialog.
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On confirmation, flags and count are saved before the ad shows and the screen closes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 8:
                    syncBookmarkFile(1);          // 단어 북마크 저장
                    updateBookmarkCount(1);
                    if (GamePrefs.getDisplayAd()) {
                        if (hasChanged > 0) {
                            // The ad is shown only if the user changed something and an ad has
                            // finished loading. The screen closes in either case.
                            if (interstitialAd.isLoaded()) interstitialAd.show();
                        }
                    }
                    finish();
                    break;

            }
        }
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
