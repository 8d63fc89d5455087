/*
 * Runs a multiple-choice vocabulary quiz: onCreate picks a layout, initQuiz builds and orders
 * wordIndexes, the word-record offsets of the chosen category, and startQuiz shows the first
 * question. Each question calls showWord for the answer and then for three distractors from
 * pickChoice; parseRecord appends each to choices while choiceIndex counts them, and
 * shuffleChoices then reuses choiceIndex as the correct slot. A tap reaches onChoiceSelected,
 * which scores it, bookmarks missed words in bookmark.idx and starts a 500 ms timer that calls
 * showNext. In timed mode a 90 s countdown ends in finishQuiz, which opens a ranking screen whose
 * result can restart the run.
 */
package com.zalrotro.korea.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.zalrotro.korea.App;
import com.zalrotro.korea.phone.total.ia.R;
import com.zalrotro.korea.prefs.GamePrefs;
import com.zalrotro.korea.utils.OptionPopup;
import com.zalrotro.korea.utils.TtsManager;
import com.zalrotro.korea.utils.ViewRecycler;
import com.zalrotro.korea.utils.WordUtils;

import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Acts as the OptionPopup listener, so optionPopupClickListener receives the quiz-type choice made
 * in the popup that showOptionPopup opens.
 */
public class Quiz_Activity extends Activity implements OptionPopup.OptionClickListener {

    /**
     * Serves both as the dialog-type extra and as the request code for Exit_Activity;
     * onActivityResult finishes the quiz when that request returns RESULT_OK.
     */
    private static final int DIALOG_TYPE_CANCEL = 1;

    /**
     * Length of a timed run in milliseconds. quizTimer counts it down, totalSeconds below is
     * derived from it at construction, and updateClock compares elapsed seconds against that
     * figure.
     */
    private int totalTimeMs = 90000;

    private RelativeLayout frameFront, frameBack;

    /**
     * Choice taps are ignored while either flag is 1. isBusy is raised by onChoiceSelected and
     * dropped by showWord once the next answer record has been parsed.
     */
    private int isAnimating, isBusy;
    private Animation slideInLeft, slideOutLeft, slideInRight, slideOutRight;

    /**
     * Drawable ids for option backgrounds, set by initColors: Pressed marks the tapped option,
     * Normal highlights the correct option after a miss, and Reset restores all four when a new
     * question is built. The Alt variants serve quiz types above 0.
     */
    private int optionBgNormal,
            optionBgReset,
            optionBgPressed,
            optionBgNormalAlt,
            optionBgResetAlt,
            optionBgPressedAlt;

    /**
     * Level code from WordUtils.readDicCode for the category; it selects the layout in onCreate
     * and the title icon in updateLevelIcon.
     */
    private int levelIndex;

    /**
     * quizImageBack is bound only in the picture layout, where it shows the outgoing image while
     * the back frame slides away.
     */
    private ImageView quizImage, quizImageBack;

    /**
     * Created only when GamePrefs.getDisplayAd() is true, so each use checks that flag first.
     */
    private InterstitialAd interstitial;

    private TextView numberText;
    private ProgressBar limitProgressBar;
    /**
     * pollTimer is a single 500 ms interval whose finish calls showNext; quizTimer is the 90 s
     * countdown of a timed run.
     */
    private CountDownTimer pollTimer, quizTimer;
    private OptionPopup optionPopup;
    /**
     * Resume position read in initQuiz; in start-point mode 1 it becomes the starting list
     * position after clamping.
     */
    private int savedIndex;
    private ImageButton optionButton, nextButton, prevButton, homeButton, helpButton;

    /**
     * Start-point setting: 0 starts at the first word, 1 resumes at savedIndex, 2 keeps only
     * bookmarked words, 3 shuffles the list. restoreIndex, initQuiz and the progress formula in
     * shuffleChoices all branch on it.
     */
    private int orderMode;
    private ImageView clockImage;
    private TextView timeText;
    /**
     * 0 runs the 90 s countdown with automatic advance and hidden prev/next buttons; 1 is untimed,
     * shows progress and shows a toast on wrong answers.
     */
    private int timerMode;

    private int categoryId;
    /**
     * 0 shows the word with meanings as options in the upper views; 1, 2 and 3 put a prompt in
     * textView1a and words as options in the lower views. parseRecord decides the prompt for each
     * value.
     */
    private int quizMode;
    /**
     * questionNumber is the displayed counter, correctCount the count that score mirrors, and
     * soundOn is 1 or 0 from preferences.
     */
    private int questionNumber, correctCount, soundOn;

    private String questionText = null;
    /**
     * Word of the record most recently parsed; lastWord keeps the answer's word so the picture tap
     * and the post-answer speech say the answer rather than the last distractor.
     */
    private String currentWord = null;
    private String lastWord = null;
    private String phonetic = null;
    /**
     * Option texts for the current question in slots 0..3; slot 0 holds the answer until
     * shuffleChoices swaps it into a random slot.
     */
    private String[] choices = new String[5];

    /**
     * Index of the last valid entry in wordIndexes, one less than the number of entries, so -1
     * means no words.
     */
    private int wordCount = -1;
    /**
     * currentIndex is a position in wordIndexes and currentOffset the record offset stored there,
     * which also addresses the word's byte in bookmark.idx. lastIndex is the position saved for
     * resuming when leaving with back.
     */
    private int currentIndex = 0;
    private int currentOffset = 3;
    private int lastIndex = 3;
    private int score = 0;

    /**
     * bookmarkState mirrors the bookmark.idx byte at currentOffset. answerValid is set to 1 before
     * the answer is parsed and cleared by parseRecord when the record cannot form a question,
     * which makes showNext and showPrevious step one word further.
     */
    private byte bookmarkState = 0, answerValid = 0;
    /**
     * Set to 1 by finishQuiz so the countdown's finish does not score twice and key presses are
     * not handled; a restart clears it.
     */
    private int finished = 0;
    private String nickName = null;
    private int choiceIndex = 0;
    /**
     * One byte per record offset, read whole from bookmark.idx; a value of 1 marks the word as
     * bookmarked. myWordFlags holds mywordchk.idx the same way for category 5.
     */
    private byte[] bookmarkData = new byte[56053];
    private byte[] myWordFlags = new byte[56053];

    /**
     * Record offsets the quiz walks through. The 20000-slot array is filled in place for ranged
     * categories and replaced by the readDicIndex result for others, so its length is not tied to
     * wordCount.
     */
    private int[] wordIndexes = new int[20000];
    /**
     * Number of bookmarked words after filterWords, raised by one when a missed word was not yet
     * bookmarked; it is the progress divisor in start-point mode 2 and the empty check in
     * onCreate.
     */
    private int wordsAvailable = 0;
    /**
     * Offsets of the current options: slot 0 is the answer, 1..3 the distractors. Slot 4 is never
     * written.
     */
    private int[] pickedIndexes = new int[5];

    /**
     * 1 in timed mode, where each answer advances through pollTimer and tapping the picture does
     * nothing.
     */
    private int autoAdvance = 0;
    /**
     * Keeps the end-of-list toast from repeating on every further attempt to advance; showPrevious
     * clears it.
     */
    private boolean bookmarkToastShown = false;

    /**
     * Pronunciation strip: slot 0 and the slot after the last character hold fixed frame images,
     * and the slots between hold one image per phonetic character.
     */
    private ImageView[] pronButtons = new ImageView[26];
    /**
     * Slot 0 is unused. 1..5 are the upper word view and four options, 6..10 the upper review
     * copies, 11..15 the lower prompt and options, 16..20 the lower review copies. In the picture
     * layout several slots share one view.
     */
    private TextView[] choiceViews = new TextView[21];
    /**
     * Review copy of the question: slot 0 is the prompt (word, question text, image path or "x")
     * and 1..4 the options; updateChoiceViews shows it in the review views.
     */
    private String[] shownChoices = new String[6];

