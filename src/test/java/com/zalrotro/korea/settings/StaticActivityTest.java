/*
 * Writes records for dictionary 1 and for the relay and baduk games, then checks the statistics
 * screen shows them. Three bookmark bytes give "3/" of the word count, study at the last word
 * gives 100% and a full bar, and scores are shown with a thousands separator.
 */
package com.zalrotro.korea.settings;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrotro.korea.App;
import com.zalrotro.korea.TestData;
import com.zalrotro.korea.activity.Static_Activity;
import com.zalrotro.korea.phone.total.ia.R;
import com.zalrotro.korea.prefs.GamePrefs;
import com.zalrotro.korea.utils.WordUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class StaticActivityTest {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void recordsOfTheCurrentDictionaryAreShown() throws Exception {
		TestData.install();
		GamePrefs.setWordLevel(1);
		int[] words = WordUtils.readDicIndex(1);
		// Each bookmark is the byte 1 written at that word's entry from readDicIndex, used here as
		// an offset into bookmark.idx; words 0, 5 and 9 give the count of three.
		try (RandomAccessFile bookmarks = new RandomAccessFile(
				App.getContext().getFilesDir() + "/Zalrotro/wordDir/bookmark.idx", "rw")) {
			for (int i : new int[] { 0, 5, 9 }) {
				bookmarks.seek(words[i]);
				bookmarks.write(1);
			}
		}
		// Reaching index words.length - 1 is what the 100% and the progress value of 100 below
		// come from.
		WordUtils.continueAddrByType(1, 1, 1, words.length - 1); // study reached the last word
		WordUtils.quizPoint(1, 1, "1200  ");
		WordUtils.saveRecord(2, "1--3456");
		GamePrefs.setBadukRecord("1--78--2024.01.02");

		Static_Activity a = Robolectric.buildActivity(Static_Activity.class).setup().get();

		assertEquals("중학 필수 단어", text(a, R.id.g_iv_word_title));
		assertEquals("체크 단어   3/" + words.length, text(a, R.id.g_iv_word_check));
		assertEquals("100%", text(a, R.id.g_iv_word_percent));
		assertEquals(100, ((ProgressBar) a.findViewById(R.id.progress_bar_2)).getProgress());
		assertEquals("퀴즈", text(a, R.id.record_quiz));
		assertEquals("1,200", text(a, R.id.quiz_score));
		assertEquals("3,456", text(a, R.id.relay_score));
		// The relay record string holds no date, yet the screen shows today's, formatted as
		// year.month.day, while the baduk record's date part is shown as stored.
		assertEquals(new java.text.SimpleDateFormat("yyyy.MM.dd").format(new java.util.Date()), text(a, R.id.relay_time));
		assertEquals("78", text(a, R.id.scrabble_score));
		assertEquals("2024.01.02", text(a, R.id.scrabble_time));
	}
}
