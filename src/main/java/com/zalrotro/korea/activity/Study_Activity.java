/*
 * Runs a flashcard study screen: it builds a table of word numbers for the chosen category and
 * steps through it forward, backward, by bookmarks or at random. For each word it shows the text,
 * meaning, example, image and phonetic letters. Buttons, swipes, the session timer and the
 * speech-done callback all move through moveToNext or moveToPrevious. These move index, look up
 * wordIndex in indexTable, copy the outgoing word onto the back card with refreshBackCard, and
 * call updateProgress to load and show the new record. Bookmark and my-vocabulary flags are byte
 * arrays indexed by word number, loaded from and saved to files in app storage. A finger-drawing
 * layer keeps strokes in a shared list that DrawingView repaints and each move clears.
 */
package com.zalrotro.korea.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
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
import com.zalrotro.korea.prefs.GamePrefs;
import com.zalrotro.korea.utils.OptionPopup;
import com.zalrotro.korea.utils.RecordParser;
import com.zalrotro.korea.utils.TtsManager;
import com.zalrotro.korea.utils.ViewRecycler;
import com.zalrotro.korea.utils.WordUtils;

import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("deprecation")
public class Study_Activity extends Activity implements OptionPopup.OptionClickListener {

	/**
	 * Overlay canvas for handwriting practice; it reads and appends to the activity's strokes list
	 * and draws with the activity's paint.
	 */
	protected class DrawingView extends View {
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// Requesting another draw from inside onDraw keeps the canvas repainting, so a
			// strokes.clear() from the clear button or a card move shows up without its own
			// invalidate call.
			invalidate();
			canvas.drawColor(Color.TRANSPARENT);

			// Starting at 1 makes point 0 serve only as the start of the next segment; a connected
			// point joins its predecessor with a line, while an ACTION_DOWN point is drawn as a
			// lone dot so separate strokes stay apart.
			for (int i = 1; i < strokes.size(); i++) {
				if ((strokes.get(i)).connected) {
					canvas.drawLine((strokes.get(i - 1)).x, (strokes.get(i - 1)).y, (strokes.get(i)).x, (strokes.get(i)).y, paint);
				} else {
					canvas.drawPoint((strokes.get(i)).x, (strokes.get(i)).y, paint);
				}
			}
		}

