/*
 * Robolectric tests for the dictionary search screen, run on the installed word data and on data
 * files that the tests change in place. The helpers type a query on letter keys, press enter and
 * read the entry fields, the result list or the latest toast. List searches run on a background
 * task, and listed() waits for them. Two shadows are used: a ShadowMediaPlayer listener to follow
 * the clip for an unknown word, and the Pool shadow to follow the sound effect for an empty
 * backspace.
 */
package com.zalrotro.korea.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.zalrotro.korea.App;
import com.zalrotro.korea.TestData;
import com.zalrotro.korea.phone.total.ia.R;
import com.zalrotro.korea.prefs.AppPrefs;
import com.zalrotro.korea.utils.WordUtils;
import com.zalrotro.korea.wordlist.WordItem;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Dictionary search on the installed word data. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
	private Search_Activity search;

	@Before
	public void start() {
		TestData.install();
	}

	@Test
	public void aTypedWordShowsItsEntry() {
		open();
		// Letter keys are named after the letter itself, such as g_ib_keyboard_key_c, unlike the
		// numbered keys of the relay screen.
		type("cat");
		click(R.id.g_ib_keyboard_key_enter);
		assertEquals("cat", text(R.id.g_tv_info_word_en).trim());
		assertEquals("고양이", text(R.id.g_tv_info_word_kor).trim());
		assertTrue(text(R.id.g_tv_info_example_4).toLowerCase().contains("cat"));
		assertNotNull(((ImageView) search.findViewById(R.id.g_iv_info_phonetic_01)).getDrawable());
		// the neighbours strip follows the query: the word before, the word, the word after
		assertEquals("car cat cold", text(R.id.g_tv_prev_word_0).trim() + " " + text(R.id.g_tv_prev_word_1).trim() + " "
				+ text(R.id.g_tv_prev_word_2).trim());
	}

	@Test
	public void aWordWithFiveEntriesShowsTheFirst() throws Exception {
		// four more "cat" records (56001-56004) follow cat's own in its hash chain (steps of 13)
		String dir = App.getContext().getFilesDir() + "/Zalrotro/wordDir/";
		try (RandomAccessFile idx = new RandomAccessFile(dir + "voca.idx", "rw");
				RandomAccessFile words = new RandomAccessFile(dir + "vocaword.dat", "rw")) {
			int hash = WordUtils.hashWord("cat");
			// Index records are 7 bytes of the form "%5d %d", a 5-digit record number, a space and
			// a flag. Writing '1' into the last byte of cat's own record sets its flag so the
			// chain goes on.
			idx.seek(hash * 7L - 1);
			idx.write('1');
			for (int i = 1; i <= 4; i++) {
				// The i-th added record sits 13·i slots after cat's hash slot, at byte (hash +
				// 13·i)·7 − 7; its flag is 1 for i = 1 to 3 and 0 for i = 4, so the chain stops
				// after it.
				idx.seek((hash + 13 * i) * 7L - 7);
				idx.write(String.format("%5d %d", 56000 + i, i < 4 ? 1 : 0).getBytes());
				// Word records are 22 bytes each, so record 56001 starts at byte 56000·22; each
				// one gets the same text, padded with spaces to 22 bytes.
				words.seek((56000 + i) * 22L - 22);
				words.write(String.format("%-22s", "dbu").getBytes());
			}
		}
		open();
		type("cat");
		click(R.id.g_ib_keyboard_key_enter);
		assertEquals("cat", text(R.id.g_tv_info_word_en).trim());
		// When a word has more than one entry, the first entry is shown and the more button
		// becomes visible.
		assertEquals(View.VISIBLE, search.findViewById(R.id.g_ib_keyboard_more).getVisibility());
	}

	@Test
	public void anUnknownWordShowsNoEntry() {
		List<ShadowMediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// The not-found clip is given a duration of 500 ms, so the one second of idling below lets
		// it finish.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(App.getContext().getFilesDir() + "/Zalrotro/sound/sound.mp3"),
				new ShadowMediaPlayer.MediaInfo(500, 0));
		open();
		type("zzz");
		click(R.id.g_ib_keyboard_key_enter);
		assertEquals("", text(R.id.g_tv_info_word_en));
		// the not-found clip plays to its end, then its player is released
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, players.size());
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
	}

	@Test
	public void aPrefixListSearchListsTheWordsAndSpendsAPoint() throws Exception {
		AppPrefs.setRelayPoint(5);
		open();
		click(R.id.g_ib_dictionary);
		type("ca");
		click(R.id.g_ib_keyboard_key_enter);
		ListView list = listed();
		StringBuilder words = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			words.append(((WordItem) list.getAdapter().getItem(i)).getWord().trim()).append(' ');
		// A prefix search on "ca" lists the matching words in the order asserted here.
		assertEquals("car cat cake ", words.toString());
		// A list search costs one point, which takes the 5 points set above down to 4.
		assertEquals(4, AppPrefs.getRelayPoint());
	}

	@Test
	public void aFragmentInMoreThanTenThousandWordsListsThemAll() throws Exception {
		// 10052 more words with "ca" (records 46001-56052), as a full dictionary has
		try (RandomAccessFile words = new RandomAccessFile(App.getContext().getFilesDir() + "/Zalrotro/wordDir/vocaword.dat", "rw")) {
			// Byte 46000·22 is the start of record 46001; the 10052 records that follow get the
			// same 22-byte padded text, which pushes the number of matches past ten thousand.
			words.seek(46000 * 22L);
			words.write(String.format("%-22s", "dbu").repeat(10052).getBytes());
		}
		AppPrefs.setRelayPoint(5);
		open();
		for (int i = 0; i < 3; i++)
			click(R.id.g_ib_dictionary); // substring mode
		type("ca");
		click(R.id.g_ib_keyboard_key_enter);
		assertTrue(listed().getAdapter().getCount() > 10052);
		assertEquals(4, AppPrefs.getRelayPoint());
	}

	@Test
	public void aListSearchWithoutPointsIsRefused() {
		AppPrefs.setRelayPoint(0);
		open();
		click(R.id.g_ib_dictionary);
		type("ca");
		click(R.id.g_ib_keyboard_key_enter);
		assertEquals(search.getString(R.string.noitem), toast());
		// With 0 points the search is refused with the noitem toast, and the list stays empty.
		assertEquals(0, ((ListView) search.findViewById(R.id.g_lv_search)).getAdapter().getCount());
	}

	/** The effect pool of the last playEffect, and whether it was released. */
	@Implements(SoundPool.class)
	public static class Pool extends ShadowSoundPool {
		static Pool last;
		boolean released;

		@Implementation
		protected int load(Context context, int resId, int priority) {
			// Keeps the pool that loaded most recently, so the test can reach the pool the
			// activity builds on its own.
			last = this;
			return super.load(context, resId, priority);
		}

		@Implementation
		protected void release() {
			// Records the release and does not call super, so the pool's load and play records can
			// still be read after it is released.
			released = true;
		}
	}

	@Test
	@Config(shadows = Pool.class)
	public void backspaceOnAnEmptyQueryPlaysItsEffectOnceLoadedThenReleasesThePool() {
		open();
		click(R.id.g_ib_keyboard_key_back);
		// Nothing plays until the effect has loaded; the effect plays once the load is reported,
		// and the pool is released within 3 seconds.
		assertFalse(Pool.last.wasResourcePlayed(R.raw.ding));
		Pool.last.notifyResourceLoaded(R.raw.ding, true);
		assertTrue(Pool.last.wasResourcePlayed(R.raw.ding));
		assertFalse(Pool.last.released);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(Pool.last.released);
	}

	private void open() {
		search = Robolectric.buildActivity(Search_Activity.class).setup().get();
	}

	/** Waits for the list search's background task and returns the result list. */
	private ListView listed() throws InterruptedException {
		ListView list = search.findViewById(R.id.g_lv_search);
		// The search runs on a background thread, so real time has to pass. The loop sleeps 50 ms
		// at a time and idles the main looper to deliver the result, for at most 600 rounds, which
		// is about 30 seconds.
		for (int i = 0; i < 600 && list.getAdapter().getCount() == 0; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return list;
	}

	private void type(String letters) {
		for (char c : letters.toCharArray())
			click(search.getResources().getIdentifier("g_ib_keyboard_key_" + c, "id", search.getPackageName()));
	}

	private void click(int id) {
		search.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return ((TextView) search.findViewById(id)).getText().toString();
	}

	private String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.zalrotro_toast)).getText().toString();
	}
}
