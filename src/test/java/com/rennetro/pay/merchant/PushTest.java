/*
 * Robolectric tests that push orders through the app's two push paths and check what reaches Dart
 * and the speaker. Setup starts the activity through Host, gives every MediaPlayer source a
 * one-second clip whose 500 ms mark records the source in played, and subscribes to
 * MainActivity.EVENT_CHANNEL as Dart would. Getui messages are delivered by calling
 * DemoIntentService directly, and JPush messages by broadcasting ACTION_MESSAGE_RECEIVED. Both are
 * expected to end as events on the channel and as sounds in played. order, sounds and playAll must
 * agree on the url built from run and the id, and playAll advances the main looper clock far
 * enough for queued sounds to finish.
 */
package com.rennetro.pay.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTTransmitMessage;

import io.flutter.plugin.common.MethodCall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

/** Pushed orders: Getui's and JPush's deliveries, the event channel and the announcement queue. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Application app;
    private MainActivity activity;
    private final List<DataSource> played = new ArrayList<>();
    private final Set<String> plays = new HashSet<>();
    /**
     * Random eight-character prefix for order ids and urls, so the sounds of this test instance
     * differ from those of any other instance.
     */
    private final String run = UUID.randomUUID().toString().substring(0, 8);

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        activity = Host.start();
        // Each clip lasts 1000 ms with no preparation delay, so a queued sound ends one second
        // after it starts.
        ShadowMediaPlayer.MediaInfo sound = new ShadowMediaPlayer.MediaInfo(1000, 0);
        // Robolectric may run an offset event twice for one play: a player and its source count once.
        sound.scheduleEventAtOffset(500, (player, shadow) -> {
            // The key holds the player's identity, so the same url played again by a new player is
            // recorded a second time.
            if (plays.add(System.identityHashCode(player) + "@" + shadow.getDataSource().hashCode())) {
                played.add(shadow.getDataSource());
            }
        });
        // Every data source gets the same clip, whatever its url.
        ShadowMediaPlayer.setMediaInfoProvider(source -> sound);
        // Subscribing before each test gives the app's stream handler its sink, so events() sees
        // each order the app forwards.
        listen(true);
    }

    private void listen(boolean listen) {
        // The test ignores the channel's reply, so an empty callback is enough; cancel goes the
        // same way to unsubscribe.
        activity.getFlutterView().dartSend(MainActivity.EVENT_CHANNEL, new MethodCall(listen ? "listen" : "cancel", null), reply -> { });
    }

    private List<Object> events() {
        // Events are kept in the order the app sent them; with none sent yet the list is empty.
        return activity.getFlutterView().received(MainActivity.EVENT_CHANNEL);
    }

    /** An order pushed the given minutes ago, with the order id as its sound's name. */
    private String order(String id, int minutesAgo) {
        // The L makes the product a long; 6 minutes gives a date 360,000 ms before now, written as
        // a decimal string.
        long date = System.currentTimeMillis() - minutesAgo * 60_000L;
        // The url ends in run plus the id, the same string sounds() rebuilds, so played can be
        // compared by equality.
        return "{\"date\":\"" + date + "\",\"orderId\":\"" + run + id + "\",\"url\":\"http://sound.test/" + run + id + "\"}";
    }

    private void jpush(String json) {
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, json));
        // Running the main looper's pending tasks delivers the broadcast to the receiver before
        // jpush returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void playAll() {
        // Thirty seconds of looper time lets every one-second clip queued in these tests pass its
        // 500 ms mark; the longest queue holds 21 clips.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
    }

    private List<DataSource> sounds(String... ids) {
        List<DataSource> list = new ArrayList<>();
        for (String id : ids) {
            list.add(DataSource.toDataSource("http://sound.test/" + run + id));
        }
        return list;
    }

    @Test
    public void getuiTransmitMessageIsAcknowledgedAndForwardedToTheJpushReceiver() {
        // Initialising with the application before the message arrives lets the receipt sent from
        // onReceiveMessageData be logged as sent.
        PushManager.getInstance().initialize(app);
        List<String> sdkLog = new ArrayList<>();
        PushManager.getInstance().setDebugLogger(app, sdkLog::add);
        DemoIntentService service = Robolectric.setupService(DemoIntentService.class);

        String json = order("g1", 0);
        // The payload is the order JSON as bytes, with the task and message ids that the receipt
        // must quote.
        service.onReceiveMessageData(app, new GTTransmitMessage("app", "task1", "msg1", app.getPackageName(), "cid", json.getBytes()));
        shadowOf(Looper.getMainLooper()).idle();
        // The receipt must name task1/msg1 and use action 90001.
        assertTrue(sdkLog.toString(), sdkLog.contains("feedback task1/msg1 action 90001 sent"));
        // The payload must reach Dart unchanged as the first event.
        assertEquals(json, events().get(0));
        playAll();
        assertEquals(sounds("g1"), played);

        int broadcasts = shadowOf(app).getBroadcastIntents().size();
        // A message without a payload must send no broadcast, so nothing is forwarded to the JPush
        // receiver.
        service.onReceiveMessageData(app, new GTTransmitMessage("app", "task2", "msg2", app.getPackageName(), "cid", null));
        assertEquals(broadcasts, shadowOf(app).getBroadcastIntents().size());

        service.onReceiveClientId(app, "cid-" + run);
        // The Getui client id must become the alias kept in the JPush SDK's preferences.
        assertEquals("cid-" + run, app.getSharedPreferences("jpush_sdk", Context.MODE_PRIVATE).getString("alias", null));
    }

    @Test
    public void bootStartsTheIntentService() {
        // The boot broadcast names no component, so a receiver of the app must pick it up and
        // start DemoIntentService.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new ComponentName(app, DemoIntentService.class), shadowOf(app).getNextStartedService().getComponent());
    }

    @Test
    public void ordersGoToDartAndPlayInTurnOnceEachWhileFresh() {
        // Seven pushes follow: a twice, b, old from six minutes ago, c from four minutes ago, d
        // whose date is not a number, and e after cancelling; five events must reach Dart.
        jpush(order("a", 0));
        jpush(order("b", 0));
        jpush(order("a", 0));
        jpush(order("old", 6));
        jpush(order("c", 4));
        jpush("{\"date\":\"today\",\"orderId\":\"" + run + "d\",\"url\":\"http://sound.test/" + run + "d\"}");
        listen(false);
        jpush(order("e", 0));
        assertEquals(5, events().size());
        playAll();
        // Only a, b, c and e play, each once. The repeat of a, the six-minute-old order and the
        // unparsable date give no sound. The four-minute-old c still plays, and e plays although
        // Dart has stopped listening.
        assertEquals(sounds("a", "b", "c", "e"), played);
        // After 30 s nothing may still be playing.
        assertFalse(PushOrderList.getInstance().isPlaying());
    }

    @Test
    public void atMostTwentyOrdersWaitAndTheOldestAreDropped() {
        // Order 0 starts playing at once, and 22 orders then wait. The cap of 20 drops 1 and 2, so
        // 21 sounds play: 0, then 3 to 22.
        List<DataSource> expected = sounds("0");
        // i runs from 0 to 22, pushing 23 orders.
        for (int i = 0; i <= 22; i++) {
            jpush(order(String.valueOf(i), 0));
            if (i >= 3) {
                expected.addAll(sounds(String.valueOf(i)));
            }
        }
        playAll();
        assertEquals(expected, played);
    }

    @Test
    public void registrationConnectionAndOtherActionsAreLogged() {
        ComponentName receiver = new ComponentName(app, MyJpushReceiver.class);
        // An explicit component delivers each intent straight to MyJpushReceiver.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_REGISTRATION_ID).setComponent(receiver)
                .putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "reg-" + run));
        app.sendBroadcast(new Intent(JPushInterface.ACTION_CONNECTION_CHANGE).setComponent(receiver)
                .putExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, true));
        // The receiver has no case for this action, so it must log it as unhandled.
        app.sendBroadcast(new Intent("cn.jpush.android.intent.OTHER").setComponent(receiver));
        shadowOf(Looper.getMainLooper()).idle();
        // Only messages under the receiver's log tag are compared, and each expected one must
        // match exactly.
        List<String> log = ShadowLog.getLogsForTag("rennetro--->PushMessageReceiver").stream()
                .map(item -> item.msg).collect(Collectors.toList());
        assertTrue(log.toString(), log.contains("[MyReceiver] 接收Registration Id : reg-" + run));
        assertTrue(log.toString(), log.contains("[MyReceiver]" + JPushInterface.ACTION_CONNECTION_CHANGE + " connected state change to true"));
        assertTrue(log.toString(), log.contains("[MyReceiver] Unhandled intent - cn.jpush.android.intent.OTHER"));
    }
}
