/*
 * Builds a NativeAdPlatformView for each Flutter view request. It passes the decoded creation map,
 * or an empty map when args is not a HashMap.
 */
package norrerio

import android.content.Context
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory
import java.util.HashMap

class NativeAdViewFactory(val messenger: BinaryMessenger) :
    PlatformViewFactory(StandardMessageCodec.INSTANCE) {
    override fun create(context: Context?, viewId: Int, args: Any?): PlatformView {
        return NativeAdPlatformView(context!!, messenger, viewId, args as? HashMap<*, *> ?: HashMap<Any, Any>())
    }
}
