/*
 * Robolectric tests for the word relay game against the computer, run on the word data that
 * TestData installs before each test. The helpers type a word on the on-screen QWERTY keys, press
 * enter or pass, and advance the main looper so that the computer's delayed replies run. The tests
 * then read the relay list, the input field, the score, toasts and the Ranking_Activity intent
 * that ends a game.
 */
package com.zalrotro.korea.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import com.zalrotro.korea.TestData;
import com.zalrotro.korea.phone.total.ia.R;
import com.zalrotro.korea.prefs.AppPrefs;
import com.zalrotro.korea.utils.WordUtils;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The word relay against the computer, on the installed word data. */
@RunWith(RobolectricTestRunner.class)
public class RelayActivityTest {
	/**
	 * Keyboard keys are numbered by their place in this QWERTY string, so 'c' sits at index 21 and
	 * maps to g_ib_keyboard_key_21.
	 */
	private static final String KEYS = "qwertyuiopasdfghjklzxcvbnm";
	/**
	 * A pool of candidate answers; unusedWordStartingWith takes the first one that fits the letter
	 * the chain needs.
	 */
	private static final String WORDS = "go up cat dog sun egg ant bee owl pen car key eye pig tea sky arm big hot cold new old"
			+ " sad wet dry fast slow good bad easy hard rich poor tree rain star moon fish bird lion bear frog duck goat milk"
			+ " rice cake door desk book ship boat road rose snow king ring nose hand kite nest seed tent wolf yard year east"
			+ " iron oven leaf";
	private Relay_Activity relay;

	@Before
	public void start() {
		TestData.install();
		relay = Robolectric.buildActivity(Relay_Activity.class).setup().get();
	}

	@Test
	public void playerWordIsAcceptedAndTheComputerAnswers() {
		// A new game opens with one row, the computer's first word.
		assertEquals(1, rows());
		String chain = input();
		String word = unusedWordStartingWith(chain);
		assertNotNull("no word starts with " + chain, word);

		// The chain's first letter is already in the input field, so only the rest of the word is
		// typed; "cat" on "c", for example, types "at".
		type(word.substring(1));
		click(R.id.g_ib_keyboard_key_enter);

		// The player's word is added as row 2, and the score is at least the word's length.
		assertEquals(2, rows());
		assertTrue(Integer.parseInt(text(R.id.g_tv_keyboard_score)) >= word.length());
		// The computer answers about a second later, as row 3, and the input field then holds the
		// last letter of that word.
		idle(1100);
		assertEquals(3, rows());
		assertEquals(input(), String.valueOf(lastRowWord().charAt(lastRowWord().length() - 1)));
		// Back opens the exit dialog of type 2 while the game stays open.
		StudyActivityTest.back(relay, 2);
	}

	@Test
	public void aNonWordIsAMissAndThreeMissesEndTheGame() {
		type("qqq");
		click(R.id.g_ib_keyboard_key_enter);
		// The miss is shown in a toast and no row is added.
		assertEquals(relay.getString(R.string.relay_toast_wrong), toast());
		assertEquals(1, rows());

		// two passes make the third miss; the computer answers each pass after a second
		click(R.id.g_ib_keyboard_key_pass);
		idle(1100);
		click(R.id.g_ib_keyboard_key_pass);
		idle(1100);
		Intent ranking = shadowOf(relay).getNextStartedActivity();
		assertEquals(Ranking_Activity.class.getName(), ranking.getComponent().getClassName());
		// The third miss ends the game and starts Ranking_Activity with dialog type 5.
		assertEquals(5, ranking.getIntExtra("extras_dialog_type", 0));

		// AGAIN: a new game opens with the computer's word, and the chain goes on from its last letter.
		shadowOf(relay).receiveResult(ranking, Activity.RESULT_OK, new Intent());
		assertEquals(1, rows());
		// findWordIndex is above 0 for the new opening word, so that word comes from the installed
		// data.
		assertTrue(WordUtils.findWordIndex(lastRowWord()) > 0);
		assertEquals(input(), lastRowWord().substring(lastRowWord().length() - 1));
	}

	@Test
	public void hintShowsAWordAndSpendsAPoint() {
		int points = AppPrefs.getRelayPoint();
		click(R.id.g_ib_keyboard_key_hint);
		// The hint is given 400 ms of looper time to show in the hint window.
		idle(400);
		String hint = text(R.id.hint_window).trim();
		assertTrue(hint, hint.startsWith(input()));
		// Each hint costs one point.
		assertEquals(points - 1, AppPrefs.getRelayPoint());
	}

	private String unusedWordStartingWith(String letter) {
		for (String w : WORDS.split(" "))
			if (w.startsWith(letter) && !lastRowWord().equals(w)) return w;
		return null;
	}

	private void type(String letters) {
		for (char c : letters.toCharArray())
			click(relay.getResources().getIdentifier("g_ib_keyboard_key_" + KEYS.indexOf(c), "id", relay.getPackageName()));
	}

	private void click(int id) {
		relay.findViewById(id).performClick();
		// Each click drains the main looper, so any work the click posted is done before the next
		// assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private int rows() {
		return ((ListView) relay.findViewById(R.id.g_lv_relay)).getAdapter().getCount();
	}

	private String lastRowWord() {
		ListView list = relay.findViewById(R.id.g_lv_relay);
		Object item = list.getAdapter().getItem(rows() - 1);
		try {
			// The adapter item's getWord may not be public, so it is looked up with
			// getDeclaredMethod and made accessible before the call.
			java.lang.reflect.Method getWord = item.getClass().getDeclaredMethod("getWord");
			getWord.setAccessible(true);
			return ((String) getWord.invoke(item)).trim();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private String input() {
		return text(R.id.g_tv_keyboard_input);
	}

	private String text(int id) {
		return ((TextView) relay.findViewById(id)).getText().toString();
	}

	private String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.zalrotro_toast)).getText().toString();
	}
}
