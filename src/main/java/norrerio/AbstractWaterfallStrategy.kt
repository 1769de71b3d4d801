package norrerio

import ad.listener.AdCallback as LoadCallback
import ad.loader.AdLoader2
import com.garvotia.android.multi.ad.data.AdDataInfo
import info.AdInfo

/**
 * AdHelper's listener adapter for the managers' loadAd (not ad.waterfall.AbstractWaterfallStrategy). The managers'
 * callbacks are mapped by meaning: a load reports onLoadSuccess, a show onShowSuccess, a failed show onAdSkip.
 * Every method does nothing unless a subclass overrides it.
 */
abstract class AbstractWaterfallStrategy : LoadCallback {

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

    override fun onCacheLoaded(adType: Int, placementId: String?, adInfo: AdDataInfo?, loader: AdLoader2?) =
        onLoadSuccess(adType, adInfo, loader)

    override fun onCacheFailed(adType: Int, placementId: String?) = onLoadFailed(adType, placementId)

    override fun onAdShown(adType: Int, adInfo: AdDataInfo?, loader: AdLoader2?) = onShowSuccess(adType, null, adInfo, loader)

    override fun onAdClicked(adType: Int, adInfo: AdDataInfo?, loader: AdLoader2?) = onAdClick(adType, adInfo, loader)

    override fun onAdClosed(adType: Int, adInfo: AdDataInfo?, loader: AdLoader2?) = onAdClose(adInfo, loader)

    override fun onAdShowFailed(adType: Int, adInfo: AdDataInfo?, loader: AdLoader2?, errorCode: Int, thirdCode: Int, message: String?) =
        onAdSkip(adType, adInfo, loader)

    override fun onAdRewarded(adType: Int, adInfo: AdDataInfo?, loader: AdLoader2?, reward: Int) =
        onReward(adType, adInfo, loader, reward, 0, null)

    override fun onAdInfo(info: AdInfo?, adInfo: AdDataInfo?, loader: AdLoader2?) = onAdInfoReady(info, adInfo, loader)
}