    /**
     * Cleared for category 9 so showWord skips the pronunciation strip.
     */
    private boolean showPronunciation = true;
    /**
     * imageName is field 6 of the answer's record and firstMeaning its meaning; "0" as image name
     * means no picture.
     */
    private String imageName = "0", firstMeaning = "0";
    private int tickCount = 0;
    /**
     * True only with the picture layout; it forces quiz type 3, shows images and enables swipe
     * navigation in onTouchEvent.
     */
    private boolean isVisualMode = false;
    /**
     * Set when the level code is below 1 or equals 4; updateChoiceVisibility then hides the prompt
     * views 11 and 16.
     */
    private boolean isNoImage = false;
    /**
     * Field initializers run in textual order, so this reads totalTimeMs after its 90000 is
     * assigned and yields 90.
     */
    private int totalSeconds = (totalTimeMs / 1000);
    /**
     * Set to 1 on the first answer; after that back opens the exit dialog instead of closing at
     * once.
     */
    private int exitPending = 0;
    /**
     * Touch-down point kept between the down and up events for swipe detection in onTouchEvent.
     */
    float touchDownX = 0, touchDownY = 0;
    /**
     * Categories 64..66 set isWordMode and 67 sets isSentenceMode; both force quiz type 3 and take
     * the prompt from readOppositeWord.
     */
    private boolean isWordMode = false;
    private boolean isSentenceMode = false;
    /**
     * Progress on a 0..89 scale, computed in shuffleChoices.
     */
    int progressValue;

