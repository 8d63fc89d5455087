package com.zalrotro.korea.utils;

import android.content.pm.PackageManager;

import com.zalrotro.korea.App;

/**
 * TTS install 안내를 건너뛸지 검사한다: 안내에서 설치를 이미 요청했거나, 안내가 권하는 Google TTS 엔진이 있으면 건너뛴다.
 */
public class FeatureCheck {

	public static boolean shouldSkipTts() {
		if (App.isTtsInstallRequested())
			return true;
		try {
			// Only tests whether the package is installed. A missing package throws
			// NameNotFoundException.
			App.getContext().getPackageManager().getPackageInfo("com.google.android.tts", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
