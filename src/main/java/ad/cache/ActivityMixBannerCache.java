/*
 * Handles the events of the mix-strategy pool for banner and native mix ads by serving requests
 * queued in MixAdDisplayer. An empty pool dequeues one request and reports it failed. A ready pool
 * dequeues one and either reports it expired or re-issues it through the mix manager with its
 * stored container, slot, size and scene. Follow-up loads go through StrategyManager's current
 * strategy, and only while more requests wait.
 */
package ad.cache;

import android.content.Context;
import android.view.ViewGroup;

import ad.config.AdConfigManager;
import ad.display.AdDisplayCallback;
import ad.display.MixAdDisplayer;
import ad.listener.AdCallback;
import ad.listener.AdLoadListener;
import ad.loader.AdLoader;
import ad.report.AdReporter;
import ad.request.AdRequestManager;

import com.garvotia.android.multi.ad.data.AdDataInfo;

public class ActivityMixBannerCache extends BaseCachePoolManager<MixBannerNativeCache> {

    /**
     * Read without the lock by getInstance; volatile lets that first check see a fully built
     * object.
     */
    public static volatile ActivityMixBannerCache instance;

    /**
     * Double-checked lazy creation that locks on StrategyHolder's class rather than this class.
     * StrategyManager creates its own instances with new and does not use this accessor.
     */
    public static ActivityMixBannerCache getInstance() {
        if (instance == null) {
            synchronized (StrategyHolder.class) {
                if (instance == null) {
                    instance = new ActivityMixBannerCache();
                }
            }
        }
        return instance;
    }

    @Override
    public void onNoAdAvailable(Context context) {
        // An empty queue means no caller is waiting, so nothing is reported.
        if (MixAdDisplayer.getInstance().size() > 0) {
            MixAdDisplayer.DisplayItem item = MixAdDisplayer.getInstance().poll();
            if (item != null)
                AdReporter.reportAdShowFailed(placementId, item.scene, 7, 0);

            // The load goes to StrategyManager.getInstance(), which can be a different object from
            // this one once the mode has changed.
            if (MixAdDisplayer.getInstance().size() > 0)
                StrategyManager.getInstance().load();
        }
    }

    @Override
    public void onAdReady(Context context, AdLoader adItem) {
        if (MixAdDisplayer.getInstance().size() > 0) {
            MixAdDisplayer.DisplayItem item = MixAdDisplayer.getInstance().poll();
            // Expired requests are reported with last argument 1 (0 in onNoAdAvailable) and are
            // not shown.
            if (item != null && MixAdDisplayer.getInstance().isExpired(item)) {
                AdReporter.reportAdShowFailed(placementId, item.scene, 7, 1);

                if (MixAdDisplayer.getInstance().size() > 0)
                    StrategyManager.getInstance().load();
            } else if (item != null) {
                AdDisplayCallback callback = item.callbackRef.get();
                ViewGroup viewGroup = item.containerRef.get();
                String requestedPlacementId = item.placementId;
                String scene = item.scene;
                // item.size becomes the style and item.slot the width; requestAdNoPlacement takes
                // the width before the style.
                int bannerStyle = item.size;
                int width = item.slot;
                // Without a placement id the mix manager picks the ad itself; with one, the
                // request is replayed for that placement.
                if (requestedPlacementId == null || requestedPlacementId.equals(""))
                    AdRequestManager.getInstance().getMixManager()
                            .requestAdNoPlacement(viewGroup, width, bannerStyle, scene, true, callback);
                else
                    AdRequestManager.getInstance().getMixManager()
                            .requestAd(requestedPlacementId, viewGroup, width, bannerStyle, scene, true, callback);
            }
        }
    }

    @Override
    public AdCallback getCallback() {
        // The pool's callback comes from the shared config rather than from this object.
        return AdConfigManager.getInstance().getMixPoolCallback();
    }

    @Override
    public MixBannerNativeCache createBean(Context context, long loadTime, String scene,
                                           String placementId, AdDataInfo adInfo, AdLoadListener listener) {
        // Each bean carries this pool's requestId field as it stands when the bean is built.
        return new MixBannerNativeCache(context, loadTime, scene, placementId, adInfo, requestId, listener);
    }
}
