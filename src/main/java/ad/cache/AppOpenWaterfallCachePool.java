/*
 * Runs the waterfall pool for app-open ads: it builds AppOpenCache beans and takes its callback
 * from config, and its empty and ready hooks do nothing, so no queued show requests are answered
 * from here.
 */
package ad.cache;

import android.content.Context;

import ad.listener.AdCallback;
import ad.listener.AdLoadListener;
import ad.config.AdConfigManager;
import ad.loader.AdLoader;

import com.garvotia.android.multi.ad.data.AdDataInfo;

public class AppOpenWaterfallCachePool extends CachePoolManager<AppOpenCache> {
    /**
     * Left empty: no pending app-open queue is drained on either event.
     */
    @Override
    public void onCacheEmpty(Context context) {
    }

    @Override
    public void onCacheReady(Context context, AdLoader adItem) {
    }

    @Override
    public AppOpenCache createBean(Context context, long loadTime, String scene, String placementId, AdDataInfo adInfo, AdLoadListener listener) {
        return new AppOpenCache(context, loadTime, scene, placementId, adInfo, requestId, listener);
    }

    @Override
    public AdCallback getListener() {
        return AdConfigManager.getInstance().getAppOpenPoolCallback();
    }
}
