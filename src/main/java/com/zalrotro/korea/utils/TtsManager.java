/*
 * Speaks study text through the app's shared TextToSpeech engine, either as US English only or as
 * Korean sentences followed by the English text, and reports completion to one listener.
 * startSpeaking stores the English text and the Korean queue. With sound on, the Korean queue
 * plays first, the last sentence's completion triggers the English text, and that text's
 * completion replays the queue, so the cycle repeats while sound stays on. With sound off, only
 * the English text plays and its completion calls the listener. All state is static, so the class
 * serves one sequence at a time.
 */
package com.zalrotro.korea.utils;

import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.zalrotro.korea.App;
import com.zalrotro.korea.prefs.GamePrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class TtsManager {
    /**
     * The English text of the current item and its Korean queue. stop sets both to empty strings.
     */
    static String lastText, queuedText;
    /**
     * Id of the final Korean sentence. Only that sentence's completion moves the sequence on.
     */
    private static String lastUtterance = "";
    private static SpeechDoneListener listener;
    private static UtteranceProgressListener usListener = new UtteranceProgressListener() {
        @Override
        public void onStart(String utteranceId) {
        }

        @Override
        public void onDone(String utteranceId) {
            if (GamePrefs.getSoundOn()) {
                // With sound on, the English text has just followed the Korean queue, so the queue
                // plays again. With sound off, listener must already be set.
                replay();
            } else listener.onSpeechDone(utteranceId);
        }

        @Override
        public void onError(String utteranceId) {
        }
    };
    private static UtteranceProgressListener koreanListener = new UtteranceProgressListener() {
        @Override
        public void onStart(String utteranceId) {
        }

        @Override
        public void onDone(String utteranceId) {
            // Utterance ids are the sentence texts, so an earlier sentence equal to the last one
            // also passes this check.
            if (!GamePrefs.getSoundOn() && lastUtterance.equals(utteranceId)) {
                listener.onSpeechDone(utteranceId);
            } else if (GamePrefs.getSoundOn() && lastUtterance.equals(utteranceId)) {
                // Speaks the English text next, which hands completion back to usListener.
                speak(lastText);
            }
        }

        @Override
        public void onError(String utteranceId) {
        }
    };

    static void replay() {
        speakQueued();
    }

    public static void setListener(SpeechDoneListener listener) {
        TtsManager.listener = listener;
    }

    static void speak(String text) {
        speakUs(text);
    }

    private static void speakAtRate(String text, float rate) {
        TextToSpeech tts = App.getTextToSpeech();
        if (tts != null) {
            tts.setLanguage(Locale.US);
            tts.setSpeechRate(rate);
            // Unlike the other paths, this flushes anything already queued, sets no utterance id
            // and leaves the current progress listener in place.
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    public static void startSpeaking(String text, String queued) {
        lastText = text;
        queuedText = queued;
        // Sound on starts with the Korean queue, and sound off speaks only the English text.
        if (GamePrefs.getSoundOn()) speakQueued();
        else speakUs(text);
    }

    private static void speakUs(String text) {
        TextToSpeech tts = App.getTextToSpeech();
        if (tts != null) {
            int showTime = GamePrefs.getStudyShowTime();
            HashMap<String, String> params = new HashMap<>();
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, text);

            // The engine holds one progress listener, so whichever listener was set last receives
            // callbacks for all queued speech.
            tts.setOnUtteranceProgressListener(usListener);
            tts.setLanguage(Locale.US);
            // The rate follows the study show-time setting: 0 gives normal speed, 1 gives 0.8 and
            // any other value 0.6.
            tts.setSpeechRate(showTime == 0 ? 1.f : (showTime == 1 ? .8f : .6f));  //느리기 0.6f
            tts.setPitch(1.f);
            tts.speak(text, TextToSpeech.QUEUE_ADD, params);
        }
    }

    public static void speakWithRate(String text, float rate) {
        speakAtRate(text, rate);
    }

    private static void speakKorean(String text) {
        TextToSpeech tts = App.getTextToSpeech();
        if (tts != null) {
            int showTime = GamePrefs.getStudyShowTime();
            HashMap<String, String> params = new HashMap<>();
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, text);

            tts.setOnUtteranceProgressListener(koreanListener);
            tts.setLanguage(Locale.KOREA);
            tts.setSpeechRate(showTime == 0 ? 1.f : (showTime == 1 ? .8f : .6f));  //느리기 0.6f
            tts.setPitch(1.f);
            // QUEUE_ADD appends after whatever is already playing, so the Korean sentences play
            // one after another.
            tts.speak(text, TextToSpeech.QUEUE_ADD, params);
        }
    }

    //문장부호로 문장 분리
    private static ArrayList<String> splitSentences(String text) {
        ArrayList<String> sentences = new ArrayList<>();
        String sentence = "";
        char[] seq = text.toCharArray();
        for (int i = 0; i < text.length(); i++) {
            // Characters of type OTHER_PUNCTUATION, such as '.', ',', '!' and '?', end a sentence
            // and are dropped, and the last character also ends one. "Hi. Go!" gives "Hi" and "
            // Go", two marks in a row add an empty sentence, and empty text gives no sentences.
            if (Character.getType(seq[i]) != Character.OTHER_PUNCTUATION) {
                sentence += seq[i];
            }
            if (Character.getType(seq[i]) == Character.OTHER_PUNCTUATION ||
                    i == text.length() - 1) {
                sentences.add(sentence);
                sentence = "";
            }
        }
        return sentences;
    }

    private static void speakQueued() {
        ArrayList<String> sentences = splitSentences(queuedText);
        for (int i = 0; i < sentences.size(); i++) {
            // lastUtterance is set before the final sentence is queued so its completion is
            // recognised. When there are no sentences, it keeps its previous value.
            if (i == sentences.size() - 1) lastUtterance = sentences.get(i);
            speakKorean(sentences.get(i));
        }
    }

    public static void release() {
        TextToSpeech tts = App.getTextToSpeech();
        if (tts != null) {
            tts.stop();
            // shutdown frees the shared engine, so this is for when speech is no longer needed,
            // not for pausing.
            tts.shutdown();
        }
    }

    public static void stop() {
        TextToSpeech tts = App.getTextToSpeech();
        if (tts != null) {
            // After this, a later replay or English step has only empty strings to speak.
            lastText = "";
            queuedText = "";
            tts.stop();
        }
    }

    public interface SpeechDoneListener {
        void onSpeechDone(String utteranceId);
    }

}
