package norrerio

import ad.listener.AdCallback as LoadCallback
import ad.loader.AdLoader
import com.garvotia.android.multi.ad.data.AdDataInfo
import info.AdInfo

/**
 * AdHelper's listener adapter for the managers' loadAd (not ad.waterfall.AbstractWaterfallStrategy). The managers'
 * callbacks are mapped by meaning: a load reports onLoadSuccess, a show onShowSuccess, a failed show onAdSkip.
 * Every method does nothing unless a subclass overrides it.
 */
abstract class AbstractWaterfallStrategy : LoadCallback {

    open fun onLoadSuccess(adType: Int, config: AdDataInfo?, loader: AdLoader?) {}

    open fun onLoadFailed(adType: Int, placementId: String?) {}

    open fun onShowSuccess(adType: Int, networkInfo: String?, config: AdDataInfo?, loader: AdLoader?) {}

    open fun onAdInfoReady(adInfo: AdInfo?, config: AdDataInfo?, loader: AdLoader?) {}

    open fun onPrepared(config: AdDataInfo?, loader: AdLoader?) {}

    open fun onAdClick(adType: Int, config: AdDataInfo?, loader: AdLoader?) {}

    open fun onAdClose(config: AdDataInfo?, loader: AdLoader?) {}

    open fun onAdSkip(adType: Int, config: AdDataInfo?, loader: AdLoader?) {}

    open fun onReward(adType: Int, config: AdDataInfo?, loader: AdLoader?, amount: Int, type: Int, reason: String?) {}

    open fun onEvent(adType: Int, config: AdDataInfo?, loader: AdLoader?, eventType: Int) {}

    /**
     * The cache load's placementId is dropped; subclasses get only the ad data and loader.
     */
    override fun onCacheLoaded(adType: Int, placementId: String?, adInfo: AdDataInfo?, loader: AdLoader?) =
        onLoadSuccess(adType, adInfo, loader)

    override fun onCacheFailed(adType: Int, placementId: String?) = onLoadFailed(adType, placementId)

    /**
     * networkInfo is always null from here.
     */
    override fun onAdShown(adType: Int, adInfo: AdDataInfo?, loader: AdLoader?) = onShowSuccess(adType, null, adInfo, loader)

    override fun onAdClicked(adType: Int, adInfo: AdDataInfo?, loader: AdLoader?) = onAdClick(adType, adInfo, loader)

    /**
     * adType is not passed on to onAdClose.
     */
    override fun onAdClosed(adType: Int, adInfo: AdDataInfo?, loader: AdLoader?) = onAdClose(adInfo, loader)

    /**
     * The error codes and message are dropped: a subclass only sees a skip.
     */
    override fun onAdShowFailed(adType: Int, adInfo: AdDataInfo?, loader: AdLoader?, errorCode: Int, thirdCode: Int, message: String?) =
        onAdSkip(adType, adInfo, loader)

    /**
     * The reward type is always 0 and the reason null.
     */
    override fun onAdRewarded(adType: Int, adInfo: AdDataInfo?, loader: AdLoader?, reward: Int) =
        onReward(adType, adInfo, loader, reward, 0, null)

    override fun onAdInfo(info: AdInfo?, adInfo: AdDataInfo?, loader: AdLoader?) = onAdInfoReady(info, adInfo, loader)
}
