package com.zalrotro.korea.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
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

public class Puzzle_Activity extends Activity {
	private ImageButton soundButton;
	private GridView puzzleGrid;
	private ImageView lifeImage;
	private ImageView resultImage;
	private TextView timerText;
	private TextView scoreText;
	private TextView bestScoreText;
	/**
	 * Set by isValidPlacement to the whole run of letters through the newly written cells;
	 * searchWord checks it and tryPlaceWord stores it as the placed word.
	 */
	private String selectedWord;
	/**
	 * Clue texts of the word last looked up, filled by loadWordData(0) or pickFirstWord;
	 * tryPlaceWord copies them into savedInfo right after searchWord, before another lookup can
	 * replace them.
	 */
	private String wordTranslation;
	private String wordSentence;
	private String wordExplanation;
	/**
	 * Letter count of the active answer; keyClickListener submits once typedWord reaches it.
	 */
	private int answerLength;
	private ProgressBar loadingBar;
	private Button hintButton;
	/**
	 * Keeps the out-of-hints message to one showing per board; startNewGame clears it.
	 */
	private boolean hintWarned = false;
	/**
	 * After loadWordData(0) this holds the word read from the vocabulary, which searchWord
	 * compares with the word it was asked to find.
	 */
	private String lowerWord = null;
	/**
	 * Display grid by cell index y × boardSize + x: nonzero for a letter cell, copied from
	 * cellFilled by layoutBoard. The 225-cell arrays fit the largest board of 15 × 15.
	 */
	private int[] cellTypes = new int[225];
	/**
	 * Per display cell: 0 hidden, 1 shown in the highlight set after solving, 2 pre-revealed as a
	 * free letter by layoutBoard.
	 */
	private int[] cellRevealed = new int[225];
	/**
	 * boardSize is recomputed in initSettings as 11 + 2 × the size setting; wordRangeStart and
	 * wordRangeEnd bound the part of wordList in play, wordIndex is the list position of the
	 * board's first word, and spanStart and spanEnd are findSpan's output for tryPlaceWord.
	 */
	private int score, spanStart, placedCount, spanEnd, maxStage, difficulty, themeIndex, boardSize = 15,
			wordCount, wordRow, wordCol, wordRangeEnd = 2, wordRangeStart, clueMode, wordSelector = 3, hashSeed,
			wordValid, exiting, wordIndex, elapsedTicks, colorScheme, stageNumber, gameStarted, usedCount,
			bonusPoints, totalLetterCount, hintCount, clueCount, solvedCount, revealedCount, checkCount,
			stageStepCount, hintTokens, wordLength, levelIndex, highlightFlag, inputMode, soundOn,
			currentClue = 1, activeClue = 1, usedLimit, orientation, statCount, foundWordIndex;
	int bombSoundId, clickSoundId;
	private int mistakeCount, comboCount, solvedClueCount;
	SoundPool soundPool;
	private GameThread gameThread;
	private BoardAdapter gridAdapter;
	private RelativeLayout boardLayout;
	private InterstitialAd interstitialAd;
	private Context appContext;
	private ClueAdapter clueAdapter;
	private CountDownTimer bonusTimer;
	private CountDownTimer resultTimer;
	private CountDownTimer hintTimer;
	/**
	 * onCreate replaces this with usedFlags itself, so after that both names refer to one array.
	 */
	private byte wordUsage[] = new byte[56053];
	/**
	 * Life image per mistakeCount, from no mistakes (index 0) to three (index 3).
	 */
	private int lifeDrawables[] = {
			R.drawable.n_img_common_life_01,
			R.drawable.n_img_common_life_02,
			R.drawable.n_img_common_life_03,
			R.drawable.n_img_common_life_04, };
	/**
	 * Per clue number, 1 once solved; checkAnswer reads it through isWordAvailable with a
	 * one-letter word.
	 */
	private byte wordSolved[] = new byte[30];
	private RelativeLayout titleLayout;
	private int[] cellClueIndex = new int[225];
	private ListView clueList;
	/**
	 * Clue texts by [type][clue number]: row 0 translation, row 1 example sentence, row 2
	 * explanation with the answer masked; clueMode chooses the row shown.
	 */
	private String clueRows[][] = new String[3][30];
	/**
	 * Lowercase letter per display cell, indexed [x][y], empty string where there is no letter.
	 */
	private String[][] cellLetters = new String[15][15];
	/**
	 * Per clue number from 1: start cell on the display board, and direction, 1 across and 2 down.
	 */
	private int[] clueStart = new int[30];
	private int[] clueDirection = new int[30];
	/**
	 * Answer text and vocabulary index per clue number, copied from placedWords and wordSlot by
	 * layoutBoard.
	 */
	private String[] clueWords = new String[30];
	private int[] clueWordIndex = new int[30];
	/**
	 * Generation grid: 1 where a letter has been written during board building.
	 */
	private int[] cellFilled = new int[225];
	/**
	 * Per generation cell: 1 or 2 when findSpan ruled out across or down there, 3 when the cell is
	 * done and fillBoard skips it.
	 */
	private int[] cellBlocked = new int[225];
	/**
	 * Word number owning each generation cell, copied to cellClueIndex so a tap can find its clue.
	 */
	private int[] cellClue = new int[225];
	/**
	 * Letter index 0..25 on each keyboard slot of the current answer, set by setupKeyboard.
	 */
	private int[] keyLetters = new int[15];
	/**
	 * The first 14 ids are letter keys, reordered by shuffleKeys in step with keyViews; the last
	 * four are the back, clear, pass and hint keys and keep their places.
	 */
	private int[] keyButtonIds = { R.id.g_ib_keyboard_key_1,
			R.id.g_ib_keyboard_key_2, R.id.g_ib_keyboard_key_3,
			R.id.g_ib_keyboard_key_4, R.id.g_ib_keyboard_key_5,
			R.id.g_ib_keyboard_key_6, R.id.g_ib_keyboard_key_7,
			R.id.g_ib_keyboard_key_8, R.id.g_ib_keyboard_key_9,
			R.id.g_ib_keyboard_key_10, R.id.g_ib_keyboard_key_11,
			R.id.g_ib_keyboard_key_12, R.id.g_ib_keyboard_key_13,
			R.id.g_ib_keyboard_key_14, R.id.g_ib_keyboard_key_back,
			R.id.g_ib_keyboard_key_clear, R.id.g_ib_keyboard_key_pass,
			R.id.g_ib_keyboard_key_hint };
	/**
	 * Letter tiles a to z in the plain set, used for pre-revealed letters and in updateTile's
	 * default state.
	 */
	private int[] cellDrawablesA = { R.drawable.n_img_puzzle_cell01_a,
			R.drawable.n_img_puzzle_cell01_b, R.drawable.n_img_puzzle_cell01_c,
			R.drawable.n_img_puzzle_cell01_d, R.drawable.n_img_puzzle_cell01_e,
			R.drawable.n_img_puzzle_cell01_f, R.drawable.n_img_puzzle_cell01_g,
			R.drawable.n_img_puzzle_cell01_h, R.drawable.n_img_puzzle_cell01_i,
			R.drawable.n_img_puzzle_cell01_j, R.drawable.n_img_puzzle_cell01_k,
			R.drawable.n_img_puzzle_cell01_l, R.drawable.n_img_puzzle_cell01_m,
			R.drawable.n_img_puzzle_cell01_n, R.drawable.n_img_puzzle_cell01_o,
			R.drawable.n_img_puzzle_cell01_p, R.drawable.n_img_puzzle_cell01_q,
			R.drawable.n_img_puzzle_cell01_r, R.drawable.n_img_puzzle_cell01_s,
			R.drawable.n_img_puzzle_cell01_t, R.drawable.n_img_puzzle_cell01_u,
			R.drawable.n_img_puzzle_cell01_v, R.drawable.n_img_puzzle_cell01_w,
			R.drawable.n_img_puzzle_cell01_x, R.drawable.n_img_puzzle_cell01_y,
			R.drawable.n_img_puzzle_cell01_z };
	private int[] cellDrawablesB = { R.drawable.n_img_puzzle_cell02_a,
			R.drawable.n_img_puzzle_cell02_b, R.drawable.n_img_puzzle_cell02_c,
			R.drawable.n_img_puzzle_cell02_d, R.drawable.n_img_puzzle_cell02_e,
			R.drawable.n_img_puzzle_cell02_f, R.drawable.n_img_puzzle_cell02_g,
			R.drawable.n_img_puzzle_cell02_h, R.drawable.n_img_puzzle_cell02_i,
			R.drawable.n_img_puzzle_cell02_j, R.drawable.n_img_puzzle_cell02_k,
			R.drawable.n_img_puzzle_cell02_l, R.drawable.n_img_puzzle_cell02_m,
			R.drawable.n_img_puzzle_cell02_n, R.drawable.n_img_puzzle_cell02_o,
			R.drawable.n_img_puzzle_cell02_p, R.drawable.n_img_puzzle_cell02_q,
			R.drawable.n_img_puzzle_cell02_r, R.drawable.n_img_puzzle_cell02_s,
			R.drawable.n_img_puzzle_cell02_t, R.drawable.n_img_puzzle_cell02_u,
			R.drawable.n_img_puzzle_cell02_v, R.drawable.n_img_puzzle_cell02_w,
			R.drawable.n_img_puzzle_cell02_x, R.drawable.n_img_puzzle_cell02_y,
			R.drawable.n_img_puzzle_cell02_z };
	/**
	 * Tiles shown for solved and typed letters; initSettings overwrites them with cellDrawablesB
	 * when colour scheme 1 is chosen.
	 */
	private int[] cellDrawablesHighlight = {
			R.drawable.n_img_puzzle_cell03_a, R.drawable.n_img_puzzle_cell03_b,
			R.drawable.n_img_puzzle_cell03_c, R.drawable.n_img_puzzle_cell03_d,
			R.drawable.n_img_puzzle_cell03_e, R.drawable.n_img_puzzle_cell03_f,
			R.drawable.n_img_puzzle_cell03_g, R.drawable.n_img_puzzle_cell03_h,
			R.drawable.n_img_puzzle_cell03_i, R.drawable.n_img_puzzle_cell03_j,
			R.drawable.n_img_puzzle_cell03_k, R.drawable.n_img_puzzle_cell03_l,
			R.drawable.n_img_puzzle_cell03_m, R.drawable.n_img_puzzle_cell03_n,
			R.drawable.n_img_puzzle_cell03_o, R.drawable.n_img_puzzle_cell03_p,
			R.drawable.n_img_puzzle_cell03_q, R.drawable.n_img_puzzle_cell03_r,
			R.drawable.n_img_puzzle_cell03_s, R.drawable.n_img_puzzle_cell03_t,
			R.drawable.n_img_puzzle_cell03_u, R.drawable.n_img_puzzle_cell03_v,
			R.drawable.n_img_puzzle_cell03_w, R.drawable.n_img_puzzle_cell03_x,
			R.drawable.n_img_puzzle_cell03_y, R.drawable.n_img_puzzle_cell03_z };
	private int[] keyboardDrawables = { R.drawable.n_btn_keyboard_a,
			R.drawable.n_btn_keyboard_b, R.drawable.n_btn_keyboard_c,
			R.drawable.n_btn_keyboard_d, R.drawable.n_btn_keyboard_e,
			R.drawable.n_btn_keyboard_f, R.drawable.n_btn_keyboard_g,
			R.drawable.n_btn_keyboard_h, R.drawable.n_btn_keyboard_i,
			R.drawable.n_btn_keyboard_j, R.drawable.n_btn_keyboard_k,
			R.drawable.n_btn_keyboard_l, R.drawable.n_btn_keyboard_m,
			R.drawable.n_btn_keyboard_n, R.drawable.n_btn_keyboard_o,
			R.drawable.n_btn_keyboard_p, R.drawable.n_btn_keyboard_q,
			R.drawable.n_btn_keyboard_r, R.drawable.n_btn_keyboard_s,
			R.drawable.n_btn_keyboard_t, R.drawable.n_btn_keyboard_u,
			R.drawable.n_btn_keyboard_v, R.drawable.n_btn_keyboard_w,
			R.drawable.n_btn_keyboard_x, R.drawable.n_btn_keyboard_y,
			R.drawable.n_btn_keyboard_z };

	/**
	 * [0] empty cell, [1] overlay image on the active clue's cells (set by applyTheme), [2]
	 * overlay on inactive words, [3] background of a hidden letter cell.
	 */
	private int[] cellStateDrawables = { R.drawable.cell_null,
			R.drawable.n_img_puzzle_box00, R.drawable.n_img_puzzle_box00,
			R.drawable.n_img_puzzle_cell01 };
	/**
	 * Board background per theme; its length of 3 is the modulus used to cycle themes.
	 */
	private int[] borderDrawables = { R.drawable.border_puzzle0,
			R.drawable.n_img_common_beige,
			R.drawable.border_puzzle };
	/**
	 * Word text by list position, loaded by loadWordSet up to wordRangeEnd; wordIndices holds the
	 * matching vocabulary index, which keys usedFlags and the WordUtils lookups.
	 */
	private String wordList[] = new String[10000];
	private int[] wordIndices = new int[10000];
	/**
	 * Generation letters indexed [x][y], empty string for a free cell.
	 */
	private String gridLetters[][] = new String[15][15];
	/**
	 * Clue texts per placed word number: row 0 translation, row 1 example sentence, row 2
	 * explanation; layoutBoard copies them to clueRows.
	 */
	private String[][] savedInfo = new String[3][30];
	private String candidateWord = null;
	/**
	 * Start cell (row × boardSize + column) of each placed word by number; wordDirections holds 1
	 * for across and 2 for down.
	 */
	private int[] wordPositions = new int[30];
	/**
	 * Uses left per keyboard slot; keyRemainingBackup keeps the values that clear restores.
	 */
	private int[] keyRemaining = new int[15];
	/**
	 * For each typed position, the slot that typed it, so backspace can give that slot's use back.
	 */
	private int[] typedKeyIndex = new int[15];
	private int[] keyRemainingBackup = new int[15];
	private int[] wordDirections = new int[30];
	private int[] clueSolved = new int[30];
	/**
	 * Board cell of each letter of the current answer, set by setupKeyboard and read by
	 * updateTile.
	 */
	private int[] letterPositions = new int[15];
	private String[] placedWords = new String[30];
	/**
	 * Cells written for the word being tried, from index 1 up to placedCount, so a refused word
	 * can be undone cell by cell.
	 */
	private int[] placedCells = new int[30];
	/**
	 * Vocabulary index per placed word number; generateBoard clears these words' flags when it
	 * drops a board.
	 */
	private int wordSlot[] = new int[30];
	/**
	 * Usage flag per vocabulary index; 8 marks a word as used.
	 */
	private byte usedFlags[] = new byte[56053];
	/**
	 * Slots 0..13 are the letter keys in shuffled order, 14 back, 15 clear, 16 pass and 17 hint.
	 */
	private ImageView keyViews[] = new ImageView[18];
	/**
	 * Letters typed for the active clue; its length is the next tile position to fill.
	 */
	private String typedWord = "";
	/**
	 * True from the first hintTimer tick until checkAnswer has handled the hint answer; it blocks
	 * further hint presses and the reward for that answer.
	 */
	private boolean hintPending = false;
	private boolean generating = false;
	/**
	 * Set by checkAnswer when every letter is shown before every clue was answered; it blocks
	 * hint, clear and back, and lets generateBoard start the next board at once.
	 */
	private boolean roundOver = false;
	private boolean timerRunning = false;
	private boolean maxStageShown = false;
	private boolean lastAnswerCorrect = false;
	/**
	 * Highest stage reached per level, parsed from the saved string; updateStageLabel writes it
	 * back.
	 */
	private int[] stageScores = new int[6];
	private boolean rewardSuppressed = false;
	/**
	 * Letter keys and their ids in layout order, filled once by bindViews and used by shuffleKeys
	 * as the source of each new order.
	 */
	ImageView[] keyIconViews = new ImageView[14];
	int keyIconIds[] = new int[14];
	/**
	 * True while the grid's fade-in animation runs; taps on the grid and the clue list are ignored
	 * meanwhile.
	 */
	private boolean boardBusy = false;
	int restartCount = 0;