		/**
		 * Reads colorIndex, so it must be built after initState has set it; initState turns a
		 * stored value of 1 into 0, so that choice draws in red here.
		 */
		private DrawingView(Context context) {
			super(context);
			Study_Activity.this.paint = new Paint();
			switch (Study_Activity.this.colorIndex) {
				case 0:
					Study_Activity.this.paint.setColor(Color.RED);
					break;
				case 1:
					Study_Activity.this.paint.setColor(Color.BLUE);
					break;
				default:
					Study_Activity.this.paint.setColor(Color.BLACK);
					break;
			}
			// A 2-unit stroke width scaled by WordUtils for screen density.
			Study_Activity.this.paint.setStrokeWidth(WordUtils.scaleForDensity(2.0F));
			Study_Activity.this.paint.setAntiAlias(true);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// ACTION_DOWN starts a stroke and ACTION_MOVE continues it; other actions add nothing.
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					Study_Activity.this.strokes.add(new StrokePoint(event.getX(), event.getY(), false));
					break;
				case MotionEvent.ACTION_MOVE:
					Study_Activity.this.strokes.add(new StrokePoint(event.getX(), event.getY(), true));
					break;
			}
			invalidate();
			// Returning true consumes the touch, so drags on the canvas never reach the activity's
			// swipe handling in its own onTouchEvent.
			return true;
		}
	}

	/**
	 * One sampled touch position; connected is false for the first point of a stroke and true for
	 * points that continue it.
	 */
	private static class StrokePoint {
		float x;
		float y;
		boolean connected;

		private StrokePoint(float x, float y, boolean connected) {
			this.x = x;
			this.y = y;
			this.connected = connected;
		}
	}

	/**
	 * Counts forward moves; onActivityResult shows an interstitial only after more than 5.
	 */
	private int moveCount = 0;

	private String phonetic = null; // Phonetic symbols of the current word

	/**
	 * Flag of the current word, refreshed by accessBookmarkFile(0) and toggled by the bookmark
	 * button.
	 */
	private byte bookmarked = 0;

	private byte myVocaFlag = 0;

	/**
	 * Becomes -1 in initState when the category yields no words, which makes onCreate finish the
	 * screen.
	 */
	private int lastIndex = 0; // Last valid position in indexTable

	private int index = 0; // Current index in indexTable

	private int solvedCount = 0; // Words shown in bookmark mode

	private int wordIndex = 3; // Current word number

	private int bookmarkCount = 0; // Bookmark count

	/**
	 * One byte per word number 0..56052; the whole array is read from and written to the bookmark
	 * file.
	 */
	private byte[] bookmarkFlags = new byte[56053]; // Bookmarked words

	private byte[] myVocaFlags = new byte[56053]; // My vocabulary words

	/**
	 * Replaced by the array from readDicIndex for most categories; filled in place for categories
	 * 2 to 5.
	 */
	private int[] indexTable = new int[10000]; // Word indexes by category

	/**
	 * Indexed by position in indexTable, not by word number; 1 marks a position already drawn by
	 * pickRandomIndex.
	 */
	private byte[] usedFlags = new byte[10000]; // Used positions in random mode

	/**
	 * With sound on, the session timer advances only when this is 0 and flips it on each tick, so
	 * a word stays for two ticks.
	 */
	private int tickPhase = 0; // Alternates auto-advance ticks while sound is on

	private int finishedCount = 0; // Words shown in random mode

	private TextView[] textViews = new TextView[10];

	private ImageView[] letterViews = new ImageView[26];

	private View lineEng;

	private View lineExample;

	private View lineBackEng;

	private View lineBackExample;

	private ImageView bgImage;

	private ImageView wordImage;

	private ImageView backWordImage;

	private ImageView soundButton;

	private ImageView myVocaButton;

	private TextView wordText;

	private TextView backWordText;

	private RelativeLayout infoLayout;

	private RelativeLayout backLayout;

	private Animation translateLeft;

	private Animation translateRight;

	private Animation translateDisLeftM;

	private Animation translateDisRightM;

	private ProgressBar timeProgress;

	private ImageButton optionButton;

	private ImageButton nextButton;

	private ImageButton prevButton;

	private ImageButton playButton;

	private ImageButton helpButton;

	private ImageButton clearButton;

	private ImageView bookmarkButton;

	private int showTime; // Show-time setting

	private int actionCount = 0; // User action count

	private InterstitialAd interstitialAd;

	/**
	 * Shared by DrawingView (append and draw), the clear button, refreshBackCard and onDestroy.
	 */
	private ArrayList<StrokePoint> strokes;

	private Timer speechTimer;

	private Paint paint;

	private OptionPopup optionPopup;

	private CountDownTimer startTimer;

	private CountDownTimer sessionTimer;

	/**
	 * Chosen by the stored pen colour index, so that preference must be 0, 1 or 2.
	 */
	private int[] backgrounds = new int[] { R.drawable.n_img_common_blue04, R.drawable.n_img_common_beige, R.drawable.n_img_common_blue02 };

	/**
	 * Slots: 0 word, 2 meaning, 3 first word line, 4 merged note fields, 5 image path or "0", 6
	 * example sentence, 7 stage, 8 a further record field.
	 */
	private String[] wordData = new String[9];

	private boolean destroyed = false;

	private boolean showLetters = true; // Show phonetic letter images

	private boolean timerStarted = false;

	private boolean limitWarned = false; // End-of-session warning shown

	private boolean hintVisible = true; // Hint visibility

	/**
	 * Where the finger went down, kept until ACTION_UP to decide whether the gesture was a
	 * horizontal swipe.
	 */
	float touchDownX = 0;
	float touchDownY = 0;

	/**
	 * Maps numbers up to 50000 with (index + 14175) % 50000, turning a result of 0 into 50000;
	 * larger numbers pass through. For example 100 becomes 14275, 40000 becomes 4175, and 35825
	 * becomes 50000.
	 */
	private int wrapIndex(int index) {
		if (index <= 50000) {
			index += 14175;
			index %= 50000;
			if (index == 0) index = 50000;
		}
		return index;
	}

	@Override
	public void optionPopupClickListener(View v) {
		// The tapped view's tag holds the new mode number, which setStartPosition reads to pick
		// the starting position.
		mode = Integer.parseInt(v.getTag().toString());
		setStartPosition();
		// moveToNext advances one place from the start position, so in mode 0 the word shown is at
		// position 1.
		moveToNext();
		playSound();
		optionPopup.dismiss();
	}

	/**
	 * Searches case-insensitively by lowercasing and trimming both strings, then colours the first
	 * match for the word's length; if the word is not found the sentence stays plain.
	 */
	private void highlightText(TextView v, String sentence, String word) {
		v.setText(sentence, TextView.BufferType.SPANNABLE);
		Spannable span = (Spannable) v.getText();
		String sentenceL = sentence.toLowerCase().trim();
		String wordL = word.toLowerCase().trim();
		int start = sentenceL.indexOf(wordL);
		if (start > -1)
			span.setSpan(new ForegroundColorSpan(0xFFFF7011), start, start + word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/**
	 * Fills the front card from a parsed record plus WordUtils lookups and records everything
	 * refreshBackCard will need later in wordData.
	 */
	private void showWord(byte[] record) {
		if (myVocaFlags[wordIndex] == 1) {
			myVocaButton.setBackgroundResource(R.drawable.btn_my_voca_on);
		} else {
			myVocaButton.setBackgroundResource(R.drawable.btn_my_voca_off);
		}
		String wordEn = WordUtils.readVocaWord(wordIndex);
		String[] fields = RecordParser.parseRecord(record);
		String meaning = WordUtils.readWordLine(wrapIndex(wordIndex), 1);
		// A fifth field longer than 3 characters joins the fourth: "abcd" and "efgh" become
		// "abcd\nefgh", while a fourth field of 3 characters or fewer is replaced.
		if (fields[5].length() > 3) {
			if (fields[4].length() > 3)
				fields[4] += ("\n" + fields[5]);
			else fields[4] = fields[5];
		}
		wordData[0] = wordEn;
		wordData[2] = meaning;
		wordData[3] = WordUtils.readWordLine(wrapIndex(wordIndex), 0);
		wordData[4] = fields[4];
		wordData[6] = fields[7];
		textViews[0].setText(wordEn);
		phonetic = fields[2];
		textViews[1].setText(meaning);
		textViews[2].setText(wordData[3]);
		textViews[3].setText(fields[4]);
		textViews[4].setText(fields[7]);
		wordText.setText(wordEn);
		highlightText(textViews[4], fields[7], wordEn);
		try {
			// Field 6 is 1-based; an unparseable value falls back to 0, which shows the idiom
			// background.
			wordType = Integer.parseInt(fields[6]) - 1;
		} catch (Exception e1) {
			e1.printStackTrace();
			wordType = 0;
		}
		String imgFile = "0";
		try {
			// An image is tried only for non-idiom types while hints are visible; "-1" from
			// extractWordImage means no image, so the word background and text are shown and "0"
			// is stored as the path.
			if (wordType > 0 && hintVisible == true) {
				String imgPath = WordUtils.extractWordImage(fields[6], 0);
				if (imgPath.equals("-1")) {
					wordImage.setImageBitmap(null);
					wordText.setTextColor(Color.WHITE);
					wordImage.setBackgroundResource(R.drawable.word);
					showTextView(0);
					imgPath = "0";
				} else {
					showTextView(1);
					wordImage.setBackgroundResource(R.drawable.null_null);
					Bitmap bmp = BitmapFactory.decodeFile(imgPath);
					wordImage.setScaleType(ImageView.ScaleType.FIT_XY);
					wordImage.setImageBitmap(null);
					wordImage.setImageBitmap(bmp);
				}
				imgFile = imgPath;
			} else {
				wordImage.setImageBitmap(null);
				if (wordType == 0) { // Idiom
					wordText.setTextColor(Color.BLACK);
					wordImage.setBackgroundResource(R.drawable.idiom);
				} else { // Word
					wordText.setTextColor(Color.WHITE);
					wordImage.setBackgroundResource(R.drawable.word);
				}
				showTextView(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			showTextView(0);
		}
		// Cleared here so the image path just found is kept; the help button sets it to 1, which
		// makes the next refreshBackCard drop the image.
		resetFlag = 0;
		wordData[5] = imgFile;
		wordData[8] = fields[8];
		wordData[7] = String.valueOf(stage);
	}

	/**
	 * Outside random mode the end is reaching position lastIndex; random mode ends once
	 * finishedCount equals lastIndex. The effect sound plays on every call that ends, the toast
	 * only until limitWarned is set.
	 */
	private boolean isSessionEnded() {
		boolean ended = false;
		if (index == lastIndex && mode != 3) {
			ended = true;
			WordUtils.playEffect(1, soundOn, getBaseContext());
			if (!limitWarned) showToast(3);
		}
		if (mode == 3 && finishedCount == lastIndex) { // Session finished
			ended = true;
			WordUtils.playEffect(1, soundOn, getBaseContext());
			if (!limitWarned) showToast(3);
		}
		return ended;
	}

	/**
	 * Runs before updateProgress loads the next word, so the back card gets the outgoing word's
	 * wordData and slides away while the front slides in with the new one.
	 */
	private void refreshBackCard() {
		try {
			// Wiping the drawing here means each move starts with an empty canvas.
			strokes.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (resetFlag == 1) {
			wordData[5] = "0";
		}
		textViews[5].setText(wordData[0]);
		textViews[6].setText(wordData[2]);
		textViews[7].setText(wordData[3]);
		textViews[8].setText(wordData[4]);
		textViews[9].setText(wordData[6]);
		backWordText.setText(wordData[0]);
		highlightText(textViews[9], wordData[6], wordData[0]);
		// Paths of 3 or more characters are treated as real image files; "0" and short values show
		// the text on a plain background instead.
		if (wordData[5].length() > 2) {
			showTextView(3);
			backWordImage.setBackgroundResource(R.drawable.null_null);
			Bitmap bmp = BitmapFactory.decodeFile(wordData[5]);
			backWordImage.setScaleType(ImageView.ScaleType.FIT_XY);
			backWordImage.setImageBitmap(null);
			backWordImage.setImageBitmap(bmp);
		} else {
			backWordImage.setImageBitmap(null);
			if (wordType == 0) { // Idiom
				backWordText.setTextColor(Color.BLACK);
				backWordImage.setBackgroundResource(R.drawable.idiom);
			} else { // Word
				backWordText.setTextColor(Color.WHITE);
				backWordImage.setBackgroundResource(R.drawable.word);
			}
			showTextView(4);
		}
	}

	/**
	 * Mode 0 recounts bookmarked words among positions 0..lastIndex of indexTable; any other mode
	 * stores the count offset by 100000 as a string, so 7 is written as "100007".
	 */
	private void updateBookmarkCount(int mode) {
		try {
			if (mode == 0) {
				bookmarkCount = 0;
				for (int i = 0; i < lastIndex + 1; i++) {
					if (bookmarkFlags[indexTable[i]] == 1) {
						bookmarkCount++;
					}
				}
			} else {
				WordUtils.bookmarkNumber(1, category, String.valueOf(bookmarkCount + 100000));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * letterViews[0] and letterViews[phonetic.length() + 1] hold fixed opening and closing images.
	 * Each character in between is shown through a drawable named from its code point, such as
	 * "g97_w" for 'a'. A phonetic longer than 24 characters would pass the end of the 26-slot array.
	 */
	private void showWordLetters() {
		// With no phonetic text, slots 0 to 24 are hidden.
		if (phonetic.length() < 1) {
			for (int i = 0; i < 25; i++) {
				letterViews[i].setVisibility(View.GONE);
			}
		} else {
			ImageView iv = (ImageView) findViewById(R.id.g_iv_main_info_word_phonetic_00);
			iv.setImageResource(R.drawable.g91_w);
			iv.setVisibility(View.VISIBLE);
			for (int i = 0; i < phonetic.length(); i++) {
				// The drawable name is built from the character's code point; getIdentifier
				// returns 0 when no drawable has that name.
				String letter = "g" + String.valueOf(phonetic.substring(i, i + 1).codePointAt(0)).trim() + "_w";
				letterViews[i + 1].setVisibility(View.VISIBLE);
				if (letter.length() > 0) {
					int resourceID = getResources().getIdentifier(letter, "drawable", getPackageName());
					letterViews[i + 1].setImageResource(resourceID);
				}
			}
			letterViews[phonetic.length() + 1].setImageResource(R.drawable.g93_w);
			letterViews[phonetic.length() + 1].setVisibility(View.VISIBLE);
			// Hides the slots after the closing image: for a 3-character phonetic, slot 0 opens, 1
			// to 3 are letters, 4 closes, and 5 to 25 are hidden.
			for (int i = phonetic.length() + 1; i < 25; i++) {
				letterViews[i + 1].setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Mode 0 hides both the translation and the example on front and back, mode 1 hides only the
	 * examples, and any other value keeps them; every mode hides the four separator lines.
	 */
	private void setHintsVisible(int mode) { // View related to hints
		switch (mode) {
			case 0:
				textViews[2].setVisibility(View.GONE);
				textViews[3].setVisibility(View.GONE);
				textViews[7].setVisibility(View.GONE);
				textViews[8].setVisibility(View.GONE);
				lineEng.setVisibility(View.GONE);
				lineExample.setVisibility(View.GONE);
				lineBackEng.setVisibility(View.GONE);
				lineBackExample.setVisibility(View.GONE);
				// For stages 2, 3 and 5 or above this returns before hintVisible is set.
				if (stage >= 2 && stage != 4) return;
				break;
			case 1:
				textViews[3].setVisibility(View.GONE);
				textViews[8].setVisibility(View.GONE);
				// fall through
			default:
				lineEng.setVisibility(View.GONE);
				lineExample.setVisibility(View.GONE);
				lineBackEng.setVisibility(View.GONE);
				lineBackExample.setVisibility(View.GONE);
				break;
		}
		hintVisible = true;
	}

	private int stage; // Stage of the current category

	private int wordType; // Word type: 0 = idiom, otherwise word

	private int category;

	private int mode;

	private int colorIndex;

	private int timerMode;

	private int soundOn;

	private int ttsEnabled; // 0 = off, 1 = on

	private int resetFlag; // 1 = reset image, 0 = keep

	private int pauseToggle;

	private int timeLimit;

	private int startIndex;

	/**
	 * Must run after setContentView and before initState, which uses soundButton, bgImage and,
	 * through setStartPosition, bookmarkButton.
	 */
	private void bindViews() {
		letterViews[0] = (ImageView) findViewById(R.id.g_iv_main_info_word_phonetic_00);
		letterViews[1] = (ImageView) findViewById(R.id.g_iv_main_info_word_phonetic_01);
		letterViews[2] = (ImageView) findViewById(R.id.g_iv_main_info_word_phonetic_02);
		letterViews[3] = (ImageView) findViewById(R.id.g_iv_main_info_word_phonetic_03);
		letterViews[4] = (ImageView) findViewById(R.id.g_iv_main_info_word_phonetic_04);
		letterViews[5] = (ImageView) findViewById(R.id.g_iv_main_info_word_phonetic_05);
		letterViews[6] = (ImageView) findViewById(R.id.g_iv_main_info_word_phonetic_06);
		letterViews[7] = (ImageView) findViewById(R.id.g_iv_main_info_word_phonetic_07);
		letterViews[8] = (ImageView) findViewById(R.id.g_iv_main_info_word_phonetic_08);
		letterViews[9] = (ImageView) findViewById(R.id.g_iv_main_info_word_phonetic_09);
		letterViews[10] = (ImageView) findViewById(R.id.g_iv_main_info_word_phonetic_10);
		letterViews[11] = (ImageView) findViewById(R.id.g_iv_main_info_word_phonetic_11);
		letterViews[12] = (ImageView) findViewById(R.id.g_iv_main_info_word_phonetic_12);
		letterViews[13] = (ImageView) findViewById(R.id.g_iv_main_info_word_phonetic_13);
		letterViews[14] = (ImageView) findViewById(R.id.g_iv_main_info_word_phonetic_14);
		letterViews[15] = (ImageView) findViewById(R.id.g_iv_main_info_word_phonetic_15);
		letterViews[16] = (ImageView) findViewById(R.id.g_iv_main_info_word_phonetic_16);
		letterViews[17] = (ImageView) findViewById(R.id.g_iv_main_info_word_phonetic_17);
		letterViews[18] = (ImageView) findViewById(R.id.g_iv_main_info_word_phonetic_18);
		letterViews[19] = (ImageView) findViewById(R.id.g_iv_main_info_word_phonetic_19);
		letterViews[20] = (ImageView) findViewById(R.id.g_iv_main_info_word_phonetic_20);
		letterViews[21] = (ImageView) findViewById(R.id.g_iv_main_info_word_phonetic_21);
		letterViews[22] = (ImageView) findViewById(R.id.g_iv_main_info_word_phonetic_22);
		letterViews[23] = (ImageView) findViewById(R.id.g_iv_main_info_word_phonetic_23);
		letterViews[24] = (ImageView) findViewById(R.id.g_iv_main_info_word_phonetic_24);
		letterViews[25] = (ImageView) findViewById(R.id.g_iv_main_info_word_phonetic_25);
		textViews[0] = (TextView) findViewById(R.id.g_tv_main_info_word_en);
		textViews[1] = (TextView) findViewById(R.id.g_tv_main_info_word_kor);
		textViews[2] = (TextView) findViewById(R.id.g_tv_main_info_word_eng);
		textViews[3] = (TextView) findViewById(R.id.g_tv_main_info_word_example_1);
		textViews[4] = (TextView) findViewById(R.id.g_tv_main_info_word_example_4);
		textViews[5] = (TextView) findViewById(R.id.g_tv_main_info_back_word_en);
		textViews[6] = (TextView) findViewById(R.id.g_tv_main_info_back_word_kor);
		textViews[7] = (TextView) findViewById(R.id.g_tv_main_info_back_word_eng);
		textViews[8] = (TextView) findViewById(R.id.g_tv_main_info_back_word_example_1);
		textViews[9] = (TextView) findViewById(R.id.g_tv_main_info_back_word_example_4);
		lineEng = findViewById(R.id.line_eng);
		lineExample = findViewById(R.id.line_example);
		lineBackEng = findViewById(R.id.line_back_eng);
		lineBackExample = findViewById(R.id.line_back_example);
		wordImage = (ImageView) findViewById(R.id.g_iv_main_info_word_img);
		backWordImage = (ImageView) findViewById(R.id.g_iv_main_info_back_wordimg);
		wordText = (TextView) findViewById(R.id.g_tv_main_text);
		backWordText = (TextView) findViewById(R.id.g_tv_main_textback);
		bgImage = (ImageView) findViewById(R.id.g_iv_main_info_word_img_bg);
		timeProgress = (ProgressBar) findViewById(R.id.g_st_info_limited_time);
		optionButton = (ImageButton) findViewById(R.id.g_ib_title_option);
		nextButton = (ImageButton) findViewById(R.id.g_ib_bottom_next);
		prevButton = (ImageButton) findViewById(R.id.g_ib_bottom_prev);
		helpButton = (ImageButton) findViewById(R.id.g_ib_title_help);
		clearButton = (ImageButton) findViewById(R.id.g_ib_draw_clear);
		playButton = (ImageButton) findViewById(R.id.g_tb_bottom_play);
		bookmarkButton = (ImageView) findViewById(R.id.g_ib_bookMark_off);
		soundButton = (ImageView) findViewById(R.id.g_tb_sound);
		myVocaButton = (ImageView) findViewById(R.id.g_tb_my_voca);
	}

	/**
	 * Types 0 to 2 act on the front card and 3 to 5 on the back; types 0 and 4 change only the
	 * text, leaving the image's visibility as it was.
	 */
	private void showTextView(int type) {
		switch (type) {
			case 0:
				wordText.setVisibility(View.VISIBLE);
				break;
			case 1:
				wordText.setVisibility(View.INVISIBLE);
				wordImage.setVisibility(View.VISIBLE);
				break;
			case 2:
				wordText.setVisibility(View.VISIBLE);
				wordImage.setVisibility(View.VISIBLE);
				break;
			case 3:
				backWordText.setVisibility(View.INVISIBLE);
				backWordImage.setVisibility(View.VISIBLE);
				break;
			case 4:
				backWordText.setVisibility(View.VISIBLE);
				break;
			case 5:
				backWordText.setVisibility(View.VISIBLE);
				backWordImage.setVisibility(View.VISIBLE);
				break;
		}
	}

	// mode: 0 = read flag of current word, 2 = load from file, 3 = save to file
	private void accessBookmarkFile(int mode) {
		// Mode "rw" lets RandomAccessFile create the file when it is missing, but the folder must
		// already exist; any I/O failure is logged and the arrays keep their contents.
		String BOOKMARK_FILE = App.getContext().getFilesDir().getPath() + "/Zalrotro/wordDir/bookmark.idx";
		switch (mode) {
			case 0:
				// Word numbers past the array end are reset to 3 before the flag is read.
				if (wordIndex > 56052) wordIndex = 3;
				bookmarked = bookmarkFlags[wordIndex];
				break;
			case 2:
				try {
					RandomAccessFile raf = new RandomAccessFile(BOOKMARK_FILE, "rw");
					raf.seek(0L);
					// Reads at most 56053 bytes; a shorter file leaves the remaining flags at 0.
					raf.read(bookmarkFlags);
					raf.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 3:
				try {
					RandomAccessFile raf = new RandomAccessFile(BOOKMARK_FILE, "rw");
					raf.seek(0L);
					raf.write(bookmarkFlags);
					raf.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// After each save the stored bookmark count is written too, so both stay in step.
				updateBookmarkCount(1); // Save bookmark count
				break;
		}
	}

	// Return true if there are no bookmarks and session should end
	private boolean finishIfNoBookmarks() {
		if (bookmarkCount < 1) {
			// The timer cancel is posted to the looper and runs after this method returns; the
			// exit dialog opens and this screen finishes at once.
			new Handler().post(new Runnable() {

				public void run() {
					if (sessionTimer != null) sessionTimer.cancel();
				}
			});
			WordUtils.playEffect(1, soundOn, getBaseContext());
			Intent intent = new Intent();
			intent.setClass(App.getContext(), Exit_Activity.class);
			intent.putExtra("extras_dialog_type", 0);
			startActivityForResult(intent, 0);
			finish();
			return true;
		}
		return false;
	}

	/**
	 * Loads preferences, both flag files and the word table for the category, then sets the start
	 * position; bookmark counting needs indexTable and lastIndex, so it follows the switch.
	 */
	private void initState() {
		// One preference sets both soundOn and ttsEnabled, and the sound button toggles them
		// together too.
		if (true == GamePrefs.getSoundOn()) {
			soundOn = 1;
			ttsEnabled = 1;
		} else {
			soundOn = 0;
			ttsEnabled = 0;
			soundButton.setBackgroundResource(R.drawable.n_sound_off);
		}
		category = GamePrefs.getWordLevel();
		showTime = GamePrefs.getStudyShowTime();
		mode = GamePrefs.getStudyStartPoint();
		colorIndex = GamePrefs.getStudyPenColor();
		// The background is picked before colorIndex is remapped, so a stored 1 shows the second
		// background but draws in red.
		bgImage.setImageResource(backgrounds[colorIndex]);
		if (colorIndex == 1) colorIndex = 0;
		timerMode = 2;
		actionCount = 0;
		// The stored resume position, used by mode 1 in setStartPosition.
		startIndex = WordUtils.continueAddrByType(0, 1, category, 3);
		if (timerMode == 2) {
			// timerMode is always 2 here, so the limit is (showTime + 1) * 3500 ms, for example 7000
			// ms at show time 1. The else branch is never taken.
			timeLimit = (showTime + 1) * 3500;
		} else {
			timeLimit = (showTime * 2 + 1) * 2000;
		}
		accessBookmarkFile(2); // Load bookmarks
		bookmarked = bookmarkFlags[wordIndex];
		accessMyVocaFile(2); // Load my vocabulary
		lastIndex = -1;
		int[] eachLevelCount = getResources().getIntArray(R.array.eachlevel_size);
		switch (category) {
			case 0:
				indexTable = WordUtils.readDicIndex(category);
				lastIndex = indexTable.length - 1;
				break;
			case 1:
				indexTable = WordUtils.readDicIndex(category);
				lastIndex = indexTable.length - 1;
				break;
			case 2:
				// Categories 2 to 4 take consecutive word numbers between two entries of
				// eachlevel_size; with entries 100 and 150, positions 0..49 hold 100..149 and
				// lastIndex is 49.
				for (int i = eachLevelCount[3]; i < eachLevelCount[4]; i++) {
					lastIndex++;
					indexTable[lastIndex] = i;
				}
				break;
			case 3:
				for (int i = eachLevelCount[4]; i < eachLevelCount[5]; i++) {
					lastIndex++;
					indexTable[lastIndex] = i;
				}
				break;
			case 4:
				for (int i = eachLevelCount[5]; i < eachLevelCount[6]; i++) {
					lastIndex++;
					indexTable[lastIndex] = i;
				}
				break;
			case 5: // My vocabulary
				// Collects every word flagged in my vocabulary; with none flagged lastIndex stays
				// -1 and onCreate ends the screen.
				for (int i = 0; i <= 56052; i++) {
					if (myVocaFlags[i] == 1) {
						lastIndex++;
						indexTable[lastIndex] = i;
					}
				}
				break;
			case 9:
				indexTable = WordUtils.readDicIndex(category);
				lastIndex = indexTable.length - 1;
				// This category shows no phonetic letter images.
				showLetters = false;
				break;
			default:
				indexTable = WordUtils.readDicIndex(category);
				lastIndex = indexTable.length - 1;
				break;
		}
		stage = WordUtils.readDicCode(category);
		setHintsVisible(GamePrefs.getStudyType());
		setStartPosition();
		updateBookmarkCount(0); // Count bookmarks
		updateLevelIcon();
		// When timerStarted is true, moveToNext skips the undoAward call on the third action.
		if (category > 7) timerStarted = true;

		if (category == 18 || category == 49) timerStarted = false;
	}

	// mode: 0 = read flag of current word, 2 = load from file, 3 = save to file
	private void accessMyVocaFile(int mode) {
		String MYVOCA_FILE = App.getContext().getFilesDir().getPath() + "/Zalrotro/wordDir/mywordchk.idx";
		switch (mode) {
			case 0:
				if (wordIndex > 56052) wordIndex = 3;
				myVocaFlag = myVocaFlags[wordIndex];
				break;
			case 2:
				try {
					RandomAccessFile raf = new RandomAccessFile(MYVOCA_FILE, "rw");
					raf.seek(0L);
					raf.read(myVocaFlags);
					raf.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 3:
				try {
					RandomAccessFile raf = new RandomAccessFile(MYVOCA_FILE, "rw");
					raf.seek(0L);
					raf.write(myVocaFlags);
					raf.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}
	}

	/**
	 * Random mode first draws the next word; then progress is set, the bookmark icon updated and
	 * the record for wordIndex shown.
	 */
	private void updateProgress() {
		int progress = 0;

		if (mode == 3) pickRandomIndex();

		switch (mode) {
			case 0: // From start
				progress = index + 1;
				// Integer percentage of position over lastIndex: position 4 of lastIndex 49 gives
				// 5 * 100 / 49 = 10.
				if (lastIndex > 0) progress = progress * 100 / lastIndex;
				if (lastIndex <= 0) progress = 0;
				break;
			case 1: // From stored
				progress = index + 1;
				if (lastIndex > 0) progress = progress * 100 / lastIndex;
				if (lastIndex <= 0) progress = 0;
				break;
			case 2: // Bookmarked
				solvedCount++;
				// Each call counts one more bookmarked word seen; 3 of 12 bookmarks gives 25, and
				// a zero count divides by 1.
				progress = bookmarkCount < 1 ? solvedCount * 100 / 1 : solvedCount * 100 / bookmarkCount;
				break;
			case 3: // Random
				finishedCount++;
				progress = finishedCount;
				if (lastIndex > 0) {
					progress = progress * 100 / lastIndex;
				} else {
					progress = 0;
				}
				break;
		}

		// Update progress bar
		timeProgress.setProgress(progress);

		accessBookmarkFile(0); // Read bookmark flag

		if (bookmarked == 1) {
			bookmarkButton.setBackgroundResource(R.drawable.n_bookmark_on);
		} else {
			bookmarkButton.setBackgroundResource(R.drawable.n_bookmark_off);
		}

		showWord(WordUtils.readVocaRecord(wordIndex));
		if (showLetters) showWordLetters();
	}

	private void showToast(int messageId) {
		Toast toast = new Toast(App.getContext());
		switch (messageId) {
			case 0:
				toast = WordUtils.makeToast(getString(R.string.study_bookmarks_msg_3), Toast.LENGTH_LONG);
				break;
			case 3: // Reached end
				toast = WordUtils.makeToast(getString(R.string.study_bookmarks_msg_1), Toast.LENGTH_SHORT);
				limitWarned = true;
				break;
			case 4: // Reached beginning
				toast = WordUtils.makeToast(getString(R.string.study_bookmarks_msg_2), Toast.LENGTH_SHORT);
				break;
			case 5:
				toast = WordUtils.makeToast(getString(R.string.quiz_bookmarks_msg_3), Toast.LENGTH_SHORT);
				break;
		}
		// Vertical margin 0.2 moves the toast up by 20% of the screen height from its default
		// spot.
		toast.setMargin(0.0F, 0.2F);
		toast.show();
	}

	/**
	 * Draws a position in 0..lastIndex-1 and, if it was used, steps forward, wrapping from
	 * lastIndex-1 to 0; with lastIndex 10, a used 7 moves on to 8 if that is free.
	 */
	private void pickRandomIndex() {
		Random rand = new Random();
		int result = rand.nextInt(lastIndex < 1 ? 1 : lastIndex);
		while (usedFlags[result] != 0) {
			if (result >= lastIndex) break;
			result = (result + 1) % lastIndex;
		}
		wordIndex = indexTable[result];
		usedFlags[result] = 1;
	}

	private void playAnimation(int type) {
		// Animations are loaded fresh on each call; type 2 starts the same instance on two views.
		Animation wordAni = AnimationUtils.loadAnimation(this, R.anim.image_shake);
		Animation wordEngAni = AnimationUtils.loadAnimation(this, R.anim.sentence_ani);
		switch (type) {
			case 1:
				wordImage.startAnimation(wordAni);
				textViews[0].startAnimation(wordEngAni);
				break;
			case 2:
				textViews[0].startAnimation(wordEngAni);
				textViews[4].startAnimation(wordEngAni);
				break;
			default:
				textViews[0].startAnimation(wordEngAni);
				break;
		}
	}

	private void moveToPrevious() {
		actionCount++;
		// undoAward fires only when the count is exactly 3, so once per screen.
		if (actionCount == 3) WordUtils.undoAward(0);
		if (mode == 2) { // Bookmarked mode
			if (finishIfNoBookmarks()) return;
			// updateProgress adds 1 to solvedCount later, so subtracting 2 nets one step back: 5
			// goes to 3 and then 4.
			solvedCount -= 2;
		}
		if (index > 0) index--;
		wordIndex = indexTable[index];
		limitWarned = false;
		if (isSessionEnded()) return;
		// In bookmark mode this walks back to the nearest bookmarked word; in other modes it stops
		// after one flag read.
		do {
			accessBookmarkFile(0); // Read bookmark flag
			if (bookmarked == 1) break;
			if (mode == 2 && index > 0) {
				index--;
				wordIndex = indexTable[index];
			} else if (index > -1) {
				break;
			}
		} while (true);
		refreshBackCard();
		backLayout.setVisibility(View.VISIBLE);
		backLayout.startAnimation(translateDisRightM);
		infoLayout.startAnimation(translateRight);
		if (mode == 2) { // Bookmarked mode
			// In bookmark mode the display changes only when a bookmarked word was found, and
			// reaching the table's first entry plays the effect and shows the beginning toast.
			if (index >= 0 && bookmarked == 1) {
				updateProgress();
				if (wordIndex == indexTable[0]) {
					WordUtils.playEffect(1, soundOn, getBaseContext());
					showToast(4);
				}
			}
		} else if (index > -1) {
			updateProgress();
		} else {
			WordUtils.playEffect(1, soundOn, getBaseContext());
			showToast(4);
		}
		// The back card stays hidden between moves and is made visible only while its slide-out
		// animation runs.
		backLayout.setVisibility(View.INVISIBLE);
	}

	private void moveToNext() {
		actionCount++;
		if (actionCount == 3 && timerStarted == false) WordUtils.undoAward(0);
		if (mode == 2) { // Bookmarked mode
			if (finishIfNoBookmarks()) return;
		}
		// The end check comes before advancing, so at the last position the card stays put.
		if (isSessionEnded()) return;
		moveCount++;
		if (index < lastIndex) index++;
		wordIndex = indexTable[index];
		// Stops at the first bookmarked word; in other modes it breaks after one read and shows
		// the next word either way.
		do { // In bookmark mode, skip to the next bookmarked word
			accessBookmarkFile(0); // Read bookmark flag
			if (bookmarked == 1) break;
			if (mode == 2 && index < lastIndex) {
				index++;
				wordIndex = indexTable[index];
			} else break;
		} while (true);
		refreshBackCard();
		backLayout.setVisibility(View.VISIBLE);
		backLayout.startAnimation(translateDisLeftM);
		infoLayout.startAnimation(translateLeft);
		switch (mode) {
			case 0: // By start order
				if (index > lastIndex) {
					WordUtils.playEffect(1, soundOn, getBaseContext());
					showToast(3);
				} else {
					updateProgress();
				}
				break;
			case 1: // Start from stored point
			default:
				if (index > lastIndex) {
					WordUtils.playEffect(1, soundOn, getBaseContext());
					showToast(3);
				} else {
					updateProgress();
				}
				break;
			case 2: // Bookmark list mode
				// If the walk reached the end without a bookmark, the end toast shows and the
				// previous front card stays.
				if (index > lastIndex || bookmarked != 1) {
					WordUtils.playEffect(1, soundOn, getBaseContext());
					showToast(3);
				} else {
					updateProgress();
				}
				break;
			case 3: // Random order
				if (index > lastIndex) { // Session finished
					WordUtils.playEffect(1, soundOn, getBaseContext());
				} else {
					updateProgress();
				}
				break;
		}
		backLayout.setVisibility(View.INVISIBLE);
		// Keeps bookmarked matching the word now shown.
		bookmarked = bookmarkFlags[wordIndex];
	}

	private void setStartPosition() {
		switch (mode) {
			case 0: // From start
				index = 0;
				break;
			case 1: // From stored
				if (startIndex < 0) startIndex = 0;
				// A stored position outside 0..lastIndex-1 falls back to 0.
				if (startIndex >= lastIndex) startIndex = 0;
				index = startIndex;
				break;
			case 2: // Bookmarked
				index = 0;
				break;
			case 3: // Random
				finishedCount = 0;
				index = 0;
				// Clears the random-mode marks for all positions 0..lastIndex so a new random
				// round can draw each again.
				for (int i = 0; i < lastIndex + 1; i++) {
					usedFlags[i] = 0; // Reset for random mode
				}
				break;
		}
		wordIndex = indexTable[index];
		bookmarkButton.setVisibility(View.VISIBLE);
	}

	private void updateLevelIcon() {
		// Level is stage + 1, except stage 4 maps to 1 and anything above 5 to 4: stage 0 gives
		// icon 01, stage 3 gives 04, stage 5 gives 04.
		int level = stage + 1;
		if (stage == 4) level = 1;
		String uri = "n_img_common_level_icn0" + (level > 5 ? 4 : level);
		int imageResource = getResources().getIdentifier(uri, "drawable", getPackageName());
		ImageView image = (ImageView) findViewById(R.id.iv_title_level_img);
		image.setBackgroundResource(imageResource);
	}

	/**
	 * Request code 0 is handled by onActivityResult, which saves state and finishes.
	 */
	private void showExitDialog() {
		Intent intent = new Intent();
		intent.setClass(App.getContext(), Exit_Activity.class);
		intent.putExtra("extras_dialog_type", 0);
		startActivityForResult(intent, 0);
	}

	/**
	 * Runs at most until either the global help preference or WordUtils' help record says it was
	 * shown.
	 */
	private void showHelpIfNeeded() {
		if (GamePrefs.getAllHelpShown()) return;
		if (WordUtils.helpUsed(0, 1) == 1) return;
		Intent intent = new Intent().setClass(App.getContext(), ExitHelp_Activity.class);
		intent.putExtra("select", 1);
		startActivity(intent);
	}

	private void showOptionPopup() {
		// A new popup is built on each tap; optionPopupClickListener dismisses it after applying
		// the chosen mode.
		optionPopup = new OptionPopup(App.getContext(), this, 0, mode, this, -2, -2);
		optionPopup.showAt(optionButton);
	}

	/**
	 * Stops any speech still in progress before starting; with timerMode at 2 as initState sets
	 * it, only the word is spoken, at rate 0.9.
	 */
	private void playSound() {
		playAnimation(3);
		if (ttsEnabled == 1) {
			TtsManager.stop();
			if (timerMode != 2) {
				if (null != speechTimer) speechTimer.cancel();
				if (soundOn == 1) TtsManager.startSpeaking(wordData[0], wordData[2]);
			} else {
				if (soundOn == 1) TtsManager.speakWithRate(wordData[0], 0.9f);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 0) {
				// In modes 0 and 1 the current position is saved as the resume point read by
				// initState next time.
				if (mode < 2) startIndex = WordUtils.continueAddrByType(1, 1, category, index);
				updateBookmarkCount(1); // Save bookmark count
				for (int i = 0; i < lastIndex + 1; i++) {
					usedFlags[i] = 0; // Reset for random mode
				}
				accessBookmarkFile(3); // Save bookmarks
				if (GamePrefs.getDisplayAd()) {
					if (moveCount > 5) {
						// Needs more than 5 forward moves and an ad already loaded; otherwise the
						// screen just finishes.
						if (interstitialAd.isLoaded()) interstitialAd.show();
					}
				}
				finish();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme and keep-screen-on flag are set before super.onCreate and setContentView so
		// the window uses them from the start.
		setTheme(R.style.Theme_MainA);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.study_activity);

		bindViews();
		initState();

		if (GamePrefs.getDisplayAd()) {
			interstitialAd = new InterstitialAd(getApplicationContext());
			interstitialAd.setAdUnitId(getResources().getString(R.string.admob_page_id));
			interstitialAd.loadAd(new AdRequest.Builder().build());
			interstitialAd.setAdListener(new AdListener() {

				@Override
				public void onAdClosed() {
					interstitialAd.loadAd(new AdRequest.Builder().build());
				}
			});
			// setAdListener keeps one listener, so this one replaces the previous; after an ad
			// closes it loads another so the next show has one ready.
			interstitialAd.setAdListener(new AdListener() {

				@Override
				public void onAdFailedToLoad(LoadAdError error) {
				}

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
			});
		}

		DrawingView drawingView = new DrawingView(getApplicationContext());
		FrameLayout flDraw = (FrameLayout) findViewById(R.id.g_fl_drawing_canvas);
		// Inserted at child index 0 so the canvas sits beneath the frame's other children.
		flDraw.addView(drawingView, 0);
		strokes = new ArrayList<StrokePoint>();

		infoLayout = (RelativeLayout) findViewById(R.id.g_rl_main_info);
		backLayout = (RelativeLayout) findViewById(R.id.g_rl_main_info_back);
		translateLeft = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate_left);
		Animation translateDisLeft = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate_disleft);
		translateDisLeftM = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate_disleftm);
		translateRight = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate_right);
		Animation translateDisRight = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate_disright);
		translateDisRightM = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate_disrightm);

		// The bookmark button is disabled while a back card slides out and enabled again when the
		// slide ends.
		translateDisLeftM.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationEnd(Animation animation) {
				bookmarkButton.setEnabled(true);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
				bookmarkButton.setEnabled(false);
			}
		});
		translateDisRightM.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationEnd(Animation animation) {
				bookmarkButton.setEnabled(true);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
				bookmarkButton.setEnabled(false);
			}
		});

		EmptyAnimationListener listener = new EmptyAnimationListener();

		translateLeft.setAnimationListener(listener);
		translateRight.setAnimationListener(listener);
		translateDisLeft.setAnimationListener(listener);
		translateDisRight.setAnimationListener(listener);

		// A non-negative lastIndex means the table has at least one word; otherwise the screen
		// shows a no-words toast and closes.
		if (lastIndex >= 0) {
			if (bookmarkCount < 1 && mode == 2) {
				showToast(5);
				finish();
				return;
			}
			if (wordIndex < indexTable[index]) {
				wordIndex = indexTable[index];
			}
			// In bookmark mode this moves forward to the first bookmarked word; other modes stop
			// at once.
			do { // Find next bookmarked word
				accessBookmarkFile(0); // Check bookmark flag
				if (bookmarked == 1) break;
				if (mode == 2 && index < lastIndex) { // Bookmarked mode
					index++;
					wordIndex = indexTable[index];
				} else break;
			} while (true);
			if (index <= lastIndex) {
				updateProgress();
			} else {
				WordUtils.playEffect(0, soundOn, getBaseContext());
			}
		} else {
			WordUtils.playEffect(1, soundOn, getBaseContext());
			if (mode == 2) {
				showToast(5);
			} else {
				showToast(0);
			}
			finish();
			return;
		}

		// A short 200 ms countdown that checks whether to open the help screen once it ends.
		startTimer = new CountDownTimer(200, 100) {

			public void onFinish() {
				showHelpIfNeeded();
			}

			public void onTick(long millisUntilFinished) {
			}
		};

		// Runs for one hour and ticks every timeLimit ms; at show time 1 that is a tick every 7000
		// ms.
		sessionTimer = new CountDownTimer(3600000, timeLimit) {

			public void onTick(long millisUntilFinished) {
				if (timerMode != 2) return;

				// Without sound it advances on each tick; with sound only on alternate ticks,
				// speaking each new word; any other ttsEnabled value is reset to 1.
				switch (ttsEnabled) {
					case 0:
						moveToNext();
						break;
					case 1: // Advance on every other tick while sound is on
						if (tickPhase == 0) {
							moveToNext();
							if (soundOn == 1) playSound();
							tickPhase = 1;
						} else {
							tickPhase = 0;
						}
						break;
					default:
						ttsEnabled = 1;
						break;
				}
			}

			public void onFinish() {
				WordUtils.playEffect(0, 1, getBaseContext());
				Toast toast = WordUtils.makeToast(getString(R.string.study_toast_limited_time), Toast.LENGTH_LONG);
				toast.show();
			}
		};

		TtsManager.setListener(new TtsManager.SpeechDoneListener() {

			public void onSpeechDone(String utteranceId) {
				// The task runs on the Timer's own thread, so the move and speech are posted to
				// the UI thread, and the destroyed check stops them after onDestroy.
				TimerTask task = new TimerTask() {

					public void run() {
						if (null != speechTimer) speechTimer.cancel();
						runOnUiThread(new Runnable() {

							public void run() {
								if (destroyed == true) {
									return;
								}
								moveToNext();
								TtsManager.startSpeaking(wordData[0], wordData[2]);
							}
						});
					}
				};
				speechTimer = new Timer();
				speechTimer.schedule(task, timeLimit);
			}
		});

		if (soundOn == 1) TtsManager.speakWithRate(wordData[0], 0.9f);
		// Auto-advance runs only for show times 0 and 1 and starts one timeLimit after the screen
		// opens.
		if (showTime < 2) {
			new Handler().postDelayed(new Runnable() {

				public void run() {
					if (sessionTimer != null) {
						// CountDownTimer fires its first tick as soon as it starts; setting the
						// phase to 1 makes that tick a skip, so the first word gets its full time.
						tickPhase = 1;
						sessionTimer.start();
					}
				}
			}, timeLimit);
		}

		startTimer.start();

		prevButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				moveToPrevious();
				playSound();
			}
		});

		nextButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				moveToNext();
				playSound();
			}
		});

		optionButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showOptionPopup();
			}
		});

		helpButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				resetFlag = 1;
				if (sessionTimer != null) sessionTimer.cancel();
				Intent intent = new Intent(Study_Activity.this, Guide_Activity.class);
				intent.putExtra("help_num", 1);
				startActivity(intent);
			}
		});

		clearButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				strokes.clear();
			}
		});

		playButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// pauseToggle starts at 0, so the first tap pauses: speech stops, the timer is
				// cancelled and the play icon is shown; the next tap restarts the full one-hour
				// countdown.
				pauseToggle = (pauseToggle + 1) % 2;
				WordUtils.playEffect(0, 1, getBaseContext());
				if (pauseToggle == 0) {
					if (showTime < 2) {
						sessionTimer.start();
						if (timerMode != 2) {
							if (null != speechTimer) speechTimer.cancel();
							TtsManager.startSpeaking(wordData[0], wordData[2]);
						}
					}
					playButton.setBackgroundResource(R.drawable.n_btn_study_pause);
				} else {
					TtsManager.stop();
					playButton.setBackgroundResource(R.drawable.n_btn_study_play);
					sessionTimer.cancel();
					if (timerMode != 2 && null != speechTimer) {
						speechTimer.cancel();
					}
				}
			}
		});

		bookmarkButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The flag is reread for the current word, flipped, written into the array, and
				// the whole file plus the count are saved at once; the count is kept from going
				// below 0.
				accessBookmarkFile(0); // Read bookmark flag
				if (bookmarked == 1) {
					bookmarked = 0;
					bookmarkButton.setBackgroundResource(R.drawable.n_bookmark_off);
					bookmarkCount = bookmarkCount - 1;
				} else {
					bookmarked = 1;
					bookmarkButton.setBackgroundResource(R.drawable.n_bookmark_on);
					bookmarkCount = bookmarkCount + 1;
				}
				if (bookmarkCount < 0) bookmarkCount = 0;
				bookmarkFlags[wordIndex] = bookmarked;
				accessBookmarkFile(3); // Save bookmark
			}
		});

		wordImage.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				TtsManager.speakWithRate(wordData[0], 0.9f);
				playAnimation(1);
			}
		});

		textViews[0].setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				TtsManager.speakWithRate(wordData[0], 0.9f);
				playAnimation(1);
			}
		});

		textViews[4].setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Slot 6 holds the example sentence, so this speaks the example rather than the
				// word.
				TtsManager.speakWithRate(wordData[6], 0.9f);
				playAnimation(2);
			}
		});

		soundButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Sound and speech switch together; turning them on speaks the current word
				// immediately.
				if (ttsEnabled == 1) {
					ttsEnabled = 0;
					soundOn = 0;
					soundButton.setBackgroundResource(R.drawable.n_sound_off);
				} else {
					ttsEnabled = 1;
					soundOn = 1;
					if (timerMode != 2) {
						if (null != speechTimer) speechTimer.cancel();
						if (soundOn == 1) TtsManager.startSpeaking(wordData[0], wordData[2]);
					} else {
						playAnimation(3);
						TtsManager.speakWithRate(wordData[0], 0.9f);
					}
					soundButton.setBackgroundResource(R.drawable.n_sound_on);
				}
			}
		});

		myVocaButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Flips the current word's flag and saves the whole file; the table built from
				// these flags in category 5 stays the same until the screen is opened again.
				accessMyVocaFile(0); // Read my vocabulary flag
				if (myVocaFlag == 1) {
					myVocaFlags[wordIndex] = 0;
					myVocaButton.setBackgroundResource(R.drawable.btn_my_voca_off);
				} else {
					myVocaFlags[wordIndex] = 1;
					myVocaButton.setBackgroundResource(R.drawable.btn_my_voca_on);
				}
				accessMyVocaFile(3); // Save my vocabulary
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Set first so a pending speech-done task finds it and does nothing; timers are cancelled
		// and view references released before super.onDestroy.
		destroyed = true;
		ViewRecycler.recycle(getWindow().getDecorView());
		TtsManager.stop();
		if (strokes != null) strokes.clear();
		if (startTimer != null) {
			startTimer.cancel();
			startTimer = null;
		}
		if (sessionTimer != null) {
			sessionTimer.cancel();
			sessionTimer = null;
		}
		letterViews = null;
		wordImage = null;
		textViews = null;
		infoLayout = null;
		backLayout = null;
		System.gc();
		super.onDestroy();
	}

	/**
	 * A listener whose callbacks do nothing, given to the plain slide animations.
	 */
	public class EmptyAnimationListener implements Animation.AnimationListener {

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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key opens the exit dialog rather than closing the screen directly.
		if (event.KEYCODE_BACK == keyCode) {
			showExitDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchDownX = event.getX();
			touchDownY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			float x = event.getX();
			float y = event.getY();
			// Horizontal swipe: right goes back, left goes forward
			if (Math.abs(touchDownX - x) > Math.abs(touchDownY - y)) {
				if (x > touchDownX) {
					moveToPrevious();
				} else {
					moveToNext();
				}
				playSound();
			}
		}
		return false;
	}

}
