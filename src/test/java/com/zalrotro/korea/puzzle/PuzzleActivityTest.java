/*
 * Robolectric tests of the crossword screen on word level 1, built on PuzzleTestBase. The
 * constructor passes the base the names of this activity's private fields and of its worker's
 * status method, which the base reads by reflection to get answers, cells and typed letters, and
 * to wait until a board is built. start builds the activity and waits in settle for the first
 * board. The tests check the board against the word data, scoring, the hint counter, three
 * mistakes leading to the ranking screen, and passing, including a pass pressed while the next
 * board is still being built.
 */
package com.zalrotro.korea.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrotro.korea.activity.Puzzle_Activity;
import com.zalrotro.korea.activity.Ranking_Activity;
import com.zalrotro.korea.phone.total.ia.R;
import com.zalrotro.korea.prefs.AppPrefs;
import com.zalrotro.korea.utils.WordUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The crossword (word level 1: total1). */
@RunWith(RobolectricTestRunner.class)
public class PuzzleActivityTest extends PuzzleTestBase {

	/**
	 * The order must match the base's fields array: answers, word count, cell types, cell states,
	 * typed cells, typed length, worker, and status method.
	 */
	public PuzzleActivityTest() {
		super("clueWords", "clueCount", "cellTypes", "cellRevealed", "letterPositions", "answerLength",
				"gameThread", "getStatus");
	}

	private Puzzle_Activity start() throws InterruptedException {
		Puzzle_Activity a = Robolectric.buildActivity(Puzzle_Activity.class).setup().get();
		// Without settle the board would not be built yet and the answer and count fields would
		// not describe the shown board.
		settle(a);
		return a;
	}

	private static String score(Activity a) {
		return ((TextView) a.findViewById(R.id.g_tv_score)).getText().toString();
	}

	@Test
	public void buildsABoardFromTheWordDataAndSolvesAWord() throws Exception {
		Puzzle_Activity a = start();
		ListView clues = a.findViewById(R.id.g_lv_info_clue);
		int n = count(a);
		assertTrue(n > 1);
		assertEquals(n, clues.getCount());
		// The puzzle grid lays out 121 child views.
		assertEquals(121, ((GridView) a.findViewById(R.id.g_gv_puzzle)).getChildCount());
		assertNotNull(a.findViewById(R.id.iv_title_level_img).getBackground());
		for (int i = 1; i <= n; i++) {
			int number = WordUtils.findWordIndex(answer(a, i));
			assertTrue(answer(a, i), number > 0);
			assertEquals(WordUtils.readWordLine((number + 14175) % 50000, 1),
					((TextView) clues.getAdapter().getView(i - 1, null, clues).findViewById(R.id.g_tv_word_clue))
							.getText());
		}

		// The typed cells are captured before typing, so hidden() checks the cells of this word
		// after it is solved.
		String word = answer(a, pick(a, clues));
		int[] cells = typedCells(a);
		assertTrue(type(a, word));
		// Each letter scores 3: a 4-letter word shows "12".
		assertEquals(String.valueOf(3 * word.length()), score(a));
		assertEquals(View.VISIBLE, a.findViewById(R.id.g_gv_isright).getVisibility());
		assertEquals(0, hidden(a, cells));
		idle(600);
		// The right-answer overlay is gone after 600 ms of looper time.
		assertEquals(View.GONE, a.findViewById(R.id.g_gv_isright).getVisibility());
		settle(a);
	}

	@Test
	public void hintSpendsAPointAndSolvesTheWord() throws Exception {
		// With no relay points the hint button still shows 1. After one hint it shows 0 while
		// relay points stay 0.
		AppPrefs.setRelayPoint(0);
		Puzzle_Activity a = start();
		Button points = a.findViewById(R.id.g_ib_hint);
		assertEquals("1", points.getText().toString());

		a.findViewById(R.id.g_ib_keyboard_key_hint).performClick();
		idle(600);
		assertEquals(0, AppPrefs.getRelayPoint());
		assertEquals("0", points.getText().toString());
		// wordSolved[1] becomes 1, so the hint solved clue 1, and the score stays "0" because a
		// hinted word earns nothing.
		assertEquals(1, ((byte[]) getField(a, "wordSolved"))[1]);
		assertEquals("0", score(a));

		// A second hint with the counter at 0 shows the hint-over toast and leaves the points as
		// they were.
		a.findViewById(R.id.g_ib_keyboard_key_hint).performClick();
		idle(600);
		assertEquals(0, AppPrefs.getRelayPoint());
		assertEquals(a.getString(R.string.puzzle_hintover),
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.zalrotro_toast)).getText());
		settle(a);
	}

	@Test
	public void threeMistakesEndTheGameWithTheRanking() throws Exception {
		Puzzle_Activity a = start();
		ListView clues = a.findViewById(R.id.g_lv_info_clue);
		String word = answer(a, pick(a, clues));
		// The first letter is moved to the end, for example "abc" → "bca", so the same letters are
		// typed. The check below makes sure the rotated word is not another answer, which would
		// count as right.
		String wrong = word.substring(1) + word.charAt(0);
		for (int i = 0; i < 3; i++) {
			assertFalse(Arrays.asList((String[]) getField(a, "clueWords")).contains(wrong));
			assertTrue(type(a, wrong));
			idle(600);
			// No activity is started after the first two mistakes; the third starts one.
			assertEquals(i < 2, shadowOf(a).peekNextStartedActivityForResult() == null);
		}
		IntentForResult ranking = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Ranking_Activity.class.getName(), ranking.intent.getComponent().getClassName());
		// Request code and dialog type are both 5, and the score is "0" because nothing was
		// solved.
		assertEquals(5, ranking.requestCode);
		assertEquals(5, ranking.intent.getIntExtra("extras_dialog_type", 0));
		assertEquals("0", ranking.intent.getStringExtra("extras_game_myscore"));

		// RESULT_OK from the ranking keeps the screen open and starts a new game: mistakes reset
		// to 0 and a typed word scores 3 per letter again.
		shadowOf(a).receiveResult(ranking.intent, Activity.RESULT_OK, new Intent());
		assertFalse(a.isFinishing());
		settle(a);
		assertEquals(0, (int) getField(a, "mistakeCount"));
		word = answer(a, pick(a, clues));
		assertTrue(type(a, word));
		assertEquals(String.valueOf(3 * word.length()), score(a));
	}

	@Test
	public void passGivesAFullNewBoardThatPlaysToTheEnd() throws Exception {
		Puzzle_Activity a = start();
		ListView clues = a.findViewById(R.id.g_lv_info_clue);
		String first = answer(a, 1);

		// The hook is installed before pass, so the worker started by this pass is the one held;
		// passWhileBuilding presses pass again while it is held.
		holdNextWorker(a);
		a.findViewById(R.id.g_ib_keyboard_key_pass).performClick();
		// Pass replaces the board at once: clue 1 changes and the solved count is back to 0.
		assertNotEquals(first, answer(a, 1));
		assertEquals(0, (int) getField(a, "solvedClueCount"));
		passWhileBuilding(a, clues);
		playToEnd(a, clues);

		String last = answer(a, 1);
		// After the last word, the clock moves 60 ms per bonus point plus 200 ms; by then a new
		// board has replaced the finished one.
		idle(60L * (int) getField(a, "bonusPoints") + 200);
		assertNotEquals(last, answer(a, 1));
		assertEquals(count(a), clues.getCount());
		settle(a);
	}
}
