/*
 * Runs a crossword-style word game on a square board of 11, 13 or 15 cells a side. The local
 * player plays against a second player, whose moves come from a word-list search when versusMode
 * is 0. The human picks a key, taps cells, then presses Enter: finishTurn gathers every word the
 * new letters form (collectWords), checks each through lookUpWord and checkWord, then scores the
 * move or undoes it and counts a mistake. On the computer's turn, nextTurn waits for the
 * word-loading thread and runs searchForward or searchBackward, which use findWordSpan to find
 * free spans and placeWord to fit dictionary words into them. State is shared through fields:
 * board[x][y] holds letters, and the flat arrays cellFilled, cellState, cellType and wordCells use
 * index y*boardSize+x.
 */
package com.zalrotro.korea.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.zalrotro.korea.App;
import com.zalrotro.korea.phone.total.ia.R;
import com.zalrotro.korea.prefs.GamePrefs;
import com.zalrotro.korea.utils.RecordParser;
import com.zalrotro.korea.utils.SquareImageView;
import com.zalrotro.korea.utils.TtsManager;
import com.zalrotro.korea.utils.ViewRecycler;
import com.zalrotro.korea.utils.WordUtils;

import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class Baduk_Activity extends Activity {
	/**
	 * Int codes shared by the game loop. currentPlayer 0 is the score in myScoreText and 1 is the
	 * other player. mistakeCount ends the round once above 2. gameOver becomes 1 in showRanking
	 * and blocks a second ranking screen and all key handling. searchMode flips each computer turn
	 * to choose the scan direction. keyPressed decides whether Back leaves at once or asks first.
	 */
	private int keyPressed, mistakeCount, level, infoMode, foundFlag, allFoundFlag, searchMode, versusMode,
			themeIndex, soundEnabled, currentPlayer, rankingMode, gameOver, searchStart, roundCount;
	private ProgressBar timeProgress;
	private ListView clueList;
	private ArrayList<Clue> clueItems;
	private ClueAdapter clueAdapter;
	private LinearLayout keyboardLayout;
	private TextView clueInfoText, myScoreText, otherScoreText;
	private ImageView myTurnIcon, otherTurnIcon, lifeIcon;
	private ImageButton optionButton, homeButton;

	/**
	 * selectedLetter is the one-letter string of the last key chosen and stays set across taps, so
	 * one key can fill several cells. clueText collects "word   definition" lines for the words of
	 * the current move. missedWord collects rejected words for the error toast. currentWord is the
	 * candidate the computer is trying.
	 */
	private String selectedLetter = null, clueText, missedWord, playerName, currentWord;
	/**
	 * Indexed from 1 by placedCount: selectedViews[n] is the grid cell of the n-th letter placed
	 * this move, so undoLastCell and updateCell action 3 can repaint it.
	 */
	private View[] selectedViews = new View[17], clickedViews = new View[17];
	/**
	 * cellFilled is 1 where a letter sits. cellState marks a cell's used direction for the
	 * computer (1 across, 2 down, 3 no more tries). cellType is the square kind and score
	 * multiplier (1 plain, 2 double, 3 triple, 10 bonus item, -10 bonus already triggered, 4
	 * centre while drawing). letterShuffle maps key position to letter: key 0 gives 16+'a' = 'q'.
	 * The four drawable tables hold 26 letter images followed by four square images in slots
	 * 26..29, which setPalette overwrites. letterScores gives points per letter, with 'a' worth 1.
	 */
	private int[] cellFilled = new int[225], cellState = new int[225], cellType = new int[225], letterShuffle = {16, 22,
			4, 17, 19, 24, 20, 8, 14, 15, 0, 18, 3, 5, 6, 7, 9, 10, 11, 25, 23, 2, 21, 1, 13, 12}, keyIds = {
			R.id.g_ib_keyboard_key_0, R.id.g_ib_keyboard_key_1, R.id.g_ib_keyboard_key_2, R.id.g_ib_keyboard_key_3,
			R.id.g_ib_keyboard_key_4, R.id.g_ib_keyboard_key_5, R.id.g_ib_keyboard_key_6, R.id.g_ib_keyboard_key_7,
			R.id.g_ib_keyboard_key_8, R.id.g_ib_keyboard_key_9, R.id.g_ib_keyboard_key_10, R.id.g_ib_keyboard_key_11,
			R.id.g_ib_keyboard_key_12, R.id.g_ib_keyboard_key_13, R.id.g_ib_keyboard_key_14, R.id.g_ib_keyboard_key_15,
			R.id.g_ib_keyboard_key_16, R.id.g_ib_keyboard_key_17, R.id.g_ib_keyboard_key_18, R.id.g_ib_keyboard_key_19,
			R.id.g_ib_keyboard_key_20, R.id.g_ib_keyboard_key_21, R.id.g_ib_keyboard_key_22, R.id.g_ib_keyboard_key_23,
			R.id.g_ib_keyboard_key_24, R.id.g_ib_keyboard_key_25}, letterDrawables = {
			R.drawable.n_img_baduk_cell_a02, R.drawable.n_img_baduk_cell_b02, R.drawable.n_img_baduk_cell_c02,
			R.drawable.n_img_baduk_cell_d02, R.drawable.n_img_baduk_cell_e02, R.drawable.n_img_baduk_cell_f02,
			R.drawable.n_img_baduk_cell_g02, R.drawable.n_img_baduk_cell_h02, R.drawable.n_img_baduk_cell_i02,
			R.drawable.n_img_baduk_cell_j02, R.drawable.n_img_baduk_cell_k02, R.drawable.n_img_baduk_cell_l02,
			R.drawable.n_img_baduk_cell_m02, R.drawable.n_img_baduk_cell_n02, R.drawable.n_img_baduk_cell_o02,
			R.drawable.n_img_baduk_cell_p02, R.drawable.n_img_baduk_cell_q02, R.drawable.n_img_baduk_cell_r02,
			R.drawable.n_img_baduk_cell_s02, R.drawable.n_img_baduk_cell_t02, R.drawable.n_img_baduk_cell_u02,
			R.drawable.n_img_baduk_cell_v02, R.drawable.n_img_baduk_cell_w02, R.drawable.n_img_baduk_cell_x02,
			R.drawable.n_img_baduk_cell_y02, R.drawable.n_img_baduk_cell_z02, R.drawable.n_img_cell_green06,
			R.drawable.n_img_cell_blue04_x2, R.drawable.n_img_cell_pink01_x3, R.drawable.n_img_cell_orange01_b},
			boardDrawables = {R.drawable.n_img_baduk_cell_a03, R.drawable.n_img_baduk_cell_b03,
					R.drawable.n_img_baduk_cell_c03, R.drawable.n_img_baduk_cell_d03, R.drawable.n_img_baduk_cell_e03,
					R.drawable.n_img_baduk_cell_f03, R.drawable.n_img_baduk_cell_g03, R.drawable.n_img_baduk_cell_h03,
					R.drawable.n_img_baduk_cell_i03, R.drawable.n_img_baduk_cell_j03, R.drawable.n_img_baduk_cell_k03,
					R.drawable.n_img_baduk_cell_l03, R.drawable.n_img_baduk_cell_m03, R.drawable.n_img_baduk_cell_n03,
					R.drawable.n_img_baduk_cell_o03, R.drawable.n_img_baduk_cell_p03, R.drawable.n_img_baduk_cell_q03,
					R.drawable.n_img_baduk_cell_r03, R.drawable.n_img_baduk_cell_s03, R.drawable.n_img_baduk_cell_t03,
					R.drawable.n_img_baduk_cell_u03, R.drawable.n_img_baduk_cell_v03, R.drawable.n_img_baduk_cell_w03,
					R.drawable.n_img_baduk_cell_x03, R.drawable.n_img_baduk_cell_y03, R.drawable.n_img_baduk_cell_z03,
					R.drawable.n_img_cell_green06, R.drawable.n_img_cell_blue04_x2, R.drawable.n_img_cell_pink01_x3,
					R.drawable.n_img_cell_orange01_b}, lifeDrawables = {R.drawable.n_img_common_life_01,
					R.drawable.n_img_common_life_02, R.drawable.n_img_common_life_03, R.drawable.n_img_common_life_04},
			markerDrawables = {R.drawable.n_img_cell_green06, R.drawable.n_img_cell_blue04_x2,
					R.drawable.n_img_cell_pink01_x3, R.drawable.n_img_cell_orange01_b}, cellDrawables = {
					R.drawable.n_img_baduk_cell_a01, R.drawable.n_img_baduk_cell_b01, R.drawable.n_img_baduk_cell_c01,
					R.drawable.n_img_baduk_cell_d01, R.drawable.n_img_baduk_cell_e01, R.drawable.n_img_baduk_cell_f01,
					R.drawable.n_img_baduk_cell_g01, R.drawable.n_img_baduk_cell_h01, R.drawable.n_img_baduk_cell_i01,
					R.drawable.n_img_baduk_cell_j01, R.drawable.n_img_baduk_cell_k01, R.drawable.n_img_baduk_cell_l01,
					R.drawable.n_img_baduk_cell_m01, R.drawable.n_img_baduk_cell_n01, R.drawable.n_img_baduk_cell_o01,
					R.drawable.n_img_baduk_cell_p01, R.drawable.n_img_baduk_cell_q01, R.drawable.n_img_baduk_cell_r01,
					R.drawable.n_img_baduk_cell_s01, R.drawable.n_img_baduk_cell_t01, R.drawable.n_img_baduk_cell_u01,
					R.drawable.n_img_baduk_cell_v01, R.drawable.n_img_baduk_cell_w01, R.drawable.n_img_baduk_cell_x01,
					R.drawable.n_img_baduk_cell_y01, R.drawable.n_img_baduk_cell_z01, R.drawable.n_img_cell_green06,
					R.drawable.n_img_cell_blue04_x2, R.drawable.n_img_cell_pink01_x3, R.drawable.n_img_cell_orange01_b},
			letterScores = {1, 5, 3, 3, 1, 4, 4, 2, 1, 7, 6, 3, 4, 1, 1, 4, 8, 2, 2, 1, 3, 6, 4, 7, 4, 8}, seedOffsets = {
					0, 500, 1000, 1500, 500, 1000, 1000, 0, 0};
	private int[] selectedIndex = new int[30];

	/**
	 * lastKeyIndex is the key highlighted last, so the next key press can clear its selected
	 * state. boardSize is the number of cells per side and is set by resetBoard from level.
	 */
	private int lastKeyIndex = 0, boardSize = 15;
	/**
	 * Records 0..4999 of the word file go into wordList and the rest, up to wordCount, into
	 * extraWordList. placeWord reads entry k from wordList when k < 5000 and otherwise from
	 * extraWordList[k-5000].
	 */
	private String[] wordList = new String[5000];
	private static int wordCount = 9613;
	/**
	 * foundWords is a 1-based list of words already played, checked by isUniqueWord. lineWords[1]
	 * is the main word of the current move and lineWords[2..lineWordCount] are its cross words.
	 */
	private String[] extraWordList = new String[5000], foundWords = new String[100], lineWords = new String[17];
	/**
	 * Indexed column first, board[x][y]. An empty cell holds "". Flat arrays use the opposite
	 * order, so cell (x, y) is flat index y*boardSize+x.
	 */
	private String[][] board = new String[15][15];
	/**
	 * placedCells lists, from index 1, the flat cells filled this move. prevCells[0] holds the
	 * size of the computer's previous move and prevCells[1..] its cells, so refreshBoard can
	 * redraw them in the normal style. wordCells maps every letter of every collected word,
	 * numbered on from 1 across all words, to its cell for computeScore.
	 */
	private int[] prevCells = new int[17], placedCells = new int[17], wordCells = new int[225];
	/**
	 * wordStart and wordEnd are the inclusive span from findWordSpan. placeMode 0 means no
	 * direction yet. In the human path (checkAnchor, collectWords), 1 means the letters share a
	 * column and 2 a row. In the computer path (findWordSpan, markCells, collectLine), 1 means
	 * across and 2 down. passFlag is 1 after the computer passes. wordHash and wordIndex carry
	 * state between lookUpWord and checkWord.
	 */
	private int placedCount, lineWordCount, wordStart = 0, wordEnd = 0, wordLength = 0, foundCount,
			anchorX, anchorY, randomOffset, timedMode, playedFlag, wordHash, wordIndex = 3, elapsedSeconds,
			passFlag, placeMode;
	/**
	 * Special squares per level, as flat indexes for that level's boardSize. *Cells become double
	 * (type 2), *Blocks triple (3) and *Bonus item squares (10). With boardSize 11, easyCells
	 * entry 12 is row 1, column 1. playerLevels[p] is how hard setKeysEnabled makes player p's
	 * keyboard.
	 */
	private int[] easyCells = {12, 20, 36, 40, 80, 84, 100, 108}, easyBlocks = {0, 5, 10, 24, 30, 48, 50, 55, 65, 70,
			72, 90, 96, 110, 115, 120}, easyBonus = {14, 18, 34, 42, 78, 86, 102, 106},
			mediumCells = {14, 24, 42, 48, 70, 72, 96, 98, 120, 126, 144, 154},
			mediumBlocks = {0, 6, 12, 28, 36, 56, 60, 78, 90, 108, 112, 132, 140, 156, 162, 168},
			mediumBonus = {16, 22, 40, 50, 118, 128, 146, 152},
			hardCells = {16, 28, 48, 56, 80, 84, 140, 144, 168, 176, 196, 208}, hardBlocks = {0, 7, 14, 32, 42, 64, 70,
					96, 98, 105, 119, 126, 128, 154, 160, 182, 192, 210, 217, 224}, hardBonus = {34, 40, 62, 72, 152,
					162, 184, 190}, scores = {0, 0}, playerLevels = {0, 0};
	/**
	 * gameTimer is the 60-second turn clock with one-second ticks. nextTurnTimer waits one second
	 * after a failed move before changing turns. helpTimer waits 200 ms before offering help.
	 */
	private CountDownTimer gameTimer, nextTurnTimer, helpTimer;
	/**
	 * Fills the word lists off the UI thread. nextTurn joins it before the computer's search reads
	 * them.
	 */
	private Thread wordLoader;
	private BoardAdapter boardAdapter;
	private GridView boardGrid;
	private String targetWord = null;
	private Toast toast;
	private InterstitialAd interstitialAd;
	/**
	 * Slots 0..25 are letter keys in the same order as keyIds, 26 is Back and 27 is Enter.
	 */
	private ImageButton[] keyButtons = new ImageButton[29];
	private int gameDuration = 60000;

	// 같은 줄에 놓였는지 확인
	private int checkAnchor(int x, int y) {
		// Returns 1 if cell (x, y) may join this move's letters. It runs before updateCell raises
		// placedCount, so a count of 0 means the first letter, which becomes the anchor. The
		// second letter fixes placeMode by the coordinate it shares with the anchor, and later
		// letters must share it too. Example: anchor (4,2), then (4,6) sets placeMode 1, after
		// which (5,6) returns 0 because x is not 4. A second tap sharing neither coordinate
		// returns 0 and leaves placeMode unset.
		int matched = 0;
		switch (placedCount) {
			case 0 :
				anchorX = x;
				anchorY = y;
				matched = 1;
				break;
			case 1 :
				if (anchorX == x) placeMode = 1;
				if (anchorY == y) placeMode = 2;
				if (anchorX == x || anchorY == y) matched = 1;
				break;
		}
		if (placeMode == 1 && anchorX == x)
			matched = 1;
		else if (placeMode == 2 && anchorY == y) matched = 1;
		return matched;
	}

	// 추천단어 생성
	private int placeWord(int cx, int cy, int startMode) {
		// Tries to fit one word through the filled cell (cx, cy) inside the span findWordSpan just
		// set. On success it places, scores and reports the word and returns 1. startMode 0 starts
		// at a random index inside a 500-word window and runs to the end of the list, saving its
		// start in searchStart. startMode 1 scans from 0 up to the searchStart left by the latest
		// first-pass call. Example: randomOffset 3 gives offset 1500; a start of 1737 makes the
		// passes cover 1737..9612 and 0..1736.
		int boardIndex = cy * boardSize + cx, found = 0, idx = 0, offset = 0, letterMatches = 0, end = wordCount,
				accepted = 0, mode = placeMode, totalTried = 0;
		Random rnd = new Random();
		int lineCoord = mode == 2 ? cy : cx;
		if (startMode != 0) {
			idx = 0;
			end = searchStart;
		} else {
			offset = seedOffsets[randomOffset];
			idx = offset + rnd.nextInt(500);
			searchStart = idx;
		}
		// The anchor letter already on the board; the candidate must contain it.
		String letter = board[cx][cy];
		int ws = wordStart, we = wordEnd;
		letterMatches = 0;
		found = 0;
		for (int k = idx; k < end; k++) {
			currentWord = k < 5000
				? wordList[k].toLowerCase(Locale.ENGLISH)
				: extraWordList[k - 5000].toLowerCase(Locale.ENGLISH);
			int wlen = currentWord.length();
			int ok = 1;
			// Two-letter words are refused until foundCount reaches boardSize, and three-letter
			// words while fewer than 5 words have been played. The span must hold the whole word,
			// and repeats of played words are refused.
			if (foundCount < boardSize && wlen < 3) ok = 0;
			if (we - ws + 1 >= wlen) {
				accepted = isUniqueWord();
				if (foundCount < 5 && wlen < 4) ok = 0;
				if (accepted == 0) ok = 0;
			} else
				ok = 0;
			if (ok == 1) {
				// Only the first occurrence of the anchor letter is tried as the alignment point.
				found = currentWord.indexOf(letter);
				// When the span touches a border and the anchor sits on that border cell, the
				// letter must be the word's first character at index 0, or its last at the far
				// edge.
				if (found > -1 && (ws == 0 || we == boardSize - 1)) {
					if (mode == 1) {
						if (cx == boardSize - 1 && we == cx && found != currentWord.length() - 1) found = -1;
						if (cx == 0 && ws == 0 && found != 0) found = -1;
					} else if (mode == 2) {
						if (cy == boardSize - 1 && we == cy && found != currentWord.length() - 1) found = -1;
						if (cy == 0 && ws == 0 && found != 0) found = -1;
					}
				}
				if (found >= 0) {
					letterMatches = letterMatches + 1;
					// The word occupies lineCoord-found .. lineCoord+wlen-found-1. Example: anchor
					// at 6 with the letter at position 2 of a 5-letter word needs cells 4..8, so
					// wordStart must be at most 4 and wordEnd at least 8.
					if (lineCoord - found < ws || lineCoord + wlen - found - 1 > we) ok = 0;
				} else
					ok = 0;
			}
			if (ok != 0) {
				// Writes the word, rereads the main word and every cross word it makes, and
				// requires every one of them to be in the dictionary.
				markCells(cx, cy, lineCoord - found, lineCoord + wlen - found - 1);
				collectLine();
				allFoundFlag = 1;
				totalTried = totalTried + 1;
				for (int j = 1; j <= lineWordCount; j++) {
					foundFlag = 0;
					lookUpWord(lineWords[j]);
					if (foundFlag == 0) allFoundFlag = 0;
				}
				accepted = allFoundFlag;
				if (accepted != 0) {
					if (foundCount < boardSize + 1 && lineWords[1].length() > 2) {
						foundCount = foundCount + 1;
						foundWords[foundCount] = lineWords[1];
					}
					// State 3 makes searchForward and searchBackward skip this anchor from now on.
					cellState[boardIndex] = 3;
					refreshBoard();
					computeScore();
					showInfoMessage();
					return 1;
				} else {
					// Rejected fit: the letters markCells added are removed last-first, restoring
					// the board before the next candidate is tried.
					ws = wordStart;
					we = wordEnd;
					int undoCount = placedCount + 1;
					for (int f = 1; f < undoCount; f++)
						undoLastCell();
					// The cell is given up after 20 candidates that fitted but failed the
					// dictionary check, or after more than 30 candidates that contained the anchor
					// letter.
					if (totalTried >= 20) {
						cellState[boardIndex] = 3;
						return 0;
					}
				}
			}
			if (letterMatches > 30) {
				cellState[boardIndex] = 3;
				return 0;
			}
		}
		// When the list runs out, only the second pass marks the anchor as exhausted, so the first
		// pass leaves it for the second.
		if (startMode != 0) cellState[boardIndex] = 3;
		return 0;
	}

	// flag 0: 단어 확인, flag 1: 사전 위치 조회
	private int checkWord(int flag, String word) {
		// Two steps that share fields. flag 1 turns wordHash into a vocabulary position through
		// WordUtils.readVocaIndexPair, stores it in wordIndex and returns the pair's second value,
		// which lookUpWord uses to stop probing. flag 0 compares word with the vocabulary word at
		// wordIndex. On a match whose record flag is not 8, it appends the word and its definition
		// to clueText, sets foundFlag and returns 1.
		int ret = 1, wordFlag = 0;
		switch (flag) {
			case 0 :
				String[] info = RecordParser.parseRecord(WordUtils.readVocaRecord(wordIndex));
				targetWord = WordUtils.readVocaWord(wordIndex).toLowerCase(Locale.ENGLISH);
				// An empty first field counts as flag 0.
				wordFlag = info[0].length() > 0 ? Integer.valueOf(info[0]) : 0;
				if (wordFlag == 8 || !word.equalsIgnoreCase(targetWord))
					ret = 0;
				else {
					// The definition is read from the record scramble(wordIndex), not from
					// wordIndex itself.
					String defOnly = WordUtils.readWordLine(scramble(wordIndex), 1);
					String clue = "   " + defOnly;
					if (clueText.length() > 2) clueText = clueText + "\n";
					clueText = clueText + " " + targetWord + clue;
					foundFlag = 1;
				}
				break;
			case 1 :
				int[] res = WordUtils.readVocaIndexPair(wordHash);
				wordIndex = res[0];
				ret = res[1];
				break;
		}
		return ret;
	}

	// 초기화
	private void resetBoard() {
		// Must run after bindViews, because it writes the score texts and turn icons. Every square
		// is reset to plain type 1 before the chosen level's tables are stamped on. Level 0 gives
		// an 11-cell board, level 1 a 13-cell board and level 2 a 15-cell board.
		for (int k = 0; k < 224; k++) {
			cellFilled[k] = 0;
			wordCells[k] = 0;
			cellType[k] = 1;
			cellState[k] = 0;
		}
		clueList = (ListView) findViewById(R.id.g_lv_info_clue);
		clueList.setVisibility(View.VISIBLE);
		switch (level) {
			case 0 :
				boardSize = 11;
				for (int i = 0; i < 8; i++)
					cellType[easyCells[i]] = 2;
				for (int i = 0; i < 16; i++)
					cellType[easyBlocks[i]] = 3;
				for (int i = 0; i < 8; i++)
					cellType[easyBonus[i]] = 10;
				break;
			case 1 :
				boardSize = 13;
				for (int i = 0; i < 12; i++)
					cellType[mediumCells[i]] = 2;
				for (int i = 0; i < 16; i++)
					cellType[mediumBlocks[i]] = 3;
				for (int i = 0; i < 8; i++)
					cellType[mediumBonus[i]] = 10;
				break;
			case 2 :
				boardSize = 15;
				for (int i = 0; i < 12; i++)
					cellType[hardCells[i]] = 2;
				for (int i = 0; i < 20; i++)
					cellType[hardBlocks[i]] = 3;
				for (int i = 0; i < 8; i++)
					cellType[hardBonus[i]] = 10;
				break;
		}
		// Replaces the clue list and adapter, so the clues of the last game disappear.
		clueItems = new ArrayList<Clue>();
		clueAdapter = new ClueAdapter(getApplicationContext(), R.layout.n_baduk_item, clueItems);
		clueList.setAdapter(clueAdapter);
		// Only the active boardSize × boardSize corner of board is cleared to "".
		for (int i = 0; i < boardSize; i++) {
			lineWords[i] = "";
			placedCells[i] = 0;
			prevCells[i] = 0;
			for (int j = 0; j < boardSize; j++) {
				board[i][j] = "";
				cellFilled[j * boardSize + i] = 0;
			}
		}
		scores[0] = 0;
		scores[1] = 0;
		wordLength = 0;
		currentPlayer = 0;
		lineWordCount = 0;
		placeMode = 0;
		placedCount = 0;
		passFlag = 0;
		mistakeCount = 0;
		clueText = "";
		missedWord = "";
		foundCount = 0;
		myScoreText.setText(String.valueOf(scores[0]));
		otherScoreText.setText(String.valueOf(scores[1]));
		myTurnIcon.setVisibility(View.VISIBLE);
		otherTurnIcon.setVisibility(View.GONE);
	}

	// 아이템 색상 변경
	private void setPalette(int styleIdx) {
		// Picks one of three sets of four square images; any styleIdx other than 1 or 2 gets the
		// default set. It then copies them into slots 26..29 of all three letter tables, so every
		// table shows the same square pictures. It must run before BoardAdapter draws the grid.
		switch (styleIdx) {
			case 1 :
				markerDrawables[0] = R.drawable.n_img_cell_gray01;
				markerDrawables[1] = R.drawable.n_img_cell_blue05_x2;
				markerDrawables[2] = R.drawable.n_img_cell_pink03_x3;
				markerDrawables[3] = R.drawable.n_img_cell_green05;
				break;
			case 2 :
				markerDrawables[0] = R.drawable.n_img_cell_green07;
				markerDrawables[1] = R.drawable.n_img_cell_blue06_x2;
				markerDrawables[2] = R.drawable.n_img_cell_pink04_x3;
				markerDrawables[3] = R.drawable.n_img_cell_green08;
				break;
			default :
				markerDrawables[0] = R.drawable.n_img_cell_green06;
				markerDrawables[1] = R.drawable.n_img_cell_blue04_x2;
				markerDrawables[2] = R.drawable.n_img_cell_pink01_x3;
				markerDrawables[3] = R.drawable.n_img_cell_orange01_b;
				break;
		}
		for (int i = 26; i < 30; i++) {
			boardDrawables[i] = markerDrawables[i - 26];
			letterDrawables[i] = markerDrawables[i - 26];
			cellDrawables[i] = markerDrawables[i - 26];
		}
	}

	/**
	 * Writes currentWord into the line from start to end inclusive, taking character i-start for
	 * cell i. Cells that already hold a letter, such as the anchor, are skipped and assumed to
	 * match. Only new cells are listed in placedCells, counted from 1. Example: span 4..8 with
	 * cell 6 filled gives placedCount 4.
	 */
	private void markCells(int x, int y, int start, int end) {
		placedCount = 0;
		int s = boardSize;
		switch (placeMode) {
			case 1 :
				for (int i = start; i < end + 1; i++) {
					if (board[i][y].equalsIgnoreCase("")) {
						placedCount = placedCount + 1;
						placedCells[placedCount] = s * y + i;
						board[i][y] = currentWord.substring(i - start, i - start + 1);
						cellFilled[s * y + i] = 1;
					}
				}
				break;
			case 2 :
				for (int i = start; i < end + 1; i++) {
					if (board[x][i].equalsIgnoreCase("")) {
						placedCount = placedCount + 1;
						placedCells[placedCount] = s * i + x;
						board[x][i] = currentWord.substring(i - start, i - start + 1);
						cellFilled[s * i + x] = 1;
					}
				}
				break;
		}
	}

	// 단어 놓았을때
	private void updateCell(View v, int idx, int action) {
		// action 1 places selectedLetter on the tapped cell. action 2 restores the square's
		// picture from its cellType and is used by undoLastCell. action 3 repaints every letter of
		// the move in its final style.
		int m = boardSize;
		int col = idx % m;
		int row = idx / m;
		int code = 0;
		switch (action) {
			case 1 : // 놓았을때
				// A filled cell is ignored, and a cell off the chosen line shows the direction
				// message and places nothing.
				if (cellFilled[col + row * m] >= 1) return;
				if (checkAnchor(col, row) == 0) {
					showMessage(1);
					return;
				}
				placedCount = placedCount + 1;
				selectedViews[placedCount] = v;
				board[col][row] = selectedLetter;
				cellFilled[row * m + col] = 1;
				placedCells[placedCount] = m * row + col;
				// ch is 0..25 for 'a'..'z'. Every themeIndex branch reads the same table.
				int ch = board[col][row].charAt(0) - 'a';
				switch (themeIndex) {
					case 0 :
						code = letterDrawables[ch];
						break;
					case 1 :
						code = letterDrawables[ch];
						break;
					default :
						code = letterDrawables[ch];
				}
				break;
			case 2 : // 보드 그림 취소
				code = cellType[idx];
				switch (code) {
					case 1 :
						code = markerDrawables[0];
						break;
					case 2 :
						code = markerDrawables[1];
						break;
					case 3 :
						code = markerDrawables[2];
						break;
					case -10 :
					case 10 :
						code = markerDrawables[3];
						break;
					// Types not listed, such as 4, leave the cell picture as it is.
					default :
						return;
				}
				break;
			case 3 :
				int mixDraw;
				for (int i = 1; i < placedCount + 1; i++) {
					int r = placedCells[i] / boardSize;
					int c = placedCells[i] % boardSize;
					ch = board[c][r].charAt(0) - 'a';
					// An unused bonus square triggers on two of three random draws: a sound plays,
					// its type becomes -10 and the letter takes the letterDrawables style.
					if (new Random().nextInt(3) != 0 && cellType[placedCells[i]] == 10) {
						WordUtils.playEffect(1, 1, getBaseContext());
						cellType[placedCells[i]] = -10;
						mixDraw = letterDrawables[ch];
						selectedViews[i].setBackgroundResource(mixDraw);
					} else {
						if (ch > -1 && ch < 26) {
							mixDraw = cellDrawables[ch];
							selectedViews[i].setBackgroundResource(mixDraw);
						}
					}
				}
				return;
			default :
				return;
		}
		// v may be null only for action 3, which returns before this line.
		v.setBackgroundResource(code);
	}

	/**
	 * Reports through foundFlag, not a return value. It probes up to ten dictionary positions:
	 * hashWord(trimmed word) first, then the hash plus 13 on each retry, so a hash h probes h,
	 * h+13, … h+117. Probing stops at a match or when checkWord(1) returns 0.
	 */
	private void lookUpWord(String str) {
		targetWord = str.trim();
		wordHash = WordUtils.hashWord(targetWord);
		int initial = checkWord(1, "");
		if (checkWord(0, str) == 1) return;
		int result = 0;
		for (int y = 1; y < 10; y++) {
			wordHash = wordHash + 13;
			initial = checkWord(1, "");
			result = checkWord(0, str);
			if (result == 1 || initial == 0) break;
		}
	}

	// 목표단어 셔플
	private int scramble(int input) {
		// Shifts 1..50000 by 14175 and wraps around, with 0 turned into 50000; values above 50000
		// pass through unchanged. Example: 40000 gives 54175 % 50000 = 4175, and 35825 gives 0,
		// which becomes 50000.
		if (input > 50000) return input;
		input = input + 14175;
		input = input % 50000;
		if (input == 0) input = 50000;
		return input;
	}

	/**
	 * Finds the empty span through (cx, cy) on one axis: axis 0 is a row, axis 1 a column. It sets
	 * wordStart and wordEnd inclusive and returns 1 when the span is longer than one cell. pass
	 * 0 is the stricter first pass: it rejects cells with a neighbour directly on the axis, and it
	 * shortens spans wider than 8 by one cell at each end that is not a border. pass 1 is the
	 * looser second pass: it pulls the ends in where a diagonal neighbour is filled, so parallel
	 * words are not formed.
	 */
	private int findWordSpan(int cx, int cy, int pass, int axis) {
		int s = boardSize, result = 0, ok = 1;
		switch (axis) {
			// 가로 검색
			case 0 :
				boolean diagonalFilled = true;
				// Axis 0 skips a cell whose across direction is already used (state 1); axis 1
				// below skips state 2.
				if (cellState[cy * s + cx] == 1) return 0;
				placeMode = 1; // 1 : 가로, 2:세로
				wordStart = cx;
				wordEnd = cx;
				// From the left border the scan goes right only. It stops at the first filled cell
				// or at the last column and steps back off a filled cell. Example: size 11 with
				// letters at columns 0 and 7 gives the span 0..6.
				if (cx == 0) {
					// border
					wordEnd = wordEnd + 1;
					while (cellFilled[s * cy + wordEnd] == 0 && wordEnd != s - 1)
						wordEnd = wordEnd + 1;
					if (cellFilled[cy * s + wordEnd] != 0) wordEnd = wordEnd - 1;
					// While fewer than 5 words have been played, the first pass wants a span of at
					// least four cells.
					if (pass == 0 && foundCount < 5 && wordEnd - wordStart < 3) return 0;
					if (wordEnd > wordStart) result = 1;
				} else if (cx == s - 1) {
					// border
					wordStart = wordStart - 1;
					while (cellFilled[s * cy + wordStart] == 0 && wordStart != 0)
						wordStart = wordStart - 1;
					if (cellFilled[s * cy + wordStart] != 0) wordStart = wordStart + 1;
					if (pass == 0 && foundCount < 5 && wordEnd - wordStart < 3) return 0;
					if (wordEnd > wordStart) result = 1;
				} else {
					wordStart = cx - 1;
					wordEnd = cx + 1;
					// Letters on both sides mean the cell sits inside a word on this axis, so that
					// direction is recorded as used for later scans.
					if (cellFilled[s * cy + wordStart] != 0 && cellFilled[s * cy + wordEnd] != 0) {
						if (cellState[cy * s + cx] == 0) cellState[cy * s + cx] = placeMode;
						return 0;
					} else {
						if (pass == 0) if (cellFilled[wordStart + cy * s] != 0
								|| cellFilled[wordEnd + s * cy] != 0) return 0;
						while (cellFilled[s * cy + wordStart] == 0 && wordStart != 0)
							wordStart = wordStart - 1;
						if (cellFilled[s * cy + wordStart] != 0) wordStart = wordStart + 1;
						while (cellFilled[s * cy + wordEnd] == 0 && wordEnd != s - 1)
							wordEnd = wordEnd + 1;
						if (cellFilled[s * cy + wordEnd] != 0) wordEnd = wordEnd - 1;
						// Unlike the border cases, this length rule applies in both passes.
						if (foundCount < 5 && wordEnd - wordStart < 3) return 0;
						switch (pass) {
							case 0 :
								// Example with size 15 and cx 6: span 2..12 becomes 3..11, while
								// an end on a border stays put.
								if (wordEnd - wordStart > 7) {
									if (wordStart != 0 && wordStart < cx)
										wordStart = wordStart + 1;
									if (wordEnd != s - 1 && wordEnd > cx) wordEnd = wordEnd - 1;
								}
								break;
							case 1 :
								// The looser pass pulls an end in to cx when the span stops one
								// cell short of it because the next cell out is filled.
								if (wordStart > 0 && cx - wordStart == 1) wordStart = wordStart + 1;
								if (wordEnd < s - 1 && wordEnd - cx == 1) wordEnd = wordEnd - 1;
								if (cx > 0 && cx < s - 1 && cy > 0 && cy < s - 1) {
									ok = cellFilled[(cy - 1) * s + cx - 1]
										+ cellFilled[cx - 1 + (cy + 1) * s];
									diagonalFilled = ok != 0;
									if (diagonalFilled) wordStart = cx;
									ok = cellFilled[(cy - 1) * s + cx + 1] + cellFilled[cx + 1 + (cy + 1) * s];
									diagonalFilled = ok != 0;
									if (diagonalFilled) wordEnd = cx;
								}
								break;
						}
						if (wordEnd > wordStart) result = 1;
					}
				}
				break;
			case 1 :
				ok = 1;
				// Mirrors axis 0 with rows and columns swapped: state 2 is skipped and placeMode
				// becomes 2.
				if (cellState[cy * s + cx] == 2) return 0;
				placeMode = 2; // 1 : 가로, 2:세로
				wordStart = cy;
				wordEnd = cy;
				if (cy == 0) {
					// border
					wordEnd = wordEnd + 1;
					while (cellFilled[s * wordEnd + cx] == 0 && wordEnd != s - 1)
						wordEnd = wordEnd + 1;
					if (cellFilled[cx + s * wordEnd] != 0) wordEnd = wordEnd - 1;
					if (pass == 0 && foundCount < 5 && wordEnd - wordStart < 3) return 0;
					if (wordEnd > wordStart) result = 1;
				} else if (cy == s - 1) {
					// border
					wordStart = wordStart - 1;
					while (cellFilled[s * wordStart + cx] == 0 && wordStart != 0)
						wordStart = wordStart - 1;
					if (cellFilled[cx + s * wordStart] != 0) wordStart = wordStart + 1;
					if (pass == 0 && foundCount < 5 && wordEnd - wordStart < 3) return 0;
					if (wordEnd > wordStart) result = 1;
				} else {
					wordStart = cy - 1;
					wordEnd = cy + 1;
					if (cellFilled[wordStart * s + cx] != 0 && cellFilled[cx + wordEnd * s] != 0) {
						if (cellState[cy * s + cx] == 0) cellState[cy * s + cx] = placeMode;
						return 0;
					} else {
						if (pass == 0) if (cellFilled[wordStart * s + cx] != 0
								|| cellFilled[wordEnd * s + cx] != 0) return 0;
						while (cellFilled[s * wordStart + cx] == 0 && wordStart != 0)
							wordStart = wordStart - 1;
						if (cellFilled[s * wordStart + cx] != 0) wordStart = wordStart + 1;
						while (cellFilled[s * wordEnd + cx] == 0 && wordEnd != s - 1)
							wordEnd = wordEnd + 1;
						if (cellFilled[s * wordEnd + cx] != 0) wordEnd = wordEnd - 1;
						if (foundCount < 5 && wordEnd - wordStart < 3) return 0;
						switch (pass) {
							case 0 :
								if (wordEnd - wordStart > 7) {
									if (wordStart != 0 && wordStart < cy)
										wordStart = wordStart + 1;
									if (wordEnd != s - 1 && wordEnd > cy) wordEnd = wordEnd - 1;
								}
								break;
							case 1 :
								if (wordStart > 0 && cy - wordStart == 1) wordStart = wordStart + 1;
								if (wordEnd < s - 1 && wordEnd - cy == 1) wordEnd = wordEnd - 1;
								if (cy > 0 && cy < s - 1 && cx > 0 && cx < s - 1) {
									ok = cellFilled[(cy - 1) * s + cx - 1]
										+ cellFilled[(cy - 1) * s + cx + 1];
									diagonalFilled = ok != 0;
									if (diagonalFilled) wordStart = cy;
									ok = cellFilled[(cy + 1) * s + cx - 1] + cellFilled[(cy + 1) * s + cx + 1];
									diagonalFilled = ok != 0;
									if (diagonalFilled) wordEnd = cy;
								}
								break;
						}
						if (wordEnd > wordStart) result = 1;
					}
				}
				break;
		}
		return result;
	}

	// UI refresh
	private void refreshBoard() {
		// Repaints the board after a computer move and speaks the main word when sound is on and
		// the round is still live. The previous computer move is returned from its highlighted
		// style (boardDrawables) to the normal style (cellDrawables). The new letters are then
		// drawn highlighted, or in letterDrawables style when a bonus square triggers.
		if (mistakeCount < 3 && soundEnabled == 1) TtsManager.speakWithRate(lineWords[1], 0.9f);
		if (prevCells[0] > 0) {
			for (int i = 1; i < prevCells[0] + 1; i++) {
				int r = prevCells[i] / boardSize;
				int c = prevCells[i] % boardSize;
				int code = board[c][r].charAt(0) - 'a';
				if (code > -1 && code < 26) {
					ImageView iv = (ImageView) boardGrid.getChildAt(r * boardSize + c);
					iv.setImageResource(cellDrawables[code]);
				}
			}
		}
		int ch, code, r, c;
		for (int i = 1; i < placedCount + 1; i++) {
			r = placedCells[i] / boardSize;
			c = placedCells[i] % boardSize;
			ch = board[c][r].charAt(0) - 'a';
			code = new Random().nextInt(3);
			ImageView iv = (ImageView) boardGrid.getChildAt(r * boardSize + c);
			if (code != 0 && cellType[placedCells[i]] == 10) {
				WordUtils.playEffect(1, 1, getBaseContext());
				cellType[placedCells[i]] = -10;
				if (ch > -1 && ch < 26) iv.setImageResource(letterDrawables[ch]);
			} else {
				if (ch > -1 && ch < 26) {
					iv.setImageResource(boardDrawables[ch]);
				}
			}
			// Records the direction the cell was used in, so findWordSpan will not try that axis
			// through it again.
			if (cellState[placedCells[i]] == 0) cellState[placedCells[i]] = placeMode;
			prevCells[i] = placedCells[i];
		}
		// Remembers this move so the next call can redraw it in the normal style.
		prevCells[0] = placedCount;
	}

	// 뷰참조
	private void bindViews() {
		// Must run before loadSettings and resetBoard, which use these views. Slot order matches
		// keyIds, so index i in the key handler names the same key.
		keyButtons[0] = (ImageButton) findViewById(R.id.g_ib_keyboard_key_0);
		keyButtons[1] = (ImageButton) findViewById(R.id.g_ib_keyboard_key_1);
		keyButtons[2] = (ImageButton) findViewById(R.id.g_ib_keyboard_key_2);
		keyButtons[3] = (ImageButton) findViewById(R.id.g_ib_keyboard_key_3);
		keyButtons[4] = (ImageButton) findViewById(R.id.g_ib_keyboard_key_4);
		keyButtons[5] = (ImageButton) findViewById(R.id.g_ib_keyboard_key_5);
		keyButtons[6] = (ImageButton) findViewById(R.id.g_ib_keyboard_key_6);
		keyButtons[7] = (ImageButton) findViewById(R.id.g_ib_keyboard_key_7);
		keyButtons[8] = (ImageButton) findViewById(R.id.g_ib_keyboard_key_8);
		keyButtons[9] = (ImageButton) findViewById(R.id.g_ib_keyboard_key_9);
		keyButtons[10] = (ImageButton) findViewById(R.id.g_ib_keyboard_key_10);
		keyButtons[11] = (ImageButton) findViewById(R.id.g_ib_keyboard_key_11);
		keyButtons[12] = (ImageButton) findViewById(R.id.g_ib_keyboard_key_12);
		keyButtons[13] = (ImageButton) findViewById(R.id.g_ib_keyboard_key_13);
		keyButtons[14] = (ImageButton) findViewById(R.id.g_ib_keyboard_key_14);
		keyButtons[15] = (ImageButton) findViewById(R.id.g_ib_keyboard_key_15);
		keyButtons[16] = (ImageButton) findViewById(R.id.g_ib_keyboard_key_16);
		keyButtons[17] = (ImageButton) findViewById(R.id.g_ib_keyboard_key_17);
		keyButtons[18] = (ImageButton) findViewById(R.id.g_ib_keyboard_key_18);
		keyButtons[19] = (ImageButton) findViewById(R.id.g_ib_keyboard_key_19);
		keyButtons[20] = (ImageButton) findViewById(R.id.g_ib_keyboard_key_20);
		keyButtons[21] = (ImageButton) findViewById(R.id.g_ib_keyboard_key_21);
		keyButtons[22] = (ImageButton) findViewById(R.id.g_ib_keyboard_key_22);
		keyButtons[23] = (ImageButton) findViewById(R.id.g_ib_keyboard_key_23);
		keyButtons[24] = (ImageButton) findViewById(R.id.g_ib_keyboard_key_24);
		keyButtons[25] = (ImageButton) findViewById(R.id.g_ib_keyboard_key_25);
		keyButtons[26] = (ImageButton) findViewById(R.id.g_ib_keyboard_key_back);
		keyButtons[27] = (ImageButton) findViewById(R.id.g_ib_keyboard_key_enter);
		keyboardLayout = (LinearLayout) findViewById(R.id.g_ll_keyboard);
		lifeIcon = (ImageView) findViewById(R.id.iv_out_count);
		lifeIcon.setImageResource(R.drawable.n_img_common_life_01);
		optionButton = (ImageButton) findViewById(R.id.g_ib_title_option);
		homeButton = (ImageButton) findViewById(R.id.g_ib_title_home);
		timeProgress = (ProgressBar) findViewById(R.id.g_pb_info_limited_time);
		boardGrid = (GridView) findViewById(R.id.g_gv_baduk);
		myTurnIcon = (ImageView) findViewById(R.id.g_iv_score_turn_my);
		otherTurnIcon = (ImageView) findViewById(R.id.g_iv_score_turn_other);
		myScoreText = (TextView) findViewById(R.id.g_tv_score_my);
		otherScoreText = (TextView) findViewById(R.id.g_tv_score_other);
		clueInfoText = (TextView) findViewById(R.id.tv_info_clue);
	}

	// 키보드 활성화
	private void setKeysEnabled(int levelCode) {
		// levelCode 0 or below enables all 26 letter keys. A positive levelCode disables exactly
		// levelCode*2 different keys at random; level 3, for example, turns off 6. The random loop
		// only finishes when levelCode is at most 13. After three mistakes the keyboard is left as
		// it is.
		int[] keyFlag = new int[26];
		int index = 0;
		if (mistakeCount > 2) return;
		for (int i = 0; i < 26; i++)
			keyFlag[i] = 0;
		if (levelCode != 0) {
			for (int i = 0; i < 26; i++)
				keyFlag[i] = 1;
			if (levelCode > 0) {
				// 단계에 따라 임의의 키를 끈다
				Random r = new Random();
				for (int i = 0; i < levelCode * 2;) {
					index = r.nextInt(26);
					if (keyFlag[index] == 1) {
						i++;
						keyFlag[index] = 0;
					}
				}
			}
		} else {
			for (int i = 0; i < 26; i++)
				keyFlag[i] = 1;
		}
		for (int i = 0; i < 26; i++) {
			if (keyFlag[i] == 1) keyButtons[i].setEnabled(true);
		}
		for (int i = 0; i < 26; i++) {
			if (keyFlag[i] != 1) keyButtons[i].setEnabled(false);
		}
	}

	// 차례 넘김
	private void nextTurn() {
		// Clears per-move state, hands the turn over when rankingMode is 0, applies the new
		// player's keyboard limits and updates scores and turn icons. On a computer turn the
		// search runs synchronously and calls nextTurn again itself, which gives the turn straight
		// back to player 0.
		if (mistakeCount > 2) {
			endRound();
			return;
		}
		if (timedMode == 0 && gameTimer != null) gameTimer.cancel();
		elapsedSeconds = 0;
		// currentPlayer is read before the switch, so in timed mode the clock restarts only when
		// the turn is going back to player 0.
		if (timedMode == 0 && currentPlayer == 1) if (gameTimer != null) gameTimer.start();
		foundFlag = 0;
		clueText = "";
		missedWord = "";
		selectedLetter = "";
		placeMode = 0;
		lineWordCount = 0;
		placedCount = 0;
		for (int i = 0; i < 16; i++) {
			placedCells[i] = 0;
			lineWords[i] = "";
		}
		if (rankingMode == 0) currentPlayer = (currentPlayer + 1) % 2;
		setKeysEnabled(playerLevels[currentPlayer]);
		myScoreText.setText(String.valueOf(scores[0]));
		otherScoreText.setText(String.valueOf(scores[1]));
		switch (currentPlayer) {
			case 0 :
				myTurnIcon.setVisibility(View.VISIBLE);
				otherTurnIcon.setVisibility(View.GONE);
				break;
			case 1 :
				roundCount++;
				// roundCount counts turns given to player 1 and is reset for each new game, so
				// this call happens once per game.
				if (roundCount == 3) WordUtils.undoAward(0);
				myTurnIcon.setVisibility(View.GONE);
				otherTurnIcon.setVisibility(View.VISIBLE);
		}
		if (versusMode == 0 && currentPlayer == 1) {
			// The computer's search reads the word lists that loadWordFile fills.
			try {
				wordLoader.join();
			} catch (InterruptedException e) {
			}
			// Alternates the scan between left-to-right and right-to-left on each computer turn.
			searchMode = (searchMode + 1) % 2;
			if (searchMode != 0) searchForward();
			else
				searchBackward();
			if (passFlag == 1 && mistakeCount > 2) endRound();
		}
	}

	// 알림 메시지
	private void showMessage(int kind) {
		// kind 1 is a direction error, 2 lists missedWord in a long toast, 3 is a pass and 4 is
		// time running out. Any other kind shows an empty toast.
		int duration = Toast.LENGTH_SHORT;
		String message = "";
		switch (kind) {
			case 1 : // 1 : 방향 오류
				WordUtils.playSound(11, soundEnabled, 1.0F);
				message = "가로나 세로 같은 방향만 선택하세요 !";
				break;
			case 2 : // 2 : 오답
				WordUtils.playSound(9, soundEnabled, 1.0F);
				message = missedWord + " 를 찾을 수 없습니다.";
				duration = Toast.LENGTH_LONG;
				break;
			case 3 : // 3 : 패스
				WordUtils.playSound(3, soundEnabled, 1.0F);
				message = "cannot find word! Pass ...";
				break;
			case 4 : // 4 : 시간 끝
				WordUtils.playSound(8, soundEnabled, 1.0F);
				message = "시간이 다 되었습니다 !";
				break;
		}
		WordUtils.makeToast(message, duration).show();
	}

	/**
	 * With versusMode 0 or 1 the ranking screen opens unless the game is already over; other
	 * values only play the sound effect.
	 */
	private void endRound() {
		WordUtils.playEffect(0, 1, getBaseContext());
		if (versusMode == 0) {
			if (gameOver == 0) showRanking();
		} else if (versusMode == 1) {
			if (gameOver == 0) showRanking();
		}
	}

	/**
	 * mistakeCount 0..3 selects one of the four life images; higher counts keep the current image,
	 * so the index stays inside lifeDrawables.
	 */
	private void updateLife() {
		if (mistakeCount > 3) return;
		lifeIcon.setImageBitmap(null);
		lifeIcon.setImageResource(lifeDrawables[mistakeCount]);
	}

	/**
	 * Computer path: reads the main word along placeMode through the last placed cell, expanding
	 * both ways over filled cells. For each placed letter it then reads the perpendicular run,
	 * kept only when longer than one cell. Positions in wordCells keep counting across words, so
	 * computeScore can walk them in the same order.
	 */
	private void collectLine() {
		int m = boardSize, end = boardSize - 1;
		int row = placedCells[placedCount] / m;
		int col = placedCells[placedCount] % m, idx, len;
		if (placedCount < 1) return;
		switch (placeMode) {
			case 1 :
				idx = col;
				len = 0;
				// border, 시작 위치를 정하고
				while ((cellFilled[m * row + idx] != 0) && (idx != 0))
					idx = idx - 1;
				if (cellFilled[m * row + idx] == 0) idx = idx + 1;
				// 끝 위치를 정한다
				while ((cellFilled[m * row + col] != 0) && (col != end))
					col = col + 1;
				if (cellFilled[m * row + col] == 0) col = col - 1;
				// 기존단어를 읽어낸다
				lineWords[1] = "";
				len = 0;
				while (idx < col + 1) {
					lineWordCount = 1;
					len = len + 1;
					lineWords[1] = lineWords[1] + board[idx][row];
					wordCells[len] = m * row + idx;
					idx = idx + 1;
				}
				// * * * 혼합 단어를 만든다 * * *
				for (int i = 1; i < placedCount + 1; i++) {
					col = placedCells[i] % m; // 세로가 후보
					row = placedCells[i] / m;
					idx = row;
					// 맨 위로
					while ((cellFilled[m * idx + col] != 0) && (idx != 0))
						idx = idx - 1;
					if (cellFilled[m * idx + col] == 0) idx = idx + 1;
					// 맨 아래로
					while ((cellFilled[m * row + col] != 0) && (row != end))
						row = row + 1;
					if (cellFilled[m * row + col] == 0) row = row - 1;
					if (row - idx > 0) {
						lineWordCount = lineWordCount + 1;
						lineWords[lineWordCount] = "";
						while (idx < row + 1) {
							len = len + 1;
							lineWords[lineWordCount] = lineWords[lineWordCount] + board[col][idx];
							wordCells[len] = m * idx + col;
							idx = idx + 1;
						}
					}
				}
				return;
			case 2 :
				idx = row;
				len = 0;
				// border, 시작 위치를 정하고
				while ((cellFilled[m * idx + col] != 0) && (idx != 0))
					idx = idx - 1;
				if (cellFilled[m * idx + col] == 0) idx = idx + 1;
				// 끝 위치를 정한다
				while ((cellFilled[m * row + col] != 0) && (row != end))
					row = row + 1;
				if (cellFilled[m * row + col] == 0) row = row - 1;
				// 기존단어를 읽어낸다
				lineWords[1] = "";
				len = 0;
				while (idx < row + 1) {
					len = len + 1;
					lineWordCount = 1;
					lineWords[1] = lineWords[1] + board[col][idx];
					wordCells[len] = m * idx + col;
					idx = idx + 1;
				}
				// * * * 혼합 단어를 만든다 * * *
				for (int i = 1; i < placedCount + 1; i++) {
					idx = placedCells[i] % m; // 가로가 후보
					row = placedCells[i] / m;
					col = idx;
					// 맨 왼쪽으로
					while ((cellFilled[m * row + idx] != 0) && (idx != 0))
						idx = idx - 1;
					if (cellFilled[m * row + idx] == 0) idx = idx + 1;
					// 맨 오른쪽으로
					while ((cellFilled[m * row + col] != 0) && (col != end))
						col = col + 1;
					if (cellFilled[m * row + col] == 0) col = col - 1;
					if (col - idx > 0) {
						lineWordCount = lineWordCount + 1;
						lineWords[lineWordCount] = "";
						while (idx < col + 1) {
							len = len + 1;
							lineWords[lineWordCount] = lineWords[lineWordCount] + board[idx][row];
							wordCells[len] = m * row + idx;
							idx = idx + 1;
						}
					}
				}
				return;
		}
	}

	// 추천단어 검색
	private void searchForward() {
		// Runs both passes in turn (pass 0, then pass 1, for findWordSpan and placeWord). Columns
		// go left to right and rows top to bottom, over every filled cell not yet exhausted,
		// trying across then down. The first placed word ends the turn. When no word fits,
		// passFlag is set, the pass message shows and the turn moves on anyway.
		int cellIndex;
		passFlag = 0;
		for (int k = 0; k < 2; k++)
			for (int x = 0; x < boardSize; x++)
				for (int y = 0; y < boardSize; y++) {
					cellIndex = y * boardSize + x;
					if (cellFilled[cellIndex] == 0 || cellState[y * boardSize + x] == 3) continue;
					for (int h = 0; h < 2; h++) {
						if (findWordSpan(x, y, k, h) == 1) if (placeWord(x, y, k) == 1) {
							nextTurn();
							return;
						}
					}
				}
		passFlag = 1;
		showMessage(3);
		nextTurn();
	}

	/**
	 * Same as searchForward, but columns run right to left, so alternating turns start from
	 * opposite sides of the board.
	 */
	private void searchBackward() {
		int cellIndex;
		passFlag = 0;
		for (int k = 0; k < 2; k++)
			for (int x = boardSize - 1; x > -1; x--)
				for (int y = 0; y < boardSize; y++) {
					cellIndex = y * boardSize + x;
					if (cellFilled[cellIndex] == 0 || cellState[y * boardSize + x] == 3) continue;
					for (int h = 0; h < 2; h++) {
						if (findWordSpan(x, y, k, h) == 1) if (placeWord(x, y, k) == 1) {
							nextTurn();
							return;
						}
					}
				}
		passFlag = 1;
		showMessage(3);
		nextTurn();
	}

	/**
	 * Adds letterScores × cellType for every letter of every collected word, finding each square
	 * through wordCells, then multiplies the sum by the number of words. Example: "cat" on plain
	 * squares is 3+1+1 = 5 for one word; with a cross word worth 4 the move scores (5+4)*2 = 18. A
	 * triggered bonus square (-10) multiplies its letter's points by -10.
	 */
	private void computeScore() {
		int r = 0, m = boardSize, centre = m * m / 2, index = 0, res = 0;
		wordLength = 0;
		// BoardAdapter.getView leaves the centre at type 4 after drawing other cells, so it is set
		// back to plain before scoring.
		cellType[centre] = 1;
		for (int i = 0; i < lineWords[1].length(); i++) {
			wordLength = wordLength + 1;
			index = lineWords[1].substring(i, i + 1).charAt(0);
			r = index - 97;
			if (r > -1 && r < 26) res = res + (letterScores[r] * cellType[wordCells[wordLength]]);
		}
		for (int k = 2; k < lineWordCount + 1; k++) {
			for (int i = 0; i < lineWords[k].length(); i++) {
				wordLength = wordLength + 1;
				index = lineWords[k].substring(i, i + 1).charAt(0);
				r = index - 97;
				if (r > -1 && r < 26) res = res + (letterScores[r] * cellType[wordCells[wordLength]]);
			}
		}
		// Squares under the placed letters become plain, so a multiplier counts only for the move
		// that covers it.
		for (int i = 1; i <= placedCount; i++)
			cellType[placedCells[i]] = 1;
		scores[currentPlayer] = scores[currentPlayer] + (res * lineWordCount);
	}

	// 중복단어 카운트
	private int isUniqueWord() {
		// Once foundCount exceeds boardSize every word counts as new; before that, a
		// case-insensitive match against foundWords refuses a repeat.
		if (foundCount > boardSize) return 1;
		for (int i = 1; i < foundCount + 1; i++)
			if (foundWords[i].equalsIgnoreCase(currentWord)) return 0;
		return 1;
	}

	/**
	 * Removes the most recent letter of the move, last-first. With nothing placed it does nothing.
	 * The square picture is restored only for a human move, because letters the computer tries in
	 * placeWord are never drawn until accepted.
	 */
	private void undoLastCell() {
		int size = boardSize;
		int idx = placedCells[placedCount];
		int row = placedCells[placedCount] / size;
		int col = placedCells[placedCount] % size;
		if (placedCount > 0) {
			cellFilled[placedCells[placedCount]] = 0;
			board[col][row] = "";
			placedCells[placedCount] = 0;
			if (versusMode != 0 || currentPlayer == 0)
				updateCell(selectedViews[placedCount], idx, 2);
			placedCount = placedCount - 1;
			clueText = "";
			missedWord = "";
		}
	}

	/**
	 * Stops the clock, marks the game over and picks the higher score as the winner, with ties
	 * going to the local player. It stores a new best score and, when rankingMode is 0, merges the
	 * result into the stored top-five table. Ranking_Activity then opens with request 5, and its
	 * answer arrives in onActivityResult.
	 */
	private void showRanking() {
		int score = 0, winner = 0;
		String[][] list = new String[5][2];
		String winnerName = playerName;
		score = scores[0];
		if (gameTimer != null) {
			gameTimer.cancel();
			gameTimer = null;
		}
		gameOver = 1;
		mistakeCount = 0;
		if (scores[1] > scores[0]) {
			score = scores[1];
			winnerName = "Computer";
			winner = 1;
		}
		if (score > GamePrefs.getBadukBestrecord()) {
			GamePrefs.setBadukBestrecord(score);
			// Stores the local player's level and own score as "level--score", even when the best
			// score was the computer's.
			WordUtils.saveRecord(4, playerLevels[0] + "--" + scores[0]);
		}
		elapsedSeconds = 0;
		if (rankingMode == 0) list = WordUtils.parseRecordTable(WordUtils.scoreRecord(3, 0, null), winnerName, score, winner);
		else
			winner = 2;
		Intent dialog = new Intent();
		dialog.setClass(App.getContext(), Ranking_Activity.class);
		dialog.putExtra("extras_dialog_type", 5);
		dialog.putExtra("extras_game_myscore", String.valueOf(scores[0]));
		dialog.putExtra("extras_dialog_ranking_mode", rankingMode);
		dialog.putExtra("extras_game_result", winner);
		if (rankingMode == 0) {
			dialog.putExtra("rank_0_name", list[0][0]);
			dialog.putExtra("rank_0_score", list[0][2]);
			dialog.putExtra("rank_1_name", list[1][0]);
			dialog.putExtra("rank_1_score", list[1][2]);
			dialog.putExtra("rank_2_name", list[2][0]);
			dialog.putExtra("rank_2_score", list[2][2]);
			dialog.putExtra("rank_3_name", list[3][0]);
			dialog.putExtra("rank_3_score", list[3][2]);
			dialog.putExtra("rank_4_name", list[4][0]);
			dialog.putExtra("rank_4_score", list[4][2]);
		}
		startActivityForResult(dialog, 5);
		String data = "";
		if (rankingMode == 0) {
			// Saves each row's name and column 1 back through WordUtils.scoreRecord.
			for (int i = 0; i < 5; i++)
				data = data + list[i][0] + list[i][1];
			WordUtils.scoreRecord(3, 1, data);
		}
	}

	/**
	 * infoMode 1 appends clueText to the clue list, scrolls to the end and hides the placeholder
	 * text. infoMode 2 shows it in a raised toast that replaces the previous one. Any other mode
	 * shows nothing.
	 */
	private void showInfoMessage() {
		switch (infoMode) {
			case 1 :
				clueItems.add(new Clue(clueText));
				if (clueItems.size() > 0) clueInfoText.setVisibility(View.GONE);
				if (!clueItems.isEmpty()) clueList.setSelection(clueItems.size());
				clueAdapter.notifyDataSetChanged();
				break;
			case 2 :
				if (toast != null) toast.cancel();
				toast = WordUtils.makeToast(clueText, Toast.LENGTH_SHORT);
				toast.setMargin(0f, -0.5f);
				toast.show();
		}
	}

	/**
	 * Called by Enter and by the turn clock. All letter keys are re-enabled here, and nextTurn
	 * then applies the next player's limits.
	 */
	private void finishTurn() {
		for (int i = 0; i < 26; i++) {
			keyButtons[i].setSelected(false);
			keyButtons[i].setEnabled(true);
		}
		collectWords();
		// A move counts only if it makes two or more words or its main word is longer than the
		// letters placed, which means it joins a letter already on the board. Example: "dog" on
		// three empty cells touching nothing gives one word of length 3 with placedCount 3, so it
		// is refused.
		if (lineWordCount >= 2 || lineWords[1].length() > placedCount) {
			allFoundFlag = 1;
			for (int k = 1; k < lineWordCount + 1; k++) {
				foundFlag = 0;
				lookUpWord(lineWords[k]);
				if (foundFlag == 0) {
					// An unknown word costs a mistake only on a human move.
					if (versusMode != 0 || currentPlayer == 0) {
						missedWord = missedWord + "[ " + lineWords[k] + " ]";
						allFoundFlag = 0;
					}
				}
			}
			if (allFoundFlag == 0) {
				mistakeCount = mistakeCount + 1;
				showMessage(2);
				int undoCount = placedCount + 1;
				for (int k = 1; k < undoCount; k++)
					undoLastCell();
				// When the computer passed last turn, a failed human move ends the game.
				if (passFlag == 1 && gameOver == 0) {
					showRanking();
					nextTurn();
					return;
				}
			} else {
				foundCount = foundCount + 1;
				foundWords[foundCount] = lineWords[1];
				updateCell(null, 0, 3);
				computeScore();
				showInfoMessage();
				nextTurn();
				return;
			}
		} else { // 단어가 되지 않게 놓은 경우
			int undoCount = placedCount + 1;
			for (int k = 1; k < undoCount; k++)
				undoLastCell();
			if (passFlag == 1 && gameOver == 0) {
				showRanking();
				return;
			}
			mistakeCount = mistakeCount + 1;
		}
		updateLife();
		if (mistakeCount > 2) {
			endRound();
		} else {
			// The turn changes after a one-second delay so the error toast and undo are seen
			// first.
			nextTurnTimer.start();
		}
	}

	// reads a line collecting the words made
	private void collectWords() {
		// Human path. placeMode 1 (letters share a column) reads the main word down the column,
		// and 2 reads it along the row. Each placed letter's perpendicular run longer than one
		// cell is added as a cross word. wordLength numbers letters into wordCells for
		// computeScore.
		int m = boardSize, end = boardSize - 1;
		int row = placedCells[placedCount] / m;
		int col = placedCells[placedCount] % m, idx, last;
		if (placedCount < 1) return;
		switch (placeMode) {
			case 1 :
				idx = row;
				// border, 시작 위치를 정하고
				while ((cellFilled[m * idx + col] != 0) && (idx != 0))
					idx = idx - 1;
				if (cellFilled[m * idx + col] == 0) idx = idx + 1;
				// 끝 위치를 정한다
				while ((cellFilled[m * row + col] != 0) && (row != end))
					row = row + 1;
				if (cellFilled[m * row + col] == 0) row = row - 1;
				// 기존단어를 읽어낸다
				lineWords[1] = "";
				wordLength = 0;
				while (idx < row + 1) {
					lineWordCount = 1;
					wordLength = wordLength + 1;
					lineWords[1] = lineWords[1] + board[col][idx];
					wordCells[wordLength] = m * idx + col;
					idx = idx + 1;
				}
				// A one-letter main run is dropped, so the first cross word then becomes
				// lineWords[1].
				if (lineWords[1].length() < 2) lineWordCount = wordLength = 0;
				// * * * 혼합 단어를 만든다 * * *
				for (int i = 1; i < placedCount + 1; i++) {
					idx = placedCells[i] % m; // 가로가 후보
					row = placedCells[i] / m;
					col = idx;
					// 맨 왼쪽으로
					while ((cellFilled[m * row + idx] != 0) && (idx != 0))
						idx = idx - 1;
					if (cellFilled[m * row + idx] == 0) idx = idx + 1;
					// 맨 오른쪽으로
					while ((cellFilled[m * row + col] != 0) && (col != end))
						col = col + 1;
					if (cellFilled[m * row + col] == 0) col = col - 1;
					if (col - idx > 0) {
						lineWordCount = lineWordCount + 1;
						lineWords[lineWordCount] = "";
						while (idx < col + 1) {
							wordLength = wordLength + 1;
							lineWords[lineWordCount] = lineWords[lineWordCount] + board[idx][row];
							wordCells[wordLength] = m * row + idx;
							idx = idx + 1;
						}
					}
				}
				return;
			case 2 :
				idx = col;
				// border, 시작 위치를 정하고
				while ((cellFilled[m * row + idx] != 0) && (idx != 0))
					idx = idx - 1;
				if (cellFilled[m * row + idx] == 0) idx = idx + 1;
				// 끝 위치를 정한다
				while ((cellFilled[m * row + col] != 0) && (col != end))
					col = col + 1;
				if (cellFilled[m * row + col] == 0) col = col - 1;
				// 기존단어를 읽어낸다
				lineWords[1] = "";
				wordLength = 0;
				while (idx < col + 1) {
					wordLength = wordLength + 1;
					lineWordCount = 1;
					lineWords[1] = lineWords[1] + board[idx][row];
					wordCells[wordLength] = m * row + idx;
					idx = idx + 1;
				}
				if (lineWords[1].length() < 2) lineWordCount = wordLength = 0;
				// * * * 혼합 단어를 만든다 * * *
				for (int i = 1; i < placedCount + 1; i++) {
					col = placedCells[i] % m; // 세로가 후보
					row = placedCells[i] / m;
					idx = row;
					// 맨 위로
					while ((cellFilled[m * idx + col] != 0) && (idx != 0))
						idx = idx - 1;
					if (cellFilled[m * idx + col] == 0) idx = idx + 1;
					// 맨 아래로
					while ((cellFilled[m * row + col] != 0) && (row != end))
						row = row + 1;
					if (cellFilled[m * row + col] == 0) row = row - 1;
					if (row - idx > 0) {
						lineWordCount = lineWordCount + 1;
						lineWords[lineWordCount] = "";
						while (idx < row + 1) {
							wordLength = wordLength + 1;
							lineWords[lineWordCount] = lineWords[lineWordCount] + board[col][idx];
							wordCells[wordLength] = m * idx + col;
							idx = idx + 1;
						}
					}
				}
				return;
			default :
				// 방향이 정해지지 않았을 때: 가로
				idx = col;
				while ((cellFilled[m * row + idx] != 0) && (idx != 0))
					idx = idx - 1;
				if (cellFilled[m * row + idx] == 0) idx = idx + 1;
				last = col;
				while ((cellFilled[m * row + last] != 0) && (last != end))
					last = last + 1;
				if (cellFilled[m * row + last] == 0) last = last - 1;
				lineWordCount = 0;
				wordLength = 0;
				if (last > idx) {
					lineWordCount = lineWordCount + 1;
					lineWords[lineWordCount] = "";
					while (idx < last + 1) {
						wordLength = wordLength + 1;
						lineWords[lineWordCount] = lineWords[lineWordCount] + board[idx][row];
						wordCells[wordLength] = m * row + idx;
						idx = idx + 1;
					}
				}
				// 세로
				idx = row;
				while ((cellFilled[m * idx + col] != 0) && (idx != 0))
					idx = idx - 1;
				if (cellFilled[m * idx + col] == 0) idx = idx + 1;
				while ((cellFilled[m * row + col] != 0) && (row != end))
					row = row + 1;
				if (cellFilled[m * row + col] == 0) row = row - 1;
				if (row > idx) {
					lineWordCount = lineWordCount + 1;
					lineWords[lineWordCount] = "";
					while (idx < row + 1) {
						wordLength = wordLength + 1;
						lineWords[lineWordCount] = lineWords[lineWordCount] + board[col][idx];
						wordCells[wordLength] = m * idx + col;
						idx = idx + 1;
					}
				}
		}
	}

	/**
	 * Needs bindViews first, since it sets the keyboard background and the timer bar. randomOffset
	 * 0..4 selects a seedOffsets start of 0, 500, 1000, 1500 or 500. Against the computer, player
	 * 1's level is 0, so its keyboard is fully enabled.
	 */
	private void loadSettings() {
		if (GamePrefs.getSoundOn()) soundEnabled = 1;
		else
			soundEnabled = 0;
		playerName = GamePrefs.getNickName();
		randomOffset = new Random().nextInt(5);
		themeIndex = GamePrefs.getBadukCellColor();
		setPalette(themeIndex);
		keyboardLayout.setBackgroundResource(R.drawable.n_img_common_gray02);
		infoMode = GamePrefs.getBadukExplain();
		level = GamePrefs.getBadukSize();
		timedMode = GamePrefs.getBadukLimitedTime();
		if (timedMode == 0) timeProgress.setVisibility(View.VISIBLE);
		playerLevels[0] = GamePrefs.getBadukLevel();
		playerLevels[1] = playerLevels[0];
		if (versusMode == 0) playerLevels[1] = 0;
	}

	// 단어 로딩
	private void loadWordFile() {
		// Runs on wordLoader. The file holds 7-byte records, with record i at byte i*7, each
		// decoded with WordUtils.decodeKsc. On any exception the trace is printed and entries not
		// yet read stay null.
		String path = App.getContext().getFilesDir().getPath();
		String file = "/Zalrotro/wordDir/vocabaduk.dat";
		byte[] buffer = new byte[7];
		try {
			RandomAccessFile raf = new RandomAccessFile(path + file, "r");
			for (int i = 0; i < 5000; i++) {
				raf.seek(i * 7);
				raf.read(buffer, 0, 7);
				wordList[i] = WordUtils.decodeKsc(buffer, 0, 6);
			}
			for (int j = 5000; j < wordCount; j++) {
				raf.seek(j * 7);
				raf.read(buffer, 0, 7);
				extraWordList[j - 5000] = WordUtils.decodeKsc(buffer, 0, 6);
			}
			raf.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 타이머 작동
	private void onTimerTick() {
		// Moves the progress bar once a second and warns at 50 seconds. From 59 seconds every tick
		// forces finishTurn until nextTurn sets elapsedSeconds back to 0.
		if (elapsedSeconds < 60) {
			elapsedSeconds = elapsedSeconds + 1;
			timeProgress.setProgress(elapsedSeconds);
			if (elapsedSeconds == 50) {
				WordUtils.playSound(8, soundEnabled, 1.0F);
				showMessage(4);
			}
		}
		if (elapsedSeconds >= 59) finishTurn();
	}

	/**
	 * 60000 ms with 1000 ms ticks. onFinish is empty, so the end of a turn comes from onTimerTick.
	 * The timer is built here but started only by nextTurn, and is rebuilt for a new game after
	 * showRanking sets it to null.
	 */
	private void createGameTimer() {
		gameTimer = new CountDownTimer(gameDuration, 1000) {
			@Override
			public void onFinish() {
			}

			@Override
			public void onTick(long millisUntilFinished) {
				onTimerTick();
			}
		};
	}

	/**
	 * Request code 4; a RESULT_OK answer makes onActivityResult close this screen.
	 */
	private void showExitDialog() {
		Intent intent = new Intent();
		intent.setClass(App.getContext(), Exit_Activity.class);
		intent.putExtra("extras_dialog_type", 4);
		startActivityForResult(intent, 4);
	}

	private void showHelp() {
		// Shown only once, and not once all help has been shown.
		if (GamePrefs.getAllHelpShown() || WordUtils.helpUsed(0, 6) == 1) return;
		else {
			Intent intent = new Intent();
			intent.setClass(App.getContext(), ExitHelp_Activity.class);
			intent.putExtra("select", 6);
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 4 with RESULT_OK closes the game, showing a loaded ad first if a game was
		// played. Request 5 with RESULT_OK starts a new game. Any other result from the ranking
		// screen closes the game. A result carrying rating_cancel also closes it.
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
			case RESULT_OK :
				switch (requestCode) {
					case 4 :
						if (GamePrefs.getDisplayAd()) if (playedFlag > 0) if (interstitialAd.isLoaded()) interstitialAd.show();
						finish();
						break;
					case 5 :
						clueAdapter.clear();
						resetBoard();
						updateLife();
						if (timedMode == 0 && gameTimer == null) createGameTimer();
						roundCount = 0;
						keyPressed = 0;
						gameOver = 0;
						scores[0] = 0;
						scores[1] = 0;
						playedFlag = 1;
						timeProgress.setProgress(0);
						// Setting the adapter again redraws every cell from the new cellType
						// values and places a fresh centre letter.
						boardGrid.setAdapter(boardAdapter);
						boardAdapter.notifyDataSetChanged();
						clueInfoText.setVisibility(View.VISIBLE);
						for (int i = 0; i < 26; i++)
							keyButtons[i].setEnabled(true);
						for (int i = 0; i < 28; i++)
							keyButtons[i].setEnabled(true);
						break;
				}
				break;
			default :
				if (requestCode == 5) {
					if (GamePrefs.getDisplayAd()) if (interstitialAd.isLoaded()) interstitialAd.show();
					finish();
				}
				if (data == null) break;
				if (data.getBooleanExtra("rating_cancel", false) == true) {
					if (GamePrefs.getDisplayAd()) if (interstitialAd.isLoaded()) interstitialAd.show();
					finish();
				}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate. The word loader starts first so loading overlaps
		// view binding. bindViews, loadSettings and resetBoard must run in that order, because
		// each needs what the one before it set.
		setTheme(R.style.Theme_MainA);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baduk_activity);
		keyPressed = 0;
		wordLoader = new Thread(new Runnable() {
			public void run() {
				loadWordFile();
			}
		});
		wordLoader.start();
		bindViews();
		loadSettings();
		if (GamePrefs.getDisplayAd()) {
			interstitialAd = new InterstitialAd(getApplicationContext());
			interstitialAd.setAdUnitId(getResources().getString(R.string.admob_page_id));
			interstitialAd.loadAd(new AdRequest.Builder().build());
			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					// 다음 광고 요청
					interstitialAd.loadAd(new AdRequest.Builder().build());
				}
			});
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
				public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError error) {
				}
			});
		}
		setKeysEnabled(playerLevels[currentPlayer]);
		resetBoard();
		// Column count comes from the level chosen in loadSettings and must match boardSize, so
		// grid positions line up with flat indexes.
		boardGrid.setNumColumns(boardSize);
		boardAdapter = new BoardAdapter(getApplicationContext());
		boardGrid.setAdapter(boardAdapter);
		boardAdapter.notifyDataSetChanged();
		createGameTimer();
		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// One-second delay used by finishTurn after a failed move, then the turn moves on.
		nextTurnTimer = new CountDownTimer(1000, 100) {
			@Override
			public void onFinish() {
				nextTurn();
			}

			@Override
			public void onTick(long millisUntilFinished) {
			}
		};
		helpTimer = new CountDownTimer(200, 100) {
			@Override
			public void onFinish() {
				showHelp();
			}

			@Override
			public void onTick(long millisUntilFinished) {
			}
		};
		helpTimer.start();
		optionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Baduk_Activity.this, Guide_Activity.class);
				intent.putExtra("help_num", 6);
				startActivity(intent);
			}
		});
		// Back removes the last letter. Enter ends the move, or opens the ranking screen once the
		// round is lost or the computer has passed with nothing placed. A letter key selects the
		// letter letterShuffle gives its position, so key 1 gives 22+'a' = 'w'.
		for (int i = 0; i < 28; i++) {
			keyButtons[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					keyPressed = 1;
					playedFlag = 1;
					clickedViews[placedCount + 1] = view;
					switch (view.getId()) {
						case R.id.g_ib_keyboard_key_back :
							undoLastCell();
							break;
						case R.id.g_ib_keyboard_key_enter : // when finishing a word
							if (passFlag == 1 && placedCount < 1) {
								if (gameOver == 0) showRanking();
							} else {
								if (mistakeCount < 3) {
									finishTurn();
								} else if (gameOver == 0) showRanking();
							}
							break;
						default : // when key pressed
							for (int i = 0; i < 26; i++) {
								if (view.getId() == keyIds[i]) {
									// Clears the highlight of the previously chosen key before
									// highlighting this one.
									if (selectedLetter.length() > 0)
										keyButtons[lastKeyIndex].setSelected(false);
									selectedLetter = String.valueOf(WordUtils.toChar(letterShuffle[i] + 'a'));
									keyButtons[i].setSelected(true);
									selectedIndex[placedCount + 1] = i;
									lastKeyIndex = i;
									return;
								}
							}
							break;
					}
				}
			});
		}
		// Tapping an empty cell with a letter chosen places it. Any other tap, on a filled cell or
		// with no letter chosen, removes the last placed letter.
		boardGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View cellView, int position, long id) {
				if (selectedLetter.length() == 1 && cellFilled[position] == 0) updateCell(cellView, position, 1);
				else
					undoLastCell();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Timers and the toast are cancelled so no later callback touches views being released.
		// Large arrays are dropped and the grid is detached before the view tree is recycled.
		if (toast != null) {
			toast.cancel();
		}
		if (helpTimer != null) {
			helpTimer.cancel();
			helpTimer = null;
		}
		if (gameTimer != null) {
			gameTimer.cancel();
			gameTimer = null;
		}
		if (nextTurnTimer != null) nextTurnTimer.cancel();
		clueAdapter.clear();
		keyButtons = null;
		selectedViews = null;
		wordList = null;
		extraWordList = null;
		clickedViews = null;
		boardGrid.setAdapter(null);
		ViewRecycler.recycle(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// All keys are ignored once the game is over. Back leaves at once if no key was used;
		// otherwise it pauses the clock and asks through the exit dialog.
		if (gameOver == 1) return false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK :
				switch (keyPressed) {
					case 0 :
						finish();
						break;
					case 1 :
						if (timedMode == 0 && gameTimer != null) gameTimer.cancel();
						showExitDialog();
						return true;
				}
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// infoMode 2 hides the explanation panel and infoMode 1 leaves it alone. Any other value
		// measures the panel: shorter than 30 scaled units hides it and saves mode 2, otherwise
		// mode 1 is saved.
		if (infoMode != 1) if (infoMode == 2) findViewById(R.id.rl_explain).setVisibility(View.GONE);
		else {
			int size = WordUtils.scaleForDensity(30.0F);
			if (findViewById(R.id.rl_explain).getHeight() < size) {
				findViewById(R.id.rl_explain).setVisibility(View.GONE);
				GamePrefs.setBadukExplain(2);
				infoMode = 2;
			} else {
				GamePrefs.setBadukExplain(1);
				infoMode = 1;
			}
		}
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Shows the clue list, one text row per Clue, reusing rows when the list hands one back. In
	 * timedMode 1 the text is set to a fixed dimension size.
	 */
	private class ClueAdapter extends ArrayAdapter<Clue> {
		private LayoutInflater inflater;
		private int layoutId;
		private ArrayList<Clue> items;

		private ClueAdapter(Context context, int layoutResourceId, ArrayList<Clue> items) {
			super(context, layoutResourceId, items);
			layoutId = layoutResourceId;
			this.items = items;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getPosition(Clue item) {
			// Clue does not override equals, so this finds the last entry that is the same object.
			return items.lastIndexOf(item);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Clue getItem(int position) {
			return items.get(position);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) view = inflater.inflate(layoutId, null);
			Clue item = getItem(position);
			if (item != null) {
				TextView tv = (TextView) view.findViewById(R.id.g_tv_word_clue);
				tv.setVisibility(View.VISIBLE);
				tv.setText(item.getText());
				if (timedMode == 1) tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						getResources().getDimension(R.dimen.dp_value_17_5));
			}
			return view;
		}
	}

	/**
	 * Holds one clue line as added by showInfoMessage.
	 */
	private class Clue {
		private String text;

		private Clue(String text) {
			this.text = text;
		}

		private String getText() {
			return text;
		}
	}

	/**
	 * Backs the board grid with boardSize² square image views. getItem returns a cell's filled
	 * flag, and each background comes from the cell's type via markerDrawables.
	 */
	public class BoardAdapter extends BaseAdapter {
		private Context context;

		public BoardAdapter(Context context) {
			this.context = context;
		}

		public int getCount() {
			return boardSize * boardSize;
		}

		public Object getItem(int position) {
			return cellFilled[position];
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			SquareImageView iv;
			int cellLetter = 0, arraySize;
			if (convertView == null) {
				iv = new SquareImageView(context);
				iv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.MATCH_PARENT));
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				iv.setPadding(0, 0, 0, 0);
			} else {
				iv = (SquareImageView) convertView;
			}
			arraySize = boardSize;
			// The centre type is set to 4 on every draw, so drawing the centre cell always picks a
			// new random letter, and other draws leave the centre at type 4.
			cellType[boardSize * boardSize / 2] = 4;
			switch (cellType[position]) {
				case 1 :
					cellLetter = markerDrawables[0];
					break;
				case 2 : // double
					cellLetter = markerDrawables[1];
					break;
				case 3 : // tripple
					cellLetter = markerDrawables[2];
					break;
				case 10 : // item
					cellLetter = markerDrawables[3];
					break;
				case 4 : // inner position
					// nextInt(23) picks 'a'..'w' for the centre. selectedLetter ends as "", which
					// the key and cell handlers need because they call length() on it.
					int index = new Random().nextInt(23);
					selectedLetter = String.valueOf(WordUtils.toChar(index + 'a'));
					board[arraySize / 2][arraySize / 2] = selectedLetter;
					cellFilled[boardSize * boardSize / 2] = 1;
					selectedLetter = "";
					cellLetter = cellDrawables[index];
					cellType[boardSize * boardSize / 2] = 1;
					iv.setBackgroundResource(cellLetter);
					return iv;
				// Types not listed, such as -10, keep whatever background the reused view already
				// had.
				default :
					return iv;
			}
			iv.setBackgroundResource(cellLetter);
			return iv;
		}
	}
}
