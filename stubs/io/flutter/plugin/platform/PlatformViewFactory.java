// Stand-in for io.flutter.plugin.platform.PlatformViewFactory (Flutter engine, not served on Maven Central).
package io.flutter.plugin.platform;

import android.content.Context;
import io.flutter.plugin.common.MessageCodec;

public abstract class PlatformViewFactory {
    /**
     * This stub drops the codec, which Flutter's factory keeps to decode creation arguments.
     */
    public PlatformViewFactory(MessageCodec<Object> createArgsCodec) {
    }

    public abstract PlatformView create(Context context, int viewId, Object args);
}
