// Stand-in for io.flutter.plugin.common.BinaryMessenger (Flutter engine, not served on Maven Central).
// Messages travel in process as objects, not as encoded ByteBuffers.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void send(String channel, Object message, BinaryReply callback);

    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryMessageHandler {
        void onMessage(Object message, BinaryReply reply);
    }

    interface BinaryReply {
        void reply(Object reply);
    }
}
