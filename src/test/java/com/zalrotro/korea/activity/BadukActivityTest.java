package com.zalrotro.korea.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import com.zalrotro.korea.App;
import com.zalrotro.korea.TestData;
import com.zalrotro.korea.phone.total.ia.R;
import java.io.RandomAccessFile;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Baduk mode on the installed word data: 11x11 board, the computer answers each move. */
@RunWith(RobolectricTestRunner.class)
public class BadukActivityTest {
	private ActivityController<Baduk_Activity> screen;
	private Baduk_Activity game;
	private GridView board;

	@Before
	public void startGame() throws Exception {
		TestData.install();
		// the centre tile is a random letter; a new game is opened until the word data holds a word with it
		for (int tries = 0; tries < 20; tries++) {
			// After 20 misses the last game is kept, and dictionaryWordWith returns null for it.
			screen = Robolectric.buildActivity(Baduk_Activity.class).setup().windowFocusChanged(true);
			game = screen.get();
			board = game.findViewById(R.id.g_gv_baduk);
			if (dictionaryWordWith(centreLetter()) != null) break;
		}
		// the computer's word list loads on a thread of its own
		java.lang.reflect.Field list = Baduk_Activity.class.getDeclaredField("extraWordList");
		list.setAccessible(true);
		// Waits until entry 4612 is set, up to 200 x 50 ms = 10 s.
		for (int i = 0; i < 200 && ((String[]) list.get(game))[4612] == null; i++)
			Thread.sleep(50);
		idle(300);
	}

	@Test
	public void playerWordIsScoredThenTheComputerPlacesItsWord() throws Exception {
		char centre = centreLetter();
		String word = dictionaryWordWith(centre);
		// On the 11x11 board, cell 60 is the centre (row 5, column 5). Words of at most 6 letters
		// stay within cells 55..65 of row 5.
		int at = word.indexOf(centre);
		for (int i = 0; i < word.length(); i++)
			if (i != at) place(word.charAt(i), 60 - at + i);
		click(R.id.g_ib_keyboard_key_enter);

		assertTrue(toastWith(word));
		assertTrue(score(R.id.g_tv_score_my) > 0);
		// the computer moved at once: its tiles are drawn on the board and the turn is back to the player
		assertTrue(score(R.id.g_tv_score_other) > 0);
		int computerTiles = 0;
		// Counts the cells that show a drawable, across all 11 x 11 = 121.
		for (int i = 0; i < 121; i++)
			if (((ImageView) board.getChildAt(i)).getDrawable() != null) computerTiles++;
		assertTrue(computerTiles > 0);
		assertEquals(View.VISIBLE, game.findViewById(R.id.g_iv_score_turn_my).getVisibility());
	}

	@Test
	public void nonWordIsRejectedAndCostsALife() {
		// Cells 61 and 62 are just right of the centre.
		place('q', 61);
		place('x', 62);
		click(R.id.g_ib_keyboard_key_enter);

		assertTrue(lastToast().contains("qx ] 를 찾을 수 없습니다."));
		assertEquals(0, score(R.id.g_tv_score_my));
		// life_02 after one mistake; life_04 after three, and life_01 when lives are full.
		assertEquals(R.drawable.n_img_common_life_02, resId(((ImageView) game.findViewById(R.id.iv_out_count)).getDrawable()));
		// Rejected cells are marked with green06.
		assertEquals(R.drawable.n_img_cell_green06, resId(board.getChildAt(61).getBackground()));
		assertEquals(R.drawable.n_img_cell_green06, resId(board.getChildAt(62).getBackground()));
	}

