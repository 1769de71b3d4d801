/*
 * Inflates a container view and, while it is being built, asks the shared AdManager mix manager to
 * fill that view's ad_container with a native ad. The creation params choose the placement, the
 * colour and one of four layouts. An empty placementId switches to the default ad request instead.
 * getView hands the inflated root to Flutter.
 */
package norrerio

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.example.admediation.R
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.platform.PlatformView
import java.util.HashMap
import ads.sdk.AdManager

class NativeAdPlatformView internal constructor(
    context: Context, messenger: BinaryMessenger,
    id: Int, creationParams: HashMap<*, *>
) : PlatformView {
    /**
     * Holds the inflated root view. getView returns it so Flutter can embed it.
     */
    private var view: View? = null

    init {
        view = LayoutInflater.from(context).inflate(R.layout.ad_platform_view, null, true)
        // A missing key gets a default: an empty placeId and placementId, colour 0 and layoutType
        // 1.
        var placeId: Any? = creationParams["placeId"]
        if (null == placeId) {
            placeId = ""
        }
        var placeCode: Any? = creationParams["placementId"]
        if (null == placeCode) {
            placeCode = ""
        }
        var color: Any? = creationParams["color"]
        if (color == null) {
            color = 0
        }

        var layoutType: Any? = creationParams["layoutType"]
        if (layoutType == null) {
            layoutType = 1
        }
        // Each test compares by equality with an Int literal. So 2, 3 or 4 pick their own layouts,
        // and anything else picks type1, such as 1, 7 or a missing key.
        var style = if (layoutType == 4) {
            R.layout.native_ad_layout_type4
        } else if (layoutType == 3) {
            R.layout.native_ad_layout_type3
        } else if (layoutType == 2) {
            R.layout.native_ad_layout_type2
        } else {
            R.layout.native_ad_layout_type1
        }
        if (view != null) {
            // A missing placementId has the empty default, so toString gives "" and the call goes
            // to requestDefaultAd instead of a placement request.
            if (!TextUtils.isEmpty(placeCode.toString())) {
                AdManager.getInstance().mixManager.requestAdForPlacement(
                    placeCode as String?,
                    if (view != null) (view as View).findViewById<LinearLayout>(R.id.ad_container) else null,
                    (color as Number).toInt(),
                    style,
                    placeId as String?,
                    null
                )
            } else {
                AdManager.getInstance().mixManager.requestDefaultAd(
                    if (view != null) (view as View).findViewById<LinearLayout>(R.id.ad_container) else null,
                    (color as Number).toInt(),
                    style,
                    placeId as String?,
                    null
                )
            }
        }
    }

    override fun getView(): View? {
        return view
    }

    override fun dispose() {}
}
