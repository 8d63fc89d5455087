package com.zalrotro.korea.wordlist;

/**
 * Row data for WordDetailAdapter; the status selects how the row is drawn (1 meaning shown,
 * 0 meaning hidden, 2 and 3 number and word only).
 */
public class WordDetail {
	/**
	 * Only status and checked change after construction; number, word and korean stay as built.
	 */
	private int status;
	private int number;
	private String word;
	private String korean;
	private boolean checked;

	public WordDetail(int status, int number, String word, String korean, boolean checked) {
		this.status = status;
		this.number = number;
		this.word = word;
		this.korean = korean;
		this.checked = checked;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Setting status changes how the row is drawn the next time it is bound.
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	public int getNumber() {
		return number;
	}

	public String getWord() {
		return word;
	}

	public String getKorean() {
		return korean;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean b) {
		checked = b;
	}

}
