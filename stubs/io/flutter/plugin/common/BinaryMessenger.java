// Stand-in for the Flutter engine's BinaryMessenger (the engine is a host, not served). Messages
// pass as objects, as no Dart codec runs here; a reply is a one-element list holding the result,
// or null when the method is not implemented.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /**
     * Sends a message from the platform to Dart.
     */
    void send(String channel, Object message);

    /**
     * Sets the platform's handler for Dart's messages on the channel; null removes it.
     */
    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryMessageHandler {
        void onMessage(Object message, BinaryReply reply);
    }

    interface BinaryReply {
        void reply(Object reply);
    }
}
