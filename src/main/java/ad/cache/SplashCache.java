package ad.cache;

import android.content.Context;

import ad.config.AdConfigManager;
import ad.listener.AdCallback;
import ad.listener.AdLoadListener;
import ad.loader.AdLoader;

import com.garvotia.android.multi.ad.data.AdDataInfo;

/**
 * Runs the mix-strategy pool for app-open ads: it builds AppOpenCache beans and takes its callback
 * from config, and its empty and ready hooks do nothing, so no waiting show requests are served
 * here.
 */
public class SplashCache extends BaseCachePoolManager<AppOpenCache> {
    @Override
    public AdCallback getCallback() {
        return AdConfigManager.getInstance().getAppOpenPoolCallback();
    }

    /**
     * Left empty: no app-open request queue is drained on these events.
     */
    @Override
    public void onNoAdAvailable(Context context) {
    }

    @Override
    public void onAdReady(Context context, AdLoader adItem) {
    }

    @Override
    public AppOpenCache createBean(Context context, long loadTime, String scene, String placementId, AdDataInfo adInfo, AdLoadListener listener) {
        // The bean takes this pool's requestId field as it is at build time.
        return new AppOpenCache(context, loadTime, scene, placementId, adInfo, requestId, listener);
    }

}
