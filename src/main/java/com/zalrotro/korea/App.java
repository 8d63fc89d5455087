package com.zalrotro.korea;

import android.app.Application;
import android.speech.tts.TextToSpeech;

import com.zalrotro.korea.prefs.PrefStore;

/**
 * The application: the context every helper reads, and the speech engine that TtsManager speaks through.
 */
public class App extends Application {

	/**
	 * Null until onCreate has run; getContext returns this value as is.
	 */
	private static App instance;
	private static TextToSpeech textToSpeech;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static App getContext() {
		return instance;
	}

	public static TextToSpeech getTextToSpeech() {
		return textToSpeech;
	}

	public void initTts() {
		// Built once, with no init listener; later calls keep the first engine, and
		// getTextToSpeech returns null until this has run.
		if (textToSpeech == null) textToSpeech = new TextToSpeech(this, null);
	}

	/** Pref key: the user asked for a speech engine (TTSInstall_Activity OK); from then on Main_Activity
	 * skips the prompt and starts the speech (FeatureCheck.shouldSkipTts), so it works once the engine is in. */
	public static final String TTS_INSTALL_REQUESTED = "tts_install_requested";

	public void onTtsInstallRequested() {
		PrefStore.getInstance().put(TTS_INSTALL_REQUESTED, true);
	}

	/**
	 * False until onTtsInstallRequested has stored true.
	 */
	public static boolean isTtsInstallRequested() {
		return PrefStore.getInstance().getBoolean(TTS_INSTALL_REQUESTED, false);
	}
}
