/*
 * Robolectric tests of the word-list screen on word level 1. They check the total tab's rows
 * against the dictionary data, tapping a row to check it and saving it through the exit dialog,
 * hiding and revealing meanings, and resetting checked words on level 5. Activities are started
 * and closed through StudyActivityTest's helpers. Rows are filled by a task on a real thread while
 * the main looper only moves when idle is called, so every list read first goes through loaded.
 */
package com.zalrotro.korea.activity;

import static com.zalrotro.korea.activity.StudyActivityTest.exit;
import static com.zalrotro.korea.activity.StudyActivityTest.flag;
import static com.zalrotro.korea.activity.StudyActivityTest.idle;
import static com.zalrotro.korea.activity.StudyActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrotro.korea.App;
import com.zalrotro.korea.TestData;
import com.zalrotro.korea.phone.total.ia.R;
import com.zalrotro.korea.prefs.GamePrefs;
import com.zalrotro.korea.utils.WordUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StudyWordListActivityTest {

	/**
	 * Dictionary indices for level 1, read in setUp once the data is installed; row i of the total
	 * tab must show words[i].
	 */
	private int[] words;

	@Before
	public void setUp() {
		// The data is installed before any preference is set or the index is read at the end of
		// setUp.
		TestData.install();
		GamePrefs.setWordLevel(1);
		// The screen opens on the total tab; the first test checks that switching to the check tab
		// writes false back.
		GamePrefs.setWordListTotalMode(true); // total tab
		GamePrefs.setSoundOn(true);
		GamePrefs.setDisplayAd(true);
		words = WordUtils.readDicIndex(1);
	}

	/** Waits for WordLoadTask's rows (it runs on a real thread). */
	private static ListView loaded(Activity a, int rows) throws InterruptedException {
		ListView list = a.findViewById(R.id.lv_word);
		// Polls up to 200 times, each round sleeping 20 ms of real time for the loading thread and
		// then moving the main looper 10 ms so its posted rows reach the adapter. That gives
		// roughly 4 s before the final check, and the loop stops as soon as the count reaches
		// rows.
		for (int i = 0; i < 200 && list.getAdapter().getCount() < rows; i++) {
			Thread.sleep(20);
			idle(10);
		}
		// One more pause after the count is reached, so rows still arriving after that point make
		// the exact-count assertion fail.
		Thread.sleep(50);
		idle(100);
		assertEquals(rows, list.getAdapter().getCount());
		return list;
	}

	private static View row(ListView list, int position) {
		// A null convertView makes the adapter build a fresh row, so a row read after a click
		// shows the adapter's current state.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheLevelsWordsAndSavesABookmark() throws Exception {
		Study_WordList_Activity a = start(Study_WordList_Activity.class);
		ListView list = loaded(a, words.length);
		assertFalse(((TextView) a.findViewById(R.id.g_iv_word_title)).getText().toString().isEmpty());
		for (int i = 0; i < words.length; i++) {
			View row = row(list, i);
			// Numbers are 1-based: row 0 shows "1".
			assertEquals(String.valueOf(i + 1), text(row, R.id.word_number));
			assertEquals(WordUtils.readVocaWord(words[i]), text(row, R.id.word));
			assertFalse(text(row, R.id.kor).isEmpty());
			// The meaning comes from the same shifted index the screen uses: with words[i] = 10 it
			// is line (10 + 14175) % 50000 = 14185, column 1.
			assertEquals(WordUtils.readWordLine((words[i] + 14175) % 50000, 1), text(row, R.id.kor));
		}

		// Tapping a row checks it; OK on the exit dialog saves it.
		View first = row(list, 0);
		list.performItemClick(first, 0, 0);
		// The row is rebuilt after the click, so the checked state comes from the adapter and not
		// from the tapped view.
		assertTrue(((CheckBox) row(list, 0).findViewById(R.id.word_check)).isChecked());
		exit(a, 8);
		// After the dialog's OK, the bookmark flag at the first word's index is 1.
		assertEquals(1, flag("bookmark.idx", words[0]));
		assertEquals("1", WordUtils.bookmarkNumber(0, 1, "").substring(0, 1));

		// Coming back: the check tab lists the one bookmarked word, still checked.
		Study_WordList_Activity b = start(Study_WordList_Activity.class);
		// The total list is loaded in full before the tab switch, so the click does not race the
		// first load.
		loaded(b, words.length);
		b.findViewById(R.id.tb_settings_wordlist_check).performClick();
		// The check tab reloads with exactly one row.
		ListView checked = loaded(b, 1);
		assertEquals(WordUtils.readVocaWord(words[0]), text(row(checked, 0), R.id.word));
		assertTrue(((CheckBox) row(checked, 0).findViewById(R.id.word_check)).isChecked());
		// Switching tabs writes total mode back as false.
		assertFalse(GamePrefs.getWordListTotalMode());
	}

	@Test
	public void hideMeaningsAndTapToReveal() throws Exception {
		Study_WordList_Activity a = start(Study_WordList_Activity.class);
		ListView list = loaded(a, words.length);
		// The first press of this button hides every row's meaning; INVISIBLE keeps the row's
		// layout.
		a.findViewById(R.id.g_ib_clear).performClick();
		assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.kor).getVisibility());
		// A tap reveals only the tapped row: row 1 becomes visible while row 0 stays hidden, and a
		// second press of the button shows them all again.
		list.performItemClick(row(list, 1), 1, 1);
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.kor).getVisibility());
		assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.kor).getVisibility());
		a.findViewById(R.id.g_ib_clear).performClick();
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.kor).getVisibility());
	}

	@Test
	public void myWordListResets() throws Exception {
		// Checks for words[0] and words[2] are written before the screen opens, so level 5 lists
		// exactly these two rows.
		WordUtils.writeWordCheck(1, words[0]);
		WordUtils.writeWordCheck(1, words[2]);
		GamePrefs.setWordLevel(5);
		Study_WordList_Activity a = start(Study_WordList_Activity.class);
		loaded(a, 2);
		View reset = a.findViewById(R.id.tb_settings_myword_reset);
		// At this level the reset button is shown.
		assertEquals(View.VISIBLE, reset.getVisibility());
		reset.performClick();
		// After reset the list empties and both check flags read 0.
		loaded(a, 0);
		assertEquals(0, flag("mywordchk.idx", words[0]));
		assertEquals(0, flag("mywordchk.idx", words[2]));

		// The check tab after the total tab: reset clears only the listed (bookmarked) my-word.
		WordUtils.writeWordCheck(1, words[0]);
		WordUtils.writeWordCheck(1, words[2]);
		Study_WordList_Activity b = start(Study_WordList_Activity.class);
		ListView list = loaded(b, 2);
		// Tapping row 0 checks words[0] only; it is not saved through the exit dialog here.
		list.performItemClick(row(list, 0), 0, 0);
		b.findViewById(R.id.tb_settings_wordlist_check).performClick();
		loaded(b, 1);
		b.findViewById(R.id.tb_settings_myword_reset).performClick();
		loaded(b, 0);
		assertEquals(0, flag("mywordchk.idx", words[0]));
		// words[2] was not on the check tab, so reset left its flag at 1.
		assertEquals(1, flag("mywordchk.idx", words[2]));
	}
}
