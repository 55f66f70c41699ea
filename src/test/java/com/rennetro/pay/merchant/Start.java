/*
 * Robolectric entry point that starts the app through Host, then replays the method-channel calls
 * given in the calls system property and prints each reply. Each ';'-separated call is a method
 * name followed by key=value words. The values are typed before Host.call sends them. The sentinel
 * replies Host.NO_REPLY and Host.NOT_IMPLEMENTED print as words.
 */
package com.rennetro.pay.merchant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's start under Robolectric (README): MainApplication and MainActivity from the manifest,
 * then each call of -Dcalls="method key=value ...; ..." sent over the method channel as Dart would.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() {
        MainActivity activity = Host.start();
        // Without the property the single empty chunk is skipped, so only the app starts; "scan
        // cameraId=0; print data=hi" makes two calls.
        for (String call : System.getProperty("calls", "").split(";")) {
            String[] words = call.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            Map<String, Object> arguments = new HashMap<>();
            for (int i = 1; i < words.length; i++) {
                // The limit of 2 keeps any later '=' in the value: "a=b=c" gives key a and value
                // "b=c".
                String[] pair = words[i].split("=", 2);
                arguments.put(pair[0], typed(pair[1]));
            }
            Object reply = Host.call(activity, 5, words[0], arguments);
            System.out.println(words[0] + " -> " + (reply == Host.NO_REPLY ? "no reply"
                    : reply == Host.NOT_IMPLEMENTED ? "not implemented" : reply));
        }
    }

    /**
     * Integers of at most nine digits without leading zeros become Integer, so they always fit in
     * an int: "-5" gives -5, while "007" and "1234567890" stay strings.
     */
    private static Object typed(String value) {
        if (value.equals("true") || value.equals("false")) {
            return Boolean.parseBoolean(value);
        }
        return value.matches("-?(0|[1-9]\\d{0,8})") ? (Object) Integer.parseInt(value) : value;
    }
}