    /**
     * No-op listener attached to the two slide-in animations.
     */
    public static class EmptyAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }

    /**
     * Fills pickedIndexes[slot] with a distractor word offset and returns it. The result must
     * differ from every offset in slots 0..3, and slot 0 holds the correct answer. With more than
     * ten candidate words it draws from wordIndexes; otherwise it draws a raw offset from 3..1002.
     */
    private int pickChoice(byte slot) {
        boolean duplicate = false;
        int pick;
        Random rand = new Random();
        // With no words there is nothing to draw from; the first entry is returned and
        // pickedIndexes is not written.
        if (this.wordCount < 0) {
            return this.wordIndexes[0];
        } else {
            if (this.wordCount > 10) {
                pick = rand.nextInt(this.wordCount);
                // All four slots are compared, so slots not yet refilled for this question still
                // hold the previous question's distractors and those offsets are avoided too.
                for (byte i = 0; i < 4; i = (byte) (i + 1)) {
                    if (this.wordIndexes[pick] == this.pickedIndexes[i]) {
                        duplicate = true;
                    }
                }
                // Linear probing: step to the next list position, wrap at wordCount and skip
                // positions 0..2. For example, with wordCount 20 a clash at position 19 moves to
                // 20 % 20 = 0 and then to 3.
                while (duplicate) {
                    pick += 1;
                    pick %= this.wordCount;
                    if (pick < 3) {
                        pick = 3;
                    }
                    duplicate = false;
                    for (byte j = 0; j < 4; j = (byte) (j + 1)) {
                        if (this.wordIndexes[pick] == this.pickedIndexes[j]) {
                            duplicate = true;
                        }
                    }
                }
                this.pickedIndexes[slot] = this.wordIndexes[pick];
            } else {
                // Fallback for small lists: draws a raw record offset rather than a position in
                // wordIndexes.
                pick = (3 + rand.nextInt(1000));
                for (byte i = 0; i < 4; i = (byte) (i + 1)) {
                    if (pick == this.pickedIndexes[i]) {
                        duplicate = true;
                    }
                }
                // Same probing over offsets: a clash at 999 wraps to 1000 % 1000 = 0 and is raised
                // to 3, so probed values stay within 3..999.
                while (duplicate) {
                    pick += 1;
                    pick %= 1000;
                    if (pick < 3) {
                        pick = 3;
                    }
                    duplicate = false;
                    for (byte j = 0; j < 4; j = (byte) (j + 1)) {
                        if (pick == this.pickedIndexes[j]) {
                            duplicate = true;
                        }
                    }
                }
                this.pickedIndexes[slot] = pick;
            }
        }
        return this.pickedIndexes[slot];
    }

    /**
     * Copies the current options into shownChoices[1..4] and writes the question into the review
     * views of the back frame. showNext and showPrevious call it before moving on, so the back
     * frame shows the question being left; onChoiceSelected calls it on a correct answer to show
     * the one just answered.
     */
    private void updateChoiceViews(int mode) {
        for (byte i = 1;
             i < 5; i = (byte) (i + 1)) {
            this.shownChoices[i] = this.choices[i - 1];
        }
        int firstSlot;
        // Type 0 uses the upper review views 6..10 and hides the lower ones; view 6, the prompt
        // copy, is then hidden again.
        if (mode < 1) {
            for (byte i = 6; i < 11; i = (byte) (i + 1)) {
                this.choiceViews[i].setVisibility(View.VISIBLE);
            }
            for (byte i = (byte) 16; i < 21; i = (byte) (i + 1)) {
                this.choiceViews[i].setVisibility(View.GONE);
            }
            for (byte i = (byte) 6; i < 11; i = (byte) (i + 1)) {
                this.choiceViews[i].setText(this.shownChoices[i - 6]);
            }
            this.choiceViews[6].setVisibility(View.GONE);
        } else {
            // In the picture layout slot 16 is skipped, since the prompt there is an image;
            // shownChoices[i - 16] still lines slot 17 up with option 1.
            if (this.isVisualMode) {
                firstSlot = 17;
            } else {
                firstSlot = 16;
            }
            for (byte i = 6; i < 11; i = (byte) (i + 1)) {
                this.choiceViews[i].setVisibility(View.GONE);
            }
            for (byte i = (byte) firstSlot; i < 21; i = (byte) (i + 1)) {
                this.choiceViews[i].setVisibility(View.VISIBLE);
            }
            for (byte i = (byte) firstSlot; i < 21; i = (byte) (i + 1)) {
                this.choiceViews[i].setText(this.shownChoices[i - 16]);
            }
        }
        // frameFront and frameBack are assigned only here, so this method must run before the
        // slide animations in showNext and showPrevious use them.
        this.frameFront = ((RelativeLayout) findViewById(R.id.frame1));
        this.frameBack = ((RelativeLayout) findViewById(R.id.frameback));
    }

    /**
     * Mode 0 reads the bookmark.idx byte at currentOffset into bookmarkState; mode 1 writes
     * bookmarkState there; other modes do nothing. Errors are printed and leave bookmarkState as
     * it was.
     */
    private void accessBookmark(int mode) {
        RandomAccessFile raf;
        String bookmarkFile = App.getContext().getFilesDir().getPath() + "/Zalrotro/wordDir/bookmark.idx";
        switch (mode) {
            case 0:
                try {
                    raf = new RandomAccessFile(bookmarkFile, "r");
                    try {
                        raf.seek(this.currentOffset);
                        this.bookmarkState = raf.readByte();
                    } finally {
                        raf.close();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                return;
            case 1:
                try {
                    // Opening with "rw" creates the file when it does not exist, so the first miss
                    // can write a bookmark.
                    raf = new RandomAccessFile(bookmarkFile, "rw");
                    raf.seek(this.currentOffset);
                    raf.write(this.bookmarkState);
                    raf.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                return;
        }
    }

    /**
     * Shows currentWord in textView1 and, in portrait only, sizes it to one fifteenth of the
     * screen width in dp. Example: 1080 px at density 3.0 is 360 dp, giving a size of 24 in
     * setTextSize's default sp unit.
     */
    private void adjustTextSize() {
        int nowOrientation = getResources().getConfiguration().orientation;
        TextView wordView = (TextView) findViewById(R.id.textView1);
        wordView.setText(this.currentWord);
        if (nowOrientation == Configuration.ORIENTATION_PORTRAIT) {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            float scaleFactor = getResources().getDisplayMetrics().density;
            int displayWidthDp = (int) (size.x / scaleFactor);
            float textSize = ((float) displayWidthDp) / 15.0f;
            wordView.setTextSize(textSize);
        }
    }

    private void bindQuizViews() {
        // The picture quiz layout only has textView1 for the upper choice slots.
        this.choiceViews[1] = ((TextView) findViewById(R.id.textView1));
        this.choiceViews[2] = ((TextView) findViewById(R.id.textView1));
        this.choiceViews[3] = ((TextView) findViewById(R.id.textView1));
        this.choiceViews[4] = ((TextView) findViewById(R.id.textView1));
        this.choiceViews[5] = ((TextView) findViewById(R.id.textView1));
        this.choiceViews[6] = ((TextView) findViewById(R.id.textView1));
        this.choiceViews[7] = ((TextView) findViewById(R.id.textView1));
        this.choiceViews[8] = ((TextView) findViewById(R.id.textView1));
        this.choiceViews[9] = ((TextView) findViewById(R.id.textView1));
        this.choiceViews[10] = ((TextView) findViewById(R.id.textView1));
        this.choiceViews[11] = ((TextView) findViewById(R.id.textView1a));
        this.choiceViews[12] = ((TextView) findViewById(R.id.textView2a));
        this.choiceViews[13] = ((TextView) findViewById(R.id.textView3a));
        this.choiceViews[14] = ((TextView) findViewById(R.id.textView4a));
        this.choiceViews[15] = ((TextView) findViewById(R.id.textView5a));
        this.choiceViews[16] = ((TextView) findViewById(R.id.textView1a));
        this.choiceViews[17] = ((TextView) findViewById(R.id.textView12a));
        this.choiceViews[18] = ((TextView) findViewById(R.id.textView13a));
        this.choiceViews[19] = ((TextView) findViewById(R.id.textView14a));
        this.choiceViews[20] = ((TextView) findViewById(R.id.textView15a));
        // Unlike bindViews, quizImage here is the question picture and quizImageBack its
        // back-frame copy; pronButtons stay unbound because showWord returns before
        // updatePronButtons in the picture layout.
        this.quizImage = ((ImageView) findViewById(R.id.g_iv_quiz_image));
        this.quizImageBack = ((ImageView) findViewById(R.id.g_iv_quiz_imageback));
        this.numberText = (TextView) findViewById(R.id.pnumber);
        String pnumber = getResources().getString(R.string.pnumber);
        pnumber += ")";
        this.numberText.setText(pnumber);
        this.homeButton = (ImageButton) findViewById(R.id.g_list_title_home);
        this.optionButton = (ImageButton) findViewById(R.id.g_ib_title_option);
        // The quiz-type popup button is hidden because the picture layout always uses type 3.
        this.optionButton.setVisibility(View.INVISIBLE);
        this.nextButton = (ImageButton) findViewById(R.id.g_ib_next);
        this.prevButton = (ImageButton) findViewById(R.id.g_ib_prev);
        this.helpButton = (ImageButton) findViewById(R.id.g_ib_title_help);
    }

    /**
     * Binds the standard layout. quizImage is the title level icon here, so the picture tap
     * listener set in onCreate is attached to that icon.
     */
    private void bindViews() {
        this.pronButtons[0] = ((ImageView) findViewById(R.id.pronButton1));
        this.pronButtons[1] = ((ImageView) findViewById(R.id.pronButton2));
        this.pronButtons[2] = ((ImageView) findViewById(R.id.pronButton3));
        this.pronButtons[3] = ((ImageView) findViewById(R.id.pronButton4));
        this.pronButtons[4] = ((ImageView) findViewById(R.id.pronButton5));
        this.pronButtons[5] = ((ImageView) findViewById(R.id.pronButton6));
        this.pronButtons[6] = ((ImageView) findViewById(R.id.pronButton7));
        this.pronButtons[7] = ((ImageView) findViewById(R.id.pronButton8));
        this.pronButtons[8] = ((ImageView) findViewById(R.id.pronButton9));
        this.pronButtons[9] = ((ImageView) findViewById(R.id.pronButton10));
        this.pronButtons[10] = ((ImageView) findViewById(R.id.pronButton11));
        this.pronButtons[11] = ((ImageView) findViewById(R.id.pronButton12));
        this.pronButtons[12] = ((ImageView) findViewById(R.id.pronButton13));
        this.pronButtons[13] = ((ImageView) findViewById(R.id.pronButton14));
        this.pronButtons[14] = ((ImageView) findViewById(R.id.pronButton15));
        this.pronButtons[15] = ((ImageView) findViewById(R.id.pronButton16));
        this.pronButtons[16] = ((ImageView) findViewById(R.id.pronButton17));
        this.pronButtons[17] = ((ImageView) findViewById(R.id.pronButton18));
        this.pronButtons[18] = ((ImageView) findViewById(R.id.pronButton19));
        this.pronButtons[19] = ((ImageView) findViewById(R.id.pronButton20));
        this.pronButtons[20] = ((ImageView) findViewById(R.id.pronButton21));
        this.pronButtons[21] = ((ImageView) findViewById(R.id.pronButton22));
        this.pronButtons[22] = ((ImageView) findViewById(R.id.pronButton23));
        this.pronButtons[23] = ((ImageView) findViewById(R.id.pronButton24));
        this.pronButtons[24] = ((ImageView) findViewById(R.id.pronButton25));
        this.pronButtons[25] = ((ImageView) findViewById(R.id.pronButton26));
        // Index 1 is the word view and 2..5 the upper options; onCreate's click handler maps
        // textView2..5 and textView2a..5a to answers 0..3.
        this.choiceViews[1] = ((TextView) findViewById(R.id.textView1));
        this.choiceViews[2] = ((TextView) findViewById(R.id.textView2));
        this.choiceViews[3] = ((TextView) findViewById(R.id.textView3));
        this.choiceViews[4] = ((TextView) findViewById(R.id.textView4));
        this.choiceViews[5] = ((TextView) findViewById(R.id.textView5));
        this.choiceViews[6] = ((TextView) findViewById(R.id.textView11));
        this.choiceViews[7] = ((TextView) findViewById(R.id.textView12));
        this.choiceViews[8] = ((TextView) findViewById(R.id.textView13));
        this.choiceViews[9] = ((TextView) findViewById(R.id.textView14));
        this.choiceViews[10] = ((TextView) findViewById(R.id.textView15));
        this.choiceViews[11] = ((TextView) findViewById(R.id.textView1a));
        this.choiceViews[12] = ((TextView) findViewById(R.id.textView2a));
        this.choiceViews[13] = ((TextView) findViewById(R.id.textView3a));
        this.choiceViews[14] = ((TextView) findViewById(R.id.textView4a));
        this.choiceViews[15] = ((TextView) findViewById(R.id.textView5a));
        this.choiceViews[16] = ((TextView) findViewById(R.id.textView11a));
        this.choiceViews[17] = ((TextView) findViewById(R.id.textView12a));
        this.choiceViews[18] = ((TextView) findViewById(R.id.textView13a));
        this.choiceViews[19] = ((TextView) findViewById(R.id.textView14a));
        this.choiceViews[20] = ((TextView) findViewById(R.id.textView15a));
        this.numberText = (TextView) findViewById(R.id.pnumber);
        String pnumber = getResources().getString(R.string.pnumber);
        pnumber = pnumber + ")";
        this.numberText.setText(pnumber);
        this.quizImage = ((ImageView) findViewById(R.id.iv_title_level_img));
        this.homeButton = (ImageButton) findViewById(R.id.g_list_title_home);
        this.optionButton = (ImageButton) findViewById(R.id.g_ib_title_option);
        this.nextButton = (ImageButton) findViewById(R.id.g_ib_next);
        this.prevButton = (ImageButton) findViewById(R.id.g_ib_prev);
        this.helpButton = (ImageButton) findViewById(R.id.g_ib_title_help);
    }

    /**
     * Compacts wordIndexes in place to the bookmarked offsets; the write index never passes i, so
     * no unread entry is overwritten. Example: [5, 9, 12] with 9 and 12 bookmarked becomes [9, 12,
     * 12], with wordCount 1 and wordsAvailable 2.
     */
    private void filterWords() {
        this.wordCount = -1;
        for (int i = 0; i < this.wordIndexes.length; i++) {
            if (this.bookmarkData[this.wordIndexes[i]] == 1) {
                this.wordCount += 1;
                this.wordIndexes[this.wordCount] = this.wordIndexes[i];
            }
        }
        this.wordsAvailable = this.wordCount + 1;
    }

    private void finishQuiz() {
        int score = this.score;
        // Left-justified to six characters, so 42 is stored as "42" followed by four spaces.
        String formattedScore = String.format(Locale.US, "%-6d", score);
        WordUtils.quizPoint(1, this.categoryId, formattedScore);
        // The personal best changes only on a strictly higher score.
        if (score > GamePrefs.getQuizBestrecord()) {
            GamePrefs.setQuizBestrecord(this.score);
            WordUtils.saveRecord(1, this.categoryId + "--" + this.score);
        }
        // The run is marked finished and both timers stop before the ranking screen opens, so
        // neither the countdown nor a pending auto-advance acts on the quiz behind it.
        this.finished = 1;
        this.pollTimer.cancel();
        this.quizTimer.cancel();
        this.tickCount = 0;
        String storedRanking = WordUtils.scoreRecord(4, 0, null);
        // parseRecordTable returns five rows. Column 0 is the name, column 2 is the score passed to
        // the ranking screen, and column 1 is the part written back to storage.
        String[][] rankings = WordUtils.parseRecordTable(storedRanking, this.nickName, score, 0);
        Intent rankIntent = new Intent();
        // Request code 5: onActivityResult restarts the run on RESULT_OK and otherwise leaves the
        // screen.
        rankIntent.setClass(App.getContext(), Ranking_Activity.class);
        rankIntent.putExtra("extras_dialog_type", 5);
        rankIntent.putExtra("extras_dialog_ranking_mode", this.timerMode);
        rankIntent.putExtra("extras_game_myscore", String.valueOf(score));
        rankIntent.putExtra("extras_game_result", 2);
        rankIntent.putExtra("rank_0_name", rankings[0][0]);
        rankIntent.putExtra("rank_0_score", rankings[0][2]);
        rankIntent.putExtra("rank_1_name", rankings[1][0]);
        rankIntent.putExtra("rank_1_score", rankings[1][2]);
        rankIntent.putExtra("rank_2_name", rankings[2][0]);
        rankIntent.putExtra("rank_2_score", rankings[2][2]);
        rankIntent.putExtra("rank_3_name", rankings[3][0]);
        rankIntent.putExtra("rank_3_score", rankings[3][2]);
        rankIntent.putExtra("rank_4_name", rankings[4][0]);
        rankIntent.putExtra("rank_4_score", rankings[4][2]);
        startActivityForResult(rankIntent, 5);
        String rankData = "";
        // The updated table is stored by concatenating columns 0 and 1 of the five rows.
        for (byte i = 0; i < 5; i = (byte) (i + 1)) {
            rankData = rankData + rankings[i][0] + rankings[i][1];
        }
        WordUtils.scoreRecord(4, 1, rankData);
    }

    /**
     * Codes 0, 1 and 3 select a message; code 3 also records that the end-of-list message was
     * shown. The toast is raised by a vertical margin of 0.2.
     */
    private void showToast(int message) {
        Toast toast = new Toast(App.getContext());
        switch (message) {
            case 0:
                toast = WordUtils.makeToast(getString(R.string.study_bookmarks_msg_3), Toast.LENGTH_LONG);
                break;
            case 1:
                toast = WordUtils.makeToast(getString(R.string.quiz_wrong_msg), Toast.LENGTH_SHORT);
                break;
            case 3:
                toast = WordUtils.makeToast(getString(R.string.study_bookmarks_msg_1), Toast.LENGTH_SHORT);
                this.bookmarkToastShown = true;
                break;
        }
        toast.setMargin(0.0F, 0.2F);
        toast.show();
    }

    /**
     * action 1 marks `offset` as bookmarked both in memory and through WordUtils.
     * action 2 reloads the whole bookmark table from bookmark.idx. Other values do nothing.
     */
    private void handleBookmark(int action, int offset) {
        switch (action) {
            case 1:
                this.bookmarkData[offset] = 1;
                this.bookmarkState = 1;
                accessBookmark(1);
                break;
            case 0:
            default:
                break;
            case 2:
                String bookmarkFile = App.getContext().getFilesDir().getPath() + "/Zalrotro/wordDir/bookmark.idx";
                try {
                    // Reads up to bookmarkData.length bytes from the start of the file; with "rw"
                    // a missing file is created empty and the array keeps its contents.
                    RandomAccessFile raf = new RandomAccessFile(bookmarkFile, "rw");
                    raf.seek(0L);
                    raf.read(this.bookmarkData);
                    raf.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    // On failure every flag from index 1 on is cleared.
                    for (int i = 1; i < this.bookmarkData.length; i++) {
                        this.bookmarkData[i] = 0;
                    }
                }
        }
    }

    /**
     * The alt backgrounds equal the normal ones, so both option columns use the same three
     * drawables.
     */
    private void initColors() {
        this.optionBgNormal = R.drawable.n_img_common_orange;
        this.optionBgNormalAlt = R.drawable.n_img_common_orange;
        this.optionBgPressed = R.drawable.n_img_common_blue03;
        this.optionBgPressedAlt = R.drawable.n_img_common_blue03;
        this.optionBgReset = R.drawable.n_img_common_blue02;
        this.optionBgResetAlt = R.drawable.n_img_common_blue02;
    }

    /**
     * Must run after the views are bound, since it hides the nav buttons and toggles choice views.
     * It loads settings and bookmarks, fills wordIndexes and wordCount for the category, then
     * orders them by start point.
     */
    private void initQuiz() {
        if (GamePrefs.getSoundOn()) {
            this.soundOn = 1;
        } else {
            this.soundOn = 0;
        }
        // Loads the whole bookmark table before filterWords may need it; the offset argument is
        // not used by action 2.
        handleBookmark(2, 3);
        // Reads the resume position stored for this category; onKeyDown writes it back with first
        // argument 1.
        this.savedIndex = WordUtils.continueAddrByType(0, 2, this.categoryId, 3);
        this.nickName = GamePrefs.getNickName();
        this.clockImage = ((ImageView) findViewById(R.id.timer_clock));
        this.timeText = ((TextView) findViewById(R.id.timer_time));
        this.orderMode = GamePrefs.getQuizStartPoint();
        if ((this.categoryId > 63) && (this.categoryId < 67)) {
            this.isWordMode = true;
        }
        if (this.categoryId == 67) {
            this.isSentenceMode = true;
        }
        // Picture, word and sentence categories all force type 3, the fill-in prompt; other
        // categories use the saved type.
        if ((this.isVisualMode) || (this.isWordMode) || (this.isSentenceMode)) {
            this.quizMode = 3;
        } else {
            this.quizMode = GamePrefs.getQuizType();
        }
        this.timerMode = GamePrefs.getQuizMode();
        this.autoAdvance = 0;
        if (this.timerMode == 0) {
            this.autoAdvance = 1;
            this.prevButton.setVisibility(View.GONE);
            this.nextButton.setVisibility(View.GONE);
        }
        // Runs before wordIndexes is filled, so the currentOffset it sets is recomputed by
        // startQuiz from the final list.
        restoreIndex();
        updateChoiceVisibility(this.quizMode);
        this.questionNumber = 0;
        this.correctCount = 0;
        this.wordCount = -1;
        int[] eachlevel_size = getResources().getIntArray(R.array.eachlevel_size);
        switch (this.categoryId) {
            case 0:
                this.wordIndexes = WordUtils.readDicIndex(this.categoryId);
                this.wordCount = (this.wordIndexes.length - 1);
                break;
            case 1:
                this.wordIndexes = WordUtils.readDicIndex(this.categoryId);
                this.wordCount = (this.wordIndexes.length - 1);
                break;
            case 2:
                // Ranged categories take consecutive offsets between two bounds of eachlevel_size;
                // if those bounds were 100 and 150, entries 0..49 would hold 100..149 and
                // wordCount would end at 49.
                for (int i = eachlevel_size[3]; i < eachlevel_size[4]; i++) {
                    this.wordCount += 1;
                    this.wordIndexes[this.wordCount] = i;
                }
                break;
            case 3:
                for (int i = eachlevel_size[4]; i < eachlevel_size[5]; i++) {
                    this.wordCount += 1;
                    this.wordIndexes[this.wordCount] = i;
                }
                break;
            case 4:
                for (int i = eachlevel_size[5]; i < eachlevel_size[6]; i++) {
                    this.wordCount += 1;
                    this.wordIndexes[this.wordCount] = i;
                }
                break;
            case 5:
                // Category 5 collects each offset whose mywordchk.idx byte is 1.
                loadMyWordFlags();
                for (int i = 0; i < 56052; i++) {
                    if (this.myWordFlags[i] == 1) {
                        this.wordCount += 1;
                        this.wordIndexes[this.wordCount] = i;
                    }
                }
                break;
            case 9:
                this.wordIndexes = WordUtils.readDicIndex(this.categoryId);
                this.wordCount = (this.wordIndexes.length - 1);
                // Category 9 does not show the pronunciation strip (see showWord).
                this.showPronunciation = false;
                break;
            default:
                this.wordIndexes = WordUtils.readDicIndex(this.categoryId);
                this.wordCount = (this.wordIndexes.length - 1);
                break;
        }
        switch (this.orderMode) {
            case 1:
                // Clamps the resume position into 0..wordCount-1; with wordCount 40 a saved 55
                // becomes 39.
                if (this.savedIndex < 0) {
                    this.savedIndex = 0;
                }
                if (this.savedIndex >= this.wordCount) {
                    this.savedIndex = (this.wordCount - 1);
                }
                this.currentIndex = this.savedIndex;
                break;
            case 2:
                filterWords();
                break;
            case 0:
                break;
            case 3:
                // Shuffles positions 0..wordCount-1 through a boxed list and copies them back.
                ArrayList<Integer> list = new ArrayList<Integer>();
                for (int i = 0; i < this.wordCount; i++) {
                    list.add(Integer.valueOf(this.wordIndexes[i]));
                }
                Collections.shuffle(list);
                for (int i = 0; i < this.wordCount; i++) {
                    this.wordIndexes[i] = list.get(i).intValue();
                }
                break;
        }
        // An empty index array leaves currentIndex at -1, which makes startQuiz return.
        if (this.wordIndexes.length < 1) {
            this.currentIndex = -1;
        }
        updateLevelIcon();
    }

    /**
     * True once currentIndex reaches wordCount, the last entry; it then plays effect 1 and shows
     * the end message once, until showPrevious resets the flag.
     */
    private boolean isAtEnd() {
        boolean isLast = false;
        if (this.currentIndex >= this.wordCount) {
            isLast = true;
            WordUtils.playEffect(1, this.soundOn, getBaseContext());
            if (!this.bookmarkToastShown) {
                showToast(3);
            }
        }
        return isLast;
    }

    /**
     * Reads the 150-byte entry for categoryId from diclistia.dat and decodes bytes 50 to 99 of it;
     * failures are printed. onCreate calls it in untimed mode only.
     */
    private void loadDictEntry() {
        byte[] buffer = new byte[150];
        StringBuilder stringBuilder = new StringBuilder(App.getContext().getFilesDir().getPath());
        stringBuilder.append("/Zalrotro/wordIdx/diclistia.dat");
        String path = stringBuilder.toString();
        try {
            RandomAccessFile accessFile = new RandomAccessFile(path, "r");
            accessFile.seek(this.categoryId * 150);
            accessFile.read(buffer, 0, 150);
            String value = WordUtils.decodeKsc(buffer, 50, 99);
            value.trim();
            accessFile.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 0 shows the answer's picture in quizImage and records its path in shownChoices[0], or
     * "x" when there is none; type 1 shows a recorded path in the back-frame image so the outgoing
     * picture slides away. A name of "0" or an extract result of "-1" means no picture.
     */
    private void loadImage(int type, String fileName) {
        String path;
        Bitmap bitmap;

        if (type == 0) {
            if (fileName.equals("0")) {
                this.shownChoices[0] = "x";
                return;
            }
            if (fileName.length() > 0) {
                path = WordUtils.extractWordImage(fileName, 0);
                if (path.equals("-1")) {
                    this.shownChoices[0] = "x";
                } else {
                    bitmap = BitmapFactory.decodeFile(path);
                    this.quizImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    this.quizImage.setImageBitmap(null);
                    this.quizImage.setImageBitmap(bitmap);
                    this.shownChoices[0] = path;
                }
            } else {
                this.shownChoices[0] = "x";
            }
        } else {
            // The length test skips "x" and empty names, which are not paths.
            if (fileName.length() > 2) {
                bitmap = BitmapFactory.decodeFile(fileName);
                this.quizImageBack.setScaleType(ImageView.ScaleType.FIT_XY);
                this.quizImageBack.setImageBitmap(null);
                this.quizImageBack.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Reads mywordchk.idx into myWordFlags for category 5; on error the flags stay as they were
     * and the error is printed.
     */
    private void loadMyWordFlags() {
        RandomAccessFile raf;
        StringBuilder stringBuffer = new StringBuilder(App.getContext().getFilesDir().getPath()).append("/Zalrotro/wordDir/mywordchk.idx");
        try {
            raf = new RandomAccessFile(stringBuffer.toString(), "rw");
            raf.seek(0L);
            raf.read(this.myWordFlags);
            raf.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Advances one list position unless already at the end. resetChoiceColors also zeroes
     * choiceIndex, which must happen before the next showWord so parseRecord fills the options
     * from slot 0.
     */
    private void nextQuestion() {
        if (isAtEnd()) return;
        resetChoiceColors();
        this.currentIndex += 1;
        this.currentOffset = this.wordIndexes[this.currentIndex];
    }

    /**
     * which is the tapped option 0..3 and is compared with choiceIndex, the slot shuffleChoices
     * gave the answer. Example: answer in slot 2 and a tap on 0 in type 0 marks choiceViews[2]
     * pressed and shows choiceViews[4] as the correct one.
     */
    private void onChoiceSelected(int which) {
        TextView targetView;
        int bgOption;
        // From now on back asks for confirmation.
        this.exitPending = 1;
        boolean answerCorrect = false;

        if (this.quizMode < 1) {
            targetView = this.choiceViews[which + 2];
            bgOption = this.optionBgPressed;
        } else {
            targetView = this.choiceViews[which + 12];
            bgOption = this.optionBgPressedAlt;
        }
        targetView.setBackgroundResource(bgOption);

        if (which == this.choiceIndex) {
            if (this.currentIndex == this.wordCount) {
                this.currentOffset = this.wordIndexes[this.currentIndex];
            } else {
                this.correctCount += 1;
            }
            // On a correct answer the back frame's review views receive this question.
            updateChoiceViews(this.quizMode);
            answerCorrect = true;
        } else {
            int wrongBgOption;
            if (this.quizMode < 1) {
                targetView = this.choiceViews[this.choiceIndex + 2];
                wrongBgOption = this.optionBgNormal;
            } else {
                targetView = this.choiceViews[this.choiceIndex + 12];
                wrongBgOption = this.optionBgNormalAlt;
            }
            targetView.setBackgroundResource(wrongBgOption);

            // A missed word adds to wordsAvailable only when its byte was 0; bookmarkState is then
            // set to 1, so repeated misses on the same word add once.
            if (this.bookmarkState == 0) {
                this.wordsAvailable += 1;
            }
            if (this.timerMode == 1) {
                this.showToast(1);
            }
            // Marks the word at currentOffset as bookmarked in bookmark.idx.
            this.bookmarkState = 1;
            accessBookmark(1);
            WordUtils.playEffect(1, this.soundOn, this.getBaseContext());
        }

        if (this.soundOn == 1) {
            // Speaks the answer word, not the tapped option, at 0.9 speed.
            TtsManager.speakWithRate(this.lastWord, 0.9f);
        }

        this.score = this.correctCount;
        TextView scoreView = ((TextView) findViewById(R.id.g_tv_quiz_bar_score));
        scoreView.setText(String.valueOf(this.score));

        // Taps are ignored until the next question is shown. In timed mode, or after a correct
        // answer, the 500 ms poll timer advances to it. Otherwise the user must navigate manually.
        this.isBusy = 1;
        if (this.autoAdvance == 1 || answerCorrect) {
            this.pollTimer.start();
        }
    }

    /**
     * Maps a record index to the index passed to readWordLine for the word and meaning. Inputs up
     * to 50000 are shifted by 14175 and wrapped into 1..50000; larger inputs pass through
     * unchanged. For example, 100 becomes 14275, 35825 wraps to 0 and is then replaced by 50000,
     * and 50001 stays 50001.
     */
    private int scrambleIndex(int i) {
        if (i <= 50000) {
            i += 14175;
            i %= 50000;
            if (i == 0) i = 50000;
        }
        return i;
    }

    /**
     * Plays point_ani on quizImage as feedback when the picture is tapped.
     */
    private void playPointAnimation() {
        android.view.animation.Animation animation =
                AnimationUtils.loadAnimation(this,R.anim.point_ani);
        this.quizImage.startAnimation(animation);
    }

    /**
     * Decodes one word record, appends its option text to choices[choiceIndex] and increments
     * choiceIndex. The first call per question (choiceIndex 0) also records the picture name and
     * meaning; every call overwrites questionText, which showWord reads right after the first
     * call.
     */
    private void parseRecord(byte[] data, int index) {
        int fieldCount = 8;
        // Fixed-width field sizes of a word record
        int fieldSizes[] = new int[] { 1, 1, 24, 1, 60, 60, 10, 60 };
        // The sizes total 217 bytes: field 2 spans bytes 2..25, field 6 bytes 147..156 and field 7
        // bytes 157..216.
        int pos = 0;

        currentWord = WordUtils.readVocaWord(index);
        String word = WordUtils.readWordLine(scrambleIndex(index), 0);
        String meaning = WordUtils.readWordLine(scrambleIndex(index), 1);
        String example = "";

        for (int idx = 0; idx < fieldCount; idx++) {
            // end is inclusive for decodeKsc, hence the minus one.
            int end = pos + fieldSizes[idx] - 1;
            String fieldValue = WordUtils.decodeKsc(data, pos, end);
            pos += fieldSizes[idx];

            switch (idx) {
                case 2:
                    phonetic = fieldValue;
                    break;
                case 6:
                    if (choiceIndex == 0) {
                        imageName = fieldValue;
                        firstMeaning = meaning;
                    }
                    break;
                case 7:
                    example = fieldValue.trim();
                    // An example shorter than five characters marks the question invalid whatever
                    // the quiz type.
                    if (example.length() < 5) answerValid = 0;
                    break;
                default:
                    break;
            }
        }

        switch (quizMode) {
            case 0:
                choices[choiceIndex] = meaning;
                break;
            case 1:
                if (!showPronunciation) {
                    choices[choiceIndex] = currentWord;
                } else {
                    choices[choiceIndex] = currentWord;
                }
                questionText = word;
                break;
            case 2:
                choices[choiceIndex] = currentWord;
                questionText = meaning;
                break;
            case 3:
                choices[choiceIndex] = currentWord;
                // Type 3 blanks the first case-insensitive match of the word; Pattern.quote keeps
                // characters in the word from acting as regex syntax. Example: word "Run" in "They
                // run fast" gives "They (   ) fast".
                questionText = example.replaceFirst(
                        "(?i)" + Pattern.quote(currentWord.toLowerCase()), "(   )");
                // An example that lacks the word would show no blank, so the question is marked
                // invalid.
                if (!example.toLowerCase().contains(
                        currentWord.toLowerCase())) {
                    answerValid = 0;
                }
                break;
            default:
                break;
        }

        // After the answer record this is 1, which showWord uses to recognize the answer.
        choiceIndex++;
    }

    /**
     * Steps back one position and takes one point off correctCount, which showPrevious clamps at
     * 0. At position 0 it stays put and reloads the same offset.
     */
    private void previousQuestion() {
        resetChoiceColors();
        if (this.currentIndex > 0) {
            this.currentIndex -= 1;
            this.correctCount -= 1;
        }
        this.currentOffset = this.wordIndexes[this.currentIndex];
    }

    /**
     * Restores the four option backgrounds of the active column and zeroes choiceIndex so the next
     * question's records fill choices from slot 0.
     */
    private void resetChoiceColors() {
        this.choiceIndex = 0;
        for (int k = 0; k < 4; k++) {
            TextView tv = this.quizMode < 1
                    ? this.choiceViews[k + 2]
                    : this.choiceViews[k + 12];
            int bg = this.quizMode < 1
                    ? this.optionBgReset
                    : this.optionBgResetAlt;
            tv.setBackgroundResource(bg);
        }
    }

    /**
     * Sets the starting position from the start-point setting, the saved position for mode 1 and
     * position 0 otherwise, then loads its offset.
     */
    private void restoreIndex() {
        switch (this.orderMode) {
            case 0:
                this.currentIndex = 0;
                break;
            case 1:
                this.currentIndex = this.savedIndex;
                break;
            case 2:
            case 3:
                this.currentIndex = 0;
                break;
        }
        this.currentOffset = this.wordIndexes[this.currentIndex];
    }

    /**
     * Swaps the answer from slot 0 into a random slot k and stores k in choiceIndex, which
     * onChoiceSelected compares taps against. Example: k = 2 turns [A, B, C, D] into [C, B, A, D]
     * with the answer at 2.
     */
    private void shuffleChoices() {
        Random r = new Random();
        int k = r.nextInt(4);
        String temp = this.choices[k];
        this.choices[k] = this.choices[0];
        this.choices[0] = temp;
        this.choiceIndex = k;
        updateChoiceVisibility(this.quizMode);
        TextView tv;
        if (this.quizMode < 1) {
            for (k = 2; k < 6; k++) {
                this.choiceViews[k].setText(this.choices[k - 2]);
            }
        } else {
            // In the picture layout the answer's meaning is the prompt shown in view 11.
            if (this.isVisualMode) {
                this.choiceViews[11].setText(this.firstMeaning);
            }
            for (k = 12; k < 16; k++) {
                tv = this.choiceViews[k];
                tv.setText(this.choices[k - 12]);
            }
        }
        this.score = this.correctCount;
        this.progressValue = 0;
        // Progress is position times 89 over the list size; with currentIndex 30 and wordCount 60
        // it is 44. Mode 2 divides by wordsAvailable, raised to 1 when zero.
        switch (this.orderMode) {
            case 0:
                if (this.wordCount > 0) {
                    this.progressValue =
                            (this.currentIndex * 89) / this.wordCount;
                }
                break;
            case 1:
                if (this.wordCount > 0) {
                    this.progressValue =
                            (this.currentIndex * 89) / this.wordCount;
                }
                break;
            case 2:
                int total = this.wordsAvailable < 1 ? 1 : this.wordsAvailable;
                this.progressValue = (this.currentIndex * 89) / total;
                break;
            case 3:
                if (this.wordCount > 0) {
                    this.progressValue =
                            (this.currentIndex * 89) / this.wordCount;
                }
                break;
        }
        // The progress bar is updated only in untimed mode.
        if (this.timerMode == 1) {
            this.limitProgressBar.setProgress(this.progressValue);
        }
        ((TextView) findViewById(R.id.g_tv_quiz_bar_score))
                .setText(String.valueOf(this.score));
    }

    /**
     * Opens Exit_Activity for confirmation; onActivityResult finishes the quiz on RESULT_OK.
     */
    private void showExitDialog() {
        Intent intent =
                new Intent().setClass(App.getContext(), Exit_Activity.class);
        intent.putExtra("extras_dialog_type", DIALOG_TYPE_CANCEL);
        startActivityForResult(intent, DIALOG_TYPE_CANCEL);
    }

    /**
     * Advances to the next question with a left slide. The back frame first receives the outgoing
     * question and, in picture mode, its image; then the list moves on, and the answer and three
     * distractors are parsed and shuffled.
     */
    private void showNext() {
        if (isAtEnd()) return;

        questionNumber += 1;
        String pnum = getResources().getString(R.string.pnumber) + questionNumber + ")";
        this.numberText.setText(pnum);

        if (isVisualMode) {
            loadImage(1, shownChoices[0]);
        }
        // Cancelling stops a pending auto-advance, so pressing next during the 500 ms wait does
        // not skip two words.
        this.pollTimer.cancel();
        updateChoiceViews(quizMode);
        this.frameBack.setVisibility(View.VISIBLE);
        this.frameBack.startAnimation(slideOutLeft);
        this.frameFront.startAnimation(slideInLeft);
        nextQuestion();
        // Reset before parsing; when parseRecord clears it the word is skipped once. A second
        // unusable word in a row is shown anyway.
        answerValid = 1;
        showWord(currentOffset);
        if (answerValid != 1) {
            nextQuestion();
            showWord(currentOffset);
        }
        this.lastIndex = currentIndex;
        // Slot 0 must hold the answer before pickChoice runs, so no distractor equals it.
        this.pickedIndexes[0] = currentOffset;
        for (byte b = 1; b < 4; b = (byte) (b + 1)) {
            showWord(pickChoice(b));
        }
        shuffleChoices();
        this.frameBack.setVisibility(View.GONE);
    }

    /**
     * Shows the quiz-type popup under the option button; the choice comes back through
     * optionPopupClickListener.
     */
    private void showOptionPopup() {
        optionPopup =
                new OptionPopup(App.getContext(), this,1, quizMode,
                        this, ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        optionPopup.showAt(optionButton);
    }

    /**
     * Mirror of showNext with a right slide; it does nothing on question 1 and lets the
     * end-of-list message appear again.
     */
    private void showPrevious() {
        if (questionNumber <= 1) return;

        questionNumber -= 1;
        String pnum = getResources().getString(R.string.pnumber) + questionNumber + ")";
        numberText.setText(pnum);

        if (isVisualMode) {
            loadImage(1, shownChoices[0]);
        }
        bookmarkToastShown = false;
        updateChoiceViews(quizMode);
        frameBack.setVisibility(View.VISIBLE);
        frameBack.startAnimation(slideOutRight);
        frameFront.startAnimation(slideInRight);
        previousQuestion();
        // previousQuestion subtracted a point; the count is kept from dropping below 0.
        if (correctCount < 0) correctCount = 0;
        answerValid = 1;
        showWord(currentOffset);
        if (answerValid != 1) {
            previousQuestion();
            showWord(currentOffset);
        }
        lastIndex = currentIndex;
        pickedIndexes[0] = currentOffset;
        for (byte b = 1; b < 4; b = (byte) (b + 1)) {
            showWord(pickChoice(b));
        }
        shuffleChoices();
        frameBack.setVisibility(View.GONE);
    }

    /**
     * Reads the record at offset and parses it into the next option slot. Only the first record of
     * a question, the answer, goes further: it re-enables taps, keeps the word for speech and
     * writes the prompt, then reads the word's bookmark byte and pronunciation.
     */
    private void showWord(int offset) {
        byte[] wordData = WordUtils.readVocaRecord(offset);
        currentWord = WordUtils.readVocaWord(offset);
        parseRecord(wordData, offset);

        // Distractor records stop here after adding their option.
        if (choiceIndex != 1) return;

        isBusy = 0;
        lastWord = currentWord;

        // The picture layout shows the answer's picture and skips the bookmark read and the
        // pronunciation strip.
        if (isVisualMode) {
            loadImage(0, imageName);
            return;
        }

        switch (quizMode) {
            case 0:
                adjustTextSize();
                shownChoices[0] = currentWord;
                break;

            case 1:
                ((TextView) findViewById(R.id.textView1a))
                        .setText(questionText);
                shownChoices[0] = questionText;
                break;

            case 2:
                ((TextView) findViewById(R.id.textView1a))
                        .setText(questionText);
                shownChoices[0] = questionText;
                break;

            case 3:
                int len;
                if (isWordMode) {
                    questionText = WordUtils.readOppositeWord(offset, 0);
                    len = questionText.trim().length();
                    // The stored text is shown from its sixth character on; for a trimmed length
                    // of 12 the prompt is characters 5..11.
                    if (len > 5) {
                        questionText = questionText.substring(5, len);
                    }
                } else if (isSentenceMode) {
                    questionText = WordUtils.readOppositeWord(offset, 1);
                    len = questionText.trim().length();
                    if (len > 5) {
                        questionText = questionText.substring(5, len);
                    }
                }
                ((TextView) findViewById(R.id.textView1a))
                        .setText(questionText);
                shownChoices[0] = questionText;
                break;
        }

        accessBookmark(0);
        if (showPronunciation) {
            updatePronButtons();
        }
    }

    /**
     * Shows the first question of a run at currentIndex, which onActivityResult does not reset on
     * restart, so a new run continues from the current position.
     */
    private void startQuiz() {
        int k;
        // No words or an empty list: nothing to show.
        if (this.currentIndex < 0 || this.wordCount < 0) return;

        this.questionNumber = 1;
        String pnum = getResources().getString(R.string.pnumber) + this.questionNumber + ")";
        this.numberText.setText(pnum);

        this.currentOffset = this.wordIndexes[this.currentIndex];
        // An offset below 3 sends the run back to position 0.
        if (this.currentOffset < 3) {
            this.currentIndex = 0;
            this.currentOffset = this.wordIndexes[this.currentIndex];
        }
        if (this.currentIndex > this.wordCount) {
            WordUtils.playEffect(0, this.soundOn, this.getBaseContext());
        } else {
            this.showWord(this.currentOffset);
            this.pickedIndexes[0] = this.currentOffset;
            // Same order as showNext: answer in slot 0 first, then three distractors, then the
            // shuffle.
            for (k = 1; k < 4; ++k) {
                this.showWord(this.pickChoice((byte) k));
            }
            this.shuffleChoices();
            this.lastIndex = this.currentIndex;
        }
        for (k = 1; k < 20; ++k) {
            this.choiceViews[k].setEnabled(true);
        }
    }

    /**
     * Type 0 shows the upper views 1..5 and hides the lower 11..15; other types do the reverse.
     * isNoImage then hides the prompt views 11 and 16 while keeping their space.
     */
    private void updateChoiceVisibility(int mode) {
        int start;
        if (mode < 1) {
            for (start = 11; start < 16; start++) {
                choiceViews[start].setVisibility(View.GONE);
            }
            for (start = 1; start < 6; start++) {
                choiceViews[start].setVisibility(View.VISIBLE);
            }
        } else {
            for (start = 11; start < 16; start++) {
                choiceViews[start].setVisibility(View.VISIBLE);
            }
            for (start = 1; start < 6; start++) {
                choiceViews[start].setVisibility(View.GONE);
            }
        }
        if (isNoImage) {
            choiceViews[11].setVisibility(View.INVISIBLE);
            choiceViews[16].setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Updates the mm:ss clock each tick and switches the clock image and shake animation at the 60
     * s and 30 s marks. Both checks compare against tickCount, the elapsed seconds of the run.
     */
    public void updateClock(long millisUntilFinished) {
        // Values at or above the full duration are ignored, leaving the label's initial text.
        if (millisUntilFinished >= totalTimeMs) return;
        SimpleDateFormat sdf =
                new SimpleDateFormat("mm:ss", Locale.getDefault());
        // Formatting the remaining milliseconds as a UTC time keeps the local offset out of the
        // minutes: 75000 prints as 01:15 and gives tickCount 15.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        timeText.setText(sdf.format(millisUntilFinished));
        tickCount = (int) ((totalTimeMs - millisUntilFinished) / 1000);
        int count = tickCount;
        Animation anim;
        // Exact equality makes each stage fire once, on the tick whose elapsed second matches: 30
        // s elapsed for the first stage and 60 s for the second.
        if (count == totalSeconds - 60) {
            timeText.setTextColor(-1568477);
            clockImage.setBackgroundResource(R.drawable.img_tt_timer_20);
            anim = AnimationUtils.loadAnimation(this,R.anim.clock_shake_20);
        } else {
            if (count != totalSeconds - 30) return;
            clockImage.clearAnimation();
            clockImage.setBackgroundResource(R.drawable.img_tt_timer_10);
            anim = AnimationUtils.loadAnimation(this,R.anim.clock_shake_10);
        }
        clockImage.startAnimation(anim);
    }

    /**
     * Looks up the title icon by name from levelIndex + 1, with values above 5 mapped to 4;
     * levelIndex 2 gives n_img_common_level_icn03.
     */
    private void updateLevelIcon() {
        int levelNum = levelIndex + 1;
        if (levelNum > 5) levelNum = 4;
        String iconName = "n_img_common_level_icn0" + levelNum;
        int resId = getResources().getIdentifier(
                iconName, "drawable", getPackageName());
        ((ImageView) findViewById(R.id.iv_title_level_img))
                .setBackgroundResource(resId);
    }

    private void updatePronButtons() {
        int k;
        // Only type 0 with a non-empty phonetic shows the strip; otherwise all 26 images are
        // hidden.
        if (quizMode != 0 || phonetic.length() < 1) {
            for (k = 0; k < 26; k++) pronButtons[k].setVisibility(View.GONE);
            return;
        }
        if (phonetic.length() > 0) {
            for (k = 0; k < phonetic.length(); k++) {
                // Each character maps to a drawable named g plus its code point, so the letter a
                // uses g97.
                String drawableName = "g"
                        + String.valueOf(phonetic.substring(k, k + 1).codePointAt(0)).trim();
                pronButtons[k + 1].setVisibility(View.VISIBLE);
                if (drawableName.length() > 0) {
                    int resId = getResources().getIdentifier(
                            drawableName, "drawable", getPackageName());
                    pronButtons[k + 1].setImageResource(resId);
                }
            }
        }
        pronButtons[0].setVisibility(View.VISIBLE);
        pronButtons[0].setImageResource(R.drawable.g91);
        // The closing frame goes right after the last character and the loop below hides the rest
        // up to slot 25; this needs phonetic to be at most 24 characters.
        pronButtons[1 + phonetic.length()].setImageResource(R.drawable.g93);
        pronButtons[1 + phonetic.length()].setVisibility(View.VISIBLE);
        for (k = phonetic.length() + 1; k < 25; k++) {
            pronButtons[k + 1].setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // RESULT_OK from the exit dialog leaves; from the ranking screen it restarts the run.
            switch (requestCode) {
                case DIALOG_TYPE_CANCEL:
                    // getDisplayAd is tested first, so interstitial, which exists only when ads
                    // are on, is not touched otherwise. An ad is shown only after more than five
                    // questions.
                    if (GamePrefs.getDisplayAd() && questionNumber > 5 && interstitial.isLoaded()) {
                        interstitial.show();
                    }
                    finish();
                    break;
                case 5:
                    // Restart: stops both timers, clears the counts and the clock label, and in
                    // timed mode starts a fresh countdown before showing a question.
                    quizTimer.cancel();
                    pollTimer.cancel();
                    finished = 0;
                    questionNumber = 0;
                    score = 0;
                    timeText.setText("01:30");
                    correctCount = 0;
                    choiceIndex = 0;
                    if (timerMode == 0) {
                        timeText.setVisibility(View.VISIBLE);
                        clockImage.setVisibility(View.VISIBLE);
                        quizTimer.start();
                    }
                    startQuiz();
                    WordUtils.playEffect(0, 1, getBaseContext());
                    return;
            }
        } else {
            // Any other result from the ranking screen, request 10, or a rating_cancel extra
            // closes the quiz.
            switch (requestCode) {
                case 5:
                    if (GamePrefs.getDisplayAd() && questionNumber > 5 && interstitial.isLoaded()) {
                        interstitial.show();
                    }
                    finish();
                    break;
                case 10:
                    finish();
                    break;
            }
            if (data != null && data.getBooleanExtra("rating_cancel", false)) {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies to the window; the screen stays on
        // during the quiz.
        setTheme(R.style.Theme_MainA);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);

        categoryId = GamePrefs.getWordLevel();
        levelIndex = WordUtils.readDicCode(categoryId);
        // Level codes below 1 and code 4 become 0 with isNoImage set, which selects the picture
        // layout.
        if (levelIndex < 1 || levelIndex == 4) {
            levelIndex = 0;
            isNoImage = true;
        }

        if (levelIndex == 0) {
            if (isNoImage) {
                isVisualMode = true;
                setContentView(R.layout.quiznew_activity);
                bindQuizViews();
            } else {
                isVisualMode = false;
                setContentView(R.layout.quiz_activity);
                bindViews();
            }
        } else {
            setContentView(R.layout.quiz_activity);
            bindViews();
        }

        // initQuiz needs the bound views and must run before the empty-list check below, which
        // reads wordCount and wordsAvailable.
        initQuiz();

        if (GamePrefs.getDisplayAd()) {
            interstitial = new InterstitialAd(getApplicationContext());
            interstitial.setAdUnitId(getResources().getString(R.string.admob_page_id));
            AdRequest adRequest =
                    new AdRequest.Builder().build();
            interstitial.loadAd(adRequest);
            interstitial.setAdListener(new AdListener() {
                public void onAdClosed() {
                    AdRequest adRequest =
                            new AdRequest.Builder().build();
                    interstitial.loadAd(adRequest);
                }
            });
            // This second setAdListener call replaces the first listener; its onAdClosed requests
            // a new ad so one can be ready at the next exit.
            interstitial.setAdListener(new AdListener() {
                public void onAdLoaded() {
                }

                public void onAdClosed() {
                    interstitial.loadAd(new AdRequest.Builder().build());
                }

                public void onAdOpened() {
                }

                public void onAdLeftApplication() {
                }

                public void onAdClicked() {
                }

                public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError error) {
                }
            });
        }

        this.limitProgressBar = ((ProgressBar) findViewById(R.id.g_pb_limited_time));
        this.limitProgressBar.setVisibility(View.VISIBLE);
        initColors();

        this.slideInLeft = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.translate_left);
        this.slideOutLeft = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.translate_disleftm);
        this.slideInRight = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.translate_right);
        this.slideOutRight = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.translate_disrightm);

        // Only the slide-in animations get the no-op listener.
        EmptyAnimationListener animListener = new EmptyAnimationListener();
        this.slideInLeft.setAnimationListener(animListener);
        this.slideInRight.setAnimationListener(animListener);

        // Tapping the picture replays the answer word, except in timed mode.
        this.quizImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (autoAdvance == 0) {
                    playPointAnimation();
                    TtsManager.speakWithRate(lastWord, 0.9f);
                }
            }
        });

        this.homeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // Ticks once a second into updateClock; on finish it resets the label and ends the run
        // unless finishQuiz already ran.
        this.quizTimer = new CountDownTimer((long) totalTimeMs, 1000L) {
            public void onFinish() {
                timeText.setText("01:30");
                clockImage.clearAnimation();
                quizTimer.cancel();
                if (finished == 0) {
                    finishQuiz();
                }
            }

            public void onTick(long millisUntilFinished) {
                updateClock(millisUntilFinished);
            }
        };

        // One 500 ms interval with an empty tick: started after an answer, its finish shows the
        // next question.
        this.pollTimer = new CountDownTimer(500L, 500L) {
            public void onFinish() {
                showNext();
            }

            public void onTick(long millisUntilFinished) {
            }
        };

        // Timed mode starts the countdown now; untimed mode hides the clock.
        if (timerMode == 0) {
            timeText.setVisibility(View.VISIBLE);
            clockImage.setVisibility(View.VISIBLE);
            quizTimer.start();
        } else {
            loadDictEntry();
            timeText.setVisibility(View.INVISIBLE);
            clockImage.setVisibility(View.INVISIBLE);
        }

        // A bookmark-only run with no bookmarks, or a category with no words, shows the empty
        // message and closes.
        if ((orderMode == 2) && (wordsAvailable < 1)) {
            WordUtils.playEffect(1, soundOn, getBaseContext());
            showToast(0);
            finish();
        } else if (wordCount < 0) {
            WordUtils.playEffect(1, soundOn, getBaseContext());
            showToast(0);
            finish();
        } else {
            startQuiz();
        }

        // Clears any pending auto-advance before the handlers are attached.
        pollTimer.cancel();

        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showNext();
            }
        });

        prevButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showPrevious();
            }
        });

        // Listeners go on views 2..15; the switch maps textView2..5 and textView2a..5a to answers
        // 0..3 and ignores other ids, such as the shared views of the picture layout.
        for (byte b = 2; b < 16; b = (byte) (b + 1)) {
            choiceViews[b].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (isAnimating == 1 || isBusy == 1) return;
                    switch (v.getId()) {
                        case R.id.textView2:
                        case R.id.textView2a:
                            onChoiceSelected(0);
                            break;
                        case R.id.textView3:
                        case R.id.textView3a:
                            onChoiceSelected(1);
                            break;
                        case R.id.textView4:
                        case R.id.textView4a:
                            onChoiceSelected(2);
                            break;
                        case R.id.textView5:
                        case R.id.textView5a:
                            onChoiceSelected(3);
                            break;
                    }
                }
            });
        }

        optionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showOptionPopup();
            }
        });

        // Opens the guide at help page 3.
        helpButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent helpIntent = new Intent(Quiz_Activity.this, Guide_Activity.class);
                helpIntent.putExtra("help_num", 3);
                startActivity(helpIntent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases the view tree and timers; pollTimer is created in onCreate before the
        // early-finish path, so it is set here.
        ViewRecycler.recycle(getWindow().getDecorView());
        pollTimer.cancel();
        pollTimer = null;
        if (quizTimer != null) {
            quizTimer.cancel();
            quizTimer = null;
        }
        pronButtons = null;
        choiceViews = null;
        System.gc();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // After finishQuiz, key presses are not handled here.
        if (finished == 1) return false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // In start-point modes 0 and 1 the position of the last shown question is stored for
            // resuming.
            if (orderMode < 2) {
                savedIndex = WordUtils.continueAddrByType(1, 2, categoryId, lastIndex);
            }
            // Once any answer was given, back asks for confirmation through Exit_Activity.
            if (exitPending != 0 && exitPending == 1) {
                showExitDialog();
                return true;
            }
            // Otherwise the quiz closes, after an ad when ads are on and more than five questions
            // were seen.
            if (GamePrefs.getDisplayAd() && questionNumber > 5 && interstitial.isLoaded()) {
                interstitial.show();
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Swipes navigate only in the picture layout.
        if (!isVisualMode) return false;
        float upX, upY;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            upX = event.getX();
            upY = event.getY();
            touchDownX = upX;
            touchDownY = upY;
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            upX = event.getX();
            upY = event.getY();
            float dx = Math.abs(touchDownX - upX);
            float dy = Math.abs(touchDownY - upY);
            // A mostly horizontal swipe navigates: rightward goes back, leftward forward. Example:
            // down at x 300 and up at x 100 with dy 20 gives dx 200 > 20, a left swipe, so
            // showNext runs.
            if (dx > dy) {
                if (upX > touchDownX) {
                    showPrevious();
                } else {
                    showNext();
                }
            }
        }
        return false;
    }

    @Override
    public void optionPopupClickListener(View v) {
        // The popup view's tag is the quiz type; it is saved as the new default and the next
        // question is built in that type before the popup closes.
        quizMode = Integer.parseInt(v.getTag().toString());
        GamePrefs.setQuizType(quizMode);
        showNext();
        optionPopup.dismiss();
    }
}