	@Test
	public void threeMistakesEndTheGameInTheRanking() throws Exception {
		// Enter with nothing placed counts as a mistake; 1100 ms covers the one-second wait before
		// the next turn.
		for (int i = 0; i < 3; i++) {
			click(R.id.g_ib_keyboard_key_enter);
			idle(1100);
		}
		assertEquals(R.drawable.n_img_common_life_04, resId(((ImageView) game.findViewById(R.id.iv_out_count)).getDrawable()));
		Intent ranking;
		do ranking = shadowOf(game).getNextStartedActivity();
		while (!ranking.getComponent().getClassName().endsWith("Ranking_Activity"));
		assertEquals("0", ranking.getStringExtra("extras_game_myscore"));
		// The result is 1 only when the computer scored.
		assertEquals(score(R.id.g_tv_score_other) > 0 ? 1 : 0, ranking.getIntExtra("extras_game_result", -1));
		assertNotNull(ranking.getStringExtra("rank_4_score"));
		// the table went back to score.dat record 3
		byte[] record = new byte[90];
		try (RandomAccessFile f = new RandomAccessFile(App.getContext().getFilesDir() + "/Zalrotro/wordDir/score.dat", "r")) {
			// 90-byte records numbered from 1: record 3 starts at (3 - 1) x 90 = 180.
			f.seek(180);
			f.readFully(record);
		}
		assertTrue(new String(record).startsWith(ranking.getStringExtra("rank_0_name")));

		// restart from the ranking dialog: a fresh board with full lives
		shadowOf(game).receiveResult(ranking, Activity.RESULT_OK, null);
		assertEquals(R.drawable.n_img_common_life_01, resId(((ImageView) game.findViewById(R.id.iv_out_count)).getDrawable()));
		assertEquals(0, score(R.id.g_tv_score_other));
	}

	@Test
	public void computerPlaysAWordEndingOnTheBoardsEdge() {
		// the centre cell is used up; the only open letter is a t in the bottom-right corner
		ReflectionHelpers.<int[]>getField(game, "cellState")[60] = 3;
		ReflectionHelpers.<int[]>getField(game, "cellFilled")[120] = 1;
		ReflectionHelpers.<String[][]>getField(game, "board")[10][10] = "t";
		click(R.id.g_ib_keyboard_key_enter);
		idle(1100);

		assertTrue(score(R.id.g_tv_score_other) > 0);
		String[][] cells = ReflectionHelpers.getField(game, "board");
		// Exactly one neighbour of the corner gets a letter, so the word ends on the edge.
		assertTrue(cells[9][10].length() + cells[10][9].length() == 1);
	}

	@Test
	public void leavingWhileTheNextTurnWaitsClosesCleanly() {
		click(R.id.g_ib_keyboard_key_enter);
		// the failed move's one-second wait for the next turn ends after the screen is gone
		screen.pause().stop().destroy();
		// Past the one-second turn wait; the posted turn must not touch the destroyed screen.
		idle(1100);
		assertTrue(game.isDestroyed());
	}

	private char centreLetter() {
		String name = game.getResources().getResourceEntryName(resId(board.getChildAt(60).getBackground()));
		// The letter is the character right after this prefix in the drawable's name.
		return name.charAt("n_img_baduk_cell_".length());
	}

	/** A word of the computer's list (all of them are dictionary words) holding the letter, short enough for the row. */
	private static String dictionaryWordWith(char c) throws Exception {
		try (RandomAccessFile f = new RandomAccessFile(App.getContext().getFilesDir() + "/Zalrotro/wordDir/vocabaduk.dat", "r")) {
			byte[] rec = new byte[7];
			// 7-byte ASCII records with the padding trimmed; a short last read ends the scan.
			while (f.read(rec) == 7) {
				String w = new String(rec, "US-ASCII").trim();
				if (w.length() <= 6 && w.indexOf(c) >= 0) return w;
			}
		}
		return null;
	}

	private void place(char letter, int cell) {
		// Key ids follow QWERTY order: 'q' is key 0 and 'm' is key 25.
		click(game.getResources().getIdentifier("g_ib_keyboard_key_" + "qwertyuiopasdfghjklzxcvbnm".indexOf(letter), "id",
				game.getPackageName()));
		board.performItemClick(board.getChildAt(cell), cell, 0);
	}

	private void click(int id) {
		game.findViewById(id).performClick();
		// Runs the work the click posted at the current time.
		idle(0);
	}

	private int score(int id) {
		return Integer.parseInt(((TextView) game.findViewById(id)).getText().toString());
	}

	private static int resId(android.graphics.drawable.Drawable d) {
		return shadowOf(d).getCreatedFromResId();
	}

	private static boolean toastWith(String text) {
		for (android.widget.Toast t : shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getShownToasts())
			if (((TextView) t.getView().findViewById(R.id.zalrotro_toast)).getText().toString().contains(text)) return true;
		return false;
	}

	private static String lastToast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.zalrotro_toast)).getText().toString();
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
