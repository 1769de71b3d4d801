package norrerio

import ad.loader.AdLoader2
import com.garvotia.android.multi.ad.data.AdDataInfo
import info.AdInfo
import listener.AdLoadListener2

/**
 * AdHelper's listener adapter for the managers' loadAd (not ad.waterfall.AbstractWaterfallStrategy). The managers'
 * callbacks are mapped by meaning: a load reports onLoadSuccess, a show onShowSuccess, a failed show onAdSkip.
 * Every method does nothing unless a subclass overrides it.
 */
abstract class AbstractWaterfallStrategy : AdLoadListener2 {

    open fun onLoadSuccess(index: Int, config: AdDataInfo?, loader: AdLoader2?) {}

    open fun onLoadFailed(index: Int, reason: String?) {}

    open fun onShowSuccess(index: Int, networkInfo: String?, config: AdDataInfo?, loader: AdLoader2?) {}

    open fun onAdInfoReady(adInfo: AdInfo?, config: AdDataInfo?, loader: AdLoader2?) {}

    open fun onPrepared(config: AdDataInfo?, loader: AdLoader2?) {}

    open fun onAdClick(index: Int, config: AdDataInfo?, loader: AdLoader2?) {}

    open fun onAdClose(config: AdDataInfo?, loader: AdLoader2?) {}

    open fun onAdSkip(index: Int, config: AdDataInfo?, loader: AdLoader2?) {}

    open fun onReward(index: Int, config: AdDataInfo?, loader: AdLoader2?, amount: Int, type: Int, reason: String?) {}

    open fun onEvent(index: Int, config: AdDataInfo?, loader: AdLoader2?, eventType: Int) {}

    override fun onAdLoaded(adType: Int, placementId: String?, adDataInfo: AdDataInfo?, adLoader: AdLoader2?) =
        onLoadSuccess(adType, adDataInfo, adLoader)

    override fun onAdLoadFailed(adType: Int, placementId: String?) = onLoadFailed(adType, placementId)

    override fun onAdShown(adType: Int, adDataInfo: AdDataInfo?, adLoader: AdLoader2?) =
        onShowSuccess(adType, null, adDataInfo, adLoader)

    override fun onAdShowFailed(adType: Int, adDataInfo: AdDataInfo?, adLoader: AdLoader2?) =
        onAdSkip(adType, adDataInfo, adLoader)

    override fun onAdInfoUpdated(adInfo: AdInfo?, adDataInfo: AdDataInfo?, adLoader: AdLoader2?) =
        onAdInfoReady(adInfo, adDataInfo, adLoader)

    override fun onAdRequest(adDataInfo: AdDataInfo?, adLoader: AdLoader2?) = onPrepared(adDataInfo, adLoader)

    override fun onAdClicked(adType: Int, adDataInfo: AdDataInfo?, adLoader: AdLoader2?, reason: Int) =
        onAdClick(adType, adDataInfo, adLoader)

    override fun onAdClosed(adType: Int, adDataInfo: AdDataInfo?, adLoader: AdLoader2?) = onAdClose(adDataInfo, adLoader)

    override fun onAdRewarded(adDataInfo: AdDataInfo?, adLoader: AdLoader2?) =
        onReward(adDataInfo?.adType ?: 0, adDataInfo, adLoader, 0, 0, null)

    override fun onAdImpression(adType: Int, adDataInfo: AdDataInfo?, adLoader: AdLoader2?, reason: Int, count: Int, info: String?) =
        onEvent(adType, adDataInfo, adLoader, reason)
}
