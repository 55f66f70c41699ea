package com.rennetro.pay.merchant;

import android.os.Bundle;

import io.flutter.app.FlutterActivity;
import io.flutter.plugin.common.EventChannel;

public class MainActivity extends FlutterActivity {

    /**
     * Dart listens on this channel for pushed orders; MyJpushReceiver sends them through
     * eventPlugin.eventSink.
     */
    public static String EVENT_CHANNEL = "com.rennetro.pay.merchant.event";
    public static EventPlugin eventPlugin = new EventPlugin();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlutterNativePlugin.registerWith(getFlutterView(), this);
        new EventChannel(getFlutterView(), EVENT_CHANNEL).setStreamHandler(eventPlugin);
    }

    /**
     * eventSink is set while Dart listens and null otherwise.
     */
    public static class EventPlugin implements EventChannel.StreamHandler {
        public EventChannel.EventSink eventSink;

        @Override
        public void onListen(Object arguments, EventChannel.EventSink events) {
            eventSink = events;
        }

        @Override
        public void onCancel(Object arguments) {
            eventSink = null;
        }
    }
}
