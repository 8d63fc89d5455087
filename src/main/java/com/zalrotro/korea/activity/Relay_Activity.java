/*
 * Runs a word-chain game against the computer, where each word must start with the last letter of
 * the word before it. startGame loads a random opening word, and the on-screen keyboard builds the
 * player's word in inputText. Enter checks the word through checkInput, lookUpWord and loadWord;
 * an accepted word scores, is marked used in wordFlags and starts turnTimer, whose finish runs
 * computerTurn to pick a reply with loadWord mode 2. Wrong or repeated words, passes and, in timed
 * mode, inputTimer expiring all add to missCount, and three misses end the game in finishGame,
 * which stores records and opens the ranking screen. The ranking screen's result restarts or
 * closes the game, and RelayAdapter draws the history rows held in entries.
 */
package com.zalrotro.korea.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.zalrotro.korea.App;
import com.zalrotro.korea.phone.total.ia.R;
import com.zalrotro.korea.prefs.AppPrefs;
import com.zalrotro.korea.prefs.GamePrefs;
import com.zalrotro.korea.utils.RecordParser;
import com.zalrotro.korea.utils.SecurityStore;
import com.zalrotro.korea.utils.TtsManager;
import com.zalrotro.korea.utils.ViewRecycler;
import com.zalrotro.korea.utils.WordUtils;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class Relay_Activity extends Activity {
	private String meaning = null;
	/**
	 * word is the dictionary spelling read last, currentWord its lowercase form, and lastChar the
	 * letter the next word must start with.
	 */
	private String currentWord = null;
	private String word = null;
	private String sentence = null;
	private String lastChar = null;
	private String hintWord = null;
	/**
	 * Incremented by advanceTurn for every accepted word, the opening word included; findWord
	 * searches from the start once it passes 20.
	 */
	private int wordCount = 0;
	/**
	 * Dictionary index of the word loaded by loadWord modes 0 and 3; startGame and the restart
	 * path keep it at 3 or more.
	 */
	private int wordIndex = 3;
	/**
	 * Start of the current word level's range, set by loadWord mode 2 and used by pickWordIndex;
	 * it is still 0 for the first game.
	 */
	private int levelBase = 0;
	/**
	 * One slot per letter a to z: 1 while that letter's key is enabled. resetKeys fills it and
	 * findWord uses it.
	 */
	private int[] letterEnabled = new int[26];
	/**
	 * Runs from 0 to 3 and indexes lifeImages, which has four entries; the game ends when it
	 * reaches 3.
	 */
	private int missCount = 0;
	/**
	 * initState replaces this with 31000 in timed mode or 6000000 otherwise, and it must do so
	 * before onCreate builds inputTimer with it.
	 */
	private int timeLimit = 6000000;
	private ArrayList<RelayItem> entries;
	private RelayAdapter adapter;
	private ListView historyList;
	private int[] lifeImages = {
			R.drawable.n_img_common_life_01,
			R.drawable.n_img_common_life_02,
			R.drawable.n_img_common_life_03,
			R.drawable.n_img_common_life_04 };
	private int[] backgrounds = {
			R.drawable.back_gradient6,
			R.drawable.back_gradient0,
			R.drawable.back_gradient1,
			R.drawable.back_gradient2,
			R.drawable.back_gradient3,
			R.drawable.back_gradient4,
			R.drawable.back_gradient5 };
	private int[] gradeImages = {
			R.drawable.grade_image1, R.drawable.grade_image2,
			R.drawable.grade_image3, R.drawable.grade_image4,
			R.drawable.grade_image5, R.drawable.grade_image6,
			R.drawable.grade_image7, R.drawable.grade_image8,
			R.drawable.grade_image9, R.drawable.grade_image10,
			R.drawable.grade_image11 };
	private int[] keyIds = {
			R.id.g_ib_keyboard_key_10, R.id.g_ib_keyboard_key_23,
			R.id.g_ib_keyboard_key_21, R.id.g_ib_keyboard_key_12,
			R.id.g_ib_keyboard_key_2, R.id.g_ib_keyboard_key_13,
			R.id.g_ib_keyboard_key_14, R.id.g_ib_keyboard_key_15,
			R.id.g_ib_keyboard_key_7, R.id.g_ib_keyboard_key_16,
			R.id.g_ib_keyboard_key_17, R.id.g_ib_keyboard_key_18,
			R.id.g_ib_keyboard_key_25, R.id.g_ib_keyboard_key_24,
			R.id.g_ib_keyboard_key_8, R.id.g_ib_keyboard_key_9,
			R.id.g_ib_keyboard_key_0, R.id.g_ib_keyboard_key_3,
			R.id.g_ib_keyboard_key_11, R.id.g_ib_keyboard_key_4,
			R.id.g_ib_keyboard_key_6, R.id.g_ib_keyboard_key_22,
			R.id.g_ib_keyboard_key_1, R.id.g_ib_keyboard_key_20,
			R.id.g_ib_keyboard_key_5, R.id.g_ib_keyboard_key_19 };
	/**
	 * Inverse of keyIds: it maps a key position to its letter. For example, keyIds[0] is key_10
	 * and letterMap[10] is 0, so key 10 is 'a'.
	 */
	private int[] letterMap = {16, 22, 4, 17, 19, 24, 20, 8, 14, 15, 0, 18, 3, 5, 6, 7, 9, 10, 11, 25, 23, 2, 21, 1, 13, 12};
	/**
	 * Player words accepted in the current level; advanceTurn levels up when it reaches 10.
	 */
	private int solvedInLevel = 0;
	/**
	 * Toggled between 0 and 1 by advanceTurn; a level-up happens only while it is 1, and a pass
	 * sets it back to 0.
	 */
	private int turnParity = 0;
	/**
	 * While nonzero, startGame and startTurnTimer do nothing; initState sets it to 0.
	 */
	private int paused = 0;
	private int level;
	private int score;
	private int startLevel = 0;
	private int timerTicks = 0;
	/**
	 * One byte per dictionary slot, addressed as index - 1; the value 8 marks a word already used
	 * in this game.
	 */
	private byte[] wordFlags = new byte[56052];
	/**
	 * Always begins with the chain letter, which the Back key never removes.
	 */
	private String inputText = "";
	private int soundOn;
	private int rowMode = 0;
	/**
	 * Set to 1 by finishGame; onKeyDown then ignores keys and inputTimer keeps restarting.
	 */
	private int finished = 0;
	/**
	 * Word level read from prefs; loadWord reads eachlevel_size at levelIndex + 1 as the range
	 * start and levelIndex + 2 as its end.
	 */
	private int levelIndex = 0;
	/**
	 * Set by a pass and cleared after a successful computer turn, so the player can pass once per
	 * computer word.
	 */
	private boolean passLocked = false;
	/**
	 * 0 until the first Enter, which sets it to 1; checkInput and onKeyDown act differently in
	 * phase 0.
	 */
	private int gamePhase;
	/**
	 * Slots 0 to 25 hold key_0 to key_25 by their own numbers, which is not alphabetical; slots 26
	 * to 30 hold pass, back, bar, space and enter.
	 */
	private ImageButton[] keyButtons = new ImageButton[31];
	private InterstitialAd interstitialAd;
	private ProgressBar timeBar;
	private String nickName;
	/**
	 * 0 is timed mode, with a progress bar and misses on timeout; 1 is untimed.
	 */
	private int timeMode;
	private int found;
	private CountDownTimer turnTimer;
	private CountDownTimer inputTimer;
	/**
	 * Counts, within a level, how many computer words ended in each letter; slot 26 collects
	 * endings outside a to z.
	 */
	private int[] letterCount = new int[27];
	private TextView scoreView;
	private int hintCount;
	private TextView hintView;
	private TextView inputView;
	private ImageView lifeIcon;
	private Button hintNumButton;
	private boolean hintPending = false;
	private CountDownTimer hintTimer;
	private int backgroundIndex = 0;
	private ImageView levelView;
	private ImageView animalView;
	private ImageButton soundButton;
	private ImageButton hintButton;
	private int gradeIndex = 0;
	/**
	 * Score factor for player words; computerTurn raises it to 3 in timed mode.
	 */
	private int multiplier = 1;
	int answerCount = 0;
	/**
	 * Counts restarts from the ranking screen; confirming exit shows an ad only once this is above
	 * 0.
	 */
	int restartCount = 0;

	
	/**
	 * Mode 0 returns 1 if slot index is unused and 0 if used, mode 1 marks it used, and mode 2
	 * clears every slot and ignores index. Indexes are 1-based: after updateWordFlag(1, 5),
	 * updateWordFlag(0, 5) returns 0.
	 */
	private byte updateWordFlag(int mode, int index) {
		
		switch (mode) {
		case 0:	//get word flag
			if (wordFlags[index - 1] == 8) {
				return 0;
			}
			return 1;
		case 1:	//set word flag
			wordFlags[index - 1] = 8;
			return 1;
		case 2:	//init all
			for (int loop = 0; loop < 56052; loop++) {
				wordFlags[loop] = 0;				
			}
			return 1;
		default:
			return 0;
		}
	}

	
	/**
	 * Loads the word at wordIndex (modes 0 and 3) or picks the computer's next word (mode 2).
	 * @param mode 0: player's word, 2: computer's word, 3: first word of the game
	 * @param prevWord the player's word (mode 0) or the first letter to match (mode 2)
	 * @return 1 on success, 0 otherwise
	 */
	private int loadWord(int mode, String prevWord) {
		Random rand = new Random();
		int result = 1;
		int eachLevel[];
		int searchInit = 0;
		int searchEnd = 56052;

		switch (mode) {
		case 0:
			// Mode 0 runs from lookUpWord after findWordIndex has set wordIndex, so prevWord is
			// the typed word compared with the dictionary spelling.
			word = WordUtils.readVocaWord(wordIndex);
			currentWord = word.toLowerCase(Locale.ENGLISH);

			String[] wordInfo = RecordParser.parseRecord(WordUtils.readVocaRecord(wordIndex));
			
			if (prevWord.equalsIgnoreCase(currentWord)) {
				// Field 7 of the parsed record is used as the example sentence, here and in modes
				// 2 and 3.
				sentence = wordInfo[7];
			} else if (wordCount == 0) {
				sentence = wordInfo[7];
			} else {
				return 0;
			}
			this.meaning = getMeaning(wordIndex);
			break;

		case 1:
			break;
			
		case 2: //this is computer action
			// eachLevel[levelIndex + 1] is the start of the current level's word range and
			// eachLevel[levelIndex + 2] its end.
			eachLevel = getResources().getIntArray(R.array.eachlevel_size);
			levelBase = eachLevel[levelIndex + 1];
			
			// There are three passes. Pass 0 runs from a random point within 200 of the level
			// start up to the level end, or from a fixed index to the last slot when the chain
			// letter is x. Pass 1 runs from 3 up to where pass 0 began, and pass 2 from the level
			// end to the last slot. If the array held 1000 and 5000 and rand gave 50, the passes
			// would scan 1050 to 4999, then 3 to 1049, then 5000 to 56051.
			for (int loop = 0; loop < 3; loop++) {
				searchEnd = 56052;
				switch (loop) {
				case 0:
					if (lastChar.equalsIgnoreCase("x")) {
						searchInit = 41740;
					} else {
						searchInit = eachLevel[levelIndex + 1] + rand.nextInt(200);
						searchEnd = eachLevel[levelIndex + 2];
					}
					break;
				case 1:
					searchEnd = searchInit;
					searchInit = 3;
					break;
				default:
					searchInit = eachLevel[levelIndex + 2];
					break;
				}
				
				//check first letter, duplicates and how often the last letter was used
				for (int i = searchInit; i < searchEnd; i++) {
					word = WordUtils.readVocaWord(i);
					currentWord = word.toLowerCase(Locale.ENGLISH).trim();
					int flag = WordUtils.readVocaIndex(i);
					
					// Slots flagged 8 in the dictionary index are skipped, as mode 3 also treats
					// them.
					if (flag != 8) {
						if (prevWord.equalsIgnoreCase(currentWord.substring(0, 1))) {
							if (updateWordFlag(0, i) == 1) {
								
								// Maps the ending letter to 0 to 25 for a to z; any other
								// character goes to slot 26.
								int lastLetter = lastCharOf(currentWord).substring(0, 1).charAt(0) - 97;

								if ((lastLetter < 0) || (lastLetter > 25)) {
									lastLetter = 26;
								}
								
								// Levels up to 5 reject a word whose ending was already used once
								// this level; levels 6 to 9 reject it after two uses; from level
								// 10 there is no limit. For example, at level 3, once one reply
								// has ended in 'e', other words ending in 'e' are passed over.
								if ((letterCount[lastLetter] >= 1) && ((letterCount[lastLetter] >= 2) || (level <= 5) || (level >= 10)) && (level <= 9)) {
									// The rejected slot is left unused, so it stays available
									// later.
									wordFlags[i - 1] = 0;	//reset
									continue;
								}
								// Marks the reply used and counts it as a turn; advanceTurn also
								// derives the next chain letter from currentWord.
								updateWordFlag(1, i);
								advanceTurn();
								letterCount[lastLetter]++;
								String[] wordInfo1 = RecordParser.parseRecord(WordUtils.readVocaRecord(i));
								sentence = wordInfo1[7];
								meaning = getMeaning(i);
								return 1;
							}
						}
					}
				}
			}
			// All three passes found nothing, so computerTurn returns false and turnTimer ends the
			// game.
			result = 0;
			break;
			
		case 3:
			word = WordUtils.readVocaWord(wordIndex);
			int flag = WordUtils.readVocaIndex(wordIndex);
			currentWord = word.toLowerCase(Locale.ENGLISH);
			result = 1;
			// A slot flagged 8 makes mode 3 return 0, and startGame and the restart path then step
			// to the next index.
			if (flag == 8) {
				result = 0;
			}
			String[] recordInfo = RecordParser.parseRecord(WordUtils.readVocaRecord(wordIndex));
			sentence = recordInfo[7];
			meaning = getMeaning(wordIndex);
			
			int lastLetter = lastCharOf(currentWord).substring(0, 1).charAt(0) - 97;
			if ((lastLetter < 0) || (lastLetter > 25)) {
				lastLetter = 26;
			}
			// Starts the opening word's ending count at 1 rather than adding to it.
			letterCount[lastLetter] = 1;
			break;
			
		default:
			break;
		}
		return result;
	}

	
	private void showResult(int status) {
		String msg = null;

		// Clears the rejected word back to the chain letter. Callers pass only 1 (duplicate) or 2
		// (not accepted).
		inputText = lastChar;
		
		switch (status) {
		case 1:
			WordUtils.playEffect(0, soundOn, this.getBaseContext());
			msg = getString(R.string.relay_toast_duplicate);
			break;
			
		case 2:
			WordUtils.playEffect(1, soundOn, this.getBaseContext());
			msg = getString(R.string.relay_toast_wrong);
			break;
			
		default:
			break;
		}
		WordUtils.makeToast(msg, Toast.LENGTH_SHORT).show();
	}

	private int checkInput(String typedWord) {
		// Case 0 falls through to default: in phase 0 lastChar is taken from the typed word
		// itself, so the first-letter test always passes on the first Enter.
		switch (gamePhase) {
		case 0:
			lastChar = typedWord.substring(0, 1);
		default:
			// Returns 0 when the word does not start with the chain letter; lookUpWord also
			// returns 0 when the word is not in the dictionary. Both count as a miss.
			if (!lastChar.equalsIgnoreCase(typedWord.substring(0, 1))) {
				return 0;
			}
			break;
		}
		this.currentWord = typedWord.trim();
		return lookUpWord(typedWord);
	}
	
	
	private void highlightMatch(TextView textView, String sentence, String word) {
		// Colors only the first case-insensitive match of word in red, and adds no color when
		// there is no match.
		textView.setText(sentence, TextView.BufferType.SPANNABLE);
		
		String wordStr = sentence.toLowerCase(Locale.ENGLISH);
		String findStr = word.toLowerCase(Locale.ENGLISH);
		int indexOfStart = wordStr.indexOf(findStr);
		
		if (indexOfStart > -1) {
			Spannable spannable = (Spannable) textView.getText();
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
			spannable.setSpan(colorSpan, indexOfStart, indexOfStart + findStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	//action when my turn ends.
	private boolean computerTurn() {
		// Runs when turnTimer ends after an accepted player word. It returns false, with nothing
		// added to the history, when loadWord finds no reply; otherwise it adds the reply and
		// hands the turn back to the player.
		hintView.setVisibility(View.INVISIBLE);
				
		if (timeMode == 0) {
			inputTimer.cancel();
		}
		timerTicks = 0;
		refreshLife();
		historyList.setAdapter(adapter);
		
		// lastChar is still the ending of the player's word, so the reply must start with it.
		if (loadWord(2, lastChar) == 0) {
			return false;
		}
			
		if (soundOn == 1) {
			TtsManager.speakWithRate(currentWord, (float) 0.9);
		}
		entries.add(new RelayItem(0, "  " + word + "  ", " " + meaning.trim() + " ", sentence, getLevelIcon()));
		answerCount++;
		
		// The player's next word must start with the reply's last letter, and inputText is seeded
		// with it.
		lastChar = lastCharOf(currentWord);

		inputText = lastChar;

		if (!entries.isEmpty()) {
			historyList.setSelection(entries.size());
		}
		adapter.notifyDataSetChanged();
		
		if (timeMode == 0) {
			// In timed mode, player words score triple from the first computer reply onward, and
			// the player's clock restarts.
			multiplier = 3;
			inputTimer.start();
		}
		
		// Disables a fresh random set of letter keys for the player's next word.
		resetKeys(level);
		setStatus(1);
		return true;
	}
	
	
	private String getMeaning(int index) {
		return WordUtils.readWordLine(mapIndex(index), 1);
	}
	
	/**
	 * Returns indexes above 50000 unchanged and moves the rest into 1 to 50000. For example, 100
	 * gives 14275, and 35825 gives (35825 + 14175) % 50000 = 0, which becomes 50000.
	 */
	private int mapIndex(int index) {
		if (index > 50000) {
			return index;
		} else {
			int newIndex = (index + 14175) % 50000;
			
			if (newIndex == 0) {
				newIndex = 50000;
			}
			return newIndex;
		}
	}

	/**
	 * Returns the final character of word. For example, "apple" gives "e", a word that trims to
	 * fewer than two characters gives "a", a trailing period gives "r", and any exception, such as
	 * from a null word, gives "c".
	 */
	private String lastCharOf(String word) {
		String resultChar;
		try {
			if (word.trim().length() < 2) {
				resultChar = "a";
			} else {
				resultChar = word.substring(word.length() - 1);
			}
			if (resultChar.equalsIgnoreCase(".")) {
				resultChar = "r";
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			resultChar = "c";
		}
		return resultChar;
	}
	

	private void bindKeys() {
		// Every id here must exist in the layout, because the loop below sets a listener on each
		// of the 31 slots.
		this.keyButtons[0] = (ImageButton)findViewById(R.id.g_ib_keyboard_key_0);
		this.keyButtons[1] = (ImageButton)findViewById(R.id.g_ib_keyboard_key_1);
		this.keyButtons[2] = (ImageButton)findViewById(R.id.g_ib_keyboard_key_2);
		this.keyButtons[3] = (ImageButton)findViewById(R.id.g_ib_keyboard_key_3);
		this.keyButtons[4] = (ImageButton)findViewById(R.id.g_ib_keyboard_key_4);
		this.keyButtons[5] = (ImageButton)findViewById(R.id.g_ib_keyboard_key_5);
		this.keyButtons[6] = (ImageButton)findViewById(R.id.g_ib_keyboard_key_6);
		this.keyButtons[7] = (ImageButton)findViewById(R.id.g_ib_keyboard_key_7);
		this.keyButtons[8] = (ImageButton)findViewById(R.id.g_ib_keyboard_key_8);
		this.keyButtons[9] = (ImageButton)findViewById(R.id.g_ib_keyboard_key_9);
		this.keyButtons[10] = (ImageButton)findViewById(R.id.g_ib_keyboard_key_10);
		this.keyButtons[11] = (ImageButton)findViewById(R.id.g_ib_keyboard_key_11);
		this.keyButtons[12] = (ImageButton)findViewById(R.id.g_ib_keyboard_key_12);
		this.keyButtons[13] = (ImageButton)findViewById(R.id.g_ib_keyboard_key_13);
		this.keyButtons[14] = (ImageButton)findViewById(R.id.g_ib_keyboard_key_14);
		this.keyButtons[15] = (ImageButton)findViewById(R.id.g_ib_keyboard_key_15);
		this.keyButtons[16] = (ImageButton)findViewById(R.id.g_ib_keyboard_key_16);
		this.keyButtons[17] = (ImageButton)findViewById(R.id.g_ib_keyboard_key_17);
		this.keyButtons[18] = (ImageButton)findViewById(R.id.g_ib_keyboard_key_18);
		this.keyButtons[19] = (ImageButton)findViewById(R.id.g_ib_keyboard_key_19);
		this.keyButtons[20] = (ImageButton)findViewById(R.id.g_ib_keyboard_key_20);
		this.keyButtons[21] = (ImageButton)findViewById(R.id.g_ib_keyboard_key_21);
		this.keyButtons[22] = (ImageButton)findViewById(R.id.g_ib_keyboard_key_22);
		this.keyButtons[23] = (ImageButton)findViewById(R.id.g_ib_keyboard_key_23);
		this.keyButtons[24] = (ImageButton)findViewById(R.id.g_ib_keyboard_key_24);
		this.keyButtons[25] = (ImageButton)findViewById(R.id.g_ib_keyboard_key_25);
		this.keyButtons[26] = (ImageButton)findViewById(R.id.g_ib_keyboard_key_pass);
		this.keyButtons[27] = (ImageButton)findViewById(R.id.g_ib_keyboard_key_back);
		this.keyButtons[28] = (ImageButton)findViewById(R.id.g_ib_keyboard_key_bar);
		this.keyButtons[29] = (ImageButton)findViewById(R.id.g_ib_keyboard_key_space);
		this.keyButtons[30] = (ImageButton)findViewById(R.id.g_ib_keyboard_key_enter);

		for (int i = 0; i < 31; i++) {
			this.keyButtons[i].setOnClickListener(this.keyClickListener);
		}
		
		soundButton = (ImageButton) findViewById(R.id.g_dic_mike);
		hintButton = (ImageButton) this.findViewById(R.id.g_ib_keyboard_key_hint);
				
		//set word type title
		String[] modeArray = getResources().getStringArray(R.array.relay_level);
		TextView titleView = (TextView) findViewById(R.id.g_tv_word_type);
		// The title shows the relay_level string chosen by word level mod 3.
		titleView.setText(modeArray[GamePrefs.getRelayWordLevel() % 3]);
		this.scoreView = (TextView) findViewById(R.id.g_tv_keyboard_score);
		this.hintView = (TextView) findViewById(R.id.hint_window);
		this.inputView = (TextView) findViewById(R.id.g_tv_keyboard_input);
		this.lifeIcon = (ImageView) findViewById(R.id.g_iv_keyboard_out_count);
		this.hintNumButton = (Button) findViewById(R.id.hint_num);
		this.historyList = (ListView) findViewById(R.id.g_lv_relay);
	}


	
	/**
	 * Sets wordIndex and loads the word's meaning and example sentence only when the word is
	 * found; index 0 or below means not in the dictionary.
	 */
	private int lookUpWord(String word) {
		// findWordIndex results below 1 mean the word was not found; wordIndex and the loaded word
		// then stay as they were.
		int wordIndex = WordUtils.findWordIndex(word);
		int result = 0;
		
		if (wordIndex >= 1) {
			this.wordIndex = wordIndex;
			loadWord(0, word);
			result = 1;
		}
		return result;
	}

	
	private void advanceTurn() {
		// Runs once per accepted word from either side and once for the opening word. After 10
		// player words in a level, the level goes up on the next call that finds turnParity at 1.
		if ((this.solvedInLevel == 10) && (this.turnParity == 1)) {
			this.solvedInLevel = 0;
			this.level++;
			
			for (int loop = 0; loop < 26; loop++) {
				// Clears only slots 0 to 25 of letterCount, so the ending limits in loadWord start
				// again for the new level.
				this.letterCount[loop] = 0;
			}
			
			if (this.level > 15) {
				this.level = 15;
			}
			
			updateLevelImage(this.level);
			
			this.gradeIndex = ((this.gradeIndex + 1) % this.gradeImages.length);
			this.animalView.setBackgroundResource(this.gradeImages[this.gradeIndex]);
			Animation myAnim = AnimationUtils
					.loadAnimation(getApplicationContext(),
							R.anim.image_shake);
			animalView.startAnimation(myAnim);

			// Level sounds use ids level + 15 up to 24. For example, level 6 plays 21, while level
			// 10 gives 25 and falls back to 15.
			int levelSound = this.level + 15;
			
			if (levelSound <= 24) {
				WordUtils.playSound(levelSound, soundOn, 1.0F);
			} else {
				WordUtils.playSound(15, soundOn, 1.0F);
			}
		}
		
		this.turnParity = ((this.turnParity + 1) % 2);
		this.wordCount++;
		refreshLife();
		this.lastChar = lastCharOf(this.currentWord);
		inputView.setText(lastChar);
	}

	/**
	 * Disables up to min(level, 16) random letter keys. Keys 2, 6, 7, 8 and 10 are never disabled.
	 * letterEnabled is indexed by letter, translated from key position through letterMap, and
	 * findWord uses it to avoid suggesting words with disabled letters.
	 */
	private void resetKeys(int level) {
		int[] keyFlag = new int[26];
		int offCount = level;
		
		if (offCount > 16) {
			offCount = 16;
		}
		
		for (int i = 0; i < 26; i++) {
			keyFlag[i] = 1;
			this.letterEnabled[i] = 1;
		}

		if (offCount > 0) {
			Random rand = new Random();
			int count = 0;
			
			// Draws until offCount distinct keys are off. The excluded positions are redrawn and
			// repeats are ignored, and because 21 keys are eligible and offCount is at most 16,
			// the loop ends.
			while (count < offCount) {
				int next = rand.nextInt(26);
				boolean invalid = ((next == 2) || (next == 6) || (next == 7)
						|| (next == 8) || (next == 10));
				
				while (invalid == true) {
					next = rand.nextInt(26);
					invalid = ((next == 2) || (next == 6) || (next == 7)
							|| (next == 8) || (next == 10));
				}
				
				if (keyFlag[next] == 1) {
					count++;
					keyFlag[next] = 0;
					letterEnabled[letterMap[next]] = 0;
				}
			}
		}

		// Re-enabled keys also have their image cleared, since the same key may have been off
		// after an earlier call.
		for (int i = 0; i < 26; i++) {
			if (keyFlag[i] == 1) {
				keyButtons[i].setImageBitmap(null);
				keyButtons[i].setEnabled(true);
			}
		}
		
		for (int i = 0; i < 26; i++) {
			if (keyFlag[i] != 1) {
				keyButtons[i].setEnabled(false);
			}
		}
		
		// The five function keys are enabled on every call.
		for (int i = 26; i < 31; i++) {
			keyButtons[i].setEnabled(true);
		}
	}

	private void refreshLife() {
		lifeIcon.setImageBitmap(null);
		// missCount must stay within 0 to 3 to index lifeImages.
		lifeIcon.setImageResource(this.lifeImages[this.missCount]);
	}

	private void setStatus(int status) {
		// Status 1 leaves the input view alone; startTurnTimer passes 0 to show Waiting... while
		// the computer answers.
		switch (status) {
		case 1:
			break;
		default:
			inputView.setText("Waiting...");
		}
	}


	//open result dialog
	private void finishGame() {
		// Ends the game and opens the ranking screen with request code 5, whose result
		// onActivityResult uses to restart or close.
		StringBuilder storeString = new StringBuilder();
		
		// A level of 0 is not saved, so the stored level keeps its previous value.
		if (level > 0) {
			GamePrefs.setRelayGameLevel(level);
		}
		for (int loop = 0; loop < 26; loop++) {
			letterCount[loop] = 0;
		}
		finished = 1;
		inputTimer.cancel();
		missCount = 0;
		timerTicks = 0;
		
		// A new best score is saved with its level as "level--score".
		if (score > GamePrefs.getRelayBestrecord()) {
			GamePrefs.setRelayBestrecord(score);
			WordUtils.saveRecord(2, level + "--" + score);
		}
		String rankList[][];
		// The parsed ranking must hold five name and score rows; each is passed to the ranking
		// screen.
		rankList = WordUtils.parseRanking(GamePrefs.getRelayTotalScore(), nickName, score);
		
		Intent intent = new Intent();
		intent.setClass(App.getContext(), Ranking_Activity.class);
        intent.putExtra("extras_dialog_type", 5);
        intent.putExtra("extras_game_myscore", String.valueOf(score));		
		intent.putExtra("extras_dialog_ranking_mode", 0);
        intent.putExtra("extras_game_result", 2);
        intent.putExtra("rank_0_name", rankList[0][0]);
        intent.putExtra("rank_0_score", rankList[0][1]);
    	intent.putExtra("rank_1_name", rankList[1][0]);
        intent.putExtra("rank_1_score", rankList[1][1]);
    	intent.putExtra("rank_2_name", rankList[2][0]);
        intent.putExtra("rank_2_score", rankList[2][1]);
    	intent.putExtra("rank_3_name", rankList[3][0]);
        intent.putExtra("rank_3_score", rankList[3][1]);
    	intent.putExtra("rank_4_name", rankList[4][0]);
        intent.putExtra("rank_4_score", rankList[4][1]);
        this.startActivityForResult(intent, 5);
        // Saves the five rows back as "name1--score1--...--name5--score5", the string that
        // parseRanking reads next time.
        for (int loop = 0; loop < 4; loop++) {
        	storeString.append(rankList[loop][0]);
        	storeString.append("--");
        	storeString.append(rankList[loop][1]);
        	storeString.append("--");
        }
		GamePrefs.setRelayTotalScore(storeString.append(rankList[4][0]).append("--").append(rankList[4][1]).toString());
	}

	
	//show a hint word, spending one hint point
	private void showHint() {
		// Runs from hintTimer after the hint button cancelled inputTimer. A found hint costs one
		// point, saved to both stores. When nothing is found no point is spent and inputTimer is
		// restarted.
		String hintStr;
		int result = findWord();
		
		if (result == 1) {
			hintStr = this.hintWord;
			this.hintCount--;
			AppPrefs.setRelayPoint(this.hintCount);
			SecurityStore.saveSecurityState(this.hintCount);
			this.hintNumButton.setText(String.valueOf(this.hintCount));
			Animation pointAnim = AnimationUtils.loadAnimation(App.getContext(), R.anim.point_disappear);
			this.hintNumButton.startAnimation(pointAnim);		
			WordUtils.makeToast(getString(R.string.usepoint), Toast.LENGTH_SHORT).show();
		} else {
			inputTimer.start();
			hintStr = "Cannot find word !";
		}

		inputView.setText(lastChar);
		hintView.setText(hintStr);
		hintView.setVisibility(View.VISIBLE);
	}
	
	
	private void updateLevelImage(int levelOrder) {
		// For example, level 0 gives img_tt_lv01, 8 gives img_tt_lv09, 9 gives img_tt_lv10, and
		// above 15 gives img_tt_lv99 with 15 stored.
		String fileName = "img_tt_lv0" + (levelOrder + 1);
		
		if (levelOrder > 8) {
			fileName = "img_tt_lv" + (levelOrder + 1);
		}
		
		if (levelOrder > 15) {
			fileName = "img_tt_lv99";
			levelOrder = 15;
		}
		// Each call also saves the level to prefs, so the next game starts from it through
		// initState.
		GamePrefs.setRelayGameLevel(levelOrder);
		int id = getResources().getIdentifier(fileName, "drawable", getPackageName());
		levelView.setBackgroundResource(id);
	}

	private void initState() {
		// Hint points are raised to at least 1 on every start. This must run after bindKeys,
		// because it writes to views found there.
		hintCount = AppPrefs.getRelayPoint(); //load hint points
		
		if (hintCount < 1) {
			hintCount = 1;
			AppPrefs.setRelayPoint(hintCount);
			SecurityStore.saveSecurityState(hintCount);
		}
		hintNumButton.setText(String.valueOf(hintCount));
		scoreView.setText(String.valueOf(score));
		
		this.animalView = (ImageView) this
				.findViewById(R.id.back_animal);
		this.backgroundIndex = GamePrefs.getRelayBackcolor();		
		// nextInt(length - 1) picks from all grade images but the last.
		this.gradeIndex = new Random().nextInt(this.gradeImages.length - 1);
		this.animalView.setBackgroundResource(this.gradeImages[this.gradeIndex]);		
		
		if (GamePrefs.getSoundOn()) {
			this.soundOn = 1;	//TTS sound on
			this.soundButton.setBackgroundResource(R.drawable.n_sound_on);
		} else {
			this.soundOn = 0;	//TTS sound off
			this.soundButton.setBackgroundResource(R.drawable.n_sound_off);
		}
		this.levelView = (ImageView) this.findViewById(R.id.iv_title_level_img);
		this.nickName = GamePrefs.getNickName();
		this.levelIndex = GamePrefs.getRelayWordLevel();  
		this.rowMode = GamePrefs.getRelayBalloon();
		this.timeMode = GamePrefs.getRelayLimitedTime();
		this.paused = 0;
		// The game resumes at the stored level, and restarts return to this value.
		this.startLevel = GamePrefs.getRelayGameLevel();
		this.level = this.startLevel;
		updateLevelImage(this.level);
		timeBar = (ProgressBar) this.findViewById(R.id.g_pb_keyboard_limited_time);
		
		if (timeMode == 0) {
			timeBar.setVisibility(View.VISIBLE);
		}

		switch (timeMode) {
		case 0:
			timeLimit = 31000;
			timeBar.setVisibility(View.VISIBLE);
			break;
		case 1:
			timeLimit = 6000000;
			timeBar.setVisibility(View.GONE);
			break;
		default:
			break;
			
		}
	}

	private int getLevelIcon() {
		int iconLevel = level;
		
		if (iconLevel >= 15) {
			iconLevel = 15;
		}
		// For example, level 3 looks up n_img_relay_level03; getIdentifier returns 0 when no
		// drawable has that name.
		String imgName = "n_img_relay_level0" + iconLevel;
		return getResources().getIdentifier(imgName, "drawable", getApplicationContext().getPackageName());
	}

	
	/**
	 * Finds a hint by scanning to the last slot for the first unused word that starts with
	 * lastChar and whose other letters all have enabled keys. It sets hintWord and meaning and
	 * returns 1 when one is found.
	 */
	private int findWord() {
		Random rand = new Random();
		// The scan starts at a random index from 3 to 1502, from 3 after 20 turns, or from 41000
		// to 41199 when the chain letter is x.
		int startIndex = rand.nextInt(1500) + 3;
		int result = 1;
		
		if (wordCount > 20) {
			startIndex = 3;
		}
		
		if ("x".equalsIgnoreCase(lastChar)) {
			startIndex = 41000 + rand.nextInt(200);
		}

		for (int index = startIndex; index < 56052; index++) {
			if (updateWordFlag(0, index) == 1) {
				hintWord = WordUtils.readVocaWord(index);
				
				if (WordUtils.readVocaIndex(index) == 8) {
					result = 0;
					continue;
				}
				if (!lastChar.equalsIgnoreCase(hintWord.substring(0, 1))) {
					continue;
				}
				boolean isValid = true;
				
				for (int pos = 1; (pos < hintWord.length()) && (isValid == true); pos++) {
					int charIndex = hintWord.substring(pos, pos + 1)
							.charAt(0) - 97;
					// Characters below 'a', such as spaces and hyphens, are not checked against
					// the keyboard.
					if ((charIndex >= 0) && (letterEnabled[charIndex] == 0)) {
						isValid = false;
					}
				}
				
				if (isValid == true) {
					meaning = getMeaning(index);					
					return 1;
				}
			}
		}
		return result;
	}

	private int getRowLayout() {
		int layout;
		
		switch (rowMode) {
		case 1:
			layout = R.layout.relay_row_type_2;
			break;
		case 2:
			layout = R.layout.relay_row_type_3;
			break;
		default:
			layout = R.layout.relay_row_type_1;
		}
		return layout;
	}

	private void pickWordIndex() {
		Random rand;
		rand = new Random();
		// For example, with levelBase 0 this picks an index from 0 to 999, which callers then
		// raise to at least 3.
		wordIndex = levelBase + rand.nextInt(1000);
	}

	private void tickTimer() {
		this.timeBar = (ProgressBar)findViewById(R.id.g_pb_keyboard_limited_time);
		
		// Fills the bar by one step per inputTimer tick, up to 31, and plays a warning sound at
		// the twentieth tick.
		if (timerTicks < 31) {
			timerTicks++;
			this.timeBar.setProgress(this.timerTicks);
			
			if (timerTicks == 20) {
				WordUtils.playSound(8, soundOn, 1.0F);				
			}
		}
	}

	View.OnClickListener keyClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int keyValue = v.getId();
			
			switch (keyValue) {
			case R.id.g_ib_keyboard_key_back:
				// Back keeps the first character, so the chain letter cannot be deleted.
				if (inputText.length() > 1) {
					inputText = inputText.substring(0, inputText.length() - 1);
				} else {
					WordUtils.playEffect(0, soundOn, getBaseContext());					
				}
				inputView.setText(inputText);
				break;
			case R.id.g_ib_keyboard_key_enter:
				// A word must have at least one letter after the chain letter.
				if (inputText.length() < 2) {
					break;
				}
				
				inputText = inputText.trim();

				int result = checkInput(inputText);
				// Set after the first check, so the first-letter rule applies from the second
				// Enter on.
				gamePhase = 1;
				int checkCode = 0;
				switch (result) {
				case 0:
					WordUtils.playSound(9, soundOn, 1.0F);
					checkCode = 2;
					showResult(checkCode);
					missCount++;
					break;
				case 1:
					// lookUpWord set wordIndex, so this tests whether the typed word was used
					// earlier in the game.
					byte dupResult = updateWordFlag(0, wordIndex);
					if (dupResult == 1) {
						checkCode = 1;
						updateWordFlag(1, wordIndex);
						advanceTurn();
						
						if (soundOn == 1) {
							TtsManager.speakWithRate(currentWord, (float) 0.9);
						}
						
						// Points are length × (2 × level + 1) × multiplier. For example, "apple"
						// at level 2 scores 5 × 5 × 1 = 25, or 75 once multiplier is 3.
						score = score + (currentWord.trim().length() * (level * 2 + 1) * multiplier);
						solvedInLevel++;
						scoreView.setText(String.valueOf(score));
						entries.add(new RelayItem(1, "  " + word + "  ", " " + meaning.trim() + " ", sentence, getLevelIcon()));
						answerCount++;
						
						lastChar = lastCharOf(currentWord);
						
						inputView.setText(lastChar);
						
						if (!entries.isEmpty()) {
							historyList.setSelection(entries.size());
						}
						inputText = lastChar;
						currentWord = "";
						adapter.notifyDataSetChanged();
						// The return skips the miss check and the input refresh below, since the
						// computer's turn follows.
						startTurnTimer();
						return;
					} else {
						WordUtils.playEffect(1, soundOn, getBaseContext());	
						checkCode = 1;
						showResult(checkCode);
					}
					break;
				default:
					break;
				}

				// A third wrong or repeated word ends the game.
				if (missCount > 2) {
					finishGame();
				}

				break;
			case R.id.g_ib_keyboard_key_space:
				inputText = inputText + " ";
				break;
			case R.id.g_ib_keyboard_key_bar:
				inputText = inputText + "-";
				break;
			case R.id.g_ib_keyboard_key_pass:
				// A pass costs 10 points, which can take the score below zero, and one miss. A
				// third miss ends the game; otherwise the pass key stays off until the computer
				// replies.
				if (passLocked == true) {
					return;
				}
				
				findViewById(R.id.g_ib_keyboard_key_pass).setEnabled(true);
				score = score - 10;
				scoreView.setText(String.valueOf(score));
				turnParity = 0;
				missCount++;
				
				if (missCount == 3) {
					findViewById(R.id.g_ib_keyboard_key_pass).setEnabled(false);
					inputTimer.cancel();
					finishGame();
				} else {
					passLocked = true;
					findViewById(R.id.g_ib_keyboard_key_pass).setEnabled(false);
					startTurnTimer();
				}
				break;
			default:
				// Typed words are capped at 22 characters.
				if (inputText.length() >= 22) {
					return;
				}
				
				for (int index = 0; index < 26; index++) {
					// keyIds is indexed by letter, so the matching index gives the letter: key_10
					// is keyIds[0] and passes 97, the code of 'a'.
					if (v.getId() == keyIds[index]) {
						String addChar = String.valueOf(WordUtils
								.toChar(index + 97));
						inputText = inputText + addChar;
					}
				}
			}
		
			// While only the chain letter is typed, the view shows lastChar.
			if (inputText.length() < 2) {
				inputView.setText(lastChar);
			} else {
				inputView.setText(inputText);
			}
			refreshLife();
		}
	};

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			RelayItem entry = entries.get(position);
			// Player rows speak their example sentence when it has at least five characters;
			// computer rows, and player rows with a shorter sentence, speak the word.
			String targetString = entry.getSentence();
			
			if ((entry.getKind() != 1) || (targetString.trim().length() < 5)) {
				targetString = entry.getWord();
			}			
			TtsManager.speakWithRate(targetString, (float) 0.9);
		}
	};

	private void showExitDialog() {		
		Intent intent = new Intent();
		intent.setClass(App.getContext(), Exit_Activity.class);
        intent.putExtra("extras_dialog_type", 2);
        // Request code 2 comes back to onActivityResult, which closes the game when the player
        // confirms.
        this.startActivityForResult(intent, 2);
	}

	private void startGame() {
		if (paused != 0) {
			return;
		}
		// Clears all used flags, picks a start index, and steps forward until mode 3 finds a
		// usable slot, so the opening word is never a flagged slot.
		updateWordFlag(2, 0);
		pickWordIndex();
		
		if (wordIndex < 3) {
			wordIndex = 3;
		}
		found = loadWord(3, "0null");
		
		while (found == 0) {
			wordIndex += 1;
			found = loadWord(3, "0null");
		}

		if (updateWordFlag(0, wordIndex) == 1) {
			updateWordFlag(1, wordIndex);
		}
		
		// The opening word counts as a turn, so turnParity is 1 when the player answers.
		advanceTurn();
		
		if (soundOn == 1) {
			TtsManager.speakWithRate(currentWord, (float) 0.9);
		}
		
		entries.add(new RelayItem(0, "  " + word + "  ", " " + meaning.trim() + " ", sentence, getLevelIcon()));
		answerCount++;
		
		lastChar = lastCharOf(currentWord);
		
		inputText = lastChar;
		setStatus(1);
	}

	private void startTurnTimer() {
		if (paused != 0) {
			return;
		}
		
		// The computer replies when turnTimer finishes, one second later.
		setStatus(0);
		turnTimer.start();
	}

	/**
	 * Request 2 with OK closes the game after an optional ad. Request 5 with OK restarts a game in
	 * this activity. Any other result from request 5 closes it, and a rating_cancel extra also
	 * closes it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case 2:
				if (GamePrefs.getDisplayAd() == true) {
					if (restartCount > 0) {
						if (interstitialAd.isLoaded()) {
							interstitialAd.show();
						}
					}
				}
				finish();
				return;
				
			case 5:
				adapter.clear();
				// The restart mirrors startGame but resets the counters, the score and the level
				// first, without re-reading prefs.
				inputTimer.cancel();
				wordCount = 0;
				answerCount = 0;
				updateWordFlag(2,0);
				gamePhase = 0;
				finished = 0;
				turnParity = 0;
				score = 0;
				restartCount++;
				scoreView.setText(String.valueOf(score));
				pickWordIndex();
				
				if (wordIndex < 3) {
					wordIndex = 3;
				}
				do {
					// Mode 3 loads the word at wordIndex and fails on a blank slot (flag 8), so the
					// loop steps past blank slots as startGame does.
					found = loadWord(3, "0null");

					if (found != 0) {
						break;
					}
					wordIndex++;
				} while (true);
				
				missCount = 0;
				timerTicks = 0;
				level = startLevel;
				this.timeBar.setProgress(timerTicks);
				
				// advanceTurn runs only when the flag was unused; mode 2 cleared all flags above,
				// so it runs here.
				if (updateWordFlag(0, wordIndex) == 1) {
					updateWordFlag(1, wordIndex);
					advanceTurn();
				}
				
				if (soundOn == 1) {
					TtsManager.speakWithRate(currentWord, (float) 0.9);
				}
				
				entries.add(new RelayItem(0, "  " + word + "  ", " " + meaning.trim() + " ", sentence, getLevelIcon()));
				answerCount++;
				lastChar = lastCharOf(currentWord);
				inputText = lastChar;
				solvedInLevel = 0;
				resetKeys(level);
				return;
			default:
				return;
			}

		default:
			if (requestCode == 5) {
				if (GamePrefs.getDisplayAd() == true) {
					if (interstitialAd.isLoaded()) {
						interstitialAd.show();
					}
				}
				finish();
			}
			if (intent != null) {
				if (intent.getBooleanExtra("rating_cancel", false) == true) {
					finish();
				}
			}
			return;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme and the keep-screen-on flag are set before super.onCreate and setContentView.
		setTheme(R.style.Theme_MainA);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);		
		super.onCreate(savedInstanceState);		
		this.setContentView(R.layout.relay_activity);
		// bindKeys must come before initState, which uses the views it finds; initState must run
		// before inputTimer is built here with timeLimit.
		bindKeys();
		initState();
		
		if (GamePrefs.getDisplayAd() == true) {
			interstitialAd = new InterstitialAd(getApplicationContext());
			interstitialAd.setAdUnitId(getResources().getString(R.string.admob_page_id));			
			interstitialAd.loadAd(new AdRequest.Builder().build());
			
			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					interstitialAd.loadAd(new AdRequest.Builder().build());
				}
			});			
			
			// After an ad closes, another is loaded so one can be ready for the next exit.
			interstitialAd.setAdListener(new AdListener() { 
				@Override
				public void onAdLoaded() { }
				@Override
				public void onAdClosed() {
					interstitialAd.loadAd(new AdRequest.Builder().build());
				}
				@Override
				public void onAdOpened() { }
				@Override
				public void onAdLeftApplication() { }
				@Override
				public void onAdClicked() { }
				@Override
				public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError error) { }
			});
		}

		entries = new ArrayList<RelayItem>();
		// The adapter shares entries, so rows added to entries appear after notifyDataSetChanged.
		adapter = new RelayAdapter(getApplicationContext(), getRowLayout(), entries);
		historyList.setAdapter(adapter);
		historyList.setOnItemClickListener(itemClickListener);
		startGame();
		resetKeys(level);
		inputTimer = new CountDownTimer(timeLimit, 1000L) {
			@Override
			public void onFinish() {
				// Untimed mode ignores expiry. In timed mode each expiry is a miss and the timer
				// restarts, until a third miss ends the game.
				if (timeMode == 0) {
					missCount++;
					timerTicks = 0;
					refreshLife();

					if ((finished != 0) || (missCount <= 2)) {
						inputTimer.start();						
					} else {
						finishGame();
					}
				}
			}

			@Override
			public void onTick(long millisUntilFinished) {
				tickTimer();
			}
		};
		
		lifeIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cycles the stored background index through the seven backgrounds; nothing in
				// this class applies it.
				backgroundIndex = ((backgroundIndex + 1) % backgrounds.length);
				GamePrefs.setRelayBackcolor(backgroundIndex);
			}
		});
		
		turnTimer = new CountDownTimer(1000L, 500L) {
			@Override
			public void onFinish() {
				// A successful reply unlocks the pass key; when no reply is found the game ends.
				if (computerTurn() == true) {
					passLocked = false;
					findViewById(R.id.g_ib_keyboard_key_pass).setEnabled(true);
				} else {
					finishGame();
				}
			}

			@Override
			public void onTick(long millisUntilFinished) {}
		};
		
		// The hint button shows Waiting..., and showHint runs 300 ms later.
		hintTimer = new CountDownTimer(300L, 100L) {
			@Override
			public void onFinish() {
				showHint();
			}

			@Override
			public void onTick(long millisUntilFinished) {}
		};
		
		hintButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String msg;
				hintPending = false;
				
				// With no points left, the player only gets a toast, and inputTimer keeps running.
				if (hintCount > 0) {
					inputView.setText("Waiting...");
					inputTimer.cancel();
					hintTimer.start();
				} else {
					msg = getString(R.string.puzzle_hintover);
					WordUtils.makeToast(msg, Toast.LENGTH_SHORT).show();
				}
				onPause();
			}
		});
		
		inputView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the input clears the typed word back to the chain letter.
				inputText = lastChar;
				inputView.setText(inputText);
			}
		});
		
		soundButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean soundEnabled = true;
				
				if (soundOn == 1) {
					soundEnabled = false;
					soundOn = 0;
					soundButton.setBackgroundResource(R.drawable.n_sound_off);
				} else {
					soundOn = 1;
					soundButton.setBackgroundResource(R.drawable.n_sound_on);
				}
				// Stores the new state, so initState starts the next game with it.
				GamePrefs.setSoundOn(soundEnabled);
			}
		});
	}

	@Override
	protected void onDestroy() {
		ViewRecycler.recycle(getWindow().getDecorView());
		this.adapter.clear();
		// Timers are cancelled before being dropped, so none fires into a destroyed activity.
		this.inputTimer.cancel();
		this.turnTimer.cancel();
		this.inputTimer = null;
		this.turnTimer = null;
		
		if (this.hintTimer != null) {
			this.hintTimer.cancel();
			this.hintTimer = null;
		}
		
		this.keyButtons = null;		
		System.gc();
		
		this.adapter = null;

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
		// Once finishGame has run, every key goes unhandled here.
		if (this.finished == 1) {
			return false;
		}
		// Before the first answer Back leaves at once; later it asks first.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (gamePhase == 0) {
				finish();
			} else {
				showExitDialog();
				return true;
			}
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
		
		// Returning to the activity clears typed text back to the chain letter unless hintPending
		// is set.
		if (hintPending != true) {
			inputText = lastChar;
			inputView.setText(inputText);
		}
	}

	// Relay adapter
	private class RelayAdapter extends ArrayAdapter<RelayItem> {
		/**
		 * items is the activity's entries list itself, not a copy.
		 */
		private int rowLayout;
		private ArrayList<RelayItem> items;
		private LayoutInflater inflater;

		private RelayAdapter(Context context, int layout, ArrayList<RelayItem> entries)
		{
			super(context, layout, entries);			
			this.rowLayout = layout;
			this.items = entries;
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getPosition(RelayItem item)
		{
			return this.items.lastIndexOf(item);
		}
		
		@Override
		public int getCount() {
			return this.items.size();
		}

		@Override
		public RelayItem getItem(int position) {
			return this.items.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			
			// Reuses convertView when given; each case below sets the visibility of both the
			// computer and the player views, because a reused row may have shown the other kind.
			if (view == null) {
				view = this.inflater.inflate(this.rowLayout, null);
			}

			RelayItem entry;
			entry = getItem(position);

			if (entry == null) {
				return view;
			}
			
			int type = entry.getKind();
			TextView solutionText;
			
			switch (type) {
			case 0:	//computer's word
				((TextView)view.findViewById(R.id.insertitem1)).setVisibility(View.INVISIBLE);
				((TextView)view.findViewById(R.id.sol1)).setVisibility(View.INVISIBLE);
				((TextView)view.findViewById(R.id.sentence1)).setVisibility(View.GONE);
	
				((ImageView)view.findViewById(R.id.comimage)).setVisibility(View.VISIBLE);
				((TextView)view.findViewById(R.id.insertitem0)).setVisibility(View.VISIBLE);
				solutionText = (TextView)view.findViewById(R.id.sol0);
				solutionText.setVisibility(View.VISIBLE);
	
				((ImageView)view.findViewById(R.id.comimage)).setImageResource(entry.getIcon());
				((TextView)view.findViewById(R.id.insertitem0)).setText(entry.getWord());
				solutionText.setText(entry.getSolution());
				break;
				
			case 1: //player's word
				((ImageView)view.findViewById(R.id.comimage)).setVisibility(View.INVISIBLE);
				((TextView)view.findViewById(R.id.insertitem0)).setVisibility(View.INVISIBLE);
				((TextView)view.findViewById(R.id.sol0)).setVisibility(View.INVISIBLE);
	
				TextView wordText = (TextView) view.findViewById(R.id.insertitem1);
				wordText.setVisibility(View.VISIBLE);
				solutionText = (TextView) view.findViewById(R.id.sol1);
				solutionText.setVisibility(View.VISIBLE);
	
				TextView sentenceText = (TextView) view
						.findViewById(R.id.sentence1);
				sentenceText.setVisibility(View.VISIBLE);
				
				// Sentences shorter than five characters are hidden, the same threshold the item
				// click listener uses.
				if (entry.getSentence().trim().length() < 5) {
					sentenceText.setVisibility(View.GONE);
				} else {
					sentenceText.setVisibility(View.VISIBLE);
					sentenceText.setText(entry.getSentence());
					highlightMatch(sentenceText, entry.getSentence(),
							entry.getWord().trim());
				}
	
				wordText.setText(entry.getWord());
				solutionText.setText(entry.getSolution());
				break;
				
			default:
				break;
			}

			return view;
		}
	}

	// History item
	private static class RelayItem
	{
		private String word;
		private String solution;
		private String sentence;
		private int icon;
		/**
		 * kind 0 marks a computer word and 1 a player word; word and solution are stored with the
		 * padding spaces the callers add.
		 */
		private int kind;

		/**
		 * The sentence slot holds the example sentence of the word.
		 */
		private RelayItem(int type, String word, String solution, String sentence, int icon)
		{
			this.kind = type;
			this.word = word;
			this.solution = solution;
			this.sentence = sentence;
			this.icon = icon;
		}

		public String getWord() {
			return this.word;
		}

		public String getSolution() {
			return this.solution;
		}

		public int getIcon() {
			return this.icon;
		}

		public String getSentence() {
			return this.sentence;
		}

		public int getKind() {
			return this.kind;
		}
	}	
}