	/**
	 * Tries to place a dictionary word crossing the filled cell (x, y) along
	 * the span found by findSpan. Returns 1 when a word was placed.
	 */
	private int tryPlaceWord(int x, int y, int mode) {
		// Random rotation of the list so calls start at different points; Random.nextInt throws
		// IllegalArgumentException unless wordRangeEnd is greater than wordRangeStart.
		int startOffset = new Random().nextInt(wordRangeEnd - wordRangeStart);
		int index = y * boardSize + x;
		// Coordinate of the crossing cell along the span: x for an across span (orientation 1), y
		// for a down span (orientation 2), as set by findSpan.
		int position = (orientation == 2) ? y : x;
		// Candidate words written before giving up on this cell: 3 at level 0, and 6 or 9 capped
		// to 5 at higher levels.
		int maxRetries = (levelIndex + 1) * 3;

		if (maxRetries > 5)
			maxRetries = 5;

		int offset = wordRangeStart;
		int rangeEnd = wordRangeEnd;
		// The mode sets how many words are tried: mode 0 loops wordRangeEnd − wordIndex times and
		// mode 1 wordIndex − wordRangeStart times; the words themselves come from the rotated
		// index below.
		if (mode == 0) {
			offset = wordIndex;
		} else if (mode == 1) {
			rangeEnd = wordIndex;
		}

		// Letter already in the crossing cell; the new word has to contain it.
		String ch = gridLetters[x][y];
		int tempStart = spanStart;
		int tempEnd = spanEnd;
		int attempts = 0;
		int positionPlaced = 0;
		int foundMatch = 0;

		for (int i = offset; i < rangeEnd; i++) {
			// Maps the loop counter to a list index that starts at startOffset and wraps at
			// wordRangeEnd; for example offset 40, startOffset 95 and wordRangeEnd 100 give index
			// 95 on the first try and 0 on the sixth.
			int listIndex = ((i - offset) + startOffset) % wordRangeEnd;

			byte wordState = markWordUsage(0, wordIndices[listIndex]);
			String newWord = wordList[listIndex];

			// markWordUsage(0, …) returns 1 for words not yet flagged used, so used words and
			// words of one or two letters are skipped.
			if (newWord.length() > 2 && wordState == 1) {
				candidateWord = newWord;
				int lineLength = candidateWord.length();

				int accepted = 1;
				// Length rules: words of under four letters are refused while fewer than four
				// words are placed, and a word longer than the free span is refused.
				if (lineLength < 4 && wordCount == 0) {
					accepted = 0;
				}
				if ((tempEnd - tempStart + 1) < lineLength || ((wordCount < 4) && (lineLength < 4))) {
					accepted = 0;
				}

				// A word already on the board is refused.
				if (isWordAvailable(candidateWord, 0) == 0) {
					accepted = 0;
				}

				if (accepted == 1) {
					// Index in the candidate of the first occurrence of the crossing letter, or −1
					// when it has none.
					positionPlaced = candidateWord.indexOf(ch);

					// When the span ends at a board edge on the crossing cell itself, the crossing
					// letter has to be the word's last letter (cell on the far edge) or its first
					// letter (cell at index 0), because the word cannot run past the edge.
					if (positionPlaced > -1 && (tempStart == 0 || tempEnd == boardSize - 1)) {
						switch (orientation) {
							case 1:
								if (x == (boardSize - 1) && tempEnd == x
										&& positionPlaced != (candidateWord.length() - 1)) {
									positionPlaced = -1;
								}
								if (x == 0 && tempStart == 0
										&& positionPlaced != 0) {
									positionPlaced = -1;
								}
								break;
							case 2:
								if (y == (boardSize - 1) && tempEnd == y
										&& positionPlaced != (candidateWord.length() - 1)) {
									positionPlaced = -1;
								}
								if (y == 0 && tempStart == 0
										&& positionPlaced != 0) {
									positionPlaced = -1;
								}
								break;
						}
					}
					if (positionPlaced >= 0) {
						foundMatch++;
						int wordEnd = position + lineLength;

						// The word would start at cell position − positionPlaced; if the first
						// occurrence makes it run past spanEnd, the last occurrence is tried
						// instead, and the word is refused when neither fits. For example, span
						// 3..14, crossing at 5 and the word cat crossing on a give index 1 and
						// start cell 4, which fits.
						if ((position - positionPlaced) >= tempStart) {
							if ((wordEnd - positionPlaced) > tempEnd) {
								positionPlaced = candidateWord
										.lastIndexOf(ch);
								if ((position - positionPlaced) < tempStart
										|| (wordEnd - positionPlaced) > tempEnd) {
									accepted = 0;
								}
							}
						} else {
							accepted = 0;
						}
					} else {
						accepted = 0;
					}
				}

				if (accepted != 0) {
					int startPos = position - positionPlaced;
					int placed = 0;
					// markCells writes the candidate's letters into the empty cells from startPos
					// to its last cell; isValidPlacement then reads the whole run of letters back
					// into selectedWord and searchWord looks that run up, since joining existing
					// letters can make it differ from the candidate. searchWord also loads the
					// clue texts stored below.
					if ((markCells(x, y, startPos, lineLength + position - positionPlaced - 1) != 0)
							&& (isValidPlacement() == 1)) {
						searchWord(selectedWord);

						if (wordValid != 0) {
							placed = 1;
						}
					}

					// Counts candidates that got as far as being written to the grid.
					attempts++;

					// A run equal to a word already placed is refused, ignoring case.
					for (int j = 0; j < wordCount; j++) {
						if (placedWords[j].equalsIgnoreCase(selectedWord
								.trim())) {
							placed = 0;
						}
					}
					if (placed != 0) {
						// placedWords, savedInfo, wordPositions and wordDirections are indexed by
						// word number from 1, so the count is raised before storing.
						if (wordCount < 30 && selectedWord.length() > 2) {
							wordCount++;
							placedWords[wordCount] = selectedWord.trim();
							savedInfo[0][wordCount] = wordTranslation;
							savedInfo[1][wordCount] = wordSentence;
							savedInfo[2][wordCount] = wordExplanation;
							// Flags the candidate's list entry as used and records its vocabulary
							// index in wordSlot under the new word number.
							markWordUsage(1, wordIndices[listIndex]);

							switch (orientation) {
								case 1:
									// Start cell index: an across word starts at (startPos, y) and
									// a down word at (x, startPos), stored as row × boardSize +
									// column.
									wordPositions[wordCount] = startPos
											+ y * boardSize;
									wordDirections[wordCount] = 1;
									break;
								case 2:
									wordPositions[wordCount] = x + startPos
											* boardSize;
									wordDirections[wordCount] = 2;
									break;
							}

							// Only cells this word newly filled get its number; the crossing cell
							// keeps the number of the word it came from.
							for (int j = 1; j < placedCount + 1; j++) {
								cellClue[placedCells[j]] = wordCount;
							}
						}
						// Whether or not the word was stored, the crossing cell is marked 3 so
						// fillBoard does not try it again.
						cellBlocked[index] = 3;
						return 1;
					}

					// Refused: restore the span and undo the cells markCells wrote; removeCount is
					// taken first because removeLastPlaced lowers placedCount.
					tempStart = spanStart;
					tempEnd = spanEnd;
					int removeCount = placedCount + 1;

					for (int j = 1; j < removeCount; j++) {
						removeLastPlaced();
					}
					// After maxRetries written attempts the cell is marked 3 and skipped for the
					// rest of this board.
					if (attempts >= maxRetries) {
						cellBlocked[index] = 3;
						return 0;
					}
				}
				// Also gives up once more than five times maxRetries candidates contained the
				// crossing letter, e.g. more than 15 at level 0.
				if (foundMatch > maxRetries * 5) {
					cellBlocked[index] = 3;
					return 0;
				}
			}
		}
		// A mode 1 scan that ends without placing a word marks the cell 3; after mode 0 the cell
		// stays open for fillBoard's mode 1 pass.
		if (mode == 1) {
			cellBlocked[index] = 3;
		}
		return 0;
	}

	/**
	 * Writes candidateWord along cells start..end of row y (orientation 1) or column x
	 * (orientation 2), letter i − start of the word into cell i. Returns 0 without writing when an
	 * empty cell in the range has a filled neighbour across the direction of writing, which would
	 * set the new word side by side with another. Cells that already hold a letter keep it, and
	 * each cell it fills is appended to placedCells so the caller can undo it. Orientation 0
	 * writes nothing and returns 1.
	 */
	private int markCells(int x, int y, int start, int end) {
		int highestIndex = boardSize - 1;
		int result = 0;
		switch (orientation) {
			case 1:
				for (int i = start; i < (end + 1); i++) {
					if (gridLetters[i][y].equals("")) {
						int upper = i + (y - 1) * boardSize;
						int lower = i + (y + 1) * boardSize;
						// A middle row checks the rows above and below; row 0 and the last row
						// have one neighbour row, checked on their own below.
						if (y > 0 && y < highestIndex
								&& (cellFilled[upper] + cellFilled[lower]) > 0) {
							return 0;
						}
						if (y == 0 && cellFilled[lower] > 0) {
							return 0;
						}
						if (y == highestIndex && cellFilled[upper] > 0) {
							return 0;
						}
					}
				}
				// Writing starts only after the whole range passed the check, so a refusal leaves
				// the grid unchanged.
				for (int i = start; i < (end + 1); i++) {
					if (gridLetters[i][y].equals("")) {
						placedCount++;
						placedCells[placedCount] = y * boardSize + i;
						gridLetters[i][y] = candidateWord.substring(i - start,
								(i - start) + 1);
						cellFilled[y * boardSize + i] = 1;
					}
				}
				result = 1;
				break;
			case 2:
				for (int i = start; i < (end + 1); i++) {
					if (gridLetters[x][i].equals("")) {
						// For a column, the neighbours across the word are the cells to the left
						// and right of each empty cell.
						int upper = (i * boardSize + (x - 1));
						int lower = (i * boardSize) + x + 1;

						if (x > 0 && x < highestIndex && y > 0
								&& y < highestIndex
								&& ((cellFilled[upper] + cellFilled[lower]) > 0)) {
							return 0;
						}
						if (x == 0 && cellFilled[lower] > 0) {
							return 0;
						}
						if (x == highestIndex && cellFilled[upper] > 0) {
							return 0;
						}
					}
				}
				for (int i = start; i < end + 1; i++) {
					if (gridLetters[x][i].equals("")) {
						placedCount++;
						placedCells[placedCount] = boardSize * i + x;
						gridLetters[x][i] = candidateWord.substring(i - start,
								i - start + 1);
						cellFilled[boardSize * i + x] = 1;
					}
				}
				result = 1;
				break;
			default:
				result = 1;
				break;
		}

		return result;
	}

	/**
	 * A one-letter word argument is a flag, not a word: it asks whether clue number clueIndex is
	 * still unsolved. Any longer word is checked against the words already placed, ignoring case.
	 */
	private int isWordAvailable(String word, int clueIndex) {
		int result = 1;
		if (word.length() == 1) {
			if (wordSolved[clueIndex] == 1) {
				result = 0;
			}
		} else {
			// placedWords is numbered from 1, so slot 0 is not compared.
			for (int i = 1; i < wordCount + 1; i++) {
				if (placedWords[i].equalsIgnoreCase(word)) {
					result = 0;
				}
			}
		}
		return result;
	}

