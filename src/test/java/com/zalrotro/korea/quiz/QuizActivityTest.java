/*
 * Robolectric tests of the four-choice quiz screen on the installed word data, mostly on level 1
 * and on level 0 for pictures. setUp sets every preference the quiz reads, and each test opens a
 * fresh activity and drives its delays and timer by moving the main looper clock with idle. answer
 * finds the right or a wrong choice without knowing the layout order: it maps each shown word back
 * to its number and compares that word's meaning with the question. The tests cover untimed
 * scoring and bookmarking, the timed run with its ranking and score table, double taps, resuming
 * after back, bookmark order, the option popup and help, and the picture quiz with swipes.
 */
package com.zalrotro.korea.quiz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrotro.korea.App;
import com.zalrotro.korea.TestData;
import com.zalrotro.korea.activity.Exit_Activity;
import com.zalrotro.korea.activity.Guide_Activity;
import com.zalrotro.korea.activity.Quiz_Activity;
import com.zalrotro.korea.activity.Ranking_Activity;
import com.zalrotro.korea.phone.total.ia.R;
import com.zalrotro.korea.prefs.AppPrefs;
import com.zalrotro.korea.prefs.GamePrefs;
import com.zalrotro.korea.utils.WordUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.RandomAccessFile;
import java.time.Duration;

/** The 4-choice quiz on the installed word data: untimed rounds, the timed run and its ranking. */
@RunWith(RobolectricTestRunner.class)
public class QuizActivityTest {

	/**
	 * Choice views used by quiz type 2 and the picture quiz, where the question is a meaning and
	 * the choices are words.
	 */
	private static final int[] CHOICES_A = { R.id.textView2a, R.id.textView3a, R.id.textView4a, R.id.textView5a };
	/**
	 * Choice views used by quiz type 0, where the choices are meanings.
	 */
	private static final int[] CHOICES_0 = { R.id.textView2, R.id.textView3, R.id.textView4, R.id.textView5 };

	@Before
	public void setUp() {
		TestData.install();
		// PrefStore keeps one SharedPreferences for the whole run, so every pref the quiz reads is set.
		GamePrefs.setWordLevel(1);
		// Type 2: the question shows a meaning and the choices show words.
		GamePrefs.setQuizType(2);
		// Mode 1 is the untimed run; the timed tests set mode 0.
		GamePrefs.setQuizMode(1);
		// Start point 0 starts at the first word, 1 resumes a saved position, and 2 asks only
		// bookmarked words.
		GamePrefs.setQuizStartPoint(0);
		GamePrefs.setSoundOn(true);
		GamePrefs.setNickName("NickName");
		GamePrefs.setDisplayAd(true);
		GamePrefs.setQuizBestrecord(0);
		AppPrefs.setRelayPoint(20);
	}

