/*
 * Holds one word list entry: a number, a title and a checked flag, of which only the checked flag
 * can change after construction.
 */
package com.zalrotro.korea.wordlist;

public class WordEntry {
	private int number;
	private String title;
	private boolean checked;

	public WordEntry() {
	}

	/**
	 * name is accepted but not stored.
	 */
	public WordEntry(int number, String name, String title, boolean checked) {
		this.number = number;
		this.title = title;
		this.checked = checked;
	}

	public int getNumber() {
		return number;
	}

	public void setChecked(boolean b) {
		checked = b;
	}

	public String getTitle() {
		return title;
	}

	public boolean isChecked() {
		return checked;
	}

}
