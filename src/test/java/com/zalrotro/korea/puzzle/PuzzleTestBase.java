package com.zalrotro.korea.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.callInstanceMethod;
import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.setField;

import android.app.Activity;
import android.content.ContextWrapper;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.zalrotro.korea.TestData;
import com.zalrotro.korea.phone.total.ia.R;
import com.zalrotro.korea.prefs.AppPrefs;
import com.zalrotro.korea.prefs.GamePrefs;
import com.zalrotro.korea.utils.WordUtils;

import org.junit.After;
import org.junit.Before;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

/**
 * Shared steps of the two puzzle screens: they differ only in field names, so each test names its
 * own (answers, word count, cell types, cell states, typed cells, typed length, worker, phase).
 */
abstract class PuzzleTestBase {
	/**
	 * The 14 letter keys. type() finds a letter by the drawable each key was created from.
	 */
	static final int[] KEYS = { R.id.g_ib_keyboard_key_1, R.id.g_ib_keyboard_key_2, R.id.g_ib_keyboard_key_3,
			R.id.g_ib_keyboard_key_4, R.id.g_ib_keyboard_key_5, R.id.g_ib_keyboard_key_6, R.id.g_ib_keyboard_key_7,
			R.id.g_ib_keyboard_key_8, R.id.g_ib_keyboard_key_9, R.id.g_ib_keyboard_key_10, R.id.g_ib_keyboard_key_11,
			R.id.g_ib_keyboard_key_12, R.id.g_ib_keyboard_key_13, R.id.g_ib_keyboard_key_14 };

	final String[] fields;
	/**
	 * A one-shot latch: only the first worker thread that asks for the files folder is held, and
	 * later calls pass straight through.
	 */
	final CountDownLatch held = new CountDownLatch(1);

	PuzzleTestBase(String... fields) {
		this.fields = fields;
	}

	@Before
	public void installData() {
		TestData.install();
		// PrefStore keeps earlier tests' preferences, so the settings these tests rest on start over here.
		GamePrefs.setPuzzleSize(0);
		GamePrefs.setPuzzleMode(0);
		GamePrefs.setPuzzleCommentTypes(0);
		AppPrefs.setRelayPoint(20);
	}

