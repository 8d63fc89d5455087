/*
 * Builds the list of word positions for the current level on a background thread and streams each
 * word to a Handler. Message 0 is sent before the work starts. doInBackground calls filterIndices
 * to fill indices up to lastIndex, then for each position sends message 2 with three strings and
 * publishes a percentage that arrives as message 3 in arg1. Message 1 follows when the task
 * finishes without being cancelled.
 */
package com.zalrotro.korea.wordlist;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.zalrotro.korea.App;
import com.zalrotro.korea.prefs.GamePrefs;
import com.zalrotro.korea.utils.WordUtils;

import java.io.RandomAccessFile;

public class WordLoadTask extends AsyncTask<String, String, String> {
	
	private Handler handler;
	/**
	 * One byte per word position, where 1 marks the word; bytes the file does not fill stay 0.
	 */
	private byte[] bookmarkFlags;
	private byte[] checkFlags;
	private int[] indices;
	private int[] boundaries;
	/**
	 * Last valid slot in indices; -1 means no words, so the loop in doInBackground never runs and
	 * never divides.
	 */
	private int lastIndex;
	private int startIndex;
	
	public WordLoadTask(Handler handler) {
		bookmarkFlags = new byte[56053];
		checkFlags = new byte[56053];
		indices = new int[20000];
		boundaries = new int[] { 3, 1967, 7254, 11070, 14877, 18704, 25000, 25000 };
		lastIndex = 0;
		startIndex = 0;
		this.handler = handler;
	}
	
	private void loadBookmarks() {
		final String bookmarkFile = App.getContext().getFilesDir().getPath() + "/Zalrotro/wordDir/bookmark.idx";
		try {
			// Mode rw creates the file if it is absent; a failed open or read is printed and
			// leaves the flags as they were.
			RandomAccessFile fin = new RandomAccessFile(bookmarkFile, "rw");
			fin.seek(0);
			fin.read(bookmarkFlags);
			fin.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * 암기한 단어장을 반영 한다.
	 */
	private void loadWordChecks() {
		String checkFile = App.getContext().getFilesDir().getPath() + "/Zalrotro/wordDir/mywordchk.idx";
		try {
			RandomAccessFile fin = new RandomAccessFile(checkFile, "rw");
			fin.seek(0);
			fin.read(checkFlags);
			fin.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * 단어 수준에 따라 인덱스 목록을 만들고, 필요하면 북마크된 단어만 남긴다.
	 */
	private void filterIndices() {
		int i;
		int wordLevel = GamePrefs.getWordLevel();
		/** 북마크된 학습을 반영 한다. */
		boolean bookmarkedOnly = !GamePrefs.getWordListTotalMode();
		loadBookmarks();
		
		switch (wordLevel) {
		case 0:
			indices = WordUtils.readDicIndex(wordLevel);
			lastIndex = -1;
			if (bookmarkedOnly) {
				// Compacts in place: the write slot lastIndex never passes the read slot i, so
				// only entries already read are overwritten. For example, indices {4,9,12} with
				// only 9 and 12 bookmarked becomes {9,12,12} with lastIndex 1.
				for (i = 0; i < indices.length; ++i) {
					if (bookmarkFlags[indices[i]] == 1) {
						lastIndex++;
						indices[lastIndex] = indices[i];
					}
				}
			} else {
				lastIndex = indices.length - 1;
			}
			break;
		case 1:
			indices = WordUtils.readDicIndex(wordLevel);
			lastIndex = -1;
			if (bookmarkedOnly) {
				for (i = 0; i < indices.length; ++i) {
					if (bookmarkFlags[indices[i]] == 1) {
						lastIndex++;
						indices[lastIndex] = indices[i];
					}
				}
			} else {
				lastIndex = indices.length - 1;
			}
			break;
		case 2:
			lastIndex = -1;
			// Levels 2 to 4 take a fixed range of positions, from the boundaries entry at the
			// level up to but not including the next one.
			for (i = boundaries[2]; i < boundaries[3]; ++i) {
				if (bookmarkedOnly) {
					if (bookmarkFlags[i] == 1) {
						lastIndex++;
						indices[lastIndex] = i;
					}
				} else {
					lastIndex++;
					indices[lastIndex] = i;
				}
			}
			break;
		case 3:
			lastIndex = -1;
			for (i = boundaries[3]; i < boundaries[4]; ++i) {
				if (bookmarkedOnly) {
					if (bookmarkFlags[i] == 1) {
						lastIndex++;
						indices[lastIndex] = i;
					}
				} else {
					lastIndex++;
					indices[lastIndex] = i;
				}
			}
			break;
		case 4:
			lastIndex = -1;
			for (i = boundaries[4]; i < boundaries[5]; ++i) {
				if (bookmarkedOnly) {
					if (bookmarkFlags[i] == 1) {
						lastIndex++;
						indices[lastIndex] = i;
					}
				} else {
					lastIndex++;
					indices[lastIndex] = i;
				}
			}
			break;
		case 5:
			lastIndex = -1;
			loadWordChecks();
			// Level 5 scans every word position and keeps those marked in the check file, and in
			// bookmark-only mode only those also bookmarked.
			for (i = 0; i <= 56052; ++i) {
				if (checkFlags[i] == 1) {
					if (!bookmarkedOnly) { // Normal mode
						lastIndex++;
						indices[lastIndex] = i;
					} else { // Reserve Mode
						if (bookmarkFlags[i] == 1) {
							lastIndex++;
							indices[lastIndex] = i;
						}
					}
				}
			}
			break;
		default:
			indices = WordUtils.readDicIndex(wordLevel);
			lastIndex = -1;
			if (bookmarkedOnly) {
				for (i = 0; i < indices.length; ++i) {
					if (bookmarkFlags[indices[i]] == 1) {
						lastIndex++;
						indices[lastIndex] = indices[i];
					}
				}
			} else {
				lastIndex = indices.length - 1;
			}
			break;
		}
	}

	@Override
	protected String doInBackground(String... params) {
		int i;
		filterIndices();
		i = startIndex;
		
		while (i <= lastIndex) {
			if (isCancelled()) {
				// A cancelled task sends no more words, and onPostExecute, with its message 1, is
				// not called.
				return null;
			}
			
			String info[] = { WordUtils.readVocaWord(indices[i]), WordUtils.readWordLine(indices[i], 0),
					String.valueOf(WordUtils.readVocaIndex(indices[i])).trim() };
			handler.sendMessage(Message.obtain(handler, 2, info));
			// Percent of words done before this one: i 5 with lastIndex 19 gives 5*100/20 = 25.
			publishProgress("" + (i * 100 / (lastIndex + 1)));
			++i;
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		handler.sendEmptyMessage(1);
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		handler.sendMessage(Message.obtain(handler, 3, Integer.parseInt(values[0]), 0));
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPreExecute() {
		handler.sendEmptyMessage(0);
		super.onPreExecute();
	}
	
}
