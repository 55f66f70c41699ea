package com.rennetro.pay.merchant.play;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.ArrayList;
import java.util.List;

/**
 * Speaks announcements with the system TextToSpeech engine. Texts given before the engine is ready
 * are spoken in turn once it reports SUCCESS.
 */
public class AudioPlayer {
    private static AudioPlayer instance;
    private TextToSpeech textToSpeech;
    private boolean ready;
    private final List<String> pending = new ArrayList<>();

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
        pending.add(speech);
        if (textToSpeech == null) {
            textToSpeech = new TextToSpeech(context.getApplicationContext(), status -> {
                ready = status == TextToSpeech.SUCCESS;
                if (ready) {
                    pending.forEach(this::speak);
                    pending.clear();
                }
            });
        }
    }

    private void speak(String speech) {
        textToSpeech.speak(speech, TextToSpeech.QUEUE_ADD, null, speech);
    }
}
