package com.rennetro.pay.merchant.play;

import android.content.Context;
import android.speech.tts.TextToSpeech;

/**
 * Speaks announcements with the system TextToSpeech engine. Text given before the engine is ready
 * is spoken once it reports SUCCESS.
 */
public class AudioPlayer {
    private static AudioPlayer instance;
    private TextToSpeech textToSpeech;
    private boolean ready;
    private String pending;

    public static synchronized AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    /**
     * isMoney reads the text as an amount of yuan.
     */
    public void startPlay(Context context, boolean isMoney, String text) {
        String speech = isMoney ? text + "元" : text;
        if (ready) {
            speak(speech);
            return;
        }
        pending = speech;
        if (textToSpeech == null) {
            textToSpeech = new TextToSpeech(context.getApplicationContext(), status -> {
                ready = status == TextToSpeech.SUCCESS;
                if (ready && pending != null) {
                    speak(pending);
                    pending = null;
                }
            });
        }
    }

    private void speak(String speech) {
        textToSpeech.speak(speech, TextToSpeech.QUEUE_ADD, null, speech);
    }
}
