// Stand-in for Google Mobile Ads (not served here): loads at once; shown, it reports opened, rewarded and closed.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class RewardedAd {
	private boolean loaded;

	public RewardedAd(Context context, String adUnitId) {
	}

	public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
		loaded = true;
		if (callback != null) callback.onRewardedAdLoaded();
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show(Activity activity, RewardedAdCallback callback) {
		if (!loaded) return;
		loaded = false;
		callback.onRewardedAdOpened();
		// Always rewards; real ads reward completed views only.
		callback.onUserEarnedReward(new RewardItem());
		callback.onRewardedAdClosed();
	}
}
