package com.zalrotro.korea;

import android.app.Application;
import android.speech.tts.TextToSpeech;

/**
 * The application: the context every helper reads, and the speech engine that TtsManager speaks through.
 */
public class App extends Application {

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
		if (textToSpeech == null) textToSpeech = new TextToSpeech(this, null);
	}
}
