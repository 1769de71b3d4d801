// Stand-in for io.flutter.embedding.engine.dart.DartExecutor (Flutter engine, not served on Maven Central).
// The engine's messenger. There is no Dart VM: the Dart side is whoever is set with setDartSide (the host
// driver, a test). It sees every message the Java side sends and must reply (null when it has no answer);
// replies reach the Java side on the main thread. It sends to the Java handlers with sendFromDart.
package io.flutter.embedding.engine.dart;

import android.os.Handler;
import android.os.Looper;
import io.flutter.plugin.common.BinaryMessenger;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DartExecutor implements BinaryMessenger {
    private static volatile DartSide dartSide;
    private final Map<String, BinaryMessageHandler> handlers = new ConcurrentHashMap<>();

    public interface DartSide {
        void onMessage(String channel, Object message, BinaryReply reply);
    }

    /** The one Dart program, shared by every engine; null: nothing answers. */
    public static void setDartSide(DartSide side) {
        dartSide = side;
    }

    @Override
    public void send(String channel, Object message, BinaryReply callback) {
        Handler main = new Handler(Looper.getMainLooper());
        BinaryReply onMain = reply -> main.post(() -> {
            if (callback != null) callback.reply(reply);
        });
        DartSide dart = dartSide;
        if (dart == null) onMain.reply(null);
        else dart.onMessage(channel, message, onMain);
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) handlers.remove(channel);
        else handlers.put(channel, handler);
    }

    /** A message from Dart to the Java handler of channel; false when no handler is registered there. */
    public boolean sendFromDart(String channel, Object message, BinaryReply reply) {
        BinaryMessageHandler handler = handlers.get(channel);
        if (handler == null) return false;
        handler.onMessage(message, reply);
        return true;
    }
}
