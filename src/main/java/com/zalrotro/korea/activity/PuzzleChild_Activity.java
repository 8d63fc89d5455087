package com.zalrotro.korea.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.zalrotro.korea.App;
import com.zalrotro.korea.phone.total.ia.R;
import com.zalrotro.korea.prefs.AppPrefs;
import com.zalrotro.korea.prefs.GamePrefs;
import com.zalrotro.korea.utils.RecordParser;
import com.zalrotro.korea.utils.SecurityStore;
import com.zalrotro.korea.utils.SquareImageView;
import com.zalrotro.korea.utils.TtsManager;
import com.zalrotro.korea.utils.ViewRecycler;
import com.zalrotro.korea.utils.WordUtils;

import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;

/**
 * Crossword-style word puzzle on a square board of at most 15x15 cells, stored row-major as y *
 * boardSize + x; words are kept in slots 1..clueCount and slot 0 is used only as scratch.
 */
public class PuzzleChild_Activity extends Activity {

	/**
	 * The whole run of letters that validateWordLayout reads along the line of the word being
	 * tried, including the crossing letter; searchWord then checks it against the dictionary.
	 */
	private String currentWord;
	/**
	 * 1 when answers are spoken and sounds are played, 0 otherwise; the sound button toggles it
	 * and saves the choice.
	 */
	private int soundOn;
	/**
	 * Set by loadWordList to two thirds of the words from startWordIndex on; syncUsedFlags clears
	 * every used flag once more words than this are marked used.
	 */
	private int usedWordThreshold;
	/**
	 * Index into boardBackgrounds; each tap on the title bar moves it on by one, wrapping at the
	 * array length.
	 */
	private int backgroundIndex;
	/**
	 * A value of 1 copies the red letter drawables over cellDrawableDim and picks the blue
	 * selection overlay in applyBoardTheme.
	 */
	private int colorTheme;
	/**
	 * Read from the puzzle-mode preference. It decides where loadWordList starts, whether
	 * pickFirstWord jumps to a random word (mode 2), whether used flags are read from file, and it
	 * multiplies the score.
	 */
	private int playMode;
	/**
	 * Set to 0 in initGame; it indexes the level names, levelProgress and the round limit in
	 * placeCrossingWord.
	 */
	private int levelIndex;
	private ImageButton soundButton;
	private GridView puzzleGrid;
	private GridView imageGrid;
	/**
	 * Letter count of the selected word, so that updateKeyState's reset touches only the keys that
	 * setupKeyboard filled.
	 */
	private int wordLength;
	private ImageView lifeImage;
	private ImageView correctIndicator;
	/**
	 * With rightBound, the inclusive free span along the line through the crossing cell, as
	 * canPlaceWord finds and trims it.
	 */
	private int leftBound;
	private TextView scoreText;
	private TextView bestScoreText;
	/**
	 * 1 when loadWordInfo accepted the looked-up record; searchWord sets it to 0 when the text is
	 * not found or is out of range.
	 */
	private int wordValid;
	private TextView progressPointText;
	/**
	 * Once typedText reaches this many letters the keyboard listener submits it.
	 */
	private int answerLength;
	private Button hintButton;
	private PuzzleGridAdapter puzzleAdapter;
	private ClueImageAdapter clueAdapter;
	/**
	 * Hash of the text searchWord is looking up; each later probe adds 13 to it.
	 */
	private int seed;
	private CountDownTimer timeCountdown;
	private InterstitialAd interstitialAd;
	private CountDownTimer feedbackTimer;
	private CountDownTimer pointTimer;
	private Context appContext;
	private ProgressBar progressCircle;
	/**
	 * Start cell of the first word, chosen by pickFirstWord.
	 */
	private int startColumn;
	private int startRow;
	private PuzzleWorker puzzleWorker;
	private String wordSecondary;
	private String wordPrimary;
	private String wordDescription;
	/**
	 * 1 for across, 2 for down; canPlaceWord sets it and fillWordCells, validateWordLayout and
	 * placeCrossingWord read it.
	 */
	private int direction;
	private RelativeLayout boardLayout;
	/**
	 * Number of cells fillWordCells newly wrote for the word being tried; they sit in placedCells
	 * at 1..pendingCount so that removeLastCell can undo them in reverse order.
	 */
	private int pendingCount;
	private RelativeLayout titleLayout;
	SoundPool soundPool;
	int bombSoundId;
	int clickSoundId;
	/**
	 * Keeps the no-hint-points toast to once per board; nextPuzzle clears it.
	 */
	private boolean hintShown = false;
	/**
	 * Word text last read from the dictionary, compared with the searched text in searchWord.
	 */
	private String candidateWord = null;
	/**
	 * cellFlags, cellSolved and cellClueIndex describe the visible, centred board; they are sized for
	 * the largest board, 15 * 15 = 225 cells.
	 */
	private int[] cellFlags = new int[225];
	private int[] cellSolved = new int[225];
	private int[] cellClueIndex = new int[225];
	/**
	 * Display letters indexed [x][y], lower case, "" for empty cells.
	 */
	private String[][] cellLetters;
	/**
	 * Three text rows per clue copied from placedInfo; buildBoard hides the answer inside row 2.
	 */
	private String[][] clueRows;
	/**
	 * Start cell of each clue on the centred board; checkAnswer skips a clue whose start is 0.
	 */
	private int[] clueStart;
	/**
	 * 1 for across, anything else is handled as down by setupKeyboard and as nothing by
	 * updateCells.
	 */
	private int[] clueDirection;
	private String[] clueWords;
	/**
	 * Made the same array as wordUsageFlags in onCreate, so the flags checkAnswer writes are the
	 * ones generation reads.
	 */
	private byte[] usedFlags;
	/**
	 * Per clue, 1 once solved; isWordAvailable with a one-letter word reads it.
	 */
	private byte[] wordSolved;
	private int clueCount;
	/**
	 * Count of cells that updateCells turned from hidden to solved; checkAnswer adds revealedCount
	 * to it to detect the end of a round.
	 */
	private int solvedCount;
	/**
	 * Dictionary ids of the clue words, used for images and the used-word flags.
	 */
	private int[] clueWordIndex;
	private String[] clueImages;
	/**
	 * Generation grid, row-major: 1 where a letter has been placed, 0 where empty.
	 */
	private int[] cellFilled;
	/**
	 * Per generation cell: 1 or 2 marks the direction that is already taken there, 3 means
	 * fillBoardWords no longer tries the cell.
	 */
	private int[] cellMarks;
	/**
	 * Number of the placed word that first wrote each cell; a crossing cell keeps the earlier
	 * word's number, so tapping it selects that word.
	 */
	private int[] cellWordIds;
	/**
	 * Letter code, 0 for 'a' to 25 for 'z', shown on each of the 14 letter keys.
	 */
	private int[] keyLetterCodes;
	/**
	 * Hint points from app preferences; initGame raises them to at least 1 and each hint spends
	 * one.
	 */
	private int hintPoints;
	private int[] keyButtonIds;
	/**
	 * Letter images indexed by letter code; "Bright" draws revealed cells, "Dim" draws solved and
	 * typed cells.
	 */
	private int[] cellDrawableBright;
	private int[] cellDrawableRed;
	private int[] cellDrawableDim;
	private int[] keyboardDrawables;
	/**
	 * Index 0 empty cell, 1 the selection overlay (set by applyBoardTheme), 2 the normal overlay,
	 * 3 the background of a hidden letter cell.
	 */
	private int[] cellBackgrounds;
	private int[] boardBackgrounds;
	/**
	 * Indexed by mistakeCount, 0 to 3.
	 */
	private int[] lifeDrawables;
	/**
	 * Word text for each position in wordIds, read by loadWordList; placeCrossingWord scans it.
	 */
	private String[] dictionaryWords;
	private int[] wordIds;
	/**
	 * Side of the board in cells: the size preference times 2 plus 11, so 0, 1 and 2 give 11, 13
	 * and 15; every grid array is sized for 15.
	 */
	private int boardSize;
	/**
	 * Generation letters indexed [x][y], "" where empty.
	 */
	private String[][] boardLetters;
	/**
	 * Three text rows per placed word, filled from wordPrimary, wordSecondary and wordDescription.
	 */
	private String[][] placedInfo;
	/**
	 * Start cell of each placed word on the generation grid, before centring.
	 */
	private int[] placedPositions;
	/**
	 * How many more times each key may be pressed; setupKeyboard sets 1 per key.
	 */
	private int[] keyRemaining;
	/**
	 * For each typed position, the key that typed it, so backspace can give that key back.
	 */
	private int[] typedKeyIndex;
	private int[] keyInitialCount;
	private int[] placedDirections;
	private int[] clueSolved;
	private int rightBound;
	private int highlightFlag;
	/**
	 * Board cell of each letter of the selected word, filled by setupKeyboard and read when cells
	 * are redrawn while typing.
	 */
	private int[] letterPositions;
	private int savedWordCount;
	/**
	 * Number of usable entries in wordIds: its length minus one.
	 */
	private int wordCount;
	/**
	 * First list position that word picking uses; loadWordList sets it per play mode.
	 */
	private int startWordIndex;
	private int currentWordIndex;
	/** The dictionary number that loadWordInfo's lookup found; currentWordIndex stays the list position. */
	private int foundWordIndex;
	/**
	 * Placed word texts at 1..placedCount, checked so that a word is never placed twice.
	 */
	private String[] placedWordsText;
	/**
	 * The cells of the current try at 1..pendingCount; slot 0 is not used.
	 */
	private int[] placedCells;
	private String pendingWord;
	/**
	 * 0 until nextPuzzle has shown a board; generatePuzzle reads it to decide whether to show its
	 * board at once.
	 */
	private int boardLoaded;
	/**
	 * Words placed on the generation grid; the first word takes number 1.
	 */
	private int placedCount;
	/**
	 * List position of the first word; placeCrossingWord's range modes split the scan at it.
	 */
	private int lastWordIndex;
	private int savedUsedCount;
	/**
	 * Clues solved in this round.
	 */
	private int completedCount;
	/**
	 * Letter cells on the current board, counted in nextPuzzle.
	 */
	private int totalCellCount;
	/**
	 * Cells that buildBoard revealed at random when the board was shown.
	 */
	private int revealedCount;
	private int score;
	/**
	 * Grows by 5 for each clue solved without a hint; the end-of-round countdown lasts timeBonus *
	 * 60 ms and then adds it to the score.
	 */
	private int timeBonus;
	private int elapsedTicks;
	private int stageLevel;
	/**
	 * Incremented by each nextPuzzle; updateLevelImage raises stageLevel when it reaches 6.
	 */
	private int levelUpCounter;
	private int bestStage;
	/**
	 * 1 after leaving from the ranking screen; onKeyDown then ignores keys.
	 */
	private int exitFlag;
	/**
	 * currentClue is the clue being moved to or drawn as current in the clue strip; activeClue is
	 * the clue whose cells are highlighted and typed into.
	 */
	private int currentClue;
	private int activeClue;
	/**
	 * Per dictionary id, 8 marks a word as used so it is not picked again.
	 */
	private byte[] wordUsageFlags;
	private int[] placedWordIds;
	/**
	 * Becomes 1 once a letter is typed; the back key then asks through the exit dialog instead of
	 * leaving at once.
	 */
	private int inputMode;
	/**
	 * Indices 0..13 are the letter keys in shuffled order, set by shuffleKeys; 14 back, 15 clear,
	 * 16 pass, 17 hint.
	 */
	private ImageView[] keyboardKeys;
	private String typedText;
	private int scanCount;
	/**
	 * Set by the hint timer's ticks; a hinted answer is not counted toward saved words or the time
	 * bonus, and the keyboard moves on at once without feedback.
	 */
	private boolean hintActive;
	private boolean generating;
	/**
	 * Set when every letter cell is shown; generatePuzzle then shows its new board straight away.
	 */
	private boolean roundOver;
	private boolean timerRunning;
	private boolean lastStageReached;
	private boolean lastGuessCorrect;
	/**
	 * Stage reached per level, six entries, saved by updateLevelImage.
	 */
	private int[] levelProgress;
	/**
	 * Wrong answers on this game; the third one ends it.
	 */
	private int mistakeCount;
	/**
	 * Raised each time the bonus countdown ends; every answer's points are multiplied by
	 * comboCount + 1.
	 */
	private int comboCount;
	private int solvedClueCount;
	private boolean pointsCharged;
	/**
	 * Letter key views and ids in layout order; shuffleKeys draws from these to fill keyboardKeys
	 * and keyButtonIds.
	 */
	ImageView[] keyboardViews;
	int[] keyboardIdArray;
	/**
	 * True while the board's fade-in runs; taps on either grid are ignored until it ends.
	 */
	private boolean gridAnimating;
	int restartCount;
	View.OnClickListener keyboardListener;
	/**
	 * Receives message 0 from the worker thread so that nextPuzzle and its view updates run on the
	 * main thread.
	 */
	private Handler uiHandler;

