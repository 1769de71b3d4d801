/*
 * Wraps an AppOpenLoader as a cache entry for app open ads. The context constructor takes the
 * loading path in AbstractAdLoader and logs the request instance id. The other constructor wraps a
 * loader that already exists, as CacheManager.addCache does for ad type 5.
 */
package ad.cache;

import android.app.Activity;
import android.content.Context;

import ad.listener.AdLoadListener;
import ad.loader.AppOpenLoader;
import logging.AdLogger;
import ad.report.AdReporter;

import com.garvotia.android.multi.ad.data.AdDataInfo;

import java.util.UUID;

/**
 * 开屏广告缓存类
 */
public class AppOpenCache extends AbstractAdLoader<AppOpenLoader> {

    public AppOpenCache(Context context, long strategyId, String country, String requestInstanceId, AdDataInfo adDataInfo, UUID loadUuid, AdLoadListener loadListener) {
        super(context, strategyId, country, requestInstanceId, adDataInfo, loadUuid, loadListener);
        AdLogger.log("AppOpenCacheBean 加载开屏缓存 placementId = " + requestInstanceId);
    }

    public AppOpenCache(long strategyId, String country, AdDataInfo adDataInfo, AppOpenLoader adItem) {
        super(strategyId, country, adDataInfo, adItem);
    }

    /**
     * Tags the loader with the scene, then reports the show with ad type 5 whether or not it
     * succeeded, and returns that result.
     */
    public boolean showAppOpen(Activity activity, String scene) {
        getAdItem().reportKey = scene;
        boolean isShow = getAdItem().show(activity);
        AdReporter.reportManagerAdShow(strategyId, this.country, placementId, 5, requestUuid, adInfo, scene, isShow);
        return isShow;
    }

    @Override
    public AppOpenLoader createAdItem(AdDataInfo adDataInfo) {
        return new AppOpenLoader(adDataInfo.getPlatformId(), adDataInfo.getAdId(), 1, createExposeListener());
    }

}
