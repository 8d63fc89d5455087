// Stand-in for Google Mobile Ads (not served here): ad events, each a no-op until overridden.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdClosed() {
	}

	public void onAdOpened() {
	}

	public void onAdLeftApplication() {
	}

	public void onAdClicked() {
	}

	public void onAdFailedToLoad(LoadAdError error) {
	}
}