	/**
	 * Prepares the keyboard for the answer that starts at cell pos and runs across (direction 1)
	 * or down (other values), and records each letter's board cell in letterPositions. Returns 1
	 * when the keyboard is ready; returns 0 for a null or blank word, and 0 with all fourteen
	 * letter keys shown with the disabled image when none of the word's cells is hidden, which
	 * callers use to move on to another clue.
	 */
	private int setupKeyboard(String word, int pos, int direction) {
		int x = pos % boardSize;
		int y = pos / boardSize;
		String lowered;
		String letters[] = new String[15];
		try {
			lowered = word.toLowerCase(Locale.ENGLISH).trim();
			if (lowered.length() < 1) {
				return 0;
			}
			lowered.substring(0, 1);
		} catch (Exception e) {
			return 0;
		}

		int len = lowered.length();
		// answerLength tells keyClickListener when enough letters were typed to submit.
		answerLength = len;

		// All 15 slots start with one use left; a slot is one letter of the answer, so a repeated
		// letter gets one key per occurrence.
		for (int i = 0; i < 15; i++) {
			typedKeyIndex[i] = 0;
			keyRemaining[i] = 1;
			keyRemainingBackup[i] = 1;
		}
		int i = 0;
		while (i < len) {
			letters[i] = lowered.substring(i, i + 1);
			// Board cell of letter i: e.g. pos 17 on a 15-wide board is (2, 1), so an across
			// word's letters sit at 17, 18, 19 and a down word's at 17, 32, 47.
			letterPositions[i] = (direction == 1) ? ((y * boardSize) + x + i)
					: (((y + i) * boardSize) + x);
			i++;
		}
		int n = 0;
		for (i = 0; i < len; i++) {
			// Cells pre-revealed as hints (state 2) count as shown, so a word whose cells are all
			// solved or pre-revealed gets no keyboard.
			if (cellRevealed[letterPositions[i]] == 0) {
				n = 1;
				break;
			}
		}
		if (n == 0) {
			for (i = 0; i < 14; i++) {
				keyViews[i]
						.setImageResource(R.drawable.n_btn_keyboard_disable);
			}
			return 0;
		}

		// Gives keyViews[0..13] a fresh random order of the physical keys before letters are put
		// on them.
		shuffleKeys();
		wordLength = len;
		i = len;

		// Keys past the answer's length are shown disabled and made unclickable.
		while (i < 14) {
			keyViews[i]
					.setImageResource(R.drawable.n_btn_keyboard_disable);
			keyViews[i].setEnabled(false);
			i++;
		}

		// The letters are shuffled too, so the key order does not spell the answer.
		ArrayList<String> shuffledLetters = new ArrayList<String>(Arrays.asList(
				letters).subList(0, len));
		Collections.shuffle(shuffledLetters);

		for (i = 0; i < len; i++) {
			letters[i] = shuffledLetters.get(i);
		}

		for (i = 0; i < len; i++) {
			keyLetters[i] = -1;
			// Letter index counted from a, e.g. c gives 99 − 97 = 2; it picks the key image and is
			// read back by keyClickListener.
			keyLetters[i] = letters[i].charAt(0) - 97;
			keyRemainingBackup[i] = keyRemaining[i];
			keyViews[i].setVisibility(View.VISIBLE);
			keyViews[i].setImageResource(keyboardDrawables[keyLetters[i]]);
			keyViews[i].setEnabled(true);
		}

		return 1;
	}

	/**
	 * Turns the finished generation arrays into the board on screen: finds the bounding box of
	 * filled cells, shifts it to the centre, copies letters, cell types and clue numbers into the
	 * display arrays, copies clue texts and answers of all 30 word slots, and pre-reveals letter
	 * cells at random as free hints.
	 */
	private void layoutBoard() {
		int minX = boardSize;
		int minY = boardSize;
		int maxX = 0;
		int maxY = 0;
		int offsetX;
		int offsetY;
		Random rand = new Random();
		int roll = 0;

		for (int i = 0; i < boardSize; i++) {
			for (int j = 0; j < boardSize; j++) {
				if (cellFilled[j * boardSize + i] != 0) {
					if (i < minX)
						minX = i;
					if (i > maxX)
						maxX = i;
					if (j < minY)
						minY = j;
					if (j > maxY)
						maxY = j;
				}
			}
		}

		// center the generated words on the board
		offsetX = (boardSize - maxX - minX - 1) / 2;
		// For example, with boardSize 15 and letters in columns 2..10, offsetX = (15 − 10 − 2 − 1)
		// / 2 = 1, moving them to 3..11 with three free columns on each side; offsetY does the
		// same for rows.
		offsetY = (boardSize - maxY - minY - 1) / 2;

		// Clears the full 15 × 15 area rather than boardSize × boardSize, so nothing is left over
		// from a larger board.
		for (int i = 0; i < 15; i++) {
			for (int j = 0; j < 15; j++) {
				cellTypes[i + j * boardSize] = 0;
				cellRevealed[i + j * boardSize] = 0;
				cellClueIndex[i + j * boardSize] = 0;
				cellLetters[i][j] = "";
			}
		}

		for (int i = 0; i < 30; i++) {
			clueRows[0][i] = savedInfo[0][i];
			clueRows[1][i] = savedInfo[1][i];
			clueRows[2][i] = savedInfo[2][i];
			clueWords[i] = placedWords[i];
			clueWordIndex[i] = wordSlot[i];
			clueDirection[i] = wordDirections[i];
			wordSolved[i] = 0;
			clueSolved[i] = 0;
			// Start cells move with the board: start 20 on a 15-wide board with offsets 1 and 2
			// becomes 20 + 1 + 2 × 15 = 51.
			clueStart[i] = wordPositions[i] + offsetX + offsetY * boardSize;

			// In the explanation clue the first case-insensitive match of the answer becomes (
			// ); the answer text is used as a regular expression pattern.
			clueRows[2][i] = clueRows[2][i].replaceFirst(
					"(?i)" + clueWords[i].toLowerCase(), "(   )");
		}

		hintCount = 0;
		for (int i = 0; i < boardSize; i++) {
			for (int j = 0; j < boardSize; j++) {
				int newX = i + offsetX;
				int newY = j + offsetY;
				// A roll of 2 out of 0..4 pre-reveals a letter cell (state 2), so about one letter
				// in five starts shown; hintCount counts them for checkAnswer's early finish.
				roll = rand.nextInt(5);

				if (cellFilled[j * boardSize + i] != 0) {
					cellTypes[newX + newY * boardSize] = cellFilled[i + j
							* boardSize];
					cellClueIndex[newX + newY * boardSize] = cellClue[i + j
							* boardSize];
					cellLetters[newX][newY] = gridLetters[i][j].toLowerCase();

					if (roll == 2) {
						cellRevealed[newX + newY * boardSize] = 2;
						hintCount++;
					}
				}
			}
		}

		// Word count of this board; clue numbers run 1..clueCount.
		clueCount = wordCount;
		puzzleGrid.setAdapter(gridAdapter);
		revealedCount = 0;
	}

	/**
	 * Sets the board border for theme 0..2 and the overlay used on the active clue's cells: green
	 * for themes 0 and 1, blue or yellow by colorScheme for the others. The empty cell image is
	 * set to one resource for every theme.
	 */
	private void applyTheme(int themeIndex) {
		boardLayout.setBackgroundResource(borderDrawables[themeIndex]);
		cellStateDrawables[0] = R.drawable.cell_blank;
		switch (themeIndex) {
			case 0:
				cellStateDrawables[1] = R.drawable.n_img_puzzle_cell_green;
				break;
			case 1:
				cellStateDrawables[1] = R.drawable.n_img_puzzle_cell_green;
				break;
			default:
				if (colorScheme == 1) {
					cellStateDrawables[1] = R.drawable.n_img_puzzle_cell_blue;
				} else {
					cellStateDrawables[1] = R.drawable.n_img_puzzle_cell_yellow;
				}

		}
	}

	/**
	 * Tracks how many uses each keyboard slot has left. Action 0 spends one use of slot index and
	 * disables the key when none is left; action 1 returns one use, for backspace, and enables the
	 * key again; action 2 ignores index and restores every slot of the current word from
	 * keyRemainingBackup, clearing typedKeyIndex, for clear, a wrong answer or a new board.
	 */
	private void updateKeyAvailability(int index, int action) {
		switch (action) {
			case 0:
				if (keyRemaining[index] < 1) {
					return;
				}
				keyRemaining[index]--;
				if (keyRemaining[index] < 1) {
					keyViews[index].setEnabled(false);
				}
				break;
			case 1:
				keyRemaining[index]++;
				if (keyRemaining[index] > 0) {
					keyViews[index].setEnabled(true);
				}
				break;
			case 2:
				for (int i = 0; i < wordLength; i++) {
					keyViews[i].setEnabled(true);
					typedKeyIndex[i] = 0;
					keyRemaining[i] = keyRemainingBackup[i];
				}
				break;
		}
	}

	/**
	 * Mode 1 plays size_middle_ani and mode 2 size_ani on the view; other modes do nothing.
	 */
	private void animateView(int mode, ImageView view) {
		Animation animation = null;
		switch (mode) {
			case 1:
				animation = AnimationUtils.loadAnimation(appContext,
						R.anim.size_middle_ani);
				view.startAnimation(animation);
				break;
			case 2:
				animation = AnimationUtils.loadAnimation(appContext,
						R.anim.size_ani);
				view.startAnimation(animation);
				break;
		}
	}

	/**
	 * Places the first word and records it as word 1. wordRow acts as the column and wordCol as
	 * the row: when wordCol is the middle index the word runs across row wordCol from column
	 * wordRow, otherwise down column wordRow from row wordCol. For example, on a 15-wide board a
	 * six-letter word with wordCol 7 and wordRow 4 fills row 7, columns 4..9.
	 */
	private void placeFirstWord(String word) {
		// wordCount is 0 here after resetBoard, so the texts go to slot 0 and are copied to slot 1
		// below.
		savedInfo[0][wordCount] = wordTranslation.trim();
		savedInfo[1][wordCount] = wordSentence.trim();
		savedInfo[2][wordCount] = wordExplanation.trim();
		boolean horizontal = (wordCol == boardSize / 2);

		if (!horizontal) {
			for (int i = wordCol; i < wordCol + word.length(); i++) {
				gridLetters[wordRow][i] = word.substring(i - wordCol, i
						- wordCol + 1);
				cellFilled[wordRow + i * boardSize] = 1;
				cellClue[wordRow + i * boardSize] = 1;
				wordDirections[1] = 2;
			}
		} else {
			for (int i = wordRow; i < wordRow + word.length(); i++) {
				gridLetters[i][wordCol] = word.substring(i - wordRow, i
						- wordRow + 1);
				cellFilled[wordCol * boardSize + i] = 1;
				cellClue[wordCol * boardSize + i] = 1;
				wordDirections[1] = 1;
			}
		}

		// Start cell of word 1 as row × boardSize + column.
		wordPositions[1] = wordRow + wordCol * boardSize;
		savedInfo[0][1] = savedInfo[0][0];
		savedInfo[1][1] = savedInfo[1][0];
		savedInfo[2][1] = savedInfo[2][0];
		wordCount = 1;
		placedWords[1] = word.trim();
		// pickFirstWord's markWordUsage(1, …) wrote the vocabulary index to wordSlot[0]; slot 1
		// gets it here from the list position.
		wordSlot[1] = wordIndices[wordSelector];
	}

