/*
 * Handles the events of the mix-strategy interstitial pool by draining show requests waiting in
 * InterstitialDisplayer. Each event dequeues one request. An empty pool reports it as a failed
 * show. A ready pool either reports it as expired or replays it through the interstitial manager
 * with its stored activity, scene, cache flag and callback. Follow-up loads go to StrategyHolder's
 * strategy only while more requests remain.
 */
package ad.cache;

import android.app.Activity;
import android.content.Context;

import ad.config.AdConfigManager;
import ad.display.AdDisplayCallback;
import ad.display.InterstitialDisplayer;
import ad.listener.AdCallback;
import ad.listener.AdLoadListener;
import ad.loader.AdLoader;
import ad.report.AdReporter;
import ad.request.AdRequestManager;

import com.garvotia.android.multi.ad.data.AdDataInfo;

public class InterstitialMixCachePool extends BaseCachePoolManager<InterstitialCache> {

    @Override
    public void onNoAdAvailable(Context context) {
        // With no queued request there is nobody to notify.
        if (InterstitialDisplayer.getInstance().size() > 0) {
            InterstitialDisplayer.DisplayItem item = InterstitialDisplayer.getInstance().poll();
            if (item != null)
                AdReporter.reportAdShowFailed(placementId, item.scene, 2, 0);

            // The polled request has already been failed, so reload only for those still waiting.
            if (InterstitialDisplayer.getInstance().size() > 0)
                StrategyHolder.getStrategy().load();
        }
    }

    @Override
    public void onAdReady(Context context, AdLoader adItem) {
        if (InterstitialDisplayer.getInstance().size() > 0) {
            InterstitialDisplayer.DisplayItem item = InterstitialDisplayer.getInstance().poll();
            // A stale request is reported with last argument 1 instead of being shown late; 0
            // marks the empty-pool case.
            if (item != null && InterstitialDisplayer.getInstance().isExpired(item)) {
                AdReporter.reportAdShowFailed(placementId, item.scene, 2, 1);

                if (InterstitialDisplayer.getInstance().size() > 0) {
                    StrategyHolder.getStrategy().load();
                }
            } else if (item != null) {
                AdDisplayCallback adLoadCallback = item.callbackRef.get();
                Activity activity = item.activityRef.get();
                String requestedPlacementId = item.placementId;
                String scene = item.scene;
                boolean adCacheEnabled = item.fromCache;
                // A null or empty placement id sends the request through showAd; any other id
                // replays it for that placement.
                if (requestedPlacementId == null || requestedPlacementId.equals(""))
                    AdRequestManager.getInstance().getInterstitialManager()
                            .showAd(activity, scene, adCacheEnabled, true, adLoadCallback);
                else
                    AdRequestManager.getInstance().getInterstitialManager()
                            .showAdForPlacement(requestedPlacementId, activity, scene, adCacheEnabled, true, adLoadCallback);
            }
        }
    }

    @Override
    public AdCallback getCallback() {
        // Uses the same config callback as the waterfall interstitial pool.
        return AdConfigManager.getInstance().getInterstitialPoolCallback();
    }

    @Override
    public InterstitialCache createBean(Context context, long loadTime, String scene, String placementId, AdDataInfo adInfo, AdLoadListener listener) {
        // requestId is this pool's field, taken as it stands when the bean is built.
        return new InterstitialCache(context, loadTime, scene, placementId, adInfo, requestId, listener);
    }
}
