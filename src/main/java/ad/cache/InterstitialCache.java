/*
 * Wraps a ShowAdViewInterstitial as a cache entry for interstitial ads. It is built either by
 * loading with a context and listener, which logs the request instance id, or around an existing
 * loader, as CacheManager.addCache does for ad type 2.
 */
package ad.cache;

import android.app.Activity;
import android.content.Context;

import ad.listener.AdLoadListener;
import ad.loader.ShowAdViewInterstitial;
import logging.AdLogger;
import ad.report.AdReporter;

import com.garvotia.android.multi.ad.data.AdDataInfo;

import java.util.UUID;

/**
 * 插页广告缓存类
 */
public class InterstitialCache extends AbstractAdLoader<ShowAdViewInterstitial> {

    public InterstitialCache(Context context, long strategyId, String country, String requestInstanceId, AdDataInfo adDataInfo, UUID requestUuid, AdLoadListener loadListener) {
        super(context, strategyId, country, requestInstanceId, adDataInfo, requestUuid, loadListener);
        AdLogger.log("InterstitialCacheBean 加载插页缓存 placementId = " + requestInstanceId);
    }

    public InterstitialCache(long strategyId, String country, AdDataInfo adDataInfo, ShowAdViewInterstitial adItem) {
        super(strategyId, country, adDataInfo, adItem);
    }

    /**
     * Tags the loader with the scene and reports the show with ad type 2 in either case. It hands
     * the loader back only when it was shown and returns null otherwise; ttsPlayStatus is passed
     * straight to show.
     */
    public ShowAdViewInterstitial showInterstitial(Activity activity, String scene, boolean ttsPlayStatus) {
        getAdItem().reportKey = scene;
        boolean isShow = getAdItem().show(activity, ttsPlayStatus);
        AdReporter.reportManagerAdShow(strategyId, this.country, placementId, 2, requestUuid, adInfo, scene, isShow);
        return isShow ? getAdItem() : null;
    }

    @Override
    public ShowAdViewInterstitial createAdItem(AdDataInfo adDataInfo) {
        return new ShowAdViewInterstitial(adDataInfo.getPlatformId(), adDataInfo.getAdId(), createExposeListener());
    }
}
