package com.rennetro.pay.merchant;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.rennetro.pos.device.DeviceService;

import io.flutter.plugin.common.MethodCall;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the phone and Dart around the app, for the start and the tests: the POS device service,
 * one second of sound behind every URL, a TextToSpeech engine that is ready, and Dart's calls on
 * FlutterNativePlugin.CHANNEL.
 */
class Host {
    static final Object NO_REPLY = new Object();
    static final Object NOT_IMPLEMENTED = new Object();
    static final String[] DEVICE_ACTIONS = {"android.intent.action.common", "android.intent.action.scan", "android.intent.action.print"};

    /** MainActivity from the manifest, as the launcher starts it, on a terminal with its device service. */
    static MainActivity start() {
        DeviceService device = Robolectric.setupService(DeviceService.class);
        for (String action : DEVICE_ACTIONS) {
            Intent intent = new Intent(action).setPackage("com.rennetro.pos.device");
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                    intent, new ComponentName("com.rennetro.pos.device", DeviceService.class.getName()), device.onBind(intent));
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** An app on the device whose activity handles the action in the category, for the scheme when one is given. */
    static void installActivity(String packageName, String action, String category, String scheme) throws Exception {
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /** Dart's invokeMethod with key, value pairs: the reply, [code, message, details] for an error, NOT_IMPLEMENTED, or NO_REPLY after the given seconds. */
    static Object call(MainActivity activity, double seconds, String method, Object... keyValues) {
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            arguments.put((String) keyValues[i], keyValues[i + 1]);
        }
        return call(activity, seconds, method, arguments);
    }

    static Object call(MainActivity activity, double seconds, String method, Map<String, Object> arguments) {
        Object[] reply = {NO_REPLY};
        activity.getFlutterView().dartSend(FlutterNativePlugin.CHANNEL, new MethodCall(method, arguments),
                message -> reply[0] = message == null ? NOT_IMPLEMENTED
                        : ((List<?>) message).size() == 1 ? ((List<?>) message).get(0) : message);
        long deadline = System.currentTimeMillis() + (long) (seconds * 1000);
        do {
            TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
            if (engine != null) {
                shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
            }
            // A device with a network fix keeps reporting it to whoever listens.
            LocationManager locations = activity.getSystemService(LocationManager.class);
            Location fix = locations.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (fix != null) {
                shadowOf(locations).simulateLocation(fix);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (reply[0] != NO_REPLY) {
                break;
            }
            sleep();
        } while (System.currentTimeMillis() < deadline);
        return reply[0];
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
