package com.zalrotro.korea.wordlist;

/**
 * Row data for WordAdapter: number, word and explanation of a search result.
 */
public class WordItem {
	/**
	 * Set only by the constructor; there are no setters.
	 */
	private int number;
	private String word;
	private String explain;

	public WordItem(int number, String word, String explain) {
		this.number = number;
		this.word = word;
		this.explain = explain;
	}

	public int getNumber() {
		return number;
	}

	public String getWord() {
		return word;
	}

	public String getExplain() {
		return explain;
	}
}