	private static Quiz_Activity open() {
		return Robolectric.buildActivity(Quiz_Activity.class).setup().get();
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int[] words(int category) {
		return WordUtils.readDicIndex(category);
	}

	/** The Korean meaning the quiz reads for word number n (korea.dat at the quiz's own scrambled index). */
	private static String meaning(int n) {
		return WordUtils.readWordLine((n + 14175) % 50000, 1);
	}

	/** The answer button (type 2 or the picture quiz) whose word means what the question asks. */
	private static View answer(Activity a, boolean right) {
		String asked = text(a, R.id.textView1a);
		for (int id : CHOICES_A) {
			int n = WordUtils.findWordIndex(text(a, id));
			// With right true this returns the first choice whose meaning matches the question;
			// with false, the first that does not. It throws if none fits.
			if (meaning(n).equals(asked) == right) return a.findViewById(id);
		}
		throw new AssertionError("no such choice for " + asked);
	}

	private static String toastText() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.zalrotro_toast)).getText().toString();
	}

	private static byte bookmark(int n) throws Exception {
		// Reads the single byte at offset n of the bookmark file, opened read-only and closed by
		// try-with-resources.
		try (RandomAccessFile f = new RandomAccessFile(App.getContext().getFilesDir() + "/Zalrotro/wordDir/bookmark.idx", "r")) {
			f.seek(n);
			return f.readByte();
		}
	}

	@Test
	public void aQuestionFromTheDataIsScoredRightAndWrong() throws Exception {
		Quiz_Activity a = open();
		int[] list = words(1);
		assertEquals("문제 1)", text(a, R.id.pnumber));
		assertEquals(meaning(list[0]), text(a, R.id.textView1a));
		View right = answer(a, true);
		assertEquals(WordUtils.readVocaWord(list[0]), ((TextView) right).getText().toString());

		right.performClick();
		// A right answer adds 1 at once, and 500 ms later the second word's question is shown.
		assertEquals("1", text(a, R.id.g_tv_quiz_bar_score));
		idle(500);
		assertEquals("문제 2)", text(a, R.id.pnumber));
		assertEquals(meaning(list[1]), text(a, R.id.textView1a));

		// Both choices are looked up before the tap.
		View missed = answer(a, true), wrong = answer(a, false);
		wrong.performClick();
		assertEquals("1", text(a, R.id.g_tv_quiz_bar_score));
		// The tapped wrong choice and the missed right one get different backgrounds.
		assertEquals(R.drawable.n_img_common_blue03, shadowOf(wrong.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.n_img_common_orange, shadowOf(missed.getBackground()).getCreatedFromResId());
		assertEquals(a.getString(R.string.quiz_wrong_msg), toastText());
		// The missed word's bookmark byte is set to 1.
		assertEquals(1, bookmark(list[1]));
		idle(1000);
		// In the untimed run a wrong answer does not advance, even after 1000 ms.
		assertEquals("untimed: a wrong answer waits", "문제 2)", text(a, R.id.pnumber));
	}

	@Test
	public void theTimedRunEndsInTheRankingWithTheScoreWritten() {
		GamePrefs.setQuizMode(0);
		GamePrefs.setQuizStartPoint(3); // as Settings sets it for the timed run
		// Slot 1 is seeded with "999" so the check below shows that the new score replaces it
		// entirely: it reads "5" and not "599".
		WordUtils.quizPoint(1, 1, "999");
		Quiz_Activity a = open();
		// The timed run hides the next button.
		assertEquals(View.GONE, a.findViewById(R.id.g_ib_next).getVisibility());
		for (int i = 0; i < 5; i++) {
			answer(a, true).performClick();
			idle(500);
		}
		assertEquals("5", text(a, R.id.g_tv_quiz_bar_score));

		// 90 s of clock time ends the run and opens the ranking for a result.
		idle(90000);
		Intent ranking = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Ranking_Activity.class.getName(), ranking.getComponent().getClassName());
		assertEquals("5", ranking.getStringExtra("extras_game_myscore"));
		assertEquals("NOVA", ranking.getStringExtra("rank_0_name").trim());
		assertEquals("the whole slot is rewritten", "5", WordUtils.quizPoint(0, 1, ""));
		assertEquals(5, GamePrefs.getQuizBestrecord());
		// Only the record's prefix is checked.
		assertTrue(GamePrefs.getQuizRecord().startsWith("1--5--"));

		// A few right answers enter the seeded table, and the next run's ranking still shows them.
		Ranking_Activity r = Robolectric.buildActivity(Ranking_Activity.class, ranking).setup().get();
		assertEquals("5", text(r, R.id.tv_game_score));
		// The player's name appears in the fifth row of the table, index 4.
		assertEquals("NickName", text(r, R.id.tv_ranking_name_4).trim());
		Quiz_Activity next = open();
		idle(90000);
		assertEquals("NickName", shadowOf(next).getNextStartedActivity().getStringExtra("rank_4_name").trim());
	}

	@Test
	public void aScoreThatBeatsTheTableIsStoredAtItsRankAndRestartRunsAgain() {
		GamePrefs.setQuizMode(0);
		// Five seeded entries, each a 12-character padded name followed by a 6-digit score, for
		// example "A" plus 11 spaces, then "100000".
		WordUtils.scoreRecord(4, 1, "A           100000B           100000C           100000"
				+ "D           100000E           100000");
		Quiz_Activity a = open();
		answer(a, true).performClick();
		idle(90000);
		// The new entry goes in at the top, the others move down one place, and E drops off the
		// end.
		assertEquals("NickName    100001A           100000B           100000C           100000D           100000",
				WordUtils.scoreRecord(4, 0, null));
		// 20 points before the run, 25 after.
		assertEquals("a new first place earns 5 points", 25, AppPrefs.getRelayPoint());

		// RESULT_OK from the ranking restarts the run: the score is back to "0", the question to
		// 1, and the activity stays open.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
		assertEquals("0", text(a, R.id.g_tv_quiz_bar_score));
		assertEquals("문제 1)", text(a, R.id.pnumber));
		assertFalse(a.isFinishing());
		idle(90000);
		// Another 90 s ends the restarted run with a new ranking, so the timer was started again.
		assertNotNull("the clock runs again", shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void theTimedRunAdvancesOnEveryAnswerAndWarnsAsTimeRunsOut() {
		GamePrefs.setQuizMode(0);
		Quiz_Activity a = open();
		// Earlier toasts are cleared so the null check sees only what the tap shows.
		ShadowToast.reset();
		answer(a, false).performClick();
		assertNull("no toast in the timed run", ShadowToast.getLatestToast());
		idle(500);
		assertEquals("문제 2)", text(a, R.id.pnumber));

		ImageView clock = a.findViewById(R.id.timer_clock);
		// 500 + 29500 = 30 s into the run, the time text has changed color and the clock shows the
		// 20 image; at 60 s it shows the 10 image.
		idle(29500);
		assertEquals(0xFFE81123, ((TextView) a.findViewById(R.id.timer_time)).getCurrentTextColor());
		assertEquals(R.drawable.img_tt_timer_20, shadowOf(clock.getBackground()).getCreatedFromResId());
		idle(30000);
		assertEquals(R.drawable.img_tt_timer_10, shadowOf(clock.getBackground()).getCreatedFromResId());
	}

	@Test
	public void aSecondTapBeforeTheNextQuestionCountsOnce() {
		Quiz_Activity a = open();
		View right = answer(a, true);
		right.performClick();
		idle(200);
		// A second tap 200 ms later, before the next question, adds nothing: the score stays "1".
		right.performClick();
		idle(500);
		assertEquals("1", text(a, R.id.g_tv_quiz_bar_score));
		assertEquals("문제 2)", text(a, R.id.pnumber));
		// After a miss, a tap on the right answer scores nothing.
		answer(a, false).performClick();
		answer(a, true).performClick();
		idle(500);
		assertEquals("1", text(a, R.id.g_tv_quiz_bar_score));
		// After the miss the question stays at 2 and the score at "1".
		assertEquals("문제 2)", text(a, R.id.pnumber));
	}

	@Test
	public void backSavesThePositionAndContinueResumesThere() {
		int[] list = words(1);
		Quiz_Activity a = open();
		answer(a, true).performClick();
		idle(500);
		answer(a, true).performClick();
		idle(500);
		// Back after two answers opens the exit dialog with type 1, and OK from it finishes the
		// screen.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent exit = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Exit_Activity.class.getName(), exit.getComponent().getClassName());
		assertEquals(1, exit.getIntExtra("extras_dialog_type", 0));
		shadowOf(a).receiveResult(exit, Activity.RESULT_OK, new Intent());
		assertTrue(a.isFinishing());

		GamePrefs.setQuizStartPoint(1);
		// Resuming starts at list[2], the word after the two answered.
		Quiz_Activity b = open();
		assertEquals(meaning(list[2]), text(b, R.id.textView1a));
		b.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue("no answer yet: back closes at once", b.isFinishing());
		// Back without an answer saves nothing new, so the next open still starts at list[2].
		assertEquals(meaning(list[2]), text(open(), R.id.textView1a));
	}

	@Test
	public void bookmarkOrderAsksOnlyMissedWordsAndClosesWhenThereAreNone() {
		GamePrefs.setQuizStartPoint(2);
		ShadowToast.reset();
		Quiz_Activity none = open();
		// With no bookmarked words the screen closes at once after showing exactly one toast.
		assertTrue(none.isFinishing());
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(none.getString(R.string.study_bookmarks_msg_3), toastText());

		int[] list = words(1);
		GamePrefs.setQuizStartPoint(0);
		Quiz_Activity a = open();
		answer(a, true).performClick();
		idle(500);
		// list[0] is answered right and list[1] wrong, so only list[1] is bookmarked and the
		// bookmark order opens on it.
		answer(a, false).performClick();
		GamePrefs.setQuizStartPoint(2);
		Quiz_Activity b = open();
		assertFalse(b.isFinishing());
		assertEquals(meaning(list[1]), text(b, R.id.textView1a));
	}

	@Test
	public void optionPopupChangesTheQuizTypeAndHelpOpensItsPage() {
		Quiz_Activity a = open();
		a.findViewById(R.id.g_ib_title_option).performClick();
		// The popup's content is taken from the application shadow's latest popup window.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.ib_option_test_type_0).performClick();
		// The new type takes effect on the next question, number 2: textView1 shows the word, the
		// meanings appear among the type-0 choices, and the type-2 views are gone.
		assertEquals(0, GamePrefs.getQuizType());
		assertEquals("문제 2)", text(a, R.id.pnumber));
		String word = WordUtils.readVocaWord(words(1)[1]);
		assertEquals(word, text(a, R.id.textView1));
		assertEquals(View.GONE, a.findViewById(R.id.textView2a).getVisibility());
		boolean meaningShown = false;
		for (int id : CHOICES_0) meaningShown |= text(a, id).equals(meaning(words(1)[1]));
		assertTrue(meaningShown);
		assertEquals(View.VISIBLE, a.findViewById(R.id.pronButton1).getVisibility());
		assertNotNull("a glyph of the pronunciation", ((ImageView) a.findViewById(R.id.pronButton2)).getDrawable());

		a.findViewById(R.id.g_ib_title_help).performClick();
		Intent help = shadowOf(a).getNextStartedActivity();
		assertEquals(Guide_Activity.class.getName(), help.getComponent().getClassName());
		// Help opens the guide at page 3.
		assertEquals(3, help.getIntExtra("help_num", 0));
	}

	@Test
	public void aPictureDictionaryShowsThePictureQuizWithSwipes() {
		GamePrefs.setWordLevel(0);
		Quiz_Activity a = open();
		int[] list = words(0);
		ImageView picture = a.findViewById(R.id.g_iv_quiz_image);
		assertNotNull("the word's picture", picture.getDrawable());
		// On level 0 the option button is hidden but keeps its space.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.g_ib_title_option).getVisibility());
		boolean wordShown = false;
		for (int id : CHOICES_A) wordShown |= text(a, id).equals(WordUtils.readVocaWord(list[0]));
		assertTrue(wordShown);
		// TTS is set up first so the shadow can record what the picture tap speaks.
		App.getContext().initTts();
		picture.performClick();
		assertEquals(WordUtils.readVocaWord(list[0]), shadowOf(App.getTextToSpeech()).getLastSpokenText());

		// A swipe from x = 300 to x = 50, 250 px to the left, moves to question 2; the swipe from
		// 50 to 300 goes back to question 1.
		a.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0));
		a.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 50, 110, 0));
		assertEquals("문제 2)", text(a, R.id.pnumber));
		a.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_DOWN, 50, 100, 0));
		a.onTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 300, 110, 0));
		assertEquals("문제 1)", text(a, R.id.pnumber));
	}
}