	/**
	 * Redraws the cells of a word that starts at pos and runs across (direction 1) or down (2).
	 * State 1 marks it solved: cells become shown (1), revealedCount grows by the cells that were
	 * hidden, and highlighted letters appear. State 2 draws it as the active clue, with the
	 * overlay over each cell's background and a pulse animation. State 3 puts it back to the
	 * inactive look. Hidden cells get the cellStateDrawables[3] background, pre-revealed ones the
	 * plain letters, solved ones the highlight letters.
	 */
	private void updateCells(String word, int pos, int direction, int state) {
		int x = pos % boardSize;
		int y = pos / boardSize;
		int index = 0;

		if (word == null) {
			return;
		}

		int length = word.trim().length();

		try {
			switch (direction) {
				case 1:
					for (int i = 0; i < length; i++) {
						index = i + x + y * boardSize;
						int letterIndex = cellLetters[i + x][y].charAt(0) - 97;

						ImageView cellImage = (ImageView) puzzleGrid
								.getChildAt(index);

						switch (state) {
							case 1:
								if (cellRevealed[index] == 0) {
									revealedCount++;
								}
								cellRevealed[index] = 1;
								cellImage
										.setImageResource(cellDrawablesHighlight[letterIndex]);
								break;
							case 2:
								// Asks BoardAdapter to draw the next pre-revealed cell it binds in
								// the highlight set; the adapter clears the flag after that one
								// cell.
								highlightFlag = 1;
								if (cellRevealed[index] == 0) {
									cellImage
											.setBackgroundResource(cellStateDrawables[3]);
								} else if (cellRevealed[index] == 2) {
									cellImage
											.setBackgroundResource(cellDrawablesA[letterIndex]);
								} else {
									cellImage
											.setBackgroundResource(cellDrawablesHighlight[letterIndex]);
								}
								cellImage.setImageResource(cellStateDrawables[1]);
								animateView(1, cellImage);
								break;
							case 3:
								if (cellRevealed[index] == 0) {
									cellImage
											.setBackgroundResource(cellStateDrawables[3]);
									cellImage
											.setImageResource(cellStateDrawables[2]);
								} else {
									if (cellRevealed[index] == 2) {
										cellImage
												.setBackgroundResource(cellDrawablesA[letterIndex]);
										cellImage
												.setImageResource(cellStateDrawables[2]);
									} else {
										cellImage
												.setImageResource(cellDrawablesHighlight[letterIndex]);
									}
								}
								break;
						}
					}
					break;
				case 2:
					for (int i = 0; i < length; i++) {
						index = x + (i + y) * boardSize;
						int letterIndex = 0;

						letterIndex = cellLetters[x][i + y].charAt(0) - 97;

						ImageView cellImage = (ImageView) puzzleGrid
								.getChildAt(index);

						switch (state) {
							case 1:
								if (cellRevealed[index] == 0) {
									revealedCount++;
								}
								cellRevealed[index] = 1;
								cellImage
										.setImageResource(cellDrawablesHighlight[letterIndex]);
								break;
							case 2:
								if (cellRevealed[index] == 0) {
									cellImage
											.setBackgroundResource(cellStateDrawables[3]);
								} else if (cellRevealed[index] == 2) {
									cellImage
											.setBackgroundResource(cellDrawablesA[letterIndex]);
								} else {
									cellImage
											.setBackgroundResource(cellDrawablesHighlight[letterIndex]);
								}
								cellImage.setImageResource(cellStateDrawables[1]);
								animateView(1, cellImage);
								break;
							case 3:
								if (cellRevealed[index] == 0) {
									cellImage
											.setBackgroundResource(cellStateDrawables[3]);
									cellImage
											.setImageResource(cellStateDrawables[2]);
								} else {
									if (cellRevealed[index] == 2) {
										cellImage
												.setBackgroundResource(cellDrawablesA[letterIndex]);
										cellImage
												.setImageResource(cellStateDrawables[2]);
									} else {
										cellImage
												.setImageResource(cellDrawablesHighlight[letterIndex]);
									}
								}
								break;
						}
					}
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "1531" + length,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Usage flags live in usedFlags by vocabulary index, 8 meaning used. Action 0 returns 0 for a
	 * used word and 1 otherwise; action 1 flags index as used and stores it in
	 * wordSlot[wordCount]; action 2 reloads the flags through loadUsage(0). Any other action
	 * changes nothing and returns 1.
	 */
	private byte markWordUsage(int action, int index) {
		byte state = 1;
		switch (action) {
			case 0:
				if (usedFlags[index] == 8) {
					state = 0;
				}
				break;
			case 1:
				usedFlags[index] = 8;
				wordSlot[wordCount] = index;
				break;
			case 2:
				loadUsage(0);
				break;
		}
		return state;
	}

	/**
	 * Index passed to WordUtils.readWordLine for a vocabulary index: adds 14175 and wraps at
	 * 50000, so 40000 gives 4175.
	 */
	private int shiftIndex(int seed) {
		return (seed + 14175) % 50000;
	}

	/**
	 * Finds the free span through cell (x, y) in the given direction
	 * (0 = horizontal, 1 = vertical) and stores it in spanStart/spanEnd.
	 */
	private int findSpan(int x, int y, int mode, int direction) {
		int result = 0;
		int index = y * boardSize + x;
		int highestIndex = boardSize - 1;
		switch (direction) {
			case 0:
				// Mark 1 means an across word was already ruled out at this cell.
				if (cellBlocked[index] == 1) {
					result = 0;
					break;
				}
				// orientation is read afterwards by tryPlaceWord, markCells and isValidPlacement.
				orientation = 1;
				spanStart = x - 1;
				spanEnd = x + 1;

				// Both neighbours filled means the cell lies inside an existing across word, so
				// across is ruled out here unless the cell already carries a mark.
				if (cellFilled[spanStart + y * boardSize] != 0
						&& cellFilled[spanEnd + y * boardSize] != 0) {
					result = 0;
					if (cellBlocked[index] == 0) {
						cellBlocked[index] = orientation;
					}
					break;
				}
				// Walks outward to the last empty cell before a letter or the board edge. For
				// example, a letter at x = 6 with letters at 3 and 9 and empty cells between gives
				// span 4..8.
				while (cellFilled[spanStart + y * boardSize] == 0
						&& spanStart != 0) {
					spanStart--;
				}
				if (cellFilled[spanStart + y * boardSize] != 0)
					spanStart++;

				while (cellFilled[spanEnd + y * boardSize] == 0
						&& spanEnd != highestIndex) {
					spanEnd++;
				}
				if (cellFilled[spanEnd + y * boardSize] != 0)
					spanEnd--;

				// While fewer than five words are placed, spans of fewer than four cells are
				// refused.
				if ((wordCount < 5) && (spanEnd - spanStart < 3)) {
					result = 0;
					break;
				}
				// Mode 0 trims spans of more than eight cells by one at each end that is not on
				// the board edge and not the crossing cell, leaving a gap before the letters
				// beyond.
				switch (mode) {
					case 0:
						if (spanEnd - spanStart > 7) {
							if (spanStart != 0) {
								if (spanStart < x)
									spanStart++;
							}
							if (spanEnd != highestIndex) {
								if (spanEnd > x)
									spanEnd--;
							}
						}
						break;
					// Mode 1 trims harder: an end one cell from the crossing collapses onto it,
					// and a filled diagonal neighbour on one side stops the span at the crossing
					// cell on that side, so no new letter sits next to a parallel word.
					case 1:
						if (spanStart > 0) {
							if (((x - spanStart) == 1)) {
								spanStart++;
							}
						}
						if (spanEnd < highestIndex) {
							if ((spanEnd - x) == 1) {
								spanEnd--;
							}
						}
						if (x > 0 && x < highestIndex) {
							if ((y > 0) && (y < highestIndex)) {
								int sum1 = cellFilled[(x - 1) + (y - 1)
										* boardSize]
										+ cellFilled[(x - 1) + (y + 1)
										* boardSize];
								int sum2 = cellFilled[(x + 1) + (y - 1)
										* boardSize]
										+ cellFilled[(x + 1) + (y + 1)
										* boardSize];
								if (sum1 != 0) {
									spanStart = x;
								}
								if (sum2 != 0) {
									spanEnd = x;
								}
							}
						}
						break;
				}

				// At least three cells are needed, that is spanEnd − spanStart ≥ 2.
				if (spanEnd > spanStart + 1) {
					result = 1;
				} else {
					result = 0;
					break;
				}
				break;
			case 1:
				// The down case mirrors the across one with y in place of x, orientation 2 and
				// mark 2.
				if (cellBlocked[index] == 2) {
					result = 0;
					break;
				}
				orientation = 2;
				spanStart = y - 1;
				spanEnd = y + 1;

				if (cellFilled[spanStart * boardSize + x] != 0
						&& cellFilled[spanEnd * boardSize + x] != 0) {
					result = 0;
					if (cellBlocked[index] == 0) {
						cellBlocked[index] = orientation;
					}
					break;
				}

				while (cellFilled[spanStart * boardSize + x] == 0
						&& spanStart != 0) {
					spanStart--;
				}
				if (cellFilled[spanStart * boardSize + x] != 0)
					spanStart++;

				while (cellFilled[spanEnd * boardSize + x] == 0
						&& spanEnd != highestIndex) {
					spanEnd++;
				}
				if (cellFilled[spanEnd * boardSize + x] != 0)
					spanEnd--;

				if ((wordCount < 5) && (spanEnd - spanStart < 3)) {
					result = 0;
					break;
				}

				switch (mode) {
					case 0:
						if (spanEnd - spanStart > 7) {
							if (spanStart != 0) {
								if (spanStart < y)
									spanStart++;
							}
							if (spanEnd != highestIndex) {
								if (spanEnd > y)
									spanEnd--;
							}
						}
						break;
					case 1:
						if (spanStart > 0) {
							if ((y - spanStart) == 1) {
								spanStart++;
							}
						}
						if (spanEnd < highestIndex) {
							if ((spanEnd - y) == 1) {
								spanEnd--;
							}
						}

						if (x > 0 && x < highestIndex) {
							if (y > 0 && y < highestIndex) {
								int sum1 = cellFilled[(y - 1) * boardSize
										+ (x - 1)]
										+ cellFilled[(y - 1) * boardSize
										+ (x + 1)];
								int sum2 = cellFilled[(y + 1) * boardSize
										+ (x - 1)]
										+ cellFilled[(y + 1) * boardSize
										+ (x + 1)];
								if (sum1 != 0)
									spanStart = y;
								if (sum2 != 0)
									spanEnd = y;
							}
						}
						break;
				}
				if (spanEnd > spanStart + 1) {
					result = 1;
				} else {
					result = 0;
					break;
				}
				break;
		}
		return result;
	}

	/**
	 * Returns 1 for words shorter than 15 letters without looking at them; otherwise it counts
	 * distinct letters by their a–z index and returns 1 when that count is at most 14 and at most
	 * boardSize, else 0.
	 */
	private int hasFewDistinctLetters(String word) {
		int len = word.length();

		int letterIndices[] = new int[15];
		String letters[] = new String[15];
		int uniqueLetters = 0;
		int result = 0;
		if (len < 15) {
			result = 1;
			return result;
		}
		for (int i = 0; i < len; i++) {
			letters[i] = word.substring(i, i + 1);
		}
		for (int i = 0; i < len; i++) {
			int index = letters[i].charAt(0) - 97;
			letterIndices[i] = -1;
			boolean isUnique = true;
			for (int k = 0; k < i; k++) {
				if ((index == letterIndices[k])) {
					isUnique = false;
					break;
				}
			}
			if (isUnique == true) {
				letterIndices[uniqueLetters] = index;
				uniqueLetters++;
			}
		}
		if (uniqueLetters <= 14 && uniqueLetters <= boardSize) {
			result = 1;
		}
		return result;
	}

	/**
	 * Clears the generation arrays before each board attempt. The display arrays (cellTypes,
	 * cellLetters, clueWords and the rest) are left alone, so the worker can build the next board
	 * while the current one is on screen.
	 */
	private void resetBoard() {
		for (int i = 0; i < 225; i++) {
			cellFilled[i] = 0;
			cellBlocked[i] = 0;
			cellClue[i] = 0;
		}
		for (int i = 0; i < 30; i++) {
			wordSlot[i] = 0;
			savedInfo[0][i] = "";
			savedInfo[1][i] = "";
			savedInfo[2][i] = "";
			placedWords[i] = "";
			wordDirections[i] = 0;
			wordPositions[i] = 0;
			placedCells[i] = 0;
		}
		for (int j = 0; j < 15; j++) {
			for (int k = 0; k < 15; k++) {
				gridLetters[j][k] = "";
			}
		}
		selectedWord = "";
		orientation = 0;
		placedCount = 0;
		wordCount = 0;
	}

	/**
	 * Redraws tiles of the current answer while typing, through letterPositions. State 1 shows the
	 * typed letter at position in the highlight set with a shake; state 2 undoes position after a
	 * backspace, back to the hidden look or to the answer's own letter when the cell is shown;
	 * state 3 does that for every cell of the answer after a clear or a wrong answer; other states
	 * show letter in the plain set.
	 */
	private void updateTile(String letter, int state, int position) {
		ImageView cellImage;
		int letterIndex = 0;
		try {
			switch (state) {
				case 1:
					cellImage = (ImageView) puzzleGrid
							.getChildAt(letterPositions[position]);
					letterIndex = letter.charAt(0) - 97;
					// Characters outside a–z leave the tile as it is.
					if (letterIndex < 0 || letterIndex > 25) {
						break;
					}
					cellImage
							.setBackgroundResource(cellDrawablesHighlight[letterIndex]);
					cellImage.startAnimation(AnimationUtils.loadAnimation(
							App.getContext(), R.anim.image_shake));
					break;
				case 2:
					cellImage = (ImageView) puzzleGrid
							.getChildAt(letterPositions[position]);
					if (cellRevealed[letterPositions[position]] == 0) {
						cellImage
								.setBackgroundResource(cellStateDrawables[3]);
						cellImage
								.setImageResource(cellStateDrawables[1]);
					} else {
						letter = (position < 1) ? clueWords[activeClue]
								.substring(0, 1) : clueWords[activeClue]
								.substring(position, position + 1);
						letterIndex = letter.charAt(0) - 97;
						if (letterIndex < 0 || letterIndex > 25) {
							break;
						}
						cellImage
								.setBackgroundResource(cellRevealed[letterPositions[position]] == 1 ? cellDrawablesHighlight[letterIndex]
										: cellDrawablesA[letterIndex]);
					}
					break;
				case 3:
					// A character outside a–z in the answer ends this loop early.
					for (int k = 0; k < answerLength; k++) {
						cellImage = (ImageView) puzzleGrid
								.getChildAt(letterPositions[k]);
						letter = clueWords[activeClue].substring(k, k + 1);
						letterIndex = letter.charAt(0) - 97;
						if (letterIndex < 0 || letterIndex > 25) {
							break;
						}
						if (cellRevealed[letterPositions[k]] == 0) {
							cellImage
									.setBackgroundResource(cellStateDrawables[3]);
							cellImage
									.setImageResource(cellStateDrawables[1]);
						} else {
							int point = (cellRevealed[letterPositions[k]] == 1) ? 1
									: 2;
							switch (point) {
								case 1:
									cellImage
											.setBackgroundResource(cellDrawablesHighlight[letterIndex]);
									break;
								case 2:
									cellImage
											.setBackgroundResource(cellDrawablesA[letterIndex]);
									break;
							}
						}
					}
					break;
				default:
					cellImage = (ImageView) puzzleGrid
							.getChildAt(letterPositions[position]);
					letterIndex = letter.charAt(0) - 97;
					if (letterIndex < 0 || letterIndex > 25) {
						break;
					}
					cellImage
							.setBackgroundResource(cellDrawablesA[letterIndex]);
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "1772", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Looks for a clue whose answer equals word, ignoring case, and handles the first one found: a
	 * first solve reveals its cells, may flag the word as played, and moves on to the next
	 * unsolved clue or ends the round. Returns 1 for a match and 0 for none, and returns 1 once
	 * solvedClueCount reaches clueCount, after starting the end of the round.
	 */
	private int checkAnswer(String word) {
		int isRight = 0;
		lastAnswerCorrect = false;

		try {
			for (int x = 1; x < clueCount + 1; x++) {
				// Slots whose start cell is 0 are passed over.
				if (!word.equalsIgnoreCase(clueWords[x]) || clueStart[x] == 0) {
					continue;
				}
				lastAnswerCorrect = true;
				if (soundOn == 1) {
					TtsManager.speakWithRate(word, 0.9f);
				}
				// Only the first solve of a clue counts. Unless the answer came from a hint or
				// rewards are suppressed, the word is flagged as played in memory and in storage,
				// statCount grows by one and bonusPoints by 5 for the round's bonus countdown.
				if (isWordAvailable("x", x) != 0) {
					if (hintPending == false && !rewardSuppressed) {
						wordUsage[clueWordIndex[x]] = 8;
						statCount++;
						bonusPoints += 5;
						WordUtils.writePuzzleUsed(8,
								clueWordIndex[x]);
					}
					wordSolved[x] = 1;
					solvedCount++;
					solvedClueCount++;
					// Draws the previously active clue back to the inactive look, then the solved
					// word in the highlight set.
					updateCells(clueWords[activeClue],
							clueStart[activeClue],
							clueDirection[activeClue], 3);
					updateCells(word, clueStart[x], clueDirection[x], 1);
				}
				isRight = 1;
				// Ends the round early once solved plus pre-revealed letters cover the board: e.g.
				// 40 letter cells, 32 shown by solving and 8 pre-revealed gives 40 ≤ 40, and
				// solvedClueCount is set to clueCount so the end step below runs.
				if ((totalLetterCount <= revealedCount + hintCount)) {
					hintCount = 0;
					solvedClueCount = clueCount;
					roundOver = true;
				} else {
					clueSolved[x] = 1;
					// Moves to the next clue not marked in clueSolved, wrapping from clueCount to
					// 1; with 5 clues, active clue 5 and clue 1 solved, it lands on 2.
					currentClue = activeClue + 1;
					if (currentClue > clueCount)
						currentClue = 1;
					while (clueSolved[currentClue] != 0) {
						currentClue += 1;
						if (currentClue > clueCount) {
							currentClue = 1;
						}
					}
					if (currentClue > clueCount) {
						currentClue = 1;
					}
					updateCells(clueWords[currentClue], clueStart[currentClue], clueDirection[currentClue], 2);
					activeClue = currentClue;
				}
				isRight = 1;
				break;
			}
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "1388", Toast.LENGTH_SHORT)
					.show();
		}
		// Round end: while the worker is still building the next board a spinner and a message
		// show; otherwise finishRound starts the bonus countdown.
		if (solvedClueCount >= clueCount) {
			try {
				if ("running".equals(gameThread.getStatus())) {
					loadingBar.setVisibility(ProgressBar.VISIBLE);
					WordUtils.makeToast(
							getString(R.string.puzzle_toast_make_msg),
							Toast.LENGTH_LONG).show();
				} else {
					finishRound();
				}
			} catch (Exception e) {

				e.printStackTrace();
			}
			return 1;
		} else {
			int attempts;
			// Typed answers show the right or wrong image and leave the next keyboard to
			// resultTimer; hint answers set up the keyboard at once.
			if (!hintPending) {
				showResultFeedback();
				if (resultTimer != null) {
					resultTimer.start();
				}
			} else {
				int available = setupKeyboard(
						clueWords[currentClue],
						clueStart[currentClue], clueDirection[currentClue]);
				attempts = 0;

				// Skips clues whose cells are all shown, trying at most boardSize + 1 more; the
				// index wraps through 0, whose empty answer also returns 0.
				while (available == 0 && attempts <= boardSize) {
					attempts++;
					currentClue = (currentClue + 1) % (clueCount + 1);
					available = setupKeyboard(clueWords[currentClue],
							clueStart[currentClue],
							clueDirection[currentClue]);
				}
				if (solvedClueCount < clueCount) {
					updateCells(clueWords[currentClue], clueStart[currentClue], clueDirection[currentClue], 2);
				}
			}
			// Clears the flag set by hintTimer's ticks, so the next answer is treated as typed.
			hintPending = false;
		}

		return isRight;
	}

	/**
	 * Shows the full solution at the end of a round: marks all 225 cells shown, zeroes the round
	 * counters and draws each letter cell, in the highlight set for cell type 1 and the plain set
	 * for other nonzero types.
	 */
	private void redrawBoard() {
		currentClue = 0;
		hintCount = 0;
		solvedCount = 0;
		solvedClueCount = 0;
		revealedCount = 0;

		for (int i = 0; i < 225; i++) {
			cellRevealed[i] = 1;
		}

		for (int i = 0; i < boardSize; i++) {
			for (int j = 0; j < boardSize; j++) {
				if (cellTypes[j * boardSize + i] != 0) {
					int letterIndex = cellLetters[i][j].charAt(0) - 97;

					ImageView cellImage = (ImageView) puzzleGrid
							.getChildAt(j * boardSize + i);

					cellImage
							.setImageResource((cellTypes[j * boardSize + i] == 1) ? cellDrawablesHighlight[letterIndex]
									: cellDrawablesA[letterIndex]);
				}
			}
		}
	}

	/**
	 * Loads the word list for level: WordUtils.readTotalIndex gives the vocabulary indices, and
	 * the level file gives each entry's text in fixed 22-byte records, so entry n starts at byte
	 * 22 × n (entry 3 at 66). usedLimit is then two thirds of the range in play, e.g. 600 for 900
	 * entries; loadUsage clears the flags once more words than that are used.
	 */
	private void loadWordSet(int level) {
		wordIndices = WordUtils.readTotalIndex(level);
		// The last index entry is left out of the range.
		wordRangeEnd = wordIndices.length - 1;
		// Difficulty 0 starts at the first entry and clears the flags of the range; 1 moves
		// forward to the first entry not flagged used; other values start at a random entry.
		switch (difficulty) {
			case 0:
				wordRangeStart = 0;
				wordSelector = wordRangeStart;
				stageNumber = 0;
				maxStage = stageNumber;
				for (int i = 0; i < wordRangeEnd; i++) {
					usedFlags[wordIndices[i]] = 0;
				}
				usedCount = 0;
				break;
			case 1:
				int index = wordIndices[wordRangeStart];
				while (markWordUsage(0, index) != 1) {
					// 1 % wordRangeEnd is 1 for any range of more than one entry, so this steps
					// one entry at a time.
					wordRangeStart += 1 % wordRangeEnd;
					index = wordIndices[wordRangeStart];
				}
				break;
			default:
				Random rand = new Random();
				wordRangeStart = rand.nextInt(wordRangeEnd);
				break;
		}
		// wordSelector is where pickFirstWord starts its search.
		wordSelector = wordRangeStart;

		String requiredFile = App.getContext().getFilesDir().getPath()
				+ "/Zalrotro/wordDir/total"
				+ String.valueOf(level).trim() + ".dat";

		int recordLength = 22;
		int count = 0;
		byte[] wordInfoBytes = new byte[recordLength];

		try {
			RandomAccessFile raf = new RandomAccessFile(requiredFile, "r");
			while (count < wordRangeEnd) {
				raf.seek(count * recordLength);
				raf.read(wordInfoBytes, 0, recordLength);
				String wordText = "";

				wordText = WordUtils.decodeKsc(wordInfoBytes, 0,
						wordInfoBytes.length - 1);
				wordList[count] = wordText.trim();
				count++;
			}
			raf.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		usedLimit = (2 * (wordRangeEnd - wordRangeStart)) / 3;
	}

	/**
	 * Mode 1 turns hashSeed into a vocabulary index (foundWordIndex) and returns the second value
	 * of the pair WordUtils.readVocaIndexPair gives. Mode 0 reads the word at foundWordIndex into
	 * lowerWord together with its record, sets wordValid, and for an accepted word loads the
	 * sentence, translation and first line of the explanation used as clues. An exception in
	 * either mode gives 0.
	 */
	private int loadWordData(int mode) {

		int result = 1;
		byte[] data = null;

		switch (mode) {
			case 0:
				try {
					lowerWord = WordUtils.readVocaWord(foundWordIndex);
					lowerWord = lowerWord.toLowerCase();
					result = 1;
					int abnormalWord = 0;

					// A word with a hyphen, space, period or apostrophe counts as marked 8 when
					// field 0 of its record is empty.
					if (lowerWord.contains("-") || lowerWord.contains(" ")
							|| lowerWord.contains(".") || lowerWord.contains("'")) {
						abnormalWord = 8;
					}
					data = WordUtils.readVocaRecord(foundWordIndex);

					String[] recordItems = null;
					recordItems = RecordParser.parseRecord(data);
					int propState = 0;
					if (recordItems[0].length() > 0) {
						propState = Integer.parseInt(recordItems[0]);
					} else {
						propState = abnormalWord;
					}
					int length = lowerWord.length();

					// A word longer than boardSize or 14 letters is also refused when
					// hasFewDistinctLetters returns 0.
					if (((length > boardSize) || (length > 14))
							&& (hasFewDistinctLetters(lowerWord) == 0)) {
						propState = 8;
					}

					// Mark 8 refuses the word: wordValid becomes 0 and no clue texts are loaded.
					if (propState == 8) {
						result = 0;
						wordValid = 0;
						break;
					}
					wordValid = 1;
					wordSentence = WordUtils.readWordLine(
							shiftIndex(foundWordIndex), 1);
					wordTranslation = WordUtils.readWordLine(
							shiftIndex(foundWordIndex), 0);
					String[] explanationLines = recordItems[7].split("\n");
					wordExplanation = explanationLines[0];

				} catch (Exception e) {
					e.printStackTrace();
					result = 0;
				}
				break;
			case 1:
				try {
					int[] results = WordUtils.readVocaIndexPair(hashSeed);
					foundWordIndex = results[0];
					result = results[1];
				} catch (Exception e) {
					e.printStackTrace();
					result = 0;
				}
				break;
		}
		return result;
	}

	/**
	 * Adds at most one word per call. It scans interior cells column by column, first with
	 * findSpan mode 0 and then mode 1, and at each filled cell not marked 3 tries across then
	 * down; it returns after the first placement or once wordCount exceeds boardSize − 1. Edge
	 * rows and columns are never the crossing cell, so findSpan's x − 1 and x + 1 stay on the
	 * board.
	 */
	private void fillBoard() {
		int index = 0;
		for (int selector = 0; selector < 2; selector++) {
			for (int xi = 1; xi < (boardSize - 1); xi++) {
				for (int yi = 1; yi < (boardSize - 1); yi++) {
					if (wordCount > boardSize - 1) {
						return;
					}
					if (cellFilled[yi * boardSize + xi] != 0
							&& cellBlocked[yi * boardSize + xi] != 3) {
						checkCount++;
						boolean spanFound = false;

						for (int direction = 0; direction < 2; direction++) {
							spanFound = false;

							index = yi * boardSize + xi;

							spanFound = findSpan(xi, yi, selector, direction) == 1;
							// A span of one cell or none marks the cell done.
							if (spanEnd < spanStart + 1) {
								spanFound = false;
								cellBlocked[index] = 3;
							}

							if (spanFound) {
								if (tryPlaceWord(xi, yi, selector) == 1) {
									return;
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Checks that the run of letters built on the board is a real word and loads its clue texts.
	 * Lengths outside 3..14 fail at once. Otherwise the word's hash picks a vocabulary entry; when
	 * the entry holds a different word, up to nine more seeds are tried in steps of 13, stopping
	 * on a match or a failed read. On a match wordValid keeps the value the last loadWordData(0)
	 * set.
	 */
	private void searchWord(String word) {
		if (word.length() < 3 || word.length() > 14) {
			wordValid = 0;
			return;
		}
		word = word.toLowerCase();
		lowerWord = word.trim();
		hashSeed = WordUtils.hashWord(lowerWord);
		// Mode 1 must run first, because it sets foundWordIndex, which mode 0 reads; wordSelector
		// stays the list position of the first word.
		loadWordData(1);
		loadWordData(0);

		// lowerWord now holds the word read from the vocabulary, so equality means the first probe
		// hit.
		if ((word.equalsIgnoreCase(lowerWord))) {
			return;
		} else {
			for (int i = 1; i < 10; i++) {
				hashSeed += 13;
				loadWordData(1);
				int dataloaded = loadWordData(0);
				if (word.equalsIgnoreCase(lowerWord)) {
					break;
				}

				if (dataloaded == 0) {
					break;
				}
			}
			// No probe found the line, so it is not a word.
			if (!word.equalsIgnoreCase(lowerWord)) {
				wordValid = 0;
			}
		}
		return;
	}

	private void onWordSubmitted() {
		try {
			// A word under two letters shows its length as a message and is not checked.
			if (typedWord.length() < 2) {
				Toast.makeText(getApplicationContext(),
						String.valueOf(typedWord.length()), Toast.LENGTH_LONG)
						.show();
				return;
			}
			// A wrong answer costs a life (mistakeCount). After the third wrong answer the game
			// ends with the ranking screen.
			boolean wrongAnswer = (checkAnswer(typedWord) == 0);
			if (wrongAnswer) {
				++mistakeCount;
				soundPool.play(bombSoundId, .5f, .5f, 0, 0, 2f);
				showLifeImage();
				WordUtils.playSound(12, soundOn, 1f);
				if (mistakeCount > 2) {
					showRanking();
				} else {
					// After a miss the keys and tiles of the answer are restored for another try.
					updateKeyAvailability(0, 2);
					typedWord = "";
					updateTile("", 3, typedWord.length());
				}

			} else {
				// Score grows with length, combo and difficulty: five letters, combo 1 and
				// difficulty 2 give 5 × 2 × 3 × 3 = 90.
				score += (typedWord.length() * (comboCount + 1) * 3 * (difficulty + 1));
				scoreText.setText("" + score);

				typedWord = "";
				clueAdapter.notifyDataSetChanged();
				// Scrolls the clue list when row currentClue − 1 is outside the visible window.
				if (clueList.getFirstVisiblePosition() > currentClue - 2
						|| clueList.getLastVisiblePosition() < (currentClue - 1)) {
					clueList.smoothScrollToPosition(currentClue - 1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Word usage flags: 0 loads (or clears) the flags, 1 saves the played
	 * words' flags, 2 clears the saved flags.
	 */
	private void loadUsage(int mode) {
		String requiredFile;
		requiredFile = App.getContext()
				.getFilesDir().getPath()
				+ "/Zalrotro/wordDir/puzzleused.idx";

		switch (mode) {
			case 0:
				usedCount = 0;
				// Difficulty 0 starts each load with cleared flags for the range; other values
				// read the saved flags from the usage file into usedFlags.
				if (difficulty == 0) {
					for (int i = 0; i < wordRangeEnd; i++) {
						usedFlags[wordIndices[i]] = 0;
					}
				} else {
					try {
						RandomAccessFile raf = new RandomAccessFile(
								requiredFile, "rw");
						raf.seek(0);
						raf.read(usedFlags);
						raf.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// When more than usedLimit words of the range are flagged, all their flags are
				// cleared so words can repeat; e.g. 601 used with a limit of 600 resets the count
				// to 0.
				for (int i = 0; i < wordRangeEnd; i++) {
					if (usedFlags[wordIndices[i]] == 8) {
						usedCount++;
					}
				}
				if (usedCount > usedLimit) {
					for (int i = 0; i < wordRangeEnd; i++) {
						usedFlags[wordIndices[i]] = 0;
					}
					usedCount = 0;
				}
				// The played-word statistic starts from the used count.
				statCount = usedCount;

				break;

			case 1:
				// Saves wordUsage's flag for each entry in the range; after onCreate that is
				// usedFlags.
				for (int i = 0; i < wordRangeEnd; i++) {
					WordUtils.writePuzzleUsed(wordUsage[wordIndices[i]],
							wordIndices[i]);
				}

				break;
			case 2:
				for (int i = 0; i < wordRangeEnd + 1; i++) {
					WordUtils.writePuzzleUsed(0, wordIndices[i]);
				}

				break;
		}
	}

	/**
	 * Checks that the last placed word forms a complete line and that none of
	 * its new letters touches another word across it.
	 */
	private int isValidPlacement() {
		int highestIndex = boardSize - 1;
		// placedCells[placedCount] is the last cell markCells wrote; the whole run through it is
		// rebuilt from the grid.
		int row = placedCells[placedCount] / boardSize;
		int col = placedCells[placedCount] % boardSize;
		int negativeCells = 0;

		if (placedCount < 1) {
			return 0;
		}
		switch (orientation) {
			case 1: {
				int start = col;
				while (cellFilled[row * boardSize + start] != 0
						&& (start != 0)) {
					start--;
				}
				if (cellFilled[row * boardSize + start] == 0)
					start++;
				while (cellFilled[row * boardSize + col] != 0
						&& (col != highestIndex)) {
					col++;
				}
				if (cellFilled[row * boardSize + col] == 0)
					col--;

				selectedWord = "";

				for (int i = start; i < col + 1; i++) {
					selectedWord += gridLetters[i][row];
				}

				// The run must be exactly the new cells plus the crossing cell; a longer one means
				// the word joins other letters end to end. For example, cat crossing on its a
				// writes 2 cells, so a run of 3 letters is expected.
				if (selectedWord.length() != placedCount + 1) {
					return 0;
				}

				// No new cell may have a letter above or below it: a run longer than one cell
				// across the word's direction refuses the placement and marks the last new cell 3.
				for (int i = 1; i < placedCount + 1; i++) {
					int cx = placedCells[i] % boardSize;
					int cy = placedCells[i] / boardSize;
					int top = cy;

					while (cellFilled[top * boardSize + cx] != 0
							&& (top != 0)) {
						top--;
					}
					if (cellFilled[top * boardSize + cx] == 0)
						top++;

					while (cellFilled[cy * boardSize + cx] != 0
							&& (cy != highestIndex)) {
						cy++;
					}
					if (cellFilled[cx + cy * boardSize] == 0)
						cy--;

					if (cy - top > 0) {
						negativeCells++;
						cellBlocked[placedCells[placedCount]] = 3;
					}
				}
				if (negativeCells > 0) {
					return 0;
				}
				break;
			}
			// Column words mirror the row check, with the side check run to the left and right.
			case 2: {
				int start = row;
				while (cellFilled[start * boardSize + col] != 0
						&& (start != 0)) {
					start--;
				}
				if (cellFilled[start * boardSize + col] == 0)
					start++;

				while (cellFilled[row * boardSize + col] != 0
						&& (row != highestIndex)) {
					row++;
				}
				if (cellFilled[row * boardSize + col] == 0) {
					row--;
				}

				selectedWord = "";

				for (int i = start; i < row + 1; i++) {
					selectedWord += gridLetters[col][i];
				}

				if (selectedWord.length() != placedCount + 1) {
					return 0;
				}
				for (int i = 1; i < placedCount + 1; i++) {
					int cx = placedCells[i] % boardSize;
					int cy = placedCells[i] / boardSize;
					int left = cx;

					while (cellFilled[cy * boardSize + left] != 0
							&& (left != 0)) {
						left--;
					}
					if (cellFilled[cy * boardSize + left] == 0) {
						left++;
					}
					while (cellFilled[cy * boardSize + cx] != 0
							&& (cx != highestIndex)) {
						cx++;
					}
					if (cellFilled[cy * boardSize + cx] == 0) {
						cx--;
					}

					if (cx - left > 0) {
						negativeCells++;
						cellBlocked[placedCells[placedCount]] = 3;
					}
				}
				if (negativeCells > 0) {
					return 0;
				}
				break;
			}
		}
		return 1;
	}

	/**
	 * Looks up the views. The 14 letter keys are kept in layout order in keyIconViews and
	 * keyIconIds, the back, clear, pass and hint keys go into keyViews[14..17], and shuffleKeys
	 * then fills keyViews[0..13]. This has to run before initSettings, which writes to these
	 * views.
	 */
	private void bindViews() {

		// keyIconIds copies the ids before shuffleKeys reorders keyButtonIds.
		System.arraycopy(keyButtonIds,
				0, keyIconIds,
				0, 14);

		keyIconViews[0] = (ImageView) this
				.findViewById(R.id.g_ib_keyboard_key_1);
		keyIconViews[1] = (ImageView) this
				.findViewById(R.id.g_ib_keyboard_key_2);
		keyIconViews[2] = (ImageView) this
				.findViewById(R.id.g_ib_keyboard_key_3);
		keyIconViews[3] = (ImageView) this
				.findViewById(R.id.g_ib_keyboard_key_4);
		keyIconViews[4] = (ImageView) this
				.findViewById(R.id.g_ib_keyboard_key_5);
		keyIconViews[5] = (ImageView) this
				.findViewById(R.id.g_ib_keyboard_key_6);
		keyIconViews[6] = (ImageView) this
				.findViewById(R.id.g_ib_keyboard_key_7);
		keyIconViews[7] = (ImageView) this
				.findViewById(R.id.g_ib_keyboard_key_8);
		keyIconViews[8] = (ImageView) this
				.findViewById(R.id.g_ib_keyboard_key_9);
		keyIconViews[9] = (ImageView) this
				.findViewById(R.id.g_ib_keyboard_key_10);
		keyIconViews[10] = (ImageView) this
				.findViewById(R.id.g_ib_keyboard_key_11);
		keyIconViews[11] = (ImageView) this
				.findViewById(R.id.g_ib_keyboard_key_12);
		keyIconViews[12] = (ImageView) this
				.findViewById(R.id.g_ib_keyboard_key_13);
		keyIconViews[13] = (ImageView) this
				.findViewById(R.id.g_ib_keyboard_key_14);
		keyViews[14] = (ImageView) this
				.findViewById(R.id.g_ib_keyboard_key_back);
		keyViews[15] = (ImageView) this
				.findViewById(R.id.g_ib_keyboard_key_clear);
		keyViews[16] = (ImageView) this
				.findViewById(R.id.g_ib_keyboard_key_pass);
		keyViews[17] = (ImageView) this
				.findViewById(R.id.g_ib_keyboard_key_hint);

		// keyViews[0..13] are null until this shuffle, and the listener loop below needs them.
		shuffleKeys();
		soundButton = (ImageButton) findViewById(R.id.g_dic_mike);
		lifeImage = (ImageView) findViewById(R.id.iv_title_game_img);
		resultImage = (ImageView) findViewById(R.id.g_gv_isright);
		puzzleGrid = (GridView) findViewById(R.id.g_gv_puzzle);
		boardLayout = (RelativeLayout) findViewById(R.id.board_main);
		titleLayout = (RelativeLayout) this.findViewById(R.id.g_rl_title);
		loadingBar = (ProgressBar) this.findViewById(R.id.progcircle);
		loadingBar.setVisibility(ProgressBar.VISIBLE);
		scoreText = (TextView) findViewById(R.id.g_tv_score);
		timerText = (TextView) findViewById(R.id.progcircle_point);
		bestScoreText = (TextView) findViewById(R.id.g_tv_bestScore);
		hintButton = (Button) findViewById(R.id.g_ib_hint);

		for (int i = 0; i < 18; i++) {
			keyViews[i].setOnClickListener(keyClickListener);
			keyViews[i].setEnabled(true);
		}

		clueList = (ListView) findViewById(R.id.g_lv_info_clue);
		clueList.setVisibility(ListView.VISIBLE);
	}

	/**
	 * Applies one random permutation to both keyButtonIds and keyViews, so slot i's id and view
	 * stay paired; keyClickListener matches a clicked id to slot i, whose letter is keyLetters[i].
	 */
	private void shuffleKeys() {
		ArrayList<Integer> numbers = new ArrayList<Integer>();
		for (int i = 0; i < 14; i++)
			numbers.add(i);

		Collections.shuffle(numbers);

		for (int i = 0; i < 14; i++) {
			int index = numbers.get(i);
			keyButtonIds[i] = keyIconIds[index];
			keyViews[i] = keyIconViews[index];

		}
	}

	/**
	 * Shows the life image for mistakeCount 0..3; higher counts leave it unchanged.
	 */
	private void showLifeImage() {
		if (mistakeCount > 3) {
			return;
		}
		lifeImage.setImageBitmap(null);
		lifeImage.setBackgroundResource(lifeDrawables[mistakeCount]);
		animateView(2, lifeImage);
	}

	/**
	 * Undoes the last cell written by markCells. px is the row and py the column here, so
	 * gridLetters[py][px] is that cell's [x][y] slot. Nothing changes when placedCount is 0.
	 */
	private void removeLastPlaced() {
		int px = placedCells[placedCount] / boardSize;
		int py = placedCells[placedCount] % boardSize;

		if (placedCount > 0) {
			cellFilled[placedCells[placedCount]] = 0;
			gridLetters[py][px] = "";
			placedCells[placedCount] = 0;
			placedCount--;
		}
	}

	/**
	 * Starts the bonus countdown for the finished round. When it ends, skipPuzzle shows the next
	 * board.
	 */
	private void finishRound() {

		roundOver = false;
		// The pass key is hidden while the solution is shown.
		keyViews[16].setVisibility(View.GONE);
		redrawBoard();

		// bonusTimer's finish is what calls skipPuzzle, so with rewards suppressed no next board
		// starts from here.
		if (!rewardSuppressed) {
			createBonusTimer();
			bonusTimer.start();
		}
		for (int i = 0; i < 14; i++) {
			keyViews[i]
					.setImageResource(R.drawable.n_btn_keyboard_disable);
		}
	}

	/**
	 * Ends the game after the third wrong answer: saves usage flags, updates the best score and
	 * the total word number (score, plus 200 for a new best), merges this score into the
	 * five-entry ranking, opens Ranking_Activity with request code 5 and saves the ranking as
	 * name--score pairs joined by --.
	 */
	private void showRanking() {

		loadUsage(1);

		boolean newRecord = false;
		int myScore = 0;
		String username = GamePrefs.getNickName();
		String rankings[][];
		Intent intent = new Intent();
		StringBuilder rankingText = new StringBuilder();
		myScore = this.score;
		int wordNumber = GamePrefs.getPuzzleWordNumber();
		wordNumber += score;

		if (myScore > GamePrefs.getPuzzleBestScore()) {
			WordUtils.saveRecord(3, stageNumber + "--" + score);
			newRecord = true;
			GamePrefs.setPuzzleBestScore(score);
			wordNumber += 200;
		}

		GamePrefs.setPuzzleWordNumber(wordNumber);
		rankings = WordUtils.parseRanking(
				GamePrefs.getPuzzleTotalScore(), username, myScore);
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
		startActivityForResult(intent, 5);

		// Stored as name0--score0--name1--score1 up to name4--score4, with no separator after the
		// last score.
		for (int i = 0; i < 4; i++) {
			rankingText.append(rankings[i][0]);
			rankingText.append("--");
			rankingText.append(rankings[i][1]);
			rankingText.append("--");
		}
		rankingText.append(rankings[4][0]);
		rankingText.append("--");
		rankingText.append(rankings[4][1]);
		GamePrefs.setPuzzleTotalScore(rankingText
				.toString());
		markWordUsage(3, 0);
	}

	/**
	 * Loads preferences into fields and sets up sounds, theme, board size and clue type, then
	 * loads the word list. It needs the views from bindViews and must come before onCreate's
	 * markWordUsage(2, …), which uses the list it loads.
	 */
	private void initSettings() {
		hintTokens = AppPrefs.getRelayPoint();
		// At least one hint token is kept, written to both AppPrefs and SecurityStore.
		if (hintTokens < 1) 
		{
			hintTokens = 1;

			AppPrefs.setRelayPoint(hintTokens);

			SecurityStore.saveSecurityState(hintTokens);
		}
		hintButton.setText("" + hintTokens);

		int priority = 1;

		try {
			// Four sounds are loaded; only the bomb and click ids are kept for playing.
			soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
			bombSoundId = soundPool.load(this, R.raw.bomb, priority);
			soundPool.load(this, R.raw.ding, priority);
			clickSoundId = soundPool.load(this, R.raw.click, priority);
			soundPool.load(this, R.raw.dingdongdang, priority);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String[] levelNames = getResources().getStringArray(R.array.word_level);
		// Level index 0..2 chooses the word list and the stage entry.
		levelIndex = GamePrefs.getPuzzleWordLevel() % 3;
		bestScoreText.setText(levelNames[levelIndex]);

		showLifeImage();

		stageScores = WordUtils
				.parseLevels(GamePrefs.getPuzzleStageNum());
		stageNumber = stageScores[levelIndex];
		maxStage = stageNumber;

		if (GamePrefs.getSoundOn()) {
			soundOn = 1;
			soundButton.setBackgroundResource(R.drawable.n_sound_on);
		} else {
			soundOn = 0;
			soundButton.setBackgroundResource(R.drawable.n_sound_off);
		}

		colorScheme = GamePrefs.getPuzzleCellColor();
		// Colour scheme 1 swaps the highlight tiles for set B.
		if (colorScheme == 1) {
			System.arraycopy(cellDrawablesB, 0, cellDrawablesHighlight, 0, 26);
		}

		themeIndex = GamePrefs.getPuzzleCellColor()
				% borderDrawables.length;
		applyTheme(themeIndex);

		difficulty = GamePrefs.getPuzzleMode();

		// Size setting 0, 1 or 2 gives a board of 11, 13 or 15 cells a side.
		boardSize = 11 + (2 * GamePrefs.getPuzzleSize());
		// Clue type 0 shows the example sentence (row 1), 1 the translation (row 0), and other
		// values the masked explanation (row 2).
		switch (GamePrefs.getPuzzleCommentTypes()) {
			case 0:
				clueMode = 1;
				break;
			case 1:
				clueMode = 0;
				break;

			default:
				clueMode = 2;
				break;
		}
		loadWordSet(levelIndex);
	}

	/**
	 * Picks and places the first word. Starting after wordSelector and wrapping to wordRangeStart,
	 * it takes the first entry not flagged used, with record field 0 not 8 and a length from 4 up
	 * to boardSize − 1, flags it as used, and places it centred through the middle row or column
	 * at random.
	 */
	private void pickFirstWord() {

		int attempt = 0;

		byte[] properties = null;
		Random rand = new Random();

		// Difficulty 2 starts from a random spot: the product of two random values modulo the
		// range, e.g. 37 × 29 = 1073 on a range of 1000 starting at 0 gives 73.
		if (difficulty == 2) {
			int spread = rand.nextInt(wordRangeEnd - wordRangeStart);
			spread = rand.nextInt(wordRangeEnd - wordRangeStart) * spread;
			wordSelector = wordRangeStart
					+ (spread % (wordRangeEnd - wordRangeStart));
			while (!(wordSelector <= wordRangeEnd)) {
				wordSelector = rand.nextInt(wordRangeEnd - wordRangeStart)
						+ wordRangeStart;
			}
		}

		while (attempt == 0) {
			lowerWord = "";

			if (wordSelector >= wordRangeEnd) {
				wordSelector = wordRangeStart;
			}

			attempt = 1;
			// The selector moves before the read, so the entry after it is tried first.
			wordSelector += 1;

			lowerWord = WordUtils.readVocaWord(
					wordIndices[wordSelector]).toLowerCase();

			String[] record = null;
			properties = WordUtils.readVocaRecord(wordIndices[wordSelector]);
			record = RecordParser.parseRecord(properties);
			byte wordState = markWordUsage(0, wordIndices[wordSelector]);
			int propState = 0;
			if (record[0].length() > 0) {
				propState = Integer.parseInt(record[0]);
			}

			if (wordState != 1) {
				propState = 8;
			}

			if (propState == 8) {
				lowerWord = "";
				attempt = 0;
				continue;
			}

			try {
				wordSentence = WordUtils.readWordLine(
						shiftIndex(wordIndices[wordSelector]), 1);
				wordTranslation = WordUtils.readWordLine(
						shiftIndex(wordIndices[wordSelector]), 0);

				String[] explanationLines = record[7].split("\n");
				wordExplanation = explanationLines[0];
				int length = lowerWord.length();

				// With no word placed yet, lengths under 4, over 14 or over boardSize are refused
				// by setting length to 0, which fails the check below.
				if (wordCount == 0
						&& (length < 4 || length > 14 || length > boardSize)) {
					length = 0;
				}

				if (wordCount == 1 && length < 5) {
					length = 0;
				}

				if (length > 10 && hasFewDistinctLetters(lowerWord) == 0) {
					length = 0;
				}

				if (length > 3 && length < boardSize) {
					markWordUsage(1,
							wordIndices[wordSelector]);
				} else {
					attempt = 0;
				}

			} catch (Exception e) {
				e.printStackTrace();
				attempt = 0;
				continue;
			}

		}

		// Random direction, centred: for 15 cells and a six-letter word one branch sets wordRow 7
		// and wordCol 4 (down column 7), the other wordCol 7 and wordRow 4 (across row 7).
		if (rand.nextInt(2) == 0) {
			wordRow = boardSize / 2;
			wordCol = (boardSize - lowerWord.length()) / 2;
		} else {
			wordCol = boardSize / 2;
			wordRow = (boardSize - lowerWord.length()) / 2;
		}

		wordIndex = wordSelector;
		placeFirstWord(lowerWord);
	}

	/**
	 * Runs on GameThread's worker and builds boards until one holds more than (boardSize + 1) / 2
	 * words, e.g. 9 on a 15-cell board, or more than 30 retries have failed. Each try resets the
	 * grid, places a first word and calls fillBoard boardSize − 2 times. generating is true
	 * meanwhile, which onKeyDown checks.
	 */
	private void generateBoard() {
		int idx = 0;
		boolean isFull = false;
		generating = true;
		int countTries = 0;
		while (isFull == false) {
			resetBoard();
			pickFirstWord();

			for (idx = 1; idx < boardSize - 1; idx++) {
				wordValid = 0;
				orientation = 0;
				placedCount = 0;
				fillBoard();
			}

			if (wordCount > (boardSize + 1) / 2 || countTries > 30) {
				isFull = true;
			} else {
				countTries++;
				// A rejected board frees the usage flags of its words so later tries can draw them
				// again.
				for (int i = 1; i < wordCount + 1; i++) {
					usedFlags[wordSlot[i]] = 0;
				}
			}
		}
		generating = false;

		// While a round is being played the worker stops itself and returns to init, leaving the
		// board for the next startNewGame; otherwise message 0 makes the main thread start the
		// game with it.
		if (!roundOver && gameStarted != 0) {
			if (gameThread != null) {
				gameThread.stopWorker();
				gameThread.reset();
			}
		} else if (gameThread != null) {
			uiHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Progress is 100 × stageNumber / 52, e.g. stage 13 gives 25; it shows full once the
	 * last-stage notice has been shown.
	 */
	private void updateTimeBar() {
		ProgressBar bar = (ProgressBar) this
				.findViewById(R.id.g_pb_info_limited_time);
		int progress = (100 * stageNumber) / 52;

		if (progress > 100 || maxStageShown) {
			progress = 100;
		}
		bar.setProgress(progress);
	}

	/**
	 * Shows the right or wrong image and creates resultTimer, which the caller starts. After 0.5 s
	 * it hides the image, searches for the next clue that still has hidden cells, sets up its
	 * keyboard, and draws it as active while clues remain unsolved.
	 */
	private void showResultFeedback() {
		if (lastAnswerCorrect) {
			resultImage
					.setBackgroundResource(R.drawable.word_true);
		} else {
			resultImage
					.setBackgroundResource(R.drawable.word_false);
		}
		resultImage.setVisibility(ImageView.VISIBLE);
		animateView(2, resultImage);

		resultTimer = new CountDownTimer(500, 250) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				int available = 0;
				resultImage.setVisibility(ImageView.GONE);
				available = setupKeyboard(clueWords[currentClue],
						clueStart[currentClue], clueDirection[currentClue]);
				int attempts = 0;

				while (available == 0 && attempts <= boardSize) {
					attempts++;

					// Wraps through 0: with 6 clues, clue 6 is followed by 0, whose answer is
					// empty, so setupKeyboard returns 0 and the search goes on to 1.
					currentClue = (currentClue + 1) % (clueCount + 1);

					available = setupKeyboard(clueWords[currentClue],
							clueStart[currentClue],
							clueDirection[currentClue]);
				}

				if (solvedClueCount < clueCount) {
					updateCells(clueWords[currentClue],
							clueStart[currentClue],
							clueDirection[currentClue], 2);
				}
				clueAdapter.notifyDataSetChanged();
			}
		};
	}

	/**
	 * Creates the end-of-round countdown, bonusPoints × 60 ms long with a tick every 60 ms, e.g.
	 * 1200 ms for 20 points. Ticks count the shown score up from score; onFinish adds the real
	 * bonus, resets it, raises comboCount, which multiplies later word scores, and starts the next
	 * board through skipPuzzle.
	 */
	private void createBonusTimer() {
		timerRunning = true;
		elapsedTicks = 0;
		loadingBar.setVisibility(ProgressBar.VISIBLE);
		timerText.setVisibility(View.VISIBLE);

		bonusTimer = new CountDownTimer(bonusPoints * 60, 60) {
			@Override
			public void onTick(long millisUntilFinished) {
				if (timerRunning) {
					elapsedTicks++;
					scoreText
							.setText((score + elapsedTicks) + "");
					timerText.setText(elapsedTicks + "");
				}
			}

			@Override
			public void onFinish() {
				score += bonusPoints;
				bonusPoints = 0;
				comboCount++;
				if (loadingBar != null) {
					scoreText.setText(score + "");
					loadingBar.setVisibility(ProgressBar.GONE);
					timerText.setVisibility(View.GONE);
				}
				timerRunning = false;

				skipPuzzle();
			}
		};
	}

	/**
	 * Advances the stage on every sixth call, as startNewGame adds one to stageStepCount each
	 * time, and shows the matching title image. Image names use two digits, e.g. stage 7 is
	 * img_tt_lv07, and stages past 50 show img_tt_lv99 with a one-time notice. A new highest stage
	 * for the level is saved with each of the six entries plus 100, e.g. 7 is written as 107.
	 */
	private void updateStageLabel() {
		final String PREFIX = "img_tt_lv";
		if (stageStepCount == 6) {
			stageNumber++;
			stageStepCount = 0;
		}
		ImageView levelImage = (ImageView) this
				.findViewById(R.id.iv_title_level_img);
		String imageID = PREFIX + "0" + stageNumber;
		if (stageNumber > 9) {
			imageID = PREFIX + stageNumber;
		}

		if (stageNumber > 50) {
			if (!maxStageShown) {
				WordUtils.makeToast(getString(R.string.laststage),
						Toast.LENGTH_LONG).show();
			}
			maxStageShown = true;
			imageID = PREFIX + "99";
		}

		if (stageNumber > maxStage) {
			StringBuilder sb = new StringBuilder();
			stageScores[levelIndex] = stageNumber;
			for (int i = 0; i < 6; i++)
				sb.append("" + (stageScores[i] + 100));
			GamePrefs.setPuzzleStageNum(sb
					.toString());
			maxStage = stageNumber;
		}
		int id = getResources().getIdentifier(imageID, "drawable",
				getPackageName());
		levelImage.setBackgroundResource(id);
		updateTimeBar();
	}

	/**
	 * Opens the exit confirmation with request code 3; onActivityResult handles the answer.
	 */
	private void showExitDialog() {
		Intent intent = new Intent();
		intent.setClass(App.getContext(), Exit_Activity.class);
		intent.putExtra("extras_dialog_type", 3);
		startActivityForResult(intent, 3);
	}

	private void showNoHintMessage() {
		WordUtils.makeToast(getResources().getString(
				R.string.puzzle_hintover), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Ranking (code 5) confirmed: resets score, lives, combo and counters and starts a new game on
	 * the board the worker built. Exit (code 3) confirmed: may show an interstitial ad, then
	 * closes. Ranking cancelled: closes. Other cancelled results close only when data carries
	 * rating_cancel set to true.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 5:
					clueAdapter.clear();
					inputMode = 0;
					exiting = 0;
					gameStarted = 0;
					score = 0;
					stageStepCount = 0;
					currentClue = 0;
					mistakeCount = 0;
					restartCount++;
					comboCount = 0;
					solvedClueCount = 0;
					hintCount = 0;
					typedWord = "";
					showLifeImage();
					startNewGame();
					return;

				case 3:
					if (GamePrefs.getDisplayAd()) {
						// The ad on exit needs at least one restart since the activity was
						// created.
						if (restartCount > 0 && interstitialAd.isLoaded()) {
							interstitialAd.show();
						}
					}
					break;

				default:
					return;
			}
		} else {
			if (requestCode == 5) {
				exiting = 1;
				if (GamePrefs.getDisplayAd() && interstitialAd.isLoaded()) {
					interstitialAd.show();
				}
				finish();
				overridePendingTransition(R.anim.normal_activity,
						R.anim.rightout_activity);
			}
			if (data == null || !data.getBooleanExtra("rating_cancel", false)) {
				return;
			}
		}
		finish();
		overridePendingTransition(R.anim.normal_activity,
				R.anim.rightout_activity);
	}



	static class ClueItem {
		private String text;

		ClueItem(String s) {
			text = s;
		}

		public String getText() {
			return text;
		}
	}

	/**
	 * List adapter for the clue texts of the current board; rows are numbered from 1 and the row
	 * for currentClue is drawn white and selected, the others black.
	 */
	class ClueAdapter extends ArrayAdapter<ClueItem> {
		private int layoutResId;
		private ArrayList<ClueItem> clueItems;
		private LayoutInflater inflater;

		ClueAdapter(Context mContext, int layoutResourceId, ArrayList<ClueItem> clueItems) {
			super(mContext, layoutResourceId, clueItems);
			layoutResId = layoutResourceId;
			this.clueItems = clueItems;
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Finds an item with lastIndexOf on the backing list, which uses equals; ClueItem keeps
		 * Object's identity equality.
		 */
		@Override
		public int getPosition(ClueItem item) {
			return clueItems.lastIndexOf(item);
		}

		@Override
		public int getCount() {
			return clueItems.size();
		}

		@Override
		public ClueItem getItem(int position) {
			return clueItems.get(position);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			// A recycled row view is reused when the list passes one.
			if (view == null) {
				view = inflater.inflate(layoutResId, null);
			}

			ClueItem row = getItem(position);
			TextView number = (TextView) view
					.findViewById(R.id.puzzle_number);
			TextView text = (TextView) view
					.findViewById(R.id.g_tv_word_clue);
			if (row != null) {
				String s = (position + 1) + ") ";
				number.setVisibility(View.VISIBLE);
				text.setVisibility(View.VISIBLE);
				number.setText(s);
				text.setText(row.getText());
			}
			if (currentClue - 1 == position) {
				number.setTextColor(Color.WHITE);
				text.setTextColor(Color.WHITE);
				text.setSelected(true);
			} else {
				number.setTextColor(Color.BLACK);
				text.setTextColor(Color.BLACK);
				text.setSelected(false);
			}
			return view;
		}

	}

	/**
	 * Sets up the screen in order: views, preferences and word list, usage flags, optional ads,
	 * the board adapter, the first background generation, the hint timer and the click listeners.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The theme is set before super.onCreate and setContentView so it applies to this window.
		setTheme(R.style.Theme_MainA);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.puzzle_activity);
		appContext = App.getContext();
		bindViews();
		initSettings();
		// Action 2 runs loadUsage(0), which needs wordIndices and usedLimit from initSettings.
		markWordUsage(2, 3);
		if (GamePrefs.getDisplayAd()) {

			interstitialAd = new InterstitialAd(getApplicationContext());
			interstitialAd.setAdUnitId(getResources().getString(
					R.string.admob_page_id));
			interstitialAd.loadAd(new AdRequest.Builder().build());

			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {

					interstitialAd
							.loadAd(new AdRequest.Builder().build());
				}

			});

			// A closed ad starts loading the next one, so one can be ready for the next show.
			interstitialAd.setAdListener(new AdListener() {

				@Override
				public void onAdLoaded() {

				}

				@Override
				public void onAdClosed() {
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

				@Override
				public void onAdFailedToLoad(LoadAdError error) {

				}

			});

		}

		// From here wordUsage and usedFlags name one array, so flags written in checkAnswer are
		// the ones markWordUsage reads and loadUsage(1) saves.
		wordUsage = usedFlags;
		// One grid column per board column, so a grid position equals y × boardSize + x.
		puzzleGrid.setNumColumns(boardSize);
		gridAdapter = new BoardAdapter(getApplicationContext());

		for (int i = 0; i < 225; i++) {
			cellRevealed[i] = 0;
		}
		puzzleGrid.setAdapter(gridAdapter);

		// The first board is built in the background; as gameStarted is still 0, generateBoard
		// then posts message 0 and the first game starts.
		gameThread = new GameThread();
		try {
			gameThread.reset();
			gameThread.startWorker();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Hint countdown: ticks keep hintPending true for 0.5 s, which blocks more hint presses;
		// on finish it spends a token and submits the active clue's answer through checkAnswer,
		// where hintPending withholds the reward and skips the right or wrong image.
		hintTimer = new CountDownTimer(500, 250) {
			@Override
			public void onTick(long millisUntilFinished) {
				hintPending = true;
			}

			@Override
			public void onFinish() {
				Animation shake = AnimationUtils.loadAnimation(App.getContext(),
						R.anim.point_disappear);

				WordUtils.makeToast(getString(R.string.usepoint),
						Toast.LENGTH_SHORT).show();

				hintTokens--;

				AppPrefs.setRelayPoint(hintTokens);

				SecurityStore.saveSecurityState(hintTokens);

				hintButton.setText(String.valueOf(hintTokens));
				hintButton.startAnimation(shake);
				checkAnswer(clueWords[activeClue]);
				typedWord = "";
				clueAdapter.notifyDataSetChanged();
				if (clueList.getFirstVisiblePosition() > currentClue - 2
						|| clueList.getLastVisiblePosition() < currentClue - 1) {
					clueList.smoothScrollToPosition(currentClue - 1);
				}
			}
		};

		// Tapping the title cycles themes 0..2 and saves the choice.
		titleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				themeIndex = (themeIndex + 1) % borderDrawables.length;
				applyTheme(themeIndex);
				GamePrefs.setPuzzleCellColor(themeIndex);
			}
		});

		puzzleGrid
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						if (boardBusy) {
							return;
						}
						// cellClueIndex gives the clue the tapped cell belongs to; empty cells
						// hold 0 and are ignored. A crossing cell belongs to the word that was
						// placed first.
						currentClue = cellClueIndex[position];
						if (currentClue == 0) {
							return;
						}
						updateCells(clueWords[activeClue],
								clueStart[activeClue],
								clueDirection[activeClue],
								3);

						updateCells(clueWords[currentClue],
								clueStart[currentClue],
								clueDirection[currentClue], 2);
						typedWord = "";
						activeClue = currentClue;

						setupKeyboard(clueWords[currentClue],
								clueStart[currentClue],
								clueDirection[currentClue]);
						clueAdapter.notifyDataSetChanged();
						if (clueList.getFirstVisiblePosition() > currentClue - 2
								|| clueList.getLastVisiblePosition() < currentClue - 1) {
							clueList.smoothScrollToPosition(currentClue - 1);
						}
					}
				});

		soundButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean on = true;
				if (soundOn == 1) {
					on = false;
					soundOn = 0;
					soundButton.setBackgroundResource(R.drawable.n_sound_off);
				} else {
					soundOn = 1;
					soundButton.setBackgroundResource(R.drawable.n_sound_on);
				}
				GamePrefs.setSoundOn(on);
			}
		});

	}

	AdapterView.OnItemClickListener clueClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			if (boardBusy) {
				return;
			}
			try {
				// List position p is clue p + 1; the clue is activated the same way as a tap on
				// its cell.
				currentClue = position + 1;
				clueAdapter.notifyDataSetChanged();
				updateCells(clueWords[activeClue],
						clueStart[activeClue],
						clueDirection[activeClue],
						3);

				updateCells(clueWords[currentClue],
						clueStart[currentClue],
						clueDirection[currentClue], 2);

				typedWord = "";
				activeClue = currentClue;

				setupKeyboard(clueWords[currentClue],
						clueStart[currentClue],
						clueDirection[currentClue]);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(),
						"-- cellcolor" + "--" + activeClue,
						Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		}
	};

	/**
	 * Stops the worker, waiting for it if it is building, releases the sounds, cancels the three
	 * timers and passes the level and statCount to WordUtils.continueAddrByType before letting go
	 * of the views.
	 */
	@Override
	protected void onDestroy() {

		if (gameThread != null) {
			gameThread.stopWorker();
			gameThread = null;
		}

		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}

		if (bonusTimer != null) {
			bonusTimer.cancel();
			bonusTimer = null;
		}

		if (resultTimer != null) {
			resultTimer.cancel();
			resultTimer = null;
		}

		if (hintTimer != null) {
			hintTimer.cancel();
			hintTimer = null;
		}
		WordUtils.continueAddrByType(1, 3, levelIndex,
				statCount);
		resultImage = null;
		keyViews = null;
		if (puzzleGrid != null) {
			puzzleGrid = null;
		}
		ViewRecycler.recycle(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}

	/**
	 * Back asks through the exit dialog once a letter has been typed (inputMode 1); before that it
	 * closes at once, stopping the worker if a board is being built. While exiting is 1 keys are
	 * not handled here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (exiting == 1) {
			return false;
		}

		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				switch (inputMode){
					case 1:
						showExitDialog();
						return true;
					case 0:
						if (generating == true) {
							gameThread.stopWorker();
							gameThread = null;
						}
						finish();
						overridePendingTransition(R.anim.normal_activity,
								R.anim.rightout_activity);
						break;
				}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

	}

	/**
	 * Runs generateBoard once on a worker thread per start. States move init -> ready -> running.
	 * stopWorker acts only while running and waits for the worker to end, and reset must come
	 * before startWorker can run again.
	 */
	class GameThread extends Thread implements Runnable {
		Thread worker = null;
		String initState = "init";
		String readyState = "ready";
		String runningState = "running";
		String stopState = "stop";
		String state = initState;

		String getStatus() {
			return state;
		}

		void reset() {
			state = initState;
		}

		void startWorker() {
			if (!state.equals(initState))
				return;
			worker = new Thread(this);
			state = readyState;
			worker.start();
		}

		void stopWorker() {
			if (!state.equals(runningState))
				return;
			state = stopState;
			worker.interrupt();
			// generateBoard calls stopWorker from the worker itself; joining the current thread
			// would not return, so join is skipped there.
			if (worker != Thread.currentThread())
				try { worker.join(); } catch (InterruptedException e) { }
			worker = null;
		}

		@Override
		public void run() {
			try {
				if (!state.equals(readyState))
					return;
				state = runningState;
				generateBoard();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Handles all 18 keys: pass starts the next board, hint starts hintTimer, clear and back undo
	 * typing, and letter keys append their letter and submit once answerLength letters are typed.
	 */
	View.OnClickListener keyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Count of letters typed so far, which is also the tile position of the next letter.
			int position = typedWord.length();
			soundPool.play(clickSoundId, .5f, .5f, 0, 0, 2f);
			switch (v.getId()) {
				case R.id.g_ib_keyboard_key_pass:
					skipPuzzle();
					break;
				case R.id.g_ib_keyboard_key_hint:
					// Ignored while a hint is under way; with no tokens left the warning shows
					// once per board, since startNewGame resets hintWarned.
					if (hintPending == true) {
						break;
					}
					if (solvedClueCount < clueCount && !roundOver) {
						if (hintTokens < 1) {
							if (hintWarned == false) {
								showNoHintMessage();
							}
							hintWarned = true;
						} else {
							if (hintTimer != null) {
								hintTimer.start();
							}
						}
					}
					break;
				case R.id.g_ib_keyboard_key_clear:
					if (solvedCount >= clueCount || roundOver) {
						break;
					}
					if (position >= 1) {
						updateKeyAvailability(0, 2);
						typedWord = "";
						updateTile("", 3, position);
					}
					break;
				case R.id.g_ib_keyboard_key_back:
					if (solvedCount == clueCount || roundOver) {
						break;
					}
					if (position > 0) {
						// Backspace gives the use back to the slot that typed the removed letter
						// and restores its tile.
						typedWord = typedWord.substring(0, position - 1);
						updateKeyAvailability(
								typedKeyIndex[position - 1], 1);
						updateTile("", 2, position - 1);
					}
					break;
				default:
					// inputMode 1 makes the back key ask before leaving.
					inputMode = 1;
					try {
						for (int i = 0; i < 14; i++) {
							// keyButtonIds is in shuffled slot order, so the matching i is the
							// slot whose letter is keyLetters[i]; keyLetters[i] of 2 gives code
							// 99, the letter c.
							if (v.getId() == keyButtonIds[i]) {
								String pressedKey = "";
								int pos = typedWord.length();
								pressedKey = String.valueOf(WordUtils.toChar(keyLetters[i] + 97));
								typedWord = typedWord + pressedKey;
								typedKeyIndex[pos] = i;
								updateKeyAvailability(i, 0);
								updateTile(pressedKey, 1, pos);
								// Setting i to 14 ends the search after the match.
								i = 14;
							}
						}

						// The answer is checked as soon as its length is reached; there is no
						// enter key.
						if (typedWord.length() == answerLength) {
							onWordSubmitted();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), "421",
								Toast.LENGTH_SHORT).show();
					}
					break;
			}
		}
	};

	/**
	 * Runs on the main thread; message 0 from generateBoard starts the game unless gameThread was
	 * cleared by onDestroy or the back key.
	 */
	private Handler uiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					if(gameThread!=null) {
						startNewGame();
					}
					break;
			}
		}
	};

	/**
	 * Shows the board the worker last built and starts the worker on the next one. It resets round
	 * flags, advances the stage counter, copies the generated board in with layoutBoard, rebuilds
	 * the clue list from clueRows[clueMode], counts letter cells into totalLetterCount and sets up
	 * the keyboard for clue 1.
	 */
	private void startNewGame() {
		hintWarned = false;
		hintPending = false;
		highlightFlag = 0;
		solvedClueCount = 0;

		WordUtils.playEffect(0, soundOn, getBaseContext());

		gameStarted = 1;
		roundOver = false;
		stageStepCount++;
		updateStageLabel();
		totalLetterCount = 0;
		for (int index = 0; index < 14; index++)
		{
			keyViews[index].setEnabled(true);
		}
		scoreText.setText("" + String.valueOf(score).trim());

		solvedCount = 0;
		currentClue = 1;
		activeClue = 1;
		// If the worker is still running, stopWorker waits for it to end, so layoutBoard reads a
		// finished board.
		if (gameThread != null)
			gameThread.stopWorker();
		layoutBoard();
		clueList.setVisibility(ListView.VISIBLE);
		ArrayList<ClueItem> clueItems = new ArrayList<ClueItem>();
		clueAdapter = new ClueAdapter(getApplicationContext(),
				R.layout.n_puzzle_item, clueItems);
		clueList.setAdapter(clueAdapter);

		clueList.setOnItemClickListener(clueClickListener);
		for (int i = 1; i < clueCount + 1; i++) {
			clueItems.add(new ClueItem(clueRows[clueMode][i]));
		}
		// Throws when clue 1 has an empty answer.
		clueWords[1].substring(0, 1);
		for (int index = 0; index < 225; index++) {
			if (cellTypes[index] != 0) {
				totalLetterCount++;
			}
		}

		setupKeyboard(clueWords[1], clueStart[1], clueDirection[1]);

		clueAdapter.notifyDataSetChanged();
		loadingBar.setVisibility(ProgressBar.INVISIBLE);
		// Restarting here builds the next board while this one is played.
		if (gameThread != null) {
			gameThread.reset();
			gameThread.startWorker();
		}
		// Clicks are off and boardBusy is set while the grid's fade-in animation runs; the
		// listener turns them back on when it ends.
		clueList.setClickable(false);
		puzzleGrid.setClickable(false);
		LayoutAnimationController controller = AnimationUtils
				.loadLayoutAnimation(this, R.anim.grid_random_fade);
		puzzleGrid.setLayoutAnimation(controller);
		puzzleGrid.setLayoutAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				clueList.setClickable(true);
				puzzleGrid.setClickable(true);
				gridAdapter.notifyDataSetChanged();
				boardBusy = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				boardBusy = true;
			}
		});
		puzzleGrid.setAdapter(gridAdapter);
	}

	/**
	 * Starts the next board for the pass key and the end of the bonus countdown, clearing the hint
	 * and reward flags and restoring the keyboard.
	 */
	private void skipPuzzle() {
		try {
			rewardSuppressed = false;
			hintPending = false;
			startNewGame();
			updateKeyAvailability(0, 2);
			typedWord = "";
		} catch (Exception e) {
			e.printStackTrace();

			// If starting fails, the pass key is shown again so pass can be pressed once more.
			keyViews[16].setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Supplies one square image per cell, boardSize × boardSize in all, drawn from the display
	 * arrays; getItem gives the cell type.
	 */
	public class BoardAdapter extends BaseAdapter {
		private Context context;

		BoardAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return boardSize * boardSize;
		}

		@Override
		public Object getItem(int index) {
			return cellTypes[index];
		}

		@Override
		public long getItemId(int index) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SquareImageView button;
			if (convertView == null) {
				button = new SquareImageView(context);
				button.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
				button.setScaleType(ImageView.ScaleType.FIT_XY);
				button.setPadding(0, 0, 0, 0);
			} else {
				button = (SquareImageView) convertView;
			}

			try {
				switch (cellTypes[position]) {
					case 0:
						button.setBackgroundResource(cellStateDrawables[0]);
						break;
					case 1:
						int x1 = position % boardSize;
						int y1 = position / boardSize;
						int idx = cellLetters[x1][y1].charAt(0) - 97;
						int cellType = 0;

						// Pre-revealed cells use the plain set unless updateCells set
						// highlightFlag, which the first such cell uses up.
						if (cellRevealed[position] == 2) {
							cellType = highlightFlag;
							button.setBackgroundResource(cellType == 0 ? cellDrawablesA[idx]
									: cellDrawablesHighlight[idx]);
							highlightFlag = 0;
						} else if (cellRevealed[position] == 1) {
							button.setBackgroundResource(cellDrawablesHighlight[idx]);
						} else {
							button.setBackgroundResource(cellStateDrawables[3]);
						}

						// A word solved before the fade ends keeps its letters.
						if (cellClueIndex[position] == 1 && cellRevealed[position] != 1) {
							// Draws the active overlay on cells of clue 1, the active clue when a
							// board starts, unless the cell is solved.
							button.setImageResource(cellStateDrawables[1]);
						}
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return button;
		}
	}
}
