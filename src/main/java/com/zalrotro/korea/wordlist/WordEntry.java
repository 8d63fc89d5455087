package com.zalrotro.korea.wordlist;

/**
 * Row data for WordCheckAdapter; the number selects how the row is drawn.
 */
public class WordEntry {
	private int number;
	private String word;
	private boolean checked;

	public WordEntry() {
	}

	/**
	 * scoreA is accepted but not stored.
	 */
	public WordEntry(int number, String scoreA, String word, boolean checked) {
		this.number = number;
		this.word = word;
		this.checked = checked;
	}

	public int getNumber() {
		return number;
	}

	public void setChecked(boolean b) {
		checked = b;
	}

	public String getWord() {
		return word;
	}

	public boolean isChecked() {
		return checked;
	}

}
