/*
 * Lets Main_Activity copy its data as on a first run, then reads the installed files back through
 * WordUtils and RecordParser. The checks cover word lookup, records and meaning lines, dictionary
 * names, codes and lists, and the advanced level range with the sorted search file. They also
 * cover pictures and a sound clip cut from the archives, and the ranking tables.
 */
package com.zalrotro.korea;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zalrotro.korea.activity.Main_Activity;
import com.zalrotro.korea.phone.total.ia.R;
import com.zalrotro.korea.prefs.GamePrefs;
import com.zalrotro.korea.utils.RecordParser;
import com.zalrotro.korea.utils.WordUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

/** The installed word data read back through the app's own readers. */
@RunWith(RobolectricTestRunner.class)
public class WordDataTest {

	private static final int CAT = 362;            // word number of "cat" in the sample data

	/** Main_Activity's own first-run install: splash animation, then the data copy task. */
	@Before
	public void install() throws InterruptedException {
		GamePrefs.setDataVersion(0);               // PrefStore outlives a test: start as a first run
		Robolectric.buildActivity(Main_Activity.class).setup();
		// 2600 ms of looper time lets the splash animation end, so the copy task starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
		// The copy runs off the main thread, so the test waits up to 600 × 50 ms for the stored
		// version to leave 0. It then idles the looper to run whatever the task posted on
		// finishing.
		for (int i = 0; i < 600 && GamePrefs.getDataVersion() == 0; i++)
			Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(101, GamePrefs.getDataVersion());
	}

	@Test
	public void wordIsFoundAndItsRecordMeaningAndExampleRead() {
		assertEquals(CAT, WordUtils.findWordIndex("cat"));
		assertEquals("cat", WordUtils.readVocaWord(CAT));
		String[] fields = RecordParser.parseRecord(WordUtils.readVocaRecord(CAT));
		assertEquals("1", fields[0]);
		assertEquals("kaet", fields[2]);
		assertEquals("(명) 고양이", fields[9]);
		// Field 6 is the picture key that extractWordImage takes, as with "4" in the picture test.
		assertEquals("4", fields[6]);
		assertEquals("The cat sleeps on the sofa.", fields[7]);
		int line = CAT + 14175;                    // the readers' (n+14175)%50000 meaning index
		assertEquals("고양이", WordUtils.readWordLine(line, 1));
		assertEquals("a small furry pet that says meow", WordUtils.readWordLine(line, 0));
		assertEquals(1, WordUtils.readVocaIndex(CAT));
	}

	@Test
	public void unknownWordMissesAndTheBlankSlotWordIsExcluded() {
		// A word that is not found gives 0, not a negative index.
		assertEquals(0, WordUtils.findWordIndex("xyz"));
		assertArrayEquals(new int[] {3, 0}, WordUtils.readVocaIndexPair(1));
		assertEquals("8", RecordParser.parseRecord(WordUtils.readVocaRecord(3))[0]);
		// Field 0 of a record and readVocaIndex agree, 8 here for word 3 as 1 for cat above.
		assertEquals(8, WordUtils.readVocaIndex(3));
	}

	@Test
	public void defaultDictionaryHasANameCodeAndWordList() {
		int level = 1;                              // GamePrefs' word_level default
		assertEquals("mid1.idx", WordUtils.readDicName(level));
		assertEquals(1, WordUtils.readDicCode(level));
		int[] words = WordUtils.readDicIndex(level);
		assertEquals(33, words.length);
		assertTrue(Arrays.stream(words).anyMatch(n -> n == CAT));
		assertEquals(0, WordUtils.readDicCode(0));     // the picture dictionary
		assertEquals(20, WordUtils.readDicIndex(0).length);
		assertEquals(251, WordUtils.readTotalIndex(1).length);
	}

	@Test
	public void advancedLevelRangeHoldsItsWordsAndSearchFindsThem() throws IOException {
		int[] bounds = App.getContext().getResources().getIntArray(R.array.eachlevel_size);
		int first = bounds[5];                      // word level 4 (고급 단계) reads bounds[5]..bounds[6]-1
		int count = 0;
		// Empty slots in the range are skipped, leaving 54 words.
		for (int n = first; n < bounds[6]; n++)
			if (!WordUtils.readVocaWord(n).isEmpty()) count++;
		assertEquals(54, count);
		assertEquals("abide", WordUtils.readVocaWord(first));
		assertEquals(first, WordUtils.findWordIndex("abide"));
		String[] fields = RecordParser.parseRecord(WordUtils.readVocaRecord(first));
		assertEquals("(동) 지키다, 따르다", fields[9]);
		assertEquals("Every player must abide by the rules.", fields[7]);
		assertEquals("지키다, 따르다", WordUtils.readWordLine(first + 14175, 1));
		assertEquals("to accept and obey a rule or decision", WordUtils.readWordLine(first + 14175, 0));
		// The first 8 bytes of the extracted picture must contain the PNG signature letters.
		assertTrue(head(WordUtils.extractWordImage(fields[6], 0), 8).contains("PNG"));
		assertTrue(Arrays.stream(WordUtils.readDicIndex(9)).anyMatch(n -> n == first));   // 전체 단어
		// search's sorted word file reaches the end marker of its letter table, so z-words are scanned
		assertEquals(18704 * 22, new File(App.getContext().getFilesDir(), "Zalrotro/wordDir/vocssort.dat").length());
	}

	@Test
	public void picturesAndClipsAreCutFromTheArchives() throws IOException {
		assertTrue(head(WordUtils.extractWordImage("4", 0), 8).contains("PNG"));
		assertTrue(head(WordUtils.extractWordImage("26", 1), 8).contains("PNG"));   // last help page
		// playSound writes the clip to sound/sound.mp3. Its header is checked for the RIFF…WAVE
		// layout regardless of the file name.
		WordUtils.playSound(12, 1, 1f);
		String clip = App.getContext().getFilesDir() + "/Zalrotro/sound/sound.mp3";
		assertTrue(head(clip, 12).startsWith("RIFF") && head(clip, 12).endsWith("WAVE"));
	}

	@Test
	public void rankingRecordsOfBadukAndQuizParse() {
		for (int[] top : new int[][] {{3, 150}, {4, 20}}) {
			// Score records 3 and 4 are parsed; each top row has a name padded to 12 characters,
			// with scores 150 and 20.
			String[][] table = WordUtils.parseRecordTable(WordUtils.scoreRecord(top[0], 0, null), "ME", 0, 1);
			assertEquals("NOVA        ", table[0][0]);
			assertEquals(String.valueOf(top[1]), table[0][2]);
		}
	}

	/**
	 * Reads exactly n bytes from the start of a file and fails the test if fewer arrive.
	 * ISO-8859-1 maps each byte to one char.
	 */
	private static String head(String path, int n) throws IOException {
		byte[] b = new byte[n];
		try (FileInputStream in = new FileInputStream(new File(path))) {
			assertEquals(n, in.read(b));
		}
		return new String(b, "ISO-8859-1");
	}
}
