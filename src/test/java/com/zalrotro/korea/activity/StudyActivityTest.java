/*
 * Robolectric tests for the word study screen, the card view that walks through one level of the
 * installed word data. setUp installs the data, sets the study preferences of a new user and reads
 * that level's word list. The tests then check the cards, the swipes, speech, auto-advance,
 * bookmarks, the study modes and the my-words toggle. The static helpers start, idle, back, exit
 * and flag are also used by other test classes. Bookmarks and my-words marks are saved as one byte
 * per word in files under wordDir, and flag reads them back.
 */
package com.zalrotro.korea.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrotro.korea.App;
import com.zalrotro.korea.TestData;
import com.zalrotro.korea.phone.total.ia.R;
import com.zalrotro.korea.prefs.GamePrefs;
import com.zalrotro.korea.utils.RecordParser;
import com.zalrotro.korea.utils.WordUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class StudyActivityTest {

	private int[] words;

	@Before
	public void setUp() {
		TestData.install();
		// A new user's settings (PrefStore keeps one SharedPreferences for the whole run).
		GamePrefs.setWordLevel(1);
		GamePrefs.setStudyStartPoint(0);
		GamePrefs.setStudyShowTime(1);
		GamePrefs.setAllHelpShown(false);
		GamePrefs.setSoundOn(true);
		GamePrefs.setDisplayAd(true);
		// The index of level 1 lists the word numbers in study order; the tests need at least four
		// of them.
		words = WordUtils.readDicIndex(1);
		assertTrue(words.length > 3);
	}

	/** Started as Start_Activity starts it. */
	static <T extends Activity> T start(Class<T> cls) {
		Intent intent = new Intent(App.getContext(), cls);
		// FLAG_ACTIVITY_CLEAR_TOP matches the way Start_Activity launches these screens.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int background(Activity a, int id) {
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private void assertCard(Activity a, int word) {
		String headword = WordUtils.readVocaWord(word);
		assertFalse(headword.isEmpty());
		assertEquals(headword, text(a, R.id.g_tv_main_info_word_en));
		int wrapped = (word + 14175) % 50000;
		assertEquals(WordUtils.readWordLine(wrapped, 1), text(a, R.id.g_tv_main_info_word_kor));
	}

	/** The back key pressed and released, as a device sends it; the exit dialog opens over a screen that stays. */
	static Intent back(Activity a, int type) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// The dialog has only been started, not shown, so the screen under it must not be
		// finishing.
		Intent dialog = shadowOf(a).getNextStartedActivity();
		assertEquals(Exit_Activity.class.getName(), dialog.getComponent().getClassName());
		assertEquals(type, dialog.getIntExtra("extras_dialog_type", -1));
		assertFalse(a.isFinishing());
		return dialog;
	}

	/** Back, then OK on the exit dialog. */
	static void exit(Activity a, int type) {
		// Sending RESULT_OK back as the dialog's answer makes the screen close.
		shadowOf(a).receiveResult(back(a, type), Activity.RESULT_OK, new Intent());
		assertTrue(a.isFinishing());
	}

	/**
	 * Reads the byte at offset word, which is the word's flag. A file too short to reach that
	 * offset counts as 0, so a word that was never marked reads as unset.
	 */
	static byte flag(String file, int word) throws Exception {
		try (RandomAccessFile f = new RandomAccessFile(
				new File(App.getContext().getFilesDir(), "Zalrotro/wordDir/" + file), "r")) {
			if (f.length() <= word) return 0;
			f.seek(word);
			return f.readByte();
		}
	}

	@Test
	public void showsCardsFromTheDataAndMovesOn() {
		Study_Activity a = start(Study_Activity.class);
		assertCard(a, words[0]);
		assertTrue(text(a, R.id.g_tv_main_info_word_kor).length() > 0);
		// Phonetic letters as images named by code point, e.g. g97_w for 'a'.
		String phonetic = RecordParser.parseRecord(WordUtils.readVocaRecord(words[0]))[2];
		ImageView letter = a.findViewById(R.id.g_iv_main_info_word_phonetic_01);
		// The drawable id is built from the phonetic's first code point, so an 'a' looks for
		// g97_w.
		assertEquals(a.getResources().getIdentifier("g" + phonetic.codePointAt(0) + "_w", "drawable", a.getPackageName()),
				shadowOf(letter.getDrawable()).getCreatedFromResId());

		// First run: the study help pops up once.
		idle(300);
		Intent help = shadowOf(a).getNextStartedActivity();
		assertEquals(ExitHelp_Activity.class.getName(), help.getComponent().getClassName());
		assertEquals(1, help.getIntExtra("select", 0));

		a.findViewById(R.id.g_ib_bottom_next).performClick();
		assertCard(a, words[1]);
		a.findViewById(R.id.g_ib_bottom_next).performClick();
		assertCard(a, words[2]);
		// The card left behind slides out on the back card.
		assertEquals(WordUtils.readVocaWord(words[1]), text(a, R.id.g_tv_main_info_back_word_en));
		a.findViewById(R.id.g_ib_bottom_prev).performClick();
		assertCard(a, words[1]);
		// Swipes: right to left moves on.
		a.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 250, 200, 0));
		a.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 50, 210, 0));
		assertCard(a, words[2]);
	}

	/** Keeps the speech rate the engine had when the last text was queued. */
	@Implements(TextToSpeech.class)
	public static class RateAtSpeak extends ShadowTextToSpeech {
		static int rate;
		@RealObject TextToSpeech real;

		@Implementation
		protected int speak(CharSequence text, int queueMode, Bundle params, String utteranceId) {
			// Reads the rate from the engine's own mParams bundle at the moment speak is called,
			// so the test sees the rate that actually goes with the word.
			rate = ((Bundle) ReflectionHelpers.getField(real, "mParams")).getInt(TextToSpeech.Engine.KEY_PARAM_RATE);
			return super.speak(text, queueMode, params, utteranceId);
		}
	}

	@Test
	@Config(shadows = RateAtSpeak.class)
	public void speechFollowsTheSoundToggle() {
		// Clearing the cached engine makes initTts build a new one, so the RateAtSpeak shadow
		// applies to it.
		ReflectionHelpers.setStaticField(App.class, "textToSpeech", null);   // made anew under this shadow
		App.getContext().initTts();
		Study_Activity a = start(Study_Activity.class);
		ShadowTextToSpeech tts = shadowOf(App.getTextToSpeech());
		assertEquals(WordUtils.readVocaWord(words[0]), tts.getLastSpokenText());
		assertEquals(90, RateAtSpeak.rate);      // the word is spoken at the rate asked for (0.9)
		// Tapping the example sentence speaks its text.
		a.findViewById(R.id.g_tv_main_info_word_example_4).performClick();
		String sentence = text(a, R.id.g_tv_main_info_word_example_4);
		assertEquals(sentence, tts.getLastSpokenText());
		a.findViewById(R.id.g_ib_bottom_next).performClick();
		assertEquals(WordUtils.readVocaWord(words[1]), tts.getLastSpokenText());
		a.findViewById(R.id.g_tb_sound).performClick(); // off
		assertEquals(R.drawable.n_sound_off, background(a, R.id.g_tb_sound));
		a.findViewById(R.id.g_ib_bottom_next).performClick();
		// With sound off, moving to the next card speaks nothing, so the last spoken text is still
		// words[1].
		assertEquals(WordUtils.readVocaWord(words[1]), tts.getLastSpokenText());
	}

	@Test
	public void autoAdvanceFollowsTheSpeedSetting() {
		Study_Activity a = start(Study_Activity.class);
		// Speed 1: a tick every 7 s, with speech on every other tick moves.
		idle(15000);
		assertCard(a, words[1]);
		a.findViewById(R.id.g_tb_bottom_play).performClick(); // pause
		idle(30000);
		assertCard(a, words[1]);

		GamePrefs.setStudyShowTime(2); // slowest: no auto-advance
		// Speed 2 turns auto-advance off, so after 30 s the first card is still showing.
		Study_Activity b = start(Study_Activity.class);
		idle(30000);
		assertCard(b, words[0]);
	}

	@Test
	public void bookmarksAndPositionSurviveLeavingAndComingBack() throws Exception {
		Study_Activity a = start(Study_Activity.class);
		a.findViewById(R.id.g_ib_bottom_next).performClick();
		a.findViewById(R.id.g_ib_bookMark_off).performClick();
		assertEquals(R.drawable.n_bookmark_on, background(a, R.id.g_ib_bookMark_off));
		a.findViewById(R.id.g_ib_bottom_next).performClick();
		assertEquals(R.drawable.n_bookmark_off, background(a, R.id.g_ib_bookMark_off));
		exit(a, 0);
		// Leaving through the exit dialog saves the bookmark of words[1] as the byte 1.
		assertEquals(1, flag("bookmark.idx", words[1]));

		// Continue: back at the saved card.
		GamePrefs.setStudyStartPoint(1);
		Study_Activity b = start(Study_Activity.class);
		// Start point 1 resumes at the card that was showing on exit, which is words[2].
		assertCard(b, words[2]);
		b.findViewById(R.id.g_ib_bottom_prev).performClick();
		assertCard(b, words[1]);
		assertEquals(R.drawable.n_bookmark_on, background(b, R.id.g_ib_bookMark_off));

		// Bookmarked only: the one bookmarked word.
		GamePrefs.setStudyStartPoint(2);
		Study_Activity c = start(Study_Activity.class);
		assertCard(c, words[1]);
		// Unmarking the last bookmark ends the mode with the study dialog.
		c.findViewById(R.id.g_ib_bookMark_off).performClick();
		c.findViewById(R.id.g_ib_bottom_next).performClick();
		Intent next = shadowOf(c).getNextStartedActivity();
		// Other activities, such as the help screen, can be queued ahead of the dialog, so they
		// are skipped until Exit_Activity turns up.
		while (next != null && !next.getComponent().getClassName().equals(Exit_Activity.class.getName()))
			next = shadowOf(c).getNextStartedActivity();
		assertEquals(0, next.getIntExtra("extras_dialog_type", -1));
		assertTrue(c.isFinishing());
		// Removing the last bookmark clears its byte back to 0 and closes the screen.
		assertEquals(0, flag("bookmark.idx", words[1]));
	}

	@Test
	public void bookmarkedOnlyWithNoBookmarksEndsAtOnce() {
		GamePrefs.setStudyStartPoint(2);
		Study_Activity a = start(Study_Activity.class);
		// With no bookmarks, the bookmarked-only mode closes at once and shows the
		// quiz_bookmarks_msg_3 toast.
		assertTrue(a.isFinishing());
		assertEquals(App.getContext().getString(R.string.quiz_bookmarks_msg_3),
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.zalrotro_toast)).getText().toString());
	}

	@Test
	public void optionPopupSwitchesToRandomOrderAndHelpOpensTheGuide() {
		Study_Activity a = start(Study_Activity.class);
		a.findViewById(R.id.g_ib_title_option).performClick();
		View popup = shadowOf(App.getContext()).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.ib_option_study_game).performClick();
		String shown = text(a, R.id.g_tv_main_info_word_en);
		boolean inLevel = false;
		// The random order can start on any word, so the test only checks that the word shown
		// belongs to level 1.
		for (int w : words) inLevel |= WordUtils.readVocaWord(w).equals(shown);
		assertTrue(inLevel);
		assertFalse(shadowOf(App.getContext()).getLatestPopupWindow().isShowing());

		a.findViewById(R.id.g_ib_title_help).performClick();
		Intent help = shadowOf(a).getNextStartedActivity();
		assertEquals(Guide_Activity.class.getName(), help.getComponent().getClassName());
		assertEquals(1, help.getIntExtra("help_num", 0));
	}

	@Test
	public void shuffleShowsEachWordOnceAndStartsAgainFromTheModePopup() {
		GamePrefs.setStudyStartPoint(3);
		Study_Activity a = start(Study_Activity.class);
		for (int session = 0; session < 2; session++) {
			Set<String> shown = new HashSet<>();
			// Each card shown in a session must be one not shown before. Tapping the mode option
			// afterwards starts a new shuffle, and the second session repeats the same check.
			for (int i = 0; i < words.length - 1; i++) { // a session shows lastIndex cards
				assertTrue(shown.add(text(a, R.id.g_tv_main_info_word_en)));
				a.findViewById(R.id.g_ib_bottom_next).performClick();
			}
			a.findViewById(R.id.g_ib_title_option).performClick();
			shadowOf(App.getContext()).getLatestPopupWindow().getContentView().findViewById(R.id.ib_option_study_game).performClick();
		}
	}

	@Test
	public void myWordsToggleIsSavedAndMakesLevelFive() throws Exception {
		Study_Activity a = start(Study_Activity.class);
		a.findViewById(R.id.g_tb_my_voca).performClick();
		assertEquals(R.drawable.btn_my_voca_on, background(a, R.id.g_tb_my_voca));
		// The my-words toggle saves 1 at words[0]'s offset in mywordchk.idx.
		assertEquals(1, flag("mywordchk.idx", words[0]));

		GamePrefs.setWordLevel(5);
		Study_Activity b = start(Study_Activity.class);
		// Level 5 studies the words marked as my words, so its first card is words[0].
		assertCard(b, words[0]);
	}
}
