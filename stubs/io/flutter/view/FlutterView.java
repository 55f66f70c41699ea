// Stand-in for the Flutter engine's io.flutter.view.FlutterView (the engine and Dart are a host,
// not served). It renders nothing; it is the messenger between the platform's channels and Dart,
// whose side it plays: Dart's calls go to the handler set on a channel, and what the platform
// sends to Dart is kept per channel.
package io.flutter.view;

import android.content.Context;
import android.view.View;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlutterView extends View implements BinaryMessenger {
    private final Map<String, BinaryMessageHandler> handlers = new HashMap<>();
    private final Map<String, List<Object>> received = new HashMap<>();

    public FlutterView(Context context) {
        super(context);
    }

    @Override
    public void send(String channel, Object message) {
        received.computeIfAbsent(channel, name -> new ArrayList<>()).add(message);
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /**
     * Dart's invokeMethod, or an event channel's listen and cancel: the reply is null when no
     * handler is set on the channel or the handler did not implement the method.
     */
    public void dartSend(String channel, MethodCall call, BinaryReply reply) {
        BinaryMessageHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.reply(null);
        } else {
            handler.onMessage(call, reply);
        }
    }

    /**
     * What Dart has received on the channel, oldest first.
     */
    public List<Object> received(String channel) {
        return received.getOrDefault(channel, new ArrayList<>());
    }
}
