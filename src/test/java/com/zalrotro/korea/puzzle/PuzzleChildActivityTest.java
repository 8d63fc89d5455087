/*
 * Robolectric test of the picture puzzle screen, where each word is shown as a picture instead of
 * a text clue. It uses PuzzleTestBase with this activity's field names and the worker's getPhase
 * method. A single test runs the whole flow: building the board, solving a word, passing while the
 * next board builds, playing that board to the end, and getting a new board.
 */
package com.zalrotro.korea.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrotro.korea.activity.PuzzleChild_Activity;
import com.zalrotro.korea.phone.total.ia.R;
import com.zalrotro.korea.utils.WordUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The picture puzzle (total0): a picture per word. */
@RunWith(RobolectricTestRunner.class)
public class PuzzleChildActivityTest extends PuzzleTestBase {

	public PuzzleChildActivityTest() {
		// The order must match the base's fields array: answers, word count, cell flags, solved
		// cells, typed cells, typed length, worker, and phase method.
		super("clueWords", "clueCount", "cellFlags", "cellSolved", "letterPositions", "answerLength", "puzzleWorker",
				"getPhase");
	}

	@Test
	public void buildsAPictureBoardSolvesAWordAndPlaysAPassedBoardToTheEnd() throws Exception {
		PuzzleChild_Activity a = Robolectric.buildActivity(PuzzleChild_Activity.class).setup().get();
		settle(a);
		GridView pictures = a.findViewById(R.id.g_gv_image);
		int n = count(a);
		assertTrue(n > 1);
		// The picture grid has one item per word.
		assertEquals(n, pictures.getCount());
		assertEquals(121, ((GridView) a.findViewById(R.id.g_gv_puzzle)).getChildCount());
		for (int i = 1; i <= n; i++)
			assertTrue(answer(a, i), WordUtils.findWordIndex(answer(a, i)) > 0);
		// Item 0 is an ImageView holding a decoded bitmap.
		ImageView picture = (ImageView) pictures.getAdapter().getView(0, null, pictures);
		assertNotNull(((BitmapDrawable) picture.getDrawable()).getBitmap());

		String word = answer(a, pick(a, pictures));
		int[] cells = typedCells(a);
		assertTrue(type(a, word));
		assertEquals(String.valueOf(3 * word.length()),
				((TextView) a.findViewById(R.id.g_tv_score)).getText().toString());
		// No letter of the typed word is still hidden once it is solved.
		assertEquals(0, hidden(a, cells));
		idle(600);

		// The board must be settled after the solve before the hook is installed, so the held
		// worker is the one started by the next pass.
		settle(a);
		holdNextWorker(a);
		a.findViewById(R.id.g_ib_keyboard_key_pass).performClick();
		// Pass replaces the board at once, with a different first answer and a solved count of 0.
		assertNotEquals(word, answer(a, 1));
		assertEquals(0, (int) getField(a, "solvedClueCount"));
		passWhileBuilding(a, pictures);
		playToEnd(a, pictures);

		String last = answer(a, 1);
		// 60 ms per point of timeBonus plus 200 ms passes before the next board replaces the
		// finished one.
		idle(60L * (int) getField(a, "timeBonus") + 200);
		assertNotEquals(last, answer(a, 1));
		assertEquals(count(a), pictures.getCount());
		settle(a);
	}
}
