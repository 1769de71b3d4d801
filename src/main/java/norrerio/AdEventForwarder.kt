package norrerio

import ad.listener.AdCallback as LoadCallback
import ad.loader.AdLoader
import android.os.Handler
import android.os.Looper
import com.garvotia.android.multi.ad.data.AdDataInfo

/**
 * A pool's callback that sends each ad event to the Dart side (adDidLoad, adDidFailToLoad, adDidShow, adDidClick,
 * adDidClose, adDidFailToShow, adDidReward with adType, placementId, platformId and instanceId), on the main thread.
 */
class AdEventForwarder(private val send: (String, Map<String, Any?>) -> Unit) : LoadCallback {
    private val main = Handler(Looper.getMainLooper())

    /**
     * placementId comes from the call when given, else from the ad data. The map is built on the
     * calling thread; only send runs on the main thread, where a MethodChannel must be invoked.
     */
    private fun post(event: String, adType: Int, placementId: String?, info: AdDataInfo?) {
        val args = mapOf(
            "adType" to adType, "placementId" to (placementId ?: info?.placementId),
            "platformId" to info?.platformId, "instanceId" to info?.instanceId
        )
        main.post { send(event, args) }
    }

    override fun onCacheLoaded(adType: Int, placementId: String?, adInfo: AdDataInfo?, loader: AdLoader?) =
        post("adDidLoad", adType, placementId, adInfo)

    /**
     * A failed load has no ad data, so platformId and instanceId are null.
     */
    override fun onCacheFailed(adType: Int, placementId: String?) = post("adDidFailToLoad", adType, placementId, null)

    override fun onAdShown(adType: Int, adInfo: AdDataInfo?, loader: AdLoader?) = post("adDidShow", adType, null, adInfo)

    override fun onAdClicked(adType: Int, adInfo: AdDataInfo?, loader: AdLoader?) = post("adDidClick", adType, null, adInfo)

    override fun onAdClosed(adType: Int, adInfo: AdDataInfo?, loader: AdLoader?) = post("adDidClose", adType, null, adInfo)

    /**
     * The error codes and message are not sent.
     */
    override fun onAdShowFailed(adType: Int, adInfo: AdDataInfo?, loader: AdLoader?, errorCode: Int, thirdCode: Int, message: String?) =
        post("adDidFailToShow", adType, null, adInfo)

    /**
     * The reward amount is not in the event.
     */
    override fun onAdRewarded(adType: Int, adInfo: AdDataInfo?, loader: AdLoader?, reward: Int) =
        post("adDidReward", adType, null, adInfo)
}