	public PuzzleChild_Activity() {
		cellLetters = new String[15][15];
		clueRows = new String[3][30];
		clueStart = new int[30];
		clueDirection = new int[30];
		clueWords = new String[30];
		usedFlags = new byte[56053];
		wordSolved = new byte[30];
		clueCount = 0;
		solvedCount = 0;
		clueWordIndex = new int[30];
		clueImages = new String[30];
		cellFilled = new int[225];
		cellMarks = new int[225];
		cellWordIds = new int[225];
		keyLetterCodes = new int[15];
		hintPoints = 0;
		// Fourteen letter keys, then back, clear, pass and hint, in the same order as
		// keyboardKeys.
		keyButtonIds = new int[]{ R.id.g_ib_keyboard_key_1, R.id.g_ib_keyboard_key_2, R.id.g_ib_keyboard_key_3,
				R.id.g_ib_keyboard_key_4, R.id.g_ib_keyboard_key_5, R.id.g_ib_keyboard_key_6,
				R.id.g_ib_keyboard_key_7, R.id.g_ib_keyboard_key_8, R.id.g_ib_keyboard_key_9,
				R.id.g_ib_keyboard_key_10, R.id.g_ib_keyboard_key_11, R.id.g_ib_keyboard_key_12,
				R.id.g_ib_keyboard_key_13, R.id.g_ib_keyboard_key_14,R.id.g_ib_keyboard_key_back, R.id.g_ib_keyboard_key_clear,
				R.id.g_ib_keyboard_key_pass, R.id.g_ib_keyboard_key_hint };
		cellDrawableBright = new int[]{R.drawable.n_img_puzzle_cell01_a,R.drawable.n_img_puzzle_cell01_b,R.drawable.n_img_puzzle_cell01_c,R.drawable.n_img_puzzle_cell01_d,R.drawable.n_img_puzzle_cell01_e,R.drawable.n_img_puzzle_cell01_f,R.drawable.n_img_puzzle_cell01_g,R.drawable.n_img_puzzle_cell01_h,R.drawable.n_img_puzzle_cell01_i,R.drawable.n_img_puzzle_cell01_j,R.drawable.n_img_puzzle_cell01_k,R.drawable.n_img_puzzle_cell01_l,R.drawable.n_img_puzzle_cell01_m,R.drawable.n_img_puzzle_cell01_n,R.drawable.n_img_puzzle_cell01_o,R.drawable.n_img_puzzle_cell01_p,R.drawable.n_img_puzzle_cell01_q,R.drawable.n_img_puzzle_cell01_r,R.drawable.n_img_puzzle_cell01_s,R.drawable.n_img_puzzle_cell01_t,R.drawable.n_img_puzzle_cell01_u,R.drawable.n_img_puzzle_cell01_v,R.drawable.n_img_puzzle_cell01_w,R.drawable.n_img_puzzle_cell01_x,R.drawable.n_img_puzzle_cell01_y,R.drawable.n_img_puzzle_cell01_z};
		cellDrawableRed = new int[]{R.drawable.n_img_puzzle_cell02_a,R.drawable.n_img_puzzle_cell02_b,R.drawable.n_img_puzzle_cell02_c,R.drawable.n_img_puzzle_cell02_d,R.drawable.n_img_puzzle_cell02_e,R.drawable.n_img_puzzle_cell02_f,R.drawable.n_img_puzzle_cell02_g,R.drawable.n_img_puzzle_cell02_h,R.drawable.n_img_puzzle_cell02_i,R.drawable.n_img_puzzle_cell02_j,R.drawable.n_img_puzzle_cell02_k,R.drawable.n_img_puzzle_cell02_l,R.drawable.n_img_puzzle_cell02_m,R.drawable.n_img_puzzle_cell02_n,R.drawable.n_img_puzzle_cell02_o,R.drawable.n_img_puzzle_cell02_p,R.drawable.n_img_puzzle_cell02_q,R.drawable.n_img_puzzle_cell02_r,R.drawable.n_img_puzzle_cell02_s,R.drawable.n_img_puzzle_cell02_t,R.drawable.n_img_puzzle_cell02_u,R.drawable.n_img_puzzle_cell02_v,R.drawable.n_img_puzzle_cell02_w,R.drawable.n_img_puzzle_cell02_x,R.drawable.n_img_puzzle_cell02_y,R.drawable.n_img_puzzle_cell02_z};
		cellDrawableDim = new int[]{R.drawable.n_img_puzzle_cell03_a,R.drawable.n_img_puzzle_cell03_b, R.drawable.n_img_puzzle_cell03_c,R.drawable.n_img_puzzle_cell03_d, R.drawable.n_img_puzzle_cell03_e,R.drawable.n_img_puzzle_cell03_f, R.drawable.n_img_puzzle_cell03_g,R.drawable.n_img_puzzle_cell03_h, R.drawable.n_img_puzzle_cell03_i,R.drawable.n_img_puzzle_cell03_j,R.drawable.n_img_puzzle_cell03_k, R.drawable.n_img_puzzle_cell03_l,R.drawable.n_img_puzzle_cell03_m, R.drawable.n_img_puzzle_cell03_n,R.drawable.n_img_puzzle_cell03_o, R.drawable.n_img_puzzle_cell03_p, R.drawable.n_img_puzzle_cell03_q, R.drawable.n_img_puzzle_cell03_r, R.drawable.n_img_puzzle_cell03_s,R.drawable.n_img_puzzle_cell03_t,R.drawable.n_img_puzzle_cell03_u,R.drawable.n_img_puzzle_cell03_v,R.drawable.n_img_puzzle_cell03_w,R.drawable.n_img_puzzle_cell03_x, R.drawable.n_img_puzzle_cell03_y,R.drawable.n_img_puzzle_cell03_z};
		keyboardDrawables = new int[]{R.drawable.n_btn_keyboard_a,R.drawable.n_btn_keyboard_b, R.drawable.n_btn_keyboard_c,R.drawable.n_btn_keyboard_d, R.drawable.n_btn_keyboard_e,R.drawable.n_btn_keyboard_f, R.drawable.n_btn_keyboard_g,R.drawable.n_btn_keyboard_h, R.drawable.n_btn_keyboard_i,R.drawable.n_btn_keyboard_j,R.drawable.n_btn_keyboard_k, R.drawable.n_btn_keyboard_l,R.drawable.n_btn_keyboard_m, R.drawable.n_btn_keyboard_n,R.drawable.n_btn_keyboard_o, R.drawable.n_btn_keyboard_p, R.drawable.n_btn_keyboard_q, R.drawable.n_btn_keyboard_r, R.drawable.n_btn_keyboard_s,R.drawable.n_btn_keyboard_t,R.drawable.n_btn_keyboard_u,R.drawable.n_btn_keyboard_v,R.drawable.n_btn_keyboard_w,R.drawable.n_btn_keyboard_x, R.drawable.n_btn_keyboard_y,R.drawable.n_btn_keyboard_z};

		// Entries 0 and 1 are replaced by applyBoardTheme.
		cellBackgrounds = new int[]{R.drawable.cell_null,R.drawable.n_img_puzzle_box00, R.drawable.n_img_puzzle_box00, R.drawable.n_img_puzzle_cell01};
		boardBackgrounds  = new int[]{R.drawable.border_puzzle0, R.drawable.n_img_common_beige,R.drawable.border_puzzle };
		lifeDrawables = new int[]{ R.drawable.n_img_common_life_01, R.drawable.n_img_common_life_02, R.drawable.n_img_common_life_03, R.drawable.n_img_common_life_04 };
		dictionaryWords = new String[10000];
		wordIds = new int[10000];
		boardSize = 15;
		boardLetters = new String[15][15];
		placedInfo = new String[3][30];
		placedPositions = new int[30];
		keyRemaining = new int[15];
		typedKeyIndex = new int[15];
		keyInitialCount = new int[15];
		placedDirections = new int[30];
		clueSolved = new int[30];
		rightBound = 0;
		highlightFlag = 0;
		letterPositions = new int[15];
		savedWordCount = 0;
		wordCount = 2;
		startWordIndex = 0;
		// The first word is taken at currentWordIndex + 1, because pickFirstWord increments the
		// index before it reads.
		currentWordIndex = 3;
		placedWordsText = new String[30];
		placedCells = new int[30];
		pendingWord = null;
		boardLoaded = 0;
		placedCount = 0;
		lastWordIndex = 0;
		savedUsedCount = 0;
		completedCount = 0;
		totalCellCount = 0;
		revealedCount = 0;
		score = 0;
		timeBonus = 0;
		elapsedTicks = 0;
		stageLevel = 0;
		levelUpCounter = 0;
		bestStage = 0;
		exitFlag = 0;
		currentClue = 1;
		activeClue = 1;
		wordUsageFlags = new byte[56053];
		placedWordIds = new int[30];
		inputMode = 0;
		keyboardKeys = new ImageView[18];
		typedText = "";
		scanCount = 0;
		hintActive = false;
		generating = false;
		roundOver = false;
		timerRunning = false;
		lastStageReached = false;
		lastGuessCorrect = false;
		levelProgress = new int[6];
		mistakeCount = 0;
		comboCount = 0;
		solvedClueCount = 0;
		pointsCharged = false;
		keyboardViews = new ImageView[14];
		keyboardIdArray = new int[14];
		gridAnimating = false;
		restartCount = 0;
		// One listener serves all 18 keys; it tells them apart by view id.
		keyboardListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int length = typedText.length();
				soundPool.play(clickSoundId, 0.5F, 0.5F, 0, 0, 2.0F);
				switch (view.getId()) {
					// Backspace: drops the last letter, hands its key one more use and redraws
					// that cell as it was.
					case R.id.g_ib_keyboard_key_back:
						if (completedCount != clueCount && !roundOver && length > 0) {
							int lastIndex = length - 1;
							typedText = typedText.substring(0, lastIndex);
							updateKeyState(typedKeyIndex[lastIndex], 1);
							updateCellImage("", 2, lastIndex);
						}
						break;
					case R.id.g_ib_keyboard_key_clear:
						// Clear: gives all keys back their uses and redraws every cell of the
						// word.
						if (completedCount < clueCount && !roundOver && length >= 1) {
							updateKeyState(0, 2);
							typedText = "";
							updateCellImage("", 3, length);
						}
						break;
					// Hint: with no points the toast shows once; otherwise pointTimer runs, and
					// its finish spends a point and submits the correct word.
					case R.id.g_ib_keyboard_key_hint:
						if (!hintActive && solvedClueCount < clueCount && !roundOver) {
							if (hintPoints < 1) {
								if (!hintShown) showHintOver();
								hintShown = true;
								break;
							}
							if (pointTimer != null) pointTimer.start();
						}
						break;
					case R.id.g_ib_keyboard_key_pass:
						skipPuzzle();
						break;
					// A letter key. After shuffleKeys, keyButtonIds[i] is the id of
					// keyboardKeys[i], so the loop index also picks the letter in keyLetterCodes;
					// for example code 2 plus 97 gives 'c'.
					default:
						inputMode = 1;
						try {
							for (int key = 0; key < 14; key++) {
								if (view.getId() == keyButtonIds[key]) {
									int typedLength = typedText.length();
									String letter = String.valueOf(WordUtils.toChar(keyLetterCodes[key] + 97));
									typedText = typedText + letter;
									typedKeyIndex[typedLength] = key;
									updateKeyState(key, 0);
									updateCellImage(letter, 1, typedLength);
									// Setting key to 14 ends the search after the first match.
									key = 14;
								}
							}
							// The word is submitted as soon as it is full; there is no enter key.
							if (typedText.length() == answerLength) submitAnswer();
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(getApplicationContext(), "421", Toast.LENGTH_SHORT).show();
						}
						break;
				}
			}
		};
		uiHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0 && puzzleWorker != null) {
					nextPuzzle();
				}
			}
		};
	}

	// Tries to place a dictionary word that crosses the letter at (x, y); returns 1 when one was placed.
	private int placeCrossingWord(int x, int y, int rangeMode) {
		// The scan starts at a random list position, so repeated calls try different words first.
		int startOffset = new Random().nextInt(wordCount - startWordIndex);
		int cell = boardSize * y + x;
		int linePosition;
		// Coordinate of the crossing cell along the word's line: y for down, x for across.
		if (direction == 2) linePosition = y;
		else linePosition = x;
		// At most 3 * (levelIndex + 1) tries reach the board, capped at 5; levelIndex 0 gives 3.
		int maxRounds = (levelIndex + 1) * 3;
		if (maxRounds > 5) maxRounds = 5;
		int fromIndex = startWordIndex;
		int toIndex = wordCount;
		// rangeMode 0 scans lastWordIndex..wordCount, 1 scans startWordIndex..lastWordIndex, any
		// other value the whole list. The range only sets how many entries are examined; the
		// positions start at startOffset and wrap.
		if (rangeMode != 0) {
			if (rangeMode == 1) toIndex = lastWordIndex;
		} else {
			fromIndex = lastWordIndex;
		}
		// The letter already on the board that the new word has to share.
		String current = boardLetters[x][y];
		int leftBoundary = leftBound;
		int rightBoundary = rightBound;
		int rounds = 0;
		int positionPlaced = 0;
		int matches = 0;
		for (int h = fromIndex; h < toIndex; h++) {
			// The modulo wraps the offset scan around the end of the list; for example wordCount
			// 100, fromIndex 0 and startOffset 90 make h = 15 map to listIndex = 5.
			int listIndex = (h - fromIndex + startOffset) % wordCount;
			// markWordUsage returns 0 for a word already flagged as used.
			byte wordState = markWordUsage(0, wordIds[listIndex]);
			String candidate = dictionaryWords[listIndex];
			if (candidate.length() > 2 && wordState == 1) {
				pendingWord = candidate;
				int lineLength = pendingWord.length();
				// Words shorter than 4 letters are refused while fewer than 4 words are placed,
				// and every word must fit inside the free span.
				boolean canPlace = !(lineLength < 4 && placedCount == 0);
				if (rightBoundary - leftBoundary + 1 < lineLength || placedCount < 4 && lineLength < 4) canPlace = false;
				if (isWordAvailable(pendingWord, 0) == 0) canPlace = false;
				if (canPlace) {
					// The crossing uses the first occurrence of the shared letter; -1 means the
					// word lacks it.
					positionPlaced = pendingWord.indexOf(current);
					// At a board edge the shared letter must be the word's last letter (right or
					// bottom edge) or its first (left or top edge), or the word would run off the
					// board.
					if (positionPlaced > -1 && (leftBoundary == 0 || rightBoundary == boardSize - 1)) {
						switch (direction) {
							case 1:
								if (x == boardSize - 1 && rightBoundary == x && positionPlaced != pendingWord.length() - 1) positionPlaced = -1;
								if (x == 0 && leftBoundary == 0 && positionPlaced != 0) positionPlaced = -1;
								break;
							case 2:
								if (y == boardSize - 1 && rightBoundary == y && positionPlaced != pendingWord.length() - 1) positionPlaced = -1;
								if (y == 0 && leftBoundary == 0 && positionPlaced != 0) positionPlaced = -1;
								break;
						}
					}
					if (positionPlaced >= 0) {
						matches++;
						// Fit check. With span 2..10, linePosition 9 and "banana" crossing at an
						// 'a': the first 'a' (1) gives 15 - 1 = 14 > 10, so the last 'a' (5) is
						// tried; 9 - 5 = 4 >= 2 and 15 - 5 = 10 is not above 10, so the word takes
						// cells 4..9.
						int wordEnd = linePosition + lineLength;
						if (linePosition - positionPlaced >= leftBoundary) {
							if (wordEnd - positionPlaced > rightBoundary) {
								positionPlaced = pendingWord.lastIndexOf(current);
								if (linePosition - positionPlaced < leftBoundary || wordEnd - positionPlaced > rightBoundary) canPlace = false;
							}
						} else {
							canPlace = false;
						}
					} else {
						canPlace = false;
					}
				}

				if (canPlace) {
					int wordStart = linePosition - positionPlaced;
					boolean accepted;
					// fillWordCells writes the new letters, validateWordLayout reads the full run
					// into currentWord and refuses touching neighbours, and searchWord confirms
					// the run is a dictionary word, loading wordPrimary, wordSecondary and
					// wordDescription as it does.
					if (fillWordCells(x, y, wordStart, lineLength + linePosition - positionPlaced - 1) != 0 && validateWordLayout() == 1) {
						searchWord(currentWord);
						accepted = wordValid != 0;
					} else {
						accepted = false;
					}
					// Each try that reached the board counts toward maxRounds, whether it was
					// accepted or not.
					rounds++;
					for (int b = 0; b < placedCount; b++) {
						if (placedWordsText[b].equalsIgnoreCase(currentWord.trim())) accepted = false;
					}
					if (accepted) {
						// Numbering carries on from the first word's slot 1, and slots end at 29.
						if (placedCount < 30 && currentWord.length() > 2) {
							placedCount++;
							placedWordsText[placedCount] = currentWord.trim();
							placedInfo[0][placedCount] = wordPrimary;
							placedInfo[1][placedCount] = wordSecondary;
							placedInfo[2][placedCount] = wordDescription;
							// Flags the word as used and records its id under the new placedCount.
							markWordUsage(1, wordIds[listIndex]);
							switch (direction) {
								case 1:
									placedPositions[placedCount] = wordStart + y * boardSize;
									placedDirections[placedCount] = 1;
									break;
								case 2:
									placedPositions[placedCount] = x + wordStart * boardSize;
									placedDirections[placedCount] = 2;
									break;
							}
							// Tags only the newly written cells, so the crossing cell keeps its
							// earlier word number.
							for (int i = 1; i < pendingCount + 1; i++) cellWordIds[placedCells[i]] = placedCount;
						}
						// The crossing cell has now been used in both directions, so
						// fillBoardWords skips it from here on.
						cellMarks[cell] = 3;
						return 1;
					}
					// A refused try is undone: the bounds are restored and each written cell is
					// removed, last first.
					leftBoundary = leftBound;
					rightBoundary = rightBound;
					int removeCount = pendingCount + 1;
					for (int b = 1; b < removeCount; b++) removeLastCell();
					if (rounds >= maxRounds) {
						cellMarks[cell] = 3;
						return 0;
					}
				}
				// Too many letter matches without a fit also ends the search for this cell.
				if (matches > maxRounds * 5) {
					cellMarks[cell] = 3;
					return 0;
				}
			}
		}
		// In range mode 1, running out of words retires the cell; mode 0 leaves it for the next
		// pass.
		if (rangeMode == 1) cellMarks[cell] = 3;
		return 0;
	}

	/**
	 * Writes the word from start to end inclusive along row y (direction 1) or column x (direction
	 * 2). The first loop refuses, with nothing written, any empty cell that has a filled neighbour
	 * on either side of the line; the second writes only empty cells, leaving the shared letter as
	 * it was.
	 */
	private int fillWordCells(int x, int y, int start, int end) {
		int last = boardSize - 1;
		switch (direction) {
			case 1:
				for (int col = start; col < end + 1; col++) {
					if (boardLetters[col][y].equals("")) {
						int above = (y - 1) * boardSize + col;
						int below = (y + 1) * boardSize + col;
						if (y > 0 && y < last && cellFilled[above] + cellFilled[below] > 0) return 0;
						if (y == 0 && cellFilled[below] > 0) return 0;
						if (y == last && cellFilled[above] > 0) return 0;
					}
				}
				for (int col = start; col < end + 1; col++) {
					if (boardLetters[col][y].equals("")) {
						pendingCount++;
						placedCells[pendingCount] = boardSize * y + col;
						// col - start picks the matching letter of pendingWord; for example start
						// 4 and col 6 take its third letter.
						boardLetters[col][y] = pendingWord.substring(col - start, col - start + 1);
						cellFilled[boardSize * y + col] = 1;
					}
				}
				return 1;
			case 2:
				for (int row = start; row < end + 1; row++) {
					if (boardLetters[x][row].equals("")) {
						int left = x - 1 + row * boardSize;
						int right = x + 1 + boardSize * row;
						if (x > 0 && x < last && y > 0 && y < last && cellFilled[left] + cellFilled[right] > 0) return 0;
						if (x == 0 && cellFilled[right] > 0) return 0;
						if (x == last && cellFilled[left] > 0) return 0;
					}
				}
				for (int row = start; row < end + 1; row++) {
					if (boardLetters[x][row].equals("")) {
						pendingCount++;
						placedCells[pendingCount] = boardSize * row + x;
						boardLetters[x][row] = pendingWord.substring(row - start, row - start + 1);
						cellFilled[boardSize * row + x] = 1;
					}
				}
				return 1;
		}
		return 1;
	}

	/**
	 * A one-character word means "is clue clueIndex still unsolved"; any longer text means "is
	 * this word not placed yet". Returns 1 when available.
	 */
	private int isWordAvailable(String word, int clueIndex) {
		if (word.length() == 1) {
			if (wordSolved[clueIndex] == 1) return 0;
		} else {
			for (int i = 1; i < placedCount + 1; i++) if (placedWordsText[i].equalsIgnoreCase(word)) return 0;
		}
		return 1;
	}

	// Lays out the letters of the selected word on the keyboard; returns 0 when every cell of it is already shown.
	private int setupKeyboard(String word, int position, int orientation) {
		// Works out the cells of the word from its start position and orientation (1 across, any
		// other value down) and stores them in letterPositions.
		int column = position % boardSize;
		int row = position / boardSize;
		String answer;
		try {
			answer = word.toLowerCase(Locale.ENGLISH).trim();
			// An empty word has no cells; callers treat 0 as "try the next clue".
			if (answer.length() < 1) return 0;
			answer.substring(0, 1);
		} catch (Exception e) {
			return 0;
		}
		String[] letters = new String[15];
		int length = answer.length();
		answerLength = length;
		// Every key is first reset to one use.
		for (int i = 0; i < 15; i++) {
			typedKeyIndex[i] = 0;
			keyRemaining[i] = 1;
			keyInitialCount[i] = 1;
		}
		// For example boardSize 13, position 30 and a 4-letter word give column 4 and row 2, so
		// across covers 30..33 and down covers 30, 43, 56 and 69.
		for (int i = 0; i < length; i++) {
			letters[i] = answer.substring(i, i + 1);
			if (orientation == 1) letterPositions[i] = column + i + boardSize * row;
			else letterPositions[i] = (row + i) * boardSize + column;
		}
		// A word whose cells are all shown already needs no input, so the keys are greyed out and
		// 0 tells the caller to move on.
		boolean hasHiddenCell = false;
		for (int i = 0; i < length; i++) {
			if (cellSolved[letterPositions[i]] == 0) {
				hasHiddenCell = true;
				break;
			}
		}
		if (!hasHiddenCell) {
			for (int i = 0; i < 14; i++) keyboardKeys[i].setImageResource(R.drawable.n_btn_keyboard_disable);
			return 0;
		}
		// The key views are reshuffled before letters are assigned, so the key layout changes with
		// every word.
		shuffleKeys();
		wordLength = length;
		// Keys past the word's length stay disabled for this word.
		for (int i = length; i < 14; i++) {
			keyboardKeys[i].setImageResource(R.drawable.n_btn_keyboard_disable);
			keyboardKeys[i].setEnabled(false);
		}
		// One key per letter, with the letters shuffled; a letter that appears twice gets two
		// keys.
		ArrayList<String> shuffled = new ArrayList<>(Arrays.asList(letters).subList(0, length));
		Collections.shuffle(shuffled);
		for (int i = 0; i < length; i++) letters[i] = shuffled.get(i);
		for (int i = 0; i < length; i++) {
			keyLetterCodes[i] = -1;
			int code = letters[i].charAt(0) - 97;
			keyLetterCodes[i] = code;
			keyInitialCount[i] = keyRemaining[i];
			keyboardKeys[i].setVisibility(View.VISIBLE);
			keyboardKeys[i].setImageResource(keyboardDrawables[code]);
			keyboardKeys[i].setEnabled(true);
		}
		return 1;
	}

	private String getImageId(int wordId) {
		// Field 6 of the word's parsed record is the image id that buildBoard stores for
		// setClueImage.
		return RecordParser.parseRecord(WordUtils.readVocaRecord(wordId))[6];
	}

	// Copies the generated layout into the visible board, centred.
	private void buildBoard() {
		// Bounding box of all filled generation cells.
		int minX = boardSize;
		int minY = minX;
		int maxX = 0;
		int maxY = 0;
		for (int x = 0; x < boardSize; x++) {
			for (int y = 0; y < boardSize; y++) {
				if (cellFilled[boardSize * y + x] != 0) {
					if (x < minX) minX = x;
					if (x > maxX) maxX = x;
					if (y < minY) minY = y;
					if (y > maxY) maxY = y;
				}
			}
		}
		// Shift that centres the box; boardSize 13 with minX 2 and maxX 8 gives (13 - 8 - 2 - 1) /
		// 2 = 1, moving the box to 3..9 with three empty columns on each side.
		int offsetX = (boardSize - maxX - minX - 1) / 2;
		int offsetY = (boardSize - maxY - minY - 1) / 2;
		// The display arrays are cleared over the whole 15 x 15 area, whatever the board size.
		for (int x = 0; x < 15; x++) {
			for (int y = 0; y < 15; y++) {
				cellFlags[y * boardSize + x] = 0;
				cellSolved[y * boardSize + x] = 0;
				cellClueIndex[boardSize * y + x] = 0;
				cellLetters[x][y] = "";
			}
		}
		// All 30 slots are copied, slot 0 included, and every clue start is moved by the same
		// shift as the letters.
		for (int u = 0; u < 30; u++) {
			clueRows[0][u] = placedInfo[0][u];
			clueRows[1][u] = placedInfo[1][u];
			clueRows[2][u] = placedInfo[2][u];
			clueWords[u] = placedWordsText[u];
			clueWordIndex[u] = placedWordIds[u];
			clueDirection[u] = placedDirections[u];
			wordSolved[u] = 0;
			clueSolved[u] = 0;
			clueStart[u] = placedPositions[u] + offsetX + boardSize * offsetY;
			// The answer is removed from its own description, ignoring case; the word text is used
			// as a regular expression pattern.
			clueRows[2][u] = clueRows[2][u].replaceFirst("(?i)" + clueWords[u].toLowerCase(), "(   )");
		}
		Random rand = new Random();
		revealedCount = 0;
		for (int x = 0; x < boardSize; x++) {
			for (int y = 0; y < boardSize; y++) {
				int newX = x + offsetX;
				int newY = y + offsetY;
				// A roll is drawn for every cell, and a letter cell starts revealed (cellSolved 2)
				// when it comes up 2, about one in five.
				int roll = rand.nextInt(5);
				if (cellFilled[y * boardSize + x] != 0) {
					cellFlags[newY * boardSize + newX] = cellFilled[x + y * boardSize];
					cellClueIndex[newY * boardSize + newX] = cellWordIds[boardSize * y + x];
					cellLetters[newX][newY] = boardLetters[x][y].toLowerCase();
					if (roll == 2) {
						cellSolved[newX + newY * boardSize] = 2;
						revealedCount++;
					}
				}
			}
		}
		// Clue numbers run from 1 to placedCount, matching the generation slots.
		clueCount = placedCount;
		for (int i = 1; i < clueCount + 1; i++) {
			clueImages[i] = getImageId(clueWordIndex[i]);
		}
		// Setting the adapters again makes both grids redraw from the new arrays.
		puzzleGrid.setAdapter(puzzleAdapter);
		imageGrid.setAdapter(clueAdapter);
		clueAdapter.notifyDataSetChanged();
		solvedCount = 0;
	}

	private void updateKeyState(int keyIndex, int actionCode) {
		// 0 uses up one press of a key and disables it at zero, 1 gives a press back, 2 restores
		// every key of the word to its starting count.
		switch (actionCode) {
			case 0:
				if (keyRemaining[keyIndex] < 1) return;
				keyRemaining[keyIndex]--;
				if (keyRemaining[keyIndex] < 1) keyboardKeys[keyIndex].setEnabled(false);
				break;
			case 1:
				keyRemaining[keyIndex]++;
				if (keyRemaining[keyIndex] > 0) keyboardKeys[keyIndex].setEnabled(true);
				break;
			case 2:
				for (int i = 0; i < wordLength; i++) {
					keyboardKeys[i].setEnabled(true);
					typedKeyIndex[i] = 0;
					keyRemaining[i] = keyInitialCount[i];
				}
				break;
		}
	}

	private void playCellAnimation(int type, ImageView targetView) {
		int animRes;
		// 1 plays the middle-size pulse, 2 the size pulse; any other type plays nothing.
		switch (type) {
			case 1:
				animRes = R.anim.size_middle_ani;
				break;
			case 2:
				animRes = R.anim.size_ani;
				break;
			default:
				return;
		}
		targetView.startAnimation(AnimationUtils.loadAnimation(appContext, animRes));
	}

	private void setClueImage(ImageView targetView, String imageId) {
		try {
			// An id above 1 names a word image; "-1" from extractWordImage or a low id falls back
			// to the default image, and an id that does not parse hides the view.
			if (Integer.parseInt(imageId) > 1) {
				targetView.setVisibility(View.VISIBLE);
				String imagePath = WordUtils.extractWordImage(imageId, 0);
				if (!imagePath.equals("-1")) {
					Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
					targetView.setScaleType(ImageView.ScaleType.FIT_XY);
					targetView.setImageBitmap(null);
					targetView.setImageBitmap(bitmap);
					return;
				}
			}
			targetView.setImageResource(R.drawable.cell_imagew);
		} catch (Exception e) {
			e.printStackTrace();
			targetView.setVisibility(View.INVISIBLE);
		}
	}

	private void placeWordOnBoard(String word) {
		// After resetBoard placedCount is 0, so the texts go to slot 0 first and are copied to
		// slot 1 below.
		placedInfo[0][placedCount] = wordPrimary.trim();
		placedInfo[1][placedCount] = wordSecondary.trim();
		placedInfo[2][placedCount] = wordDescription.trim();
		// pickFirstWord centres either the column or the row; a vertical word of at least 4
		// letters never starts on the middle row, so a start row off the middle means vertical.
		if (startRow != boardSize / 2) {
			for (int row = startRow; row < startRow + word.length(); row++) {
				boardLetters[startColumn][row] = word.substring(row - startRow, row - startRow + 1);
				cellFilled[row * boardSize + startColumn] = 1;
				cellWordIds[startColumn + boardSize * row] = 1;
				placedDirections[1] = 2;
			}
		} else {
			for (int col = startColumn; col < startColumn + word.length(); col++) {
				boardLetters[col][startRow] = word.substring(col - startColumn, col - startColumn + 1);
				cellFilled[startRow * boardSize + col] = 1;
				cellWordIds[startRow * boardSize + col] = 1;
				placedDirections[1] = 1;
			}
		}
		placedPositions[1] = startColumn + startRow * boardSize;
		placedInfo[0][1] = placedInfo[0][0];
		placedInfo[1][1] = placedInfo[1][0];
		placedInfo[2][1] = placedInfo[2][0];
		placedCount = 1;
		placedWordsText[1] = word.trim();
		// currentWordIndex is the list position pickFirstWord settled on.
		placedWordIds[1] = wordIds[currentWordIndex];
	}

	// mode 1: mark solved, 2: highlight as selected, 3: back to normal.
	private void updateCells(String word, int initialPosition, int orientation, int mode) {
		int column = initialPosition % boardSize;
		int row = initialPosition / boardSize;
		if (word == null) return;
		// The range is the trimmed length, so the word must have one letter for each cell it
		// covers.
		int range = word.trim().length();
		try {
			switch (orientation) {
				case 1:
					for (int offSet = 0; offSet < range; offSet++) {
						int cellX = column + offSet;
						int cellPosition = boardSize * row + cellX;
						int letter = cellLetters[cellX][row].charAt(0) - 97;
						ImageView cellView = (ImageView) puzzleGrid.getChildAt(cellX + boardSize * row);
						switch (mode) {
							// Only a hidden cell raises solvedCount, so a revealed cell that is
							// solved is not counted twice.
							case 1:
								if (cellSolved[cellPosition] == 0) solvedCount++;
								cellSolved[cellPosition] = 1;
								cellView.setImageResource(cellDrawableDim[letter]);
								break;
							// Selected: the cell's letter, or the hidden-cell background, under
							// the selection overlay, with a pulse.
							case 2:
								highlightFlag = 1;
								cellView.setBackgroundResource(cellSolved[cellPosition] != 0
										? cellSolved[cellPosition] == 2 ? cellDrawableBright[letter] : cellDrawableDim[letter]
										: cellBackgrounds[3]);
								cellView.setImageResource(cellBackgrounds[1]);
								playCellAnimation(1, cellView);
								break;
							// Back to normal: revealed cells show their bright letter under the
							// normal overlay, solved cells show the dim letter, hidden cells the
							// blank background.
							case 3:
								int image;
								if (cellSolved[cellPosition] != 0) {
									if (cellSolved[cellPosition] == 2) {
										cellView.setBackgroundResource(cellDrawableBright[letter]);
										image = cellBackgrounds[2];
									} else {
										image = cellDrawableDim[letter];
									}
								} else {
									cellView.setBackgroundResource(cellBackgrounds[3]);
									image = cellBackgrounds[2];
								}
								cellView.setImageResource(image);
								break;
						}
					}
					break;
				case 2:
					for (int offSet = 0; offSet < range; offSet++) {
						int cellY = row + offSet;
						int cellPosition = boardSize * cellY + column;
						int letter = cellLetters[column][cellY].charAt(0) - 97;
						ImageView cellView = (ImageView) puzzleGrid.getChildAt(cellY * boardSize + column);
						switch (mode) {
							case 1:
								if (cellSolved[cellPosition] == 0) solvedCount++;
								cellSolved[cellPosition] = 1;
								cellView.setImageResource(cellDrawableDim[letter]);
								break;
							case 2:
								cellView.setBackgroundResource(cellSolved[cellPosition] != 0
										? cellSolved[cellPosition] == 2 ? cellDrawableBright[letter] : cellDrawableDim[letter]
										: cellBackgrounds[3]);
								cellView.setImageResource(cellBackgrounds[1]);
								playCellAnimation(1, cellView);
								break;
							case 3:
								int image;
								if (cellSolved[cellPosition] != 0) {
									if (cellSolved[cellPosition] == 2) {
										cellView.setBackgroundResource(cellDrawableBright[letter]);
										image = cellBackgrounds[2];
									} else {
										image = cellDrawableDim[letter];
									}
								} else {
									cellView.setBackgroundResource(cellBackgrounds[3]);
									image = cellBackgrounds[2];
								}
								cellView.setImageResource(image);
								break;
						}
					}
					break;
				default:
					return;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			Toast.makeText(getApplicationContext(), "1531" + range, Toast.LENGTH_SHORT).show();
		}
	}

	private byte markWordUsage(int action, int wordId) {
		// 0 asks whether a word is free (0 when used), 1 flags it used and records it under
		// placedCount, 2 loads the flags from storage; other actions only return 1.
		switch (action) {
			case 0:
				if (wordUsageFlags[wordId] == 8) return 0;
				break;
			case 1:
				wordUsageFlags[wordId] = 8;
				placedWordIds[placedCount] = wordId;
				break;
			case 2:
				syncUsedFlags(0);
				break;
		}
		return 1;
	}

	// Finds the free run around (x, y); orientation 0 is horizontal, 1 vertical.
	private int canPlaceWord(int x, int y, int mode, int orientation) {
		// fillBoardWords calls this only with 1 <= x, y <= boardSize - 2, so x ± 1 and y ± 1 stay
		// on the board.
		int cell = y * boardSize + x;
		int last = boardSize - 1;
		switch (orientation) {
			case 0: {
				// This direction is already taken at the cell.
				if (cellMarks[cell] == 1) return 0;
				direction = 1;
				int left = x - 1;
				leftBound = left;
				int right = x + 1;
				rightBound = right;
				// Letters on both sides mean the cell is inside a word along this line; the mark
				// stops later tries in the same direction.
				if (cellFilled[leftBound + y * boardSize] != 0 && cellFilled[rightBound + boardSize * y] != 0) {
					if (cellMarks[cell] == 0) cellMarks[cell] = direction;
					return 0;
				}
				while (cellFilled[boardSize * y + leftBound] == 0 && leftBound != 0) leftBound--;
				// Each bound walks out over empty cells to the edge or a letter, then steps back
				// off the letter. For x 5 with letters only at columns 2 and 5 of a 13-cell row,
				// the span becomes 3..12.
				if (cellFilled[boardSize * y + leftBound] != 0) leftBound++;
				while (cellFilled[boardSize * y + rightBound] == 0 && rightBound != last) rightBound++;
				if (cellFilled[boardSize * y + rightBound] != 0) rightBound--;
				// While fewer than 5 words are placed the span must hold at least 4 cells.
				if (placedCount < 5 && rightBound - leftBound < 3) return 0;
				switch (mode) {
					case 0:
						// Mode 0 trims a span of more than 8 cells by one at each end that is not
						// a board edge, keeping a gap to other words.
						if (rightBound - leftBound > 7) {
							if (leftBound != 0 && leftBound < x) leftBound++;
							if (rightBound != last && rightBound > x) rightBound--;
						}
						break;
					case 1:
						// Mode 1 refuses to extend just one cell past the crossing, and for inner
						// cells stops at the crossing when the next column has letters above or
						// below it.
						if (leftBound > 0 && x - leftBound == 1) leftBound++;
						if (rightBound < last && rightBound - x == 1) rightBound--;
						if (x > 0 && x < last && y > 0 && y < last) {
							int leftSum = cellFilled[(y - 1) * boardSize + left] + cellFilled[left + (y + 1) * boardSize];
							int rightSum = cellFilled[(y - 1) * boardSize + right] + cellFilled[right + (y + 1) * boardSize];
							if (leftSum != 0) leftBound = x;
							if (rightSum != 0) rightBound = x;
						}
						break;
				}
				// The word needs at least 3 cells of span.
				if (rightBound > leftBound + 1) return 1;
				break;
			}
			case 1: {
				// Vertical case, with rows in place of columns.
				if (cellMarks[cell] == 2) return 0;
				direction = 2;
				int up = y - 1;
				leftBound = up;
				int down = y + 1;
				rightBound = down;
				if (cellFilled[leftBound * boardSize + x] != 0 && cellFilled[x + rightBound * boardSize] != 0) {
					if (cellMarks[cell] == 0) cellMarks[cell] = direction;
					return 0;
				}
				while (cellFilled[boardSize * leftBound + x] == 0 && leftBound != 0) leftBound--;
				if (cellFilled[boardSize * leftBound + x] != 0) leftBound++;
				while (cellFilled[boardSize * rightBound + x] == 0 && rightBound != last) rightBound++;
				if (cellFilled[boardSize * rightBound + x] != 0) rightBound--;
				if (placedCount < 5 && rightBound - leftBound < 3) return 0;
				switch (mode) {
					case 0:
						if (rightBound - leftBound > 7) {
							if (leftBound != 0 && leftBound < y) leftBound++;
							if (rightBound != last && rightBound > y) rightBound--;
						}
						break;
					case 1:
						if (leftBound > 0 && y - leftBound == 1) leftBound++;
						if (rightBound < last && rightBound - y == 1) rightBound--;
						if (x > 0 && x < last && y > 0 && y < last) {
							int upperSum = cellFilled[up * boardSize + x - 1] + cellFilled[up * boardSize + x + 1];
							int lowerSum = cellFilled[x - 1 + down * boardSize] + cellFilled[x + 1 + down * boardSize];
							if (upperSum != 0) leftBound = y;
							if (lowerSum != 0) rightBound = y;
						}
						break;
				}
				if (rightBound > leftBound + 1) return 1;
				break;
			}
		}
		return 0;
	}

	/**
	 * Words under 15 letters always pass. Longer ones pass only when they have at most 14 distinct
	 * letters and no more than boardSize.
	 */
	private int isLetterSetValid(String word) {
		int[] distinctLetters = new int[15];
		String[] letters = new String[15];
		int length = word.length();
		if (length < 15) return 1;
		for (int i = 0; i < length; i++) letters[i] = word.substring(i, i + 1);
		int distinctCount = 0;
		for (int i = 0; i < length; i++) {
			distinctLetters[i] = -1;
			int code = letters[i].charAt(0) - 97;
			boolean isNew = true;
			for (int j = 0; j < i; j++) {
				if (code == distinctLetters[j]) {
					isNew = false;
					break;
				}
			}
			if (isNew) {
				distinctLetters[distinctCount] = code;
				distinctCount++;
			}
		}
		return distinctCount <= 14 && distinctCount <= boardSize ? 1 : 0;
	}

	private void resetBoard() {
		// Clears all generation state; generatePuzzle calls it before every try at a board.
		for (int i = 0; i < 225; i++) {
			cellFilled[i] = 0;
			cellMarks[i] = 0;
			cellWordIds[i] = 0;
		}
		for (int i = 0; i < 30; i++) {
			placedWordIds[i] = 0;
			placedInfo[0][i] = "";
			placedInfo[1][i] = "";
			placedInfo[2][i] = "";
			placedWordsText[i] = "";
			placedDirections[i] = 0;
			placedPositions[i] = 0;
			placedCells[i] = 0;
		}
		for (int i = 0; i < 15; i++) {
			for (int j = 0; j < 15; j++) {
				boardLetters[i][j] = "";
			}
		}
		currentWord = "";
		direction = 0;
		pendingCount = 0;
		placedCount = 0;
	}

	private void applyBoardTheme(int themeIndex) {
		// themeIndex also indexes boardBackgrounds, so it must stay below its length; shown
		// callers reduce it modulo that length.
		boardLayout.setBackgroundResource(boardBackgrounds[themeIndex]);
		cellBackgrounds[0] = R.drawable.cell_blank;
		switch (themeIndex) {
			case 0: cellBackgrounds[1] = R.drawable.n_img_puzzle_cell_green; break;
			case 1: cellBackgrounds[1] = R.drawable.n_img_puzzle_cell_green; break;
			case 2: if (colorTheme == 1) cellBackgrounds[1] = R.drawable.n_img_puzzle_cell_blue;
			else cellBackgrounds[1] = R.drawable.n_img_puzzle_cell_yellow;break;
			case 3: if (colorTheme == 1) cellBackgrounds[1] = R.drawable.n_img_puzzle_cell_blue;
			else cellBackgrounds[1] = R.drawable.n_img_puzzle_cell_yellow;break;
			case 4: if (colorTheme == 1) cellBackgrounds[1] = R.drawable.n_img_puzzle_cell_blue;
			else cellBackgrounds[1] = R.drawable.n_img_puzzle_cell_yellow;break;
			default: if (colorTheme == 1) cellBackgrounds[1] = R.drawable.n_img_puzzle_cell_blue;
			else cellBackgrounds[1] = R.drawable.n_img_puzzle_cell_yellow;break;
		}
	}

	// actionCode 1: typed letter, 2: removed letter, 3: clear all, other: plain letter.
	private void updateCellImage(String letter, int actionCode, int cellPosition) {
		try {
			switch (actionCode) {
				case 1: {
					// cellPosition is an index into the word here, not a board cell; letterPositions
					// turns it into the grid child.
					ImageView targetCell = (ImageView) puzzleGrid.getChildAt(letterPositions[cellPosition]);
					// Codes outside 0..25 are not letters and leave the cell as it was.
					int cellBgCode = letter.charAt(0) - 97;
					if (cellBgCode < 0 || cellBgCode > 25) return;
					targetCell.setBackgroundResource(cellDrawableDim[cellBgCode]);
					targetCell.startAnimation(AnimationUtils.loadAnimation(App.getContext(), R.anim.image_shake));
					break;
				}
				case 2: {
					// A removed letter: a hidden cell goes back to blank, a shown cell gets its
					// own answer letter back, dim when solved and bright when revealed.
					ImageView wordCell = (ImageView) puzzleGrid.getChildAt(letterPositions[cellPosition]);
					if (cellSolved[letterPositions[cellPosition]] == 0) {
						wordCell.setBackgroundResource(cellBackgrounds[3]);
						wordCell.setImageResource(cellBackgrounds[1]);
					} else {
						String wordAtPosition = cellPosition < 1
								? clueWords[activeClue].substring(0, 1)
								: clueWords[activeClue].substring(cellPosition, cellPosition + 1);
						int cellBgCode = wordAtPosition.charAt(0) - 97;
						if (cellBgCode < 0 || cellBgCode > 25) return;
						wordCell.setBackgroundResource(cellSolved[letterPositions[cellPosition]] == 1 ? cellDrawableDim[cellBgCode] : cellDrawableBright[cellBgCode]);
					}
					break;
				}
				// Clearing redraws every cell of the word the same way.
				case 3:
					for (int m = 0; m < answerLength; m++) {
						ImageView targetCell = (ImageView) puzzleGrid.getChildAt(letterPositions[m]);
						int cellBgCode = clueWords[activeClue].substring(m, m + 1).charAt(0) - 97;
						if (cellBgCode < 0 || cellBgCode > 25) return;
						if (cellSolved[letterPositions[m]] == 0) {
							targetCell.setBackgroundResource(cellBackgrounds[3]);
							targetCell.setImageResource(cellBackgrounds[1]);
						} else {
							targetCell.setBackgroundResource(cellSolved[letterPositions[m]] == 1 ? cellDrawableDim[cellBgCode] : cellDrawableBright[cellBgCode]);
						}
					}
					break;
				default: {
					ImageView defaultCell = (ImageView) puzzleGrid.getChildAt(letterPositions[cellPosition]);
					int cellBgCode = letter.charAt(0) - 97;
					if (cellBgCode < 0 || cellBgCode > 25) return;
					defaultCell.setBackgroundResource(cellDrawableBright[cellBgCode]);
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			Toast.makeText(getApplicationContext(), "1772", Toast.LENGTH_SHORT).show();
		}
	}

	private int scrambleId(int wordId) {
		// Adds 14175 and wraps at 50000; for example 40000 maps to 4175 and 100 to 14275.
		return (wordId + 14175) % 50000;
	}

	private int checkAnswer(String answer) {
		lastGuessCorrect = false;
		int clue = 1;
		int result = 0;
		try {
			// Any clue whose word matches counts, not only the selected one; clue numbers start at
			// 1.
			while (clue < clueCount + 1
					&& (!answer.equalsIgnoreCase(clueWords[clue]) || clueStart[clue] == 0)) {
				clue++;
			}
			if (clue < clueCount + 1) {
				lastGuessCorrect = true;
				if (soundOn == 1) TtsManager.speakWithRate(answer, 0.9F);
				// Passing "x" asks whether this clue is still unsolved, so a word that is solved
				// again does not raise the counts twice.
				if (isWordAvailable("x", clue) != 0) {
					// Only answers typed without a hint save the word as learned and add 5 to the
					// time bonus.
					if (!hintActive && !pointsCharged) {
						usedFlags[clueWordIndex[clue]] = 8;
						savedWordCount++;
						timeBonus += 5;
						WordUtils.writePuzzleUsed(8, clueWordIndex[clue]);
					}
					wordSolved[clue] = 1;
					completedCount++;
					solvedClueCount++;
					// The selected clue loses its highlight and the matched clue's cells are
					// marked solved.
					updateCells(clueWords[activeClue], clueStart[activeClue], clueDirection[activeClue], 3);
					updateCells(answer, clueStart[clue], clueDirection[clue], 1);
				}
				result = 1;
				// Every letter cell shown, whether solved or revealed, ends the round; for example
				// 40 cells with 8 revealed end it after 32 solved.
				if (totalCellCount <= solvedCount + revealedCount) {
					revealedCount = 0;
					solvedClueCount = clueCount;
					roundOver = true;
				} else {
					clueSolved[clue] = 1;
					// Moves on from the selected clue, wrapping from the last clue to 1.
					currentClue = activeClue + 1;
					if (currentClue > clueCount) currentClue = 1;
					// Goes to the next unsolved word; this stops because at least the just-solved
					// clue is marked, and another clue is still open in this branch.
					while (clueSolved[currentClue] != 0) {
						currentClue++;
						if (currentClue > clueCount) currentClue = 1;
					}
					if (currentClue > clueCount) currentClue = 1;
					updateCells(clueWords[currentClue], clueStart[currentClue], clueDirection[currentClue], 2);
					activeClue = currentClue;
				}
				result = 1;
			}
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "1388", Toast.LENGTH_SHORT).show();
		}
		// When every clue is solved, a board still being built shows the spinner and waits, and
		// generatePuzzle shows the board when it is done; otherwise the round closes now.
		if (solvedClueCount >= clueCount) {
			try {
				if ("running".equals(puzzleWorker.getPhase())) {
					progressCircle.setVisibility(View.VISIBLE);
					WordUtils.makeToast(getString(R.string.puzzle_toast_make_msg), Toast.LENGTH_LONG).show();
				} else {
					finishRound();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return 1;
		}
		// A typed answer gets right/wrong feedback, and feedbackTimer moves the keyboard after 500
		// ms; a hinted answer moves it at once.
		if (!hintActive) {
			showResultFeedback();
			if (feedbackTimer != null) feedbackTimer.start();
		} else {
			int available = setupKeyboard(clueWords[currentClue], clueStart[currentClue], clueDirection[currentClue]);
			int attempts = 0;
			// At most boardSize + 1 more clues are tried before giving up.
			while (available == 0 && attempts <= boardSize) {
				attempts++;
				// The index wraps over 0..clueCount, so slot 0 is tried too; setupKeyboard returns
				// 0 for its empty word and the search goes on.
				currentClue = (currentClue + 1) % (clueCount + 1);
				available = setupKeyboard(clueWords[currentClue], clueStart[currentClue], clueDirection[currentClue]);
			}
			if (solvedClueCount < clueCount) {
				updateCells(clueWords[currentClue], clueStart[currentClue], clueDirection[currentClue], 2);
			}
		}
		hintActive = false;
		return result;
	}

	// Shows every letter of the board once the round is over.
	private void revealAllCells() {
		// Counters are zeroed before every cell is set solved, because the board is being closed.
		currentClue = 0;
		revealedCount = 0;
		completedCount = 0;
		solvedClueCount = 0;
		solvedCount = 0;
		for (int i = 0; i < 225; i++) cellSolved[i] = 1;
		for (int x = 0; x < boardSize; x++) {
			for (int y = 0; y < boardSize; y++) {
				if (cellFlags[boardSize * y + x] != 0) {
					// Cells with flag 1 get the dim letter and any other flag the bright one.
					int code = cellLetters[x][y].charAt(0) - 97;
					((ImageView) puzzleGrid.getChildAt(boardSize * y + x)).setImageResource(cellFlags[boardSize * y + x] == 1 ? cellDrawableDim[code] : cellDrawableBright[code]);
				}
			}
		}
	}

	// mode 1 looks up the dictionary index for the seed, mode 0 loads that word's data.
	private int loadWordInfo(int mode) {
		if (mode == 0) {
			try {
				candidateWord = WordUtils.readVocaWord(foundWordIndex).toLowerCase();
				// Text with a hyphen, space, dot or apostrophe gets flag 8 unless the record's
				// first field gives its own flag.
				int skipFlag = candidateWord.contains("-") || candidateWord.contains(" ") || candidateWord.contains(".")
						|| candidateWord.contains("'") ? 8 : 0;
				String[] record = RecordParser.parseRecord(WordUtils.readVocaRecord(foundWordIndex));
				int flag = record[0].length() > 0 ? Integer.parseInt(record[0]) : skipFlag;
				int length = candidateWord.length();
				// A word longer than the board or than 14 letters is forced to 8 only when
				// isLetterSetValid fails, which needs at least 15 letters; flag 8 means the word
				// is not used.
				if (((length > boardSize || length > 14) && isLetterSetValid(candidateWord) == 0 ? 8 : flag) == 8) {
					wordValid = 0;
					return 0;
				}
				wordValid = 1;
				// Both lines are read at the mapped id from scrambleId, not at the word index.
				wordSecondary = WordUtils.readWordLine(scrambleId(foundWordIndex), 1);
				wordPrimary = WordUtils.readWordLine(scrambleId(foundWordIndex), 0);
				wordDescription = record[7].split("\n")[0];
				return 1;
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
		}
		if (mode != 1) return 1;
		try {
			// The hash table gives a dictionary index, stored in foundWordIndex, and a second
			// value that mode 1 returns.
			int[] entry = WordUtils.readVocaIndexPair(seed);
			foundWordIndex = entry[0];
			return entry[1];
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	private void fillBoardWords() {
		// Pass 0 trims long spans and pass 1 trims short ones (see canPlaceWord); border cells are
		// never used as crossings.
		for (int mode = 0; mode < 2; mode++) {
			for (int x = 1; x < boardSize - 1; x++) {
				for (int y = 1; y < boardSize - 1; y++) {
					// Stops once placedCount reaches boardSize.
					if (placedCount > boardSize - 1) return;
					int cell = boardSize * y + x;
					if (cellFilled[cell] != 0 && cellMarks[cell] != 3) {
						scanCount++;
						for (int orientation = 0; orientation < 2; orientation++) {
							int spanFound = canPlaceWord(x, y, mode, orientation);
							// No room in this direction: the cell is retired.
							if (rightBound < leftBound + 1) {
								cellMarks[cell] = 3;
								spanFound = 0;
							}
							// Returns after the first word placed, so each call adds at most one
							// word; generatePuzzle calls it boardSize - 2 times.
							if (spanFound == 1 && placeCrossingWord(x, y, mode) == 1) return;
						}
					}
				}
			}
		}
	}

	private void searchWord(String word) {
		// Only texts of 3 to 14 letters can be words on the board.
		if (word.length() >= 3 && word.length() <= 14) {
			String lower = word.toLowerCase();
			candidateWord = lower.trim();
			seed = WordUtils.hashWord(candidateWord);
			loadWordInfo(1);
			loadWordInfo(0);
			if (lower.equalsIgnoreCase(candidateWord)) return;
			// Collisions are followed by adding 13 to the seed, up to 9 more probes, stopping at a
			// match or a record loadWordInfo refuses.
			for (int z = 1; z < 10; z++) {
				seed += 13;
				loadWordInfo(1);
				int loaded = loadWordInfo(0);
				if (lower.equalsIgnoreCase(candidateWord) || loaded == 0) break;
			}
			// No probe found the text, so it is not a word.
			if (!lower.equalsIgnoreCase(candidateWord)) wordValid = 0;
			return;
		}
		wordValid = 0;
	}

	private void submitAnswer() {
		try {
			// The keyboard calls this only when answerLength letters are typed, so a shorter text
			// shows its length and is dropped.
			if (typedText.length() < 2) {
				Toast.makeText(getApplicationContext(), String.valueOf(typedText.length()), Toast.LENGTH_LONG).show();
				return;
			}
			if (checkAnswer(typedText) == 0) {
				mistakeCount++;
				soundPool.play(bombSoundId, 0.5F, 0.5F, 0, 0, 2.0F);
				showLifeImage();
				WordUtils.playSound(12, soundOn, 1.0F);
				// The third wrong answer ends the game; earlier ones clear the typed word and give
				// the keys back.
				if (mistakeCount > 2) {
					showRanking();
				} else {
					updateKeyState(0, 2);
					typedText = "";
					updateCellImage("", 3, typedText.length());
				}
			} else {
				// Points = letters * (comboCount + 1) * 3 * (playMode + 1); for example 5 letters,
				// comboCount 1 and playMode 0 give 5 * 2 * 3 * 1 = 30.
				score += typedText.length() * (comboCount + 1) * 3 * (playMode + 1);
				scoreText.setText(String.valueOf(score));
				typedText = "";
				clueAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// action 0 loads the used-word flags, 1 saves them, 2 clears them.
	private void syncUsedFlags(int action) {
		String path = App.getContext().getFilesDir().getPath() + "/Zalrotro/wordDir/puzzleused.idx";
		switch (action) {
			case 0:
				savedUsedCount = 0;
				// Mode 0 starts every game with no used words; other modes restore flags saved
				// earlier.
				if (playMode == 0) {
					for (int i = 0; i < wordCount; i++) wordUsageFlags[wordIds[i]] = 0;
				} else {
					try {
						RandomAccessFile file = new RandomAccessFile(path, "rw");
						file.seek(0L);
						file.read(wordUsageFlags);
						file.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				for (int i = 0; i < wordCount; i++) {
					if (wordUsageFlags[wordIds[i]] == 8) savedUsedCount++;
				}
				// Once more than usedWordThreshold words are used they are all freed; with 900
				// words from position 0 the threshold is 600, so a 601st used word resets them.
				if (savedUsedCount > usedWordThreshold) {
					for (int i = 0; i < wordCount; i++) wordUsageFlags[wordIds[i]] = 0;
					savedUsedCount = 0;
				}
				savedWordCount = savedUsedCount;
				break;
			case 1:
				for (int i = 0; i < wordCount; i++) {
					WordUtils.writePuzzleUsed(usedFlags[wordIds[i]], wordIds[i]);
				}
				break;
			case 2:
				// Clearing covers wordCount + 1 entries.
				for (int i = 0; i < wordCount + 1; i++) WordUtils.writePuzzleUsed(0, wordIds[i]);
				break;
		}
	}

	// Checks that the just-filled word forms one run and does not touch parallel words.
	private int validateWordLayout() {
		int last = boardSize - 1;
		// The last written cell locates the line of the word.
		int row = placedCells[pendingCount] / boardSize;
		int col = placedCells[pendingCount] % boardSize;
		if (pendingCount < 1) return 0;
		switch (direction) {
			case 1: {
				int start;
				// The run is followed both ways to its ends and its letters are read into
				// currentWord.
				for (start = col; cellFilled[boardSize * row + start] != 0 && start != 0; start--) ;
				if (cellFilled[boardSize * row + start] == 0) start++;
				int end = col;
				for (; cellFilled[boardSize * row + end] != 0 && end != last; end++) ;
				if (cellFilled[boardSize * row + end] == 0) end--;
				currentWord = "";
				for (; start < end + 1; start++) currentWord = currentWord + boardLetters[start][row];
				// The run must be exactly the new cells plus one shared letter; more means the
				// word joined other letters at an end or crossed a second word.
				if (currentWord.length() != pendingCount + 1) return 0;
				int touching = 0;
				// No new cell may form a two-letter or longer run across the word's line; a touch
				// marks the last cell as done and refuses the word.
				for (int i = 1; i < pendingCount + 1; i++) {
					int cellX = placedCells[i] % boardSize;
					int cellY = placedCells[i] / boardSize;
					int top;
					for (top = cellY; cellFilled[boardSize * top + cellX] != 0 && top != 0; top--) ;
					if (cellFilled[boardSize * top + cellX] == 0) top++;
					for (; cellFilled[boardSize * cellY + cellX] != 0 && cellY != last; cellY++) ;
					if (cellFilled[cellX + boardSize * cellY] == 0) cellY--;
					if (cellY - top > 0) {
						touching++;
						cellMarks[placedCells[pendingCount]] = 3;
					}
				}
				if (touching > 0) return 0;
				break;
			}
			case 2: {
				int top;
				for (top = row; cellFilled[boardSize * top + col] != 0 && top != 0; top--) ;
				if (cellFilled[boardSize * top + col] == 0) top++;
				int bottom = row;
				for (; cellFilled[boardSize * bottom + col] != 0 && bottom != last; bottom++) ;
				if (cellFilled[boardSize * bottom + col] == 0) bottom--;
				currentWord = "";
				for (; top < bottom + 1; top++) currentWord = currentWord + boardLetters[col][top];
				if (currentWord.length() != pendingCount + 1) return 0;
				int touching = 0;
				for (int i = 1; i < pendingCount + 1; i++) {
					int cellX = placedCells[i] % boardSize;
					int cellY = placedCells[i] / boardSize;
					int start;
					for (start = cellX; cellFilled[boardSize * cellY + start] != 0 && start != 0; start--) ;
					if (cellFilled[boardSize * cellY + start] == 0) start++;
					for (; cellFilled[boardSize * cellY + cellX] != 0 && cellX != last; cellX++) ;
					if (cellFilled[cellY * boardSize + cellX] == 0) cellX--;
					if (cellX - start > 0) {
						touching++;
						cellMarks[placedCells[pendingCount]] = 3;
					}
				}
				if (touching > 0) return 0;
				break;
			}
		}
		return 1;
	}

	private void bindViews() {
		// Ids are copied in layout order before any shuffle, so shuffleKeys always draws from the
		// unshuffled set.
		System.arraycopy(keyButtonIds, 0, keyboardIdArray, 0, 14);
		keyboardViews[0] = (ImageView) findViewById(R.id.g_ib_keyboard_key_1);
		keyboardViews[1] = (ImageView) findViewById(R.id.g_ib_keyboard_key_2);
		keyboardViews[2] = (ImageView) findViewById(R.id.g_ib_keyboard_key_3);
		keyboardViews[3] = (ImageView) findViewById(R.id.g_ib_keyboard_key_4);
		keyboardViews[4] = (ImageView) findViewById(R.id.g_ib_keyboard_key_5);
		keyboardViews[5] = (ImageView) findViewById(R.id.g_ib_keyboard_key_6);
		keyboardViews[6] = (ImageView) findViewById(R.id.g_ib_keyboard_key_7);
		keyboardViews[7] = (ImageView) findViewById(R.id.g_ib_keyboard_key_8);
		keyboardViews[8] = (ImageView) findViewById(R.id.g_ib_keyboard_key_9);
		keyboardViews[9] = (ImageView) findViewById(R.id.g_ib_keyboard_key_10);
		keyboardViews[10] = (ImageView) findViewById(R.id.g_ib_keyboard_key_11);
		keyboardViews[11] = (ImageView) findViewById(R.id.g_ib_keyboard_key_12);
		keyboardViews[12] = (ImageView) findViewById(R.id.g_ib_keyboard_key_13);
		keyboardViews[13] = (ImageView) findViewById(R.id.g_ib_keyboard_key_14);
		keyboardKeys[14] = (ImageView) findViewById(R.id.g_ib_keyboard_key_back);
		keyboardKeys[15] = (ImageView) findViewById(R.id.g_ib_keyboard_key_clear);
		keyboardKeys[16] = (ImageView) findViewById(R.id.g_ib_keyboard_key_pass);
		keyboardKeys[17] = (ImageView) findViewById(R.id.g_ib_keyboard_key_hint);
		// keyboardKeys 0..13 are empty until this runs, so it must come before the listener loop
		// below.
		shuffleKeys();
		soundButton = (ImageButton) findViewById(R.id.g_dic_mike);
		lifeImage = (ImageView) findViewById(R.id.iv_title_game_img);
		correctIndicator = (ImageView) findViewById(R.id.g_gv_isright);
		puzzleGrid = (GridView) findViewById(R.id.g_gv_puzzle);
		imageGrid = (GridView) findViewById(R.id.g_gv_image);
		boardLayout = (RelativeLayout) findViewById(R.id.board_main);
		titleLayout = (RelativeLayout) findViewById(R.id.g_rl_title);
		progressCircle = (ProgressBar) findViewById(R.id.progcircle);
		// The spinner shows until the first board is ready.
		progressCircle.setVisibility(View.VISIBLE);
		scoreText = (TextView) findViewById(R.id.g_tv_score);
		progressPointText = (TextView) findViewById(R.id.progcircle_point);
		bestScoreText = (TextView) findViewById(R.id.g_tv_bestScore);
		hintButton = (Button) findViewById(R.id.g_ib_hint);
		for (int i = 0; i < 18; i++) {
			keyboardKeys[i].setOnClickListener(keyboardListener);
			keyboardKeys[i].setEnabled(true);
		}
	}

	private void shuffleKeys() {
		ArrayList<Integer> shuffled = new ArrayList<>();
		for (int q = 0; q < 14; q++) shuffled.add(q);
		Collections.shuffle(shuffled);
		for (int i = 0; i < 14; i++) {
			// Views and ids move together, so keyboardKeys[i] always has id keyButtonIds[i], which
			// the key listener relies on.
			int j = shuffled.get(i);
			keyButtonIds[i] = keyboardIdArray[j];
			keyboardKeys[i] = keyboardViews[j];
		}
	}

	private void showLifeImage() {
		// Only 4 life images exist, for mistakeCount 0..3.
		if (mistakeCount > 3) return;
		lifeImage.setImageBitmap(null);
		lifeImage.setBackgroundResource(lifeDrawables[mistakeCount]);
		playCellAnimation(2, lifeImage);
	}

	private void loadWordList() {
		wordIds = WordUtils.readTotalIndex(0);
		// The index table has one more entry than wordCount.
		wordCount = wordIds.length - 1;
		switch (playMode) {
			case 0:
				startWordIndex = 0;
				currentWordIndex = 0;
				stageLevel = 0;
				bestStage = stageLevel;
				for (int i = 0; i < wordCount; i++) wordUsageFlags[wordIds[i]] = 0;
				savedUsedCount = 0;
				break;
			case 1:
				// Mode 1 resumes at the first word not flagged used; 1 % wordCount is 1 for any
				// list of two or more words.
				for (int wordId = wordIds[startWordIndex]; markWordUsage(0, wordId) != 1; wordId = wordIds[startWordIndex]) {
					startWordIndex += 1 % wordCount;
				}
				currentWordIndex = startWordIndex;
				break;
			default:
				// Other modes start at a random position.
				startWordIndex = new Random().nextInt(wordCount);
				currentWordIndex = startWordIndex;
				break;
		}
		String path = App.getContext().getFilesDir().getPath() + "/Zalrotro/wordDir/total0.dat";
		byte[] wordInfoBytes = new byte[22];
		try {
			RandomAccessFile raf = new RandomAccessFile(path, "r");
			for (int i = 0; i < wordCount; i++) {
				// Each dictionary entry is a fixed 22-byte record, decoded from bytes 0..21 and
				// trimmed.
				raf.seek(i * 22);
				raf.read(wordInfoBytes, 0, 22);
				String word = WordUtils.decodeKsc(wordInfoBytes, 0, 21);
				dictionaryWords[i] = word.trim();
			}
			raf.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		usedWordThreshold = (wordCount - startWordIndex) * 2 / 3;
	}

	private void removeLastCell() {
		// Undoes the last cell fillWordCells wrote; repeated calls remove the try's cells in
		// reverse order and stop at zero.
		int row = placedCells[pendingCount] / boardSize;
		int col = placedCells[pendingCount] % boardSize;
		if (pendingCount > 0) {
			cellFilled[placedCells[pendingCount]] = 0;
			boardLetters[col][row] = "";
			placedCells[pendingCount] = 0;
			pendingCount--;
		}
	}

	private void finishRound() {
		roundOver = false;
		// The pass key is hidden while the bonus countdown runs, and the countdown itself leads to
		// the next puzzle.
		keyboardKeys[16].setVisibility(View.GONE);
		revealAllCells();
		// createTimer builds a fresh countdown from the current timeBonus.
		if (!pointsCharged) {
			createTimer();
			timeCountdown.start();
		}
		for (int i = 0; i < 14; i++) {
			keyboardKeys[i].setImageResource(R.drawable.n_btn_keyboard_disable);
		}
	}

	private void showRanking() {
		syncUsedFlags(1);
		int myScore = score;
		String username = GamePrefs.getNickName();
		StringBuilder rankingText = new StringBuilder();
		// The game's score is added to the stored word number, plus 200 more on a new best.
		int wordNumber = GamePrefs.getPuzzleWordNumber() + score;
		boolean newRecord;
		if (myScore > GamePrefs.getImagepuzzleBestrecord()) {
			WordUtils.saveRecord(5, stageLevel + "--" + score);
			GamePrefs.setImagepuzzleBestrecord(score);
			wordNumber += 200;
			newRecord = true;
		} else {
			newRecord = false;
		}
		GamePrefs.setPuzzleWordNumber(wordNumber);
		// parseRanking merges this score into the stored top-five list and returns name and score
		// pairs.
		String[][] rankings = WordUtils.parseRanking(GamePrefs.getPuzzleTotalScore(), username, myScore);
		Intent intent = new Intent();
		intent.setClass(App.getContext(), Ranking_Activity.class);
		intent.putExtra("extras_dialog_type", 5);
		intent.putExtra("extras_game_myscore", String.valueOf(myScore));
		intent.putExtra("extras_dialog_ranking_mode", 0);
		intent.putExtra("extras_game_result", 2);
		intent.putExtra("rank_0_name", rankings[0][0]);
		intent.putExtra("rank_0_score", rankings[0][1]);
		intent.putExtra("rank_1_name", rankings[1][0]);
		intent.putExtra("rank_1_score", rankings[1][1]);
		intent.putExtra("rank_2_name", rankings[2][0]);
		intent.putExtra("rank_2_score", rankings[2][1]);
		intent.putExtra("rank_3_name", rankings[3][0]);
		intent.putExtra("rank_3_score", rankings[3][1]);
		intent.putExtra("rank_4_name", rankings[4][0]);
		intent.putExtra("rank_4_score", rankings[4][1]);
		intent.putExtra("high_score", newRecord);
		// The ranking screen answers with request code 5, handled in onActivityResult.
		startActivityForResult(intent, 5);
		for (int i = 0; i < 4; i++) {
			rankingText.append(rankings[i][0]);
			rankingText.append("--");
			rankingText.append(rankings[i][1]);
			rankingText.append("--");
		}
		// Stored as name--score pairs joined by "--", five pairs in order.
		GamePrefs.setPuzzleTotalScore(rankingText.append(rankings[4][0]).append("--").append(rankings[4][1]).toString());
		markWordUsage(3, 0);
	}

	private void initGame() {
		hintPoints = AppPrefs.getRelayPoint();
		// Hint points never start below 1.
		if (hintPoints < 1) {
			hintPoints = 1;
			AppPrefs.setRelayPoint(hintPoints);
			SecurityStore.saveSecurityState(hintPoints);
		}
		hintButton.setText(String.valueOf(hintPoints));
		try {
			soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
			bombSoundId = soundPool.load(this, R.raw.bomb, 1);
			soundPool.load(this, R.raw.ding, 1);
			clickSoundId = soundPool.load(this, R.raw.click, 1);
			soundPool.load(this, R.raw.dingdongdang, 1);
		} catch (Exception soundEx) {
			soundEx.printStackTrace();
		}
		String[] levelNames = getResources().getStringArray(R.array.word_level);
		levelIndex = 0;
		bestScoreText.setText(levelNames[levelIndex]);
		showLifeImage();
		levelProgress = WordUtils.parseLevels(GamePrefs.getPuzzleStageNum());
		stageLevel = levelProgress[levelIndex];
		bestStage = stageLevel;
		if (GamePrefs.getSoundOn()) {
			soundOn = 1;
			soundButton.setBackgroundResource(R.drawable.n_sound_on);
		} else {
			soundOn = 0;
			soundButton.setBackgroundResource(R.drawable.n_sound_off);
		}
		colorTheme = GamePrefs.getPuzzleCellColor();
		if (colorTheme == 1) {
			// From here on "dim" cells draw in red.
			System.arraycopy(cellDrawableRed, 0, cellDrawableDim, 0, 26);
		}
		// Read from the same preference as colorTheme, reduced to a valid background index.
		backgroundIndex = GamePrefs.getPuzzleCellColor() % boardBackgrounds.length;
		applyBoardTheme(backgroundIndex);
		playMode = GamePrefs.getPuzzleMode();
		// Size 0, 1 or 2 gives a board of 11, 13 or 15 cells.
		boardSize = GamePrefs.getPuzzleSize() * 2 + 11;
		// loadWordList reads playMode, so it has to follow the line above.
		loadWordList();
	}

	// Picks the first word of a new puzzle and puts it through the centre of the board.
	private void pickFirstWord() {
		Random rand = new Random();
		if (playMode == 2) {
			// Mode 2 jumps to a random list position built from two random numbers, kept within
			// wordCount.
			int factor = rand.nextInt(wordCount - startWordIndex);
			int product = rand.nextInt(wordCount - startWordIndex) * factor;
			int base = startWordIndex;
			int step = product % (wordCount - base);
			int index;
			while (true) {
				index = base + step;
				if (index <= wordCount) break;
				base = startWordIndex;
				step = rand.nextInt(wordCount - base);
			}
			currentWordIndex = index;
		}
		boolean isGenerated = false;
		while (!isGenerated) {
			candidateWord = "";
			// Wraps to the start at the end of the list; the index grows before the read, so the
			// first word read is the one after the starting index.
			if (currentWordIndex >= wordCount) currentWordIndex = startWordIndex;
			isGenerated = true;
			currentWordIndex++;
			candidateWord = WordUtils.readVocaWord(wordIds[currentWordIndex]).toLowerCase();
			String[] record = RecordParser.parseRecord(WordUtils.readVocaRecord(wordIds[currentWordIndex]));
			byte wordState = markWordUsage(0, wordIds[currentWordIndex]);
			int propState = record[0].length() > 0 ? Integer.parseInt(record[0]) : 0;
			// A used word is refused like a record flagged 8.
			if (wordState != 1) propState = 8;
			if (propState == 8) {
				candidateWord = "";
				isGenerated = false;
				continue;
			}
			try {
				wordSecondary = WordUtils.readWordLine(scrambleId(wordIds[currentWordIndex]), 1);
				wordPrimary = WordUtils.readWordLine(scrambleId(wordIds[currentWordIndex]), 0);
				wordDescription = record[7].split("\n")[0];
				int length = candidateWord.length();
				// The first word needs 4 to 14 letters, fewer than boardSize, and a set of letters
				// that passes isLetterSetValid when it is longer than 10.
				if (placedCount == 0 && (length < 4 || length > 14 || length > boardSize)) length = 0;
				if (placedCount == 1 && length < 5) length = 0;
				if (length > 10 && isLetterSetValid(candidateWord) == 0) length = 0;
				if (length > 3 && length < boardSize) {
					markWordUsage(1, wordIds[currentWordIndex]);
				} else {
					isGenerated = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				isGenerated = false;
			}
		}
		if (rand.nextInt(2) == 0) {
			// The word is centred on the middle column or row; with boardSize 13 and 6 letters a
			// vertical word starts at row 3 of column 6.
			startColumn = boardSize / 2;
			startRow = (boardSize - candidateWord.length()) / 2;
		} else {
			startRow = boardSize / 2;
			startColumn = (boardSize - candidateWord.length()) / 2;
		}
		// Splits the list for placeCrossingWord's range modes.
		lastWordIndex = currentWordIndex;
		placeWordOnBoard(candidateWord);
	}

	private void generatePuzzle() {
		// Runs on the worker thread.
		generating = true;
		boolean done = false;
		int retries = 0;
		while (!done) {
			resetBoard();
			pickFirstWord();
			for (int pass = 1; pass < boardSize - 1; pass++) {
				wordValid = 0;
				direction = 0;
				pendingCount = 0;
				fillBoardWords();
			}
			// A board is kept once it has more than (boardSize + 1) / 2 words, 8 or more on a
			// 13-cell board, or after 31 tries.
			if (placedCount > (boardSize + 1) / 2 || retries > 30) {
				done = true;
			} else {
				retries++;
				// A refused board's words are freed again for later boards.
				for (int i = 1; i < placedCount + 1; i++) {
					wordUsageFlags[placedWordIds[i]] = 0;
				}
			}
		}
		generating = false;
		// While a board is shown and its round is still on, the new board waits in the generation
		// arrays for the next nextPuzzle; otherwise it is shown now through the main-thread
		// handler.
		if (!roundOver && boardLoaded != 0) {
			if (puzzleWorker != null) {
				// Called on the worker thread itself, so stopWorker skips the join.
				puzzleWorker.stopWorker();
				puzzleWorker.reset();
			}
		} else if (puzzleWorker != null) {
			uiHandler.sendEmptyMessage(0);
		}
	}

	private void updateProgressBar() {
		ProgressBar itemProgress = (ProgressBar) findViewById(R.id.g_pb_info_limited_time);
		// Stage 26 gives 26 * 100 / 52 = 50 percent.
		int nProgress = stageLevel * 100 / 52;
		itemProgress.setProgress(nProgress > 100 || lastStageReached ? 100 : nProgress);
	}

	private void showResultFeedback() {
		int currentResult = lastGuessCorrect ? R.drawable.word_true : R.drawable.word_false;
		correctIndicator.setBackgroundResource(currentResult);
		correctIndicator.setVisibility(View.VISIBLE);
		playCellAnimation(2, correctIndicator);

		// checkAnswer starts this timer right after creating it; after 500 ms the feedback hides
		// and the keyboard moves to the next clue that still has hidden cells.
		feedbackTimer = new CountDownTimer(500L, 250L) {
			@Override
			public void onFinish() {
				correctIndicator.setVisibility(View.GONE);
				int available = setupKeyboard(clueWords[currentClue], clueStart[currentClue], clueDirection[currentClue]);
				int attempts = 0;
				while (available == 0 && attempts <= boardSize) {
					attempts++;
					currentClue = (currentClue + 1) % (clueCount + 1);
					available = setupKeyboard(clueWords[currentClue], clueStart[currentClue], clueDirection[currentClue]);
				}
				if (solvedClueCount < clueCount) {
					updateCells(clueWords[currentClue], clueStart[currentClue], clueDirection[currentClue], 2);
				}
				clueAdapter.notifyDataSetChanged();
			}

			@Override
			public void onTick(long millisUntilFinished) {
			}
		};
	}

	private void createTimer() {
		timerRunning = true;
		elapsedTicks = 0;
		progressCircle.setVisibility(View.VISIBLE);
		progressPointText.setVisibility(View.VISIBLE);

		// The countdown lasts timeBonus * 60 ms with a tick every 60 ms; timeBonus 20 gives 1200
		// ms and about 20 ticks.
		timeCountdown = new CountDownTimer(timeBonus * 60, 60L) {
			@Override
			public void onFinish() {
				// The ticks only animate the display; the score gains timeBonus itself.
				score = score + timeBonus;
				timeBonus = 0;
				comboCount++;
				if (progressCircle != null) {
					scoreText.setText(String.valueOf(score).trim());
					progressCircle.setVisibility(View.GONE);
					progressPointText.setVisibility(View.GONE);
				}
				timerRunning = false;
				// The end of the countdown moves straight on to the next puzzle.
				skipPuzzle();
			}

			@Override
			public void onTick(long millisUntilFinished) {
				if (timerRunning) {
					elapsedTicks++;
					scoreText.setText(String.valueOf(score + elapsedTicks).trim());
					progressPointText.setText(String.valueOf(elapsedTicks).trim());
				}
			}
		};
	}

	private void updateLevelImage() {
		// Every sixth board raises the stage.
		if (levelUpCounter == 6) {
			stageLevel++;
			levelUpCounter = 0;
		}
		ImageView itemLevelImage = (ImageView) findViewById(R.id.iv_title_level_img);
		// Stages below 10 get a zero-padded name, 10..50 their number, and anything past 50 the
		// last-stage image.
		String imageID = "img_tt_lv0" + stageLevel;
		if (stageLevel > 9) imageID = "img_tt_lv" + stageLevel;
		if (stageLevel > 50) {
			if (!lastStageReached) WordUtils.makeToast(getString(R.string.laststage), Toast.LENGTH_LONG).show();
			lastStageReached = true;
			imageID = "img_tt_lv99";
		}
		if (stageLevel > bestStage) {
			StringBuilder builder = new StringBuilder();
			levelProgress[levelIndex] = stageLevel;
			// Each stage is stored as stage + 100, so [3, 0, 0, 0, 0, 0] is saved as
			// "103100100100100100".
			for (int i = 0; i < 6; i++) {
				builder.append(levelProgress[i] + 100);
			}
			GamePrefs.setPuzzleStageNum(builder.toString());
			bestStage = stageLevel;
		}
		itemLevelImage.setBackgroundResource(getResources().getIdentifier(imageID, "drawable", getPackageName()));
		updateProgressBar();
	}

	private void showExitDialog() {
		Intent intent = new Intent();
		intent.setClass(App.getContext(), Exit_Activity.class);
		intent.putExtra("extras_dialog_type", 3);
		startActivityForResult(intent, 3);
	}

	private void showHintOver() {
		WordUtils.makeToast(getResources().getString(R.string.puzzle_hintover), Toast.LENGTH_SHORT).show();
	}

	private void nextPuzzle() {
		// Must run on the main thread with the worker stopped while buildBoard copies the
		// generation arrays; the worker then restarts to build the next board during play.
		hintShown = false;
		hintActive = false;
		highlightFlag = 0;
		solvedClueCount = 0;
		WordUtils.playEffect(0, soundOn, getBaseContext());
		boardLoaded = 1;
		roundOver = false;
		levelUpCounter++;
		updateLevelImage();
		totalCellCount = 0;
		for (int i = 0; i < 14; i++) keyboardKeys[i].setEnabled(true);
		scoreText.setText(String.valueOf(score).trim());
		completedCount = 0;
		currentClue = 1;
		activeClue = 1;
		if (puzzleWorker != null) puzzleWorker.stopWorker();
		buildBoard();
		// Throws when the first clue is empty; when nextPuzzle runs from skipPuzzle, its catch
		// shows the pass key again.
		clueWords[1].substring(0, 1);
		for (int i = 0; i < 225; i++) {
			if (cellFlags[i] != 0) totalCellCount++;
		}
		// Keys are laid out for clue 1, which is the selection on a new board.
		setupKeyboard(clueWords[1], clueStart[1], clueDirection[1]);
		progressCircle.setVisibility(View.INVISIBLE);
		if (puzzleWorker != null) {
			puzzleWorker.reset();
			puzzleWorker.startWorker();
		}
		// Taps wait for the fade-in to end.
		puzzleGrid.setClickable(false);
		LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.grid_random_fade);
		puzzleGrid.setLayoutAnimation(controller);
		puzzleGrid.setLayoutAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				PuzzleChild_Activity.this.puzzleGrid.setClickable(true);
				PuzzleChild_Activity.this.puzzleAdapter.notifyDataSetChanged();
				PuzzleChild_Activity.this.gridAnimating = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				PuzzleChild_Activity.this.gridAnimating = true;
			}
		});
		puzzleGrid.setAdapter(puzzleAdapter);
	}

	private void skipPuzzle() {
		try {
			// Reached from the pass key and from the end of the bonus countdown.
			pointsCharged = false;
			hintActive = false;
			nextPuzzle();
			updateKeyState(0, 2);
			typedText = "";
		} catch (Exception e) {
			e.printStackTrace();
			keyboardKeys[16].setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Request 5 is the ranking screen: OK restarts the game from a clean score and lives.
			if (requestCode != 3) {
				if (requestCode != 5) return;
				inputMode = 0;
				exitFlag = 0;
				boardLoaded = 0;
				score = 0;
				levelUpCounter = 0;
				currentClue = 0;
				mistakeCount = 0;
				restartCount++;
				comboCount = 0;
				solvedClueCount = 0;
				revealedCount = 0;
				typedText = "";
				showLifeImage();
				nextPuzzle();
				return;
			}
			// Request 3 is the exit dialog: OK may show an ad and then leaves below.
			if (GamePrefs.getDisplayAd() && restartCount > 0 && interstitialAd.isLoaded()) {
				interstitialAd.show();
			}
		} else {
			// Leaving the ranking screen without OK ends the game; for other requests the activity
			// finishes only when rating_cancel is true.
			if (requestCode == 5) {
				exitFlag = 1;
				if (GamePrefs.getDisplayAd() && interstitialAd.isLoaded()) interstitialAd.show();
				finish();
				overridePendingTransition(R.anim.normal_activity, R.anim.rightout_activity);
			}
			if (data == null || !data.getBooleanExtra("rating_cancel", false)) return;
		}
		finish();
		overridePendingTransition(R.anim.normal_activity, R.anim.rightout_activity);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme and keep-screen-on flag are set before the content view is created.
		setTheme(R.style.Theme_MainA);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.puzzlechild_activity);

		appContext = App.getContext();

		// bindViews must come first, because initGame writes to the views.
		bindViews();
		initGame();
		// Loads the used-word flags, which needs the word list that initGame just read.
		markWordUsage(2, 3);
		if (GamePrefs.getDisplayAd()) {
			interstitialAd = new InterstitialAd(getApplicationContext());
			interstitialAd.setAdUnitId(getResources().getString(R.string.admob_page_id));
			interstitialAd.loadAd(new AdRequest.Builder().build());
			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					PuzzleChild_Activity.this.interstitialAd.loadAd(new AdRequest.Builder().build());
				}
			});
			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
				}

				@Override
				public void onAdClosed() {
					PuzzleChild_Activity.this.interstitialAd.loadAd(new AdRequest.Builder().build());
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

				@Override
				public void onAdFailedToLoad(LoadAdError error) {
				}
			});
		}
		usedFlags = wordUsageFlags;
		// The column count matches the board size initGame read.
		puzzleGrid.setNumColumns(boardSize);
		imageGrid.setNumColumns(5);

		puzzleAdapter = new PuzzleGridAdapter(getApplicationContext());
		clueAdapter = new ClueImageAdapter(getApplicationContext());

		for (int i = 0; i < 225; i++) cellSolved[i] = 0;

		puzzleGrid.setAdapter(puzzleAdapter);
		imageGrid.setAdapter(clueAdapter);
		// The first board is built in the background while the spinner shows.
		puzzleWorker = new PuzzleWorker();
		try {
			puzzleWorker.reset();
			puzzleWorker.startWorker();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Each tick sets hintActive before onFinish submits the selected word, so checkAnswer
		// treats the answer as hinted.
		pointTimer = new CountDownTimer(500L, 250L) {
			@Override
			public void onFinish() {
				Animation shake = AnimationUtils.loadAnimation(App.getContext(), R.anim.point_disappear);
				WordUtils.makeToast(PuzzleChild_Activity.this.getString(R.string.usepoint), Toast.LENGTH_SHORT).show();
				hintPoints--;
				AppPrefs.setRelayPoint(hintPoints);
				SecurityStore.saveSecurityState(hintPoints);
				hintButton.setText(String.valueOf(hintPoints));
				hintButton.startAnimation(shake);
				checkAnswer(clueWords[activeClue]);
				typedText = "";
				clueAdapter.notifyDataSetChanged();
			}

			@Override
			public void onTick(long millisUntilFinished) {
				hintActive = true;
			}
		};

		titleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cycles through the board backgrounds and saves the choice.
				backgroundIndex = (backgroundIndex + 1) % boardBackgrounds.length;
				applyBoardTheme(backgroundIndex);
				GamePrefs.setPuzzleCellColor(backgroundIndex);
			}
		});

		puzzleGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (gridAnimating) return;
				// cellClueIndex is 0 on empty cells, so those taps do nothing.
				currentClue = cellClueIndex[position];
				if (currentClue == 0) return;
				updateCells(clueWords[activeClue],
						clueStart[activeClue], clueDirection[activeClue], 3);
				updateCells(clueWords[currentClue],
						clueStart[currentClue], clueDirection[currentClue], 2);
				typedText = "";
				activeClue = currentClue;
				setupKeyboard(clueWords[currentClue],
						clueStart[currentClue], clueDirection[currentClue]);
				clueAdapter.notifyDataSetChanged();
			}
		});

		imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (gridAnimating) return;
				try {
					// Grid position p shows clue p + 1.
					currentClue = position + 1;
					updateCells(clueWords[activeClue],
							clueStart[activeClue], clueDirection[activeClue], 3);
					updateCells(clueWords[currentClue],
							clueStart[currentClue], clueDirection[currentClue], 2);
					typedText = "";
					activeClue = currentClue;
					setupKeyboard(clueWords[currentClue],
							clueStart[currentClue], clueDirection[currentClue]);
					clueAdapter.notifyDataSetChanged();
				} catch (Exception ex) {
					Toast.makeText(getApplicationContext(), "-- 332--", Toast.LENGTH_LONG).show();
					ex.printStackTrace();
				}
			}
		});

		soundButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean flag = true;
				if (soundOn == 1) {
					flag = false;
					soundOn = 0;
					soundButton.setBackgroundResource(R.drawable.n_sound_off);
				} else {
					soundOn = 1;
					soundButton.setBackgroundResource(R.drawable.n_sound_on);
				}
				GamePrefs.setSoundOn(flag);
			}
		});
	}

	@Override
	protected void onDestroy() {
		if (puzzleWorker != null) {
			puzzleWorker.stopWorker();
			puzzleWorker = null;
		}
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
		if (timeCountdown != null) {
			timeCountdown.cancel();
			timeCountdown = null;
		}
		if (feedbackTimer != null) {
			feedbackTimer.cancel();
			feedbackTimer = null;
		}
		if (pointTimer != null) {
			pointTimer.cancel();
			pointTimer = null;
		}
		WordUtils.continueAddrByType(1, 3, levelIndex, savedWordCount);
		correctIndicator = null;
		keyboardKeys = null;
		if (puzzleGrid != null) puzzleGrid = null;
		if (imageGrid != null) imageGrid = null;
		ViewRecycler.recycle(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (exitFlag == 1) return false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With nothing typed yet the back key leaves at once, stopping generation if it is
			// under way; after typing it asks through the exit dialog.
			switch (inputMode) {
				case 0:
					if (generating) {
						puzzleWorker.stopWorker();
						puzzleWorker = null;
					}
					finish();
					overridePendingTransition(R.anim.normal_activity, R.anim.rightout_activity);
					break;
				case 1:
					showExitDialog();
					return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	public class ClueImageAdapter extends BaseAdapter {
		private Context context;

		ClueImageAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return PuzzleChild_Activity.this.clueCount;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0L;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SquareImageView clueImage;
			if (convertView == null) {
				clueImage = new SquareImageView(this.context);
				clueImage.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
				clueImage.setScaleType(ImageView.ScaleType.FIT_XY);
				clueImage.setPadding(0, 0, 0, 0);
			} else {
				clueImage = (SquareImageView) convertView;
			}
			// Slot 0 is not a clue, so grid position p shows word p + 1.
			PuzzleChild_Activity.this.setClueImage(clueImage, PuzzleChild_Activity.this.clueImages[position + 1]);
			// The tile of currentClue is drawn with the selected frame.
			clueImage.setBackgroundResource(PuzzleChild_Activity.this.currentClue - 1 == position ? R.drawable.img_click : R.drawable.img_blank);
			return clueImage;
		}
	}

	public class PuzzleGridAdapter extends BaseAdapter {
		private Context context;

		PuzzleGridAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// One grid item per board cell, row-major.
			return PuzzleChild_Activity.this.boardSize * PuzzleChild_Activity.this.boardSize;
		}

		@Override
		public Object getItem(int position) {
			return PuzzleChild_Activity.this.cellFlags[position];
		}

		@Override
		public long getItemId(int position) {
			return 0L;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SquareImageView imageView;
			if (convertView == null) {
				imageView = new SquareImageView(this.context);
				imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setPadding(0, 0, 0, 0);
			} else {
				imageView = (SquareImageView) convertView;
			}
			try {
				switch (PuzzleChild_Activity.this.cellFlags[position]) {
					case 0:
						// Empty cells draw the blank background.
						imageView.setBackgroundResource(PuzzleChild_Activity.this.cellBackgrounds[0]);
						break;
					case 1:
						int cellX = position % PuzzleChild_Activity.this.boardSize;
						int cellY = position / PuzzleChild_Activity.this.boardSize;
						int charCode = PuzzleChild_Activity.this.cellLetters[cellX][cellY].charAt(0) - 97;
						if (PuzzleChild_Activity.this.cellSolved[position] == 2) {
							// highlightFlag is cleared after one use, so only the first revealed cell
							// drawn after a selection is drawn dim.
							imageView.setBackgroundResource(PuzzleChild_Activity.this.highlightFlag == 0 ? PuzzleChild_Activity.this.cellDrawableBright[charCode] : PuzzleChild_Activity.this.cellDrawableDim[charCode]);
							PuzzleChild_Activity.this.highlightFlag = 0;
						} else if (PuzzleChild_Activity.this.cellSolved[position] == 1) {
							imageView.setBackgroundResource(PuzzleChild_Activity.this.cellDrawableDim[charCode]);
						} else {
							imageView.setBackgroundResource(PuzzleChild_Activity.this.cellBackgrounds[3]);
						}
						// A word solved before the fade ends keeps its letters.
						if (PuzzleChild_Activity.this.cellClueIndex[position] == 1 && PuzzleChild_Activity.this.cellSolved[position] != 1) imageView.setImageResource(PuzzleChild_Activity.this.cellBackgrounds[1]);
						break;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return imageView;
		}
	}

	/**
	 * A single-use generator. The phase moves from init to ready to running, and stopWorker acts
	 * only while it is running and waits for the worker to end.
	 */
	class PuzzleWorker extends Thread implements Runnable {
		/**
		 * The thread that runs this object's run; a new one is made on each start.
		 */
		Thread worker = null;
		String stateInit = "init";
		String stateReady = "ready";
		String stateRunning = "running";
		String stateStop = "stop";
		String phase = stateInit;

		String getPhase() {
			return phase;
		}

		void reset() {
			phase = stateInit;
		}

		/**
		 * Starts only from init, so a worker already started needs reset first; nextPuzzle and
		 * onCreate call reset before it.
		 */
		void startWorker() {
			if (!phase.equals(stateInit)) return;
			worker = new Thread(this);
			phase = stateReady;
			worker.start();
		}

		void stopWorker() {
			// Waits for the worker to end, except when generatePuzzle calls this on the worker
			// itself, where a join would wait on its own thread forever.
			if (!phase.equals(stateRunning)) return;
			phase = stateStop;
			worker.interrupt();
			if (worker != Thread.currentThread()) try { worker.join(); } catch (InterruptedException e) { }
			worker = null;
		}

		@Override
		public void run() {
			try {
				// Runs only from ready, and errors from generatePuzzle are printed, not passed on.
				if (!phase.equals(stateReady)) return;
				phase = stateRunning;
				PuzzleChild_Activity.this.generatePuzzle();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