	@After
	public void restorePoints() {
		// Relay points are restored after each test as well, since the hint test spends them.
		AppPrefs.setRelayPoint(20);
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Waits until the worker thread has built the next board and the main looper has shown its result;
	 * the clock moves on so that a new board is laid out.
	 */
	void settle(Activity a) throws InterruptedException {
		// Up to 1200 rounds of 20 ms looper time plus 100 ms real sleep, about two minutes of real
		// time before failing.
		for (int i = 0; i < 1200; i++) {
			idle(20);
			Object worker = getField(a, fields[6]);
			// No worker, or a worker back in "init", means the board is built. The last 100 ms
			// idle lets it be laid out.
			if (worker == null || "init".equals(callInstanceMethod(worker, fields[7]))) {
				idle(100);
				return;
			}
			Thread.sleep(100);
		}
		fail("the worker built no board: " + callInstanceMethod(getField(a, fields[6]), fields[7]));
	}

	/**
	 * Keeps the next worker mid-board: it reads the word files through the files folder of the
	 * application, whose base context here holds the first other thread that asks for it until this
	 * thread waits (for the worker to end).
	 */
	void holdNextWorker(Activity a) {
		Thread ui = Thread.currentThread();
		// The application's base context is swapped by reflection. The wrapper passes every call
		// through and only changes getFilesDir.
		setField(a.getApplication(), "mBase", new ContextWrapper(a.getApplication().getBaseContext()) {
			@Override
			public File getFilesDir() {
				// The ui thread is never held, since it is the one that must later wait.
				if (Thread.currentThread() != ui && held.getCount() > 0) {
					held.countDown();
					// The worker spins in 1 ms parks until the ui thread blocks waiting, which
					// happens when pass waits for the worker to end.
					while (ui.getState() != Thread.State.WAITING)
						LockSupport.parkNanos(1_000_000);
				}
				return super.getFilesDir();
			}
		});
	}

	/**
	 * Presses pass while the worker (held by holdNextWorker) builds the next board: that worker ends
	 * before the board is shown, so every letter cell of the board shown is in one of its words.
	 */
	void passWhileBuilding(Activity a, AdapterView<?> words) throws InterruptedException {
		// The Thread object kept in the worker's "worker" field, so its liveness can be checked
		// before and after pass.
		Thread building = getField(getField(a, fields[6]), "worker");
		assertTrue("the worker did not start building", held.await(10, TimeUnit.SECONDS));
		assertTrue(building.isAlive());
		a.findViewById(R.id.g_ib_keyboard_key_pass).performClick();
		// Pass returned only after the held worker had ended.
		assertFalse("the worker building the board still runs", building.isAlive());
		settle(a);
		int[] types = getField(a, fields[2]);
		// The cell arrays hold 225 entries, 15 by 15, which is more than the 121 cells shown.
		boolean[] inWord = new boolean[225];
		assertTrue(count(a) > 1);
		for (int i = 1; i <= count(a); i++) {
			assertTrue(answer(a, i), WordUtils.findWordIndex(answer(a, i)) > 0);
			// The click handlers use only the position, so a null view is passed.
			words.performItemClick(null, i - 1, 0);
			for (int cell : typedCells(a))
				inWord[cell] = true;
		}
		for (int cell = 0; cell < 225; cell++)
			assertTrue("letter cell " + cell + " in no word", types[cell] == 0 || inWord[cell]);
	}

	String answer(Activity a, int word) {
		return ((String[]) getField(a, fields[0]))[word];
	}

	int count(Activity a) {
		return getField(a, fields[1]);
	}

	/** Taps the key showing each letter in turn; false when a letter is on no free key. */
	static boolean type(Activity a, String word) {
		for (char c : word.toCharArray()) {
			int letter = a.getResources().getIdentifier("n_btn_keyboard_" + c, "drawable", a.getPackageName());
			ImageView key = null;
			for (int id : KEYS) {
				ImageView v = a.findViewById(id);
				// A disabled key has already been used for this word, so it cannot supply another
				// letter.
				if (v.isEnabled() && shadowOf(v.getDrawable()).getCreatedFromResId() == letter) {
					key = v;
					break;
				}
			}
			// Letters typed before the missing one stay typed.
			if (key == null)
				return false;
			key.performClick();
		}
		return true;
	}

	/** Letter cells among the given ones that are still hidden. */
	int hidden(Activity a, int[] cells) {
		int[] types = getField(a, fields[2]);
		int[] states = getField(a, fields[3]);
		int n = 0;
		for (int i : cells)
			if (types[i] != 0 && states[i] == 0)
				n++;
		return n;
	}

	int[] typedCells(Activity a) {
		// letterPositions can be longer than the typed word; only its first answerLength entries
		// count.
		return Arrays.copyOf((int[]) getField(a, fields[4]), (int) getField(a, fields[5]));
	}

	/** Taps the words in turn (clue row or picture) until one has a hidden letter; returns its number. */
	int pick(Activity a, AdapterView<?> words) {
		for (int i = 1; i <= count(a); i++) {
			words.performItemClick(null, i - 1, 0);
			if (hidden(a, typedCells(a)) > 0)
				return i;
		}
		throw new AssertionError("no word left to type");
	}

	/**
	 * Picks each word in turn (clue row or picture) and types it. The board must end, hiding the pass
	 * key, exactly when no letter outside the typed word is still hidden.
	 */
	void playToEnd(Activity a, AdapterView<?> words) {
		View pass = a.findViewById(R.id.g_ib_keyboard_key_pass);
		int[] all = new int[225];
		for (int i = 0; i < 225; i++)
			all[i] = i;
		// Stops as soon as the pass key is hidden, that is, when the board has ended.
		for (int i = 1; i <= count(a) && pass.getVisibility() == View.VISIBLE; i++) {
			words.performItemClick(null, i - 1, 0);
			// Hidden letters outside this word. If there are none, typing this word must end the
			// board.
			int outside = hidden(a, all) - hidden(a, typedCells(a));
			// A word whose letters are not all on free keys is skipped, and the board is left as
			// it was.
			if (!type(a, answer(a, i)))
				continue;
			idle(600);
			assertEquals("board ended with " + outside + " hidden letters left", outside == 0,
					pass.getVisibility() != View.VISIBLE);
		}
		assertNotEquals(View.VISIBLE, pass.getVisibility());
	}
}
