/*
 * Flutter platform-view factory. Each create call inflates ad_platform_view, reads the creation
 * params, picks a native layout resource from layoutType and asks AdHelper to fill ad_container. A
 * non-empty placementId goes through AdHelper.showBannerAd; otherwise showNativeBannerAd is called
 * with no placement id. The returned PlatformView only returns the inflated view, and its dispose
 * does nothing.
 */
package norrerio

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.example.admediation.R
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

/**
 * The "ad_flutter/native" view: a native ad from the native pool, shown in the ad_platform_view container in the
 * native_ad_layout_type<layoutType> layout. Creation params as for "ad_flutter/mix_banner": placementId, placeId,
 * layoutType (1-4).
 */
class NativeAdFactory(val messenger: BinaryMessenger) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {

    override fun create(context: Context?, viewId: Int, args: Any?): PlatformView {
        // Args that are null or not a map act as an empty map, which gives empty ids and layout
        // type 1.
        val params = args as? Map<*, *> ?: emptyMap<Any, Any>()
        val view = LayoutInflater.from(context).inflate(R.layout.ad_platform_view, null)
        val container = view.findViewById<LinearLayout>(R.id.ad_container)
        val placementId = params["placementId"] as? String ?: ""
        val placeId = params["placeId"] as? String ?: ""
        // Matching needs a Kotlin Int. For example, 2 picks type2, while 5, null or a Long 2 all
        // fall back to type1.
        val style = when (params["layoutType"]) {
            4 -> R.layout.native_ad_layout_type4
            3 -> R.layout.native_ad_layout_type3
            2 -> R.layout.native_ad_layout_type2
            else -> R.layout.native_ad_layout_type1
        }
        if (!TextUtils.isEmpty(placementId)) {
            AdHelper.showBannerAd(placementId, container, placeId, style)
        } else {
            AdHelper.showNativeBannerAd(container, placeId, style)
        }
        return object : PlatformView {
            override fun getView(): View = view

            override fun dispose() {}
        }
    }
}
