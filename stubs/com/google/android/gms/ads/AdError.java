// Stand-in for Google Mobile Ads (not served here).
package com.google.android.gms.ads;

public class AdError {
	private final int code;

	public AdError(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
