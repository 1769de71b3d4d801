/*
 * Runs the mix-strategy pool for placement banners, with one instance per slot, and serves show
 * requests waiting in AdRenderer. Instances are kept in a lazily created SparseArray keyed by
 * slot, and each holds its slot in slotId, which selects its pool callback from config. Every
 * empty or ready event dequeues one request. An empty pool reports it failed; a ready pool reports
 * it expired or re-issues it through the banner manager by size or by placement. Follow-up loads
 * go to PlacementStrategyManager for the dequeued item's slot, and only while more requests
 * remain.
 */
package ad.cache;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import ad.config.AdConfigManager;
import ad.display.AdDisplayCallback;
import ad.display.AdRenderer;
import ad.listener.AdCallback;
import ad.listener.AdLoadListener;
import ad.loader.AdLoader;
import ad.report.AdReporter;
import ad.request.AdRequestManager;

import com.garvotia.android.multi.ad.data.AdDataInfo;

public class ActivityPlacementBannerCache extends BaseCachePoolManager<BannerCache> {

    /**
     * Stays -1 until a slot is assigned, either by getInstance or by PlacementStrategyManager;
     * getCallback looks up the pool by this value.
     */
    public int slotId = -1;

    /**
     * Created on first use inside getInstance and keyed by slot.
     */
    public static volatile SparseArray<ActivityPlacementBannerCache> instances;

    /**
     * The whole lookup runs under the class lock, so two callers for one slot never get separate
     * instances; getInstance(1001) called twice returns the same object. PlacementStrategyManager
     * keeps its own map and builds its pools with new.
     */
    public static ActivityPlacementBannerCache getInstance(int placementId) {
        synchronized (ActivityPlacementBannerCache.class) {
            if (instances == null) {
                instances = new SparseArray<>();
            }
            ActivityPlacementBannerCache instance;
            if (instances.get(placementId) == null) {
                instance = new ActivityPlacementBannerCache();
                instance.slotId = placementId;
                instances.put(placementId, instance);
            } else {
                instance = instances.get(placementId);
            }
            return instance;
        }
    }

    @Override
    public void onNoAdAvailable(Context context) {
        if (AdRenderer.getInstance().size() > 0) {
            AdRenderer.DisplayItem item = AdRenderer.getInstance().poll();
            if (item != null) {
                int width = item.slot;
                // Slot 1002 is reported with code 8 and every other slot with code 1. The last
                // argument is 0 for an empty pool and 1 for an expired request.
                if(width == 1002)
                    AdReporter.reportAdShowFailed(placementId, item.scene, 8, 0);
                else
                    AdReporter.reportAdShowFailed(placementId, item.scene, 1, 0);

                // The reload is routed by the dequeued item's slot, not by this pool's slotId.
                if (AdRenderer.getInstance().size() > 0)
                    PlacementStrategyManager.getInstance(width).load();
            }
        }
    }

    @Override
    public void onAdReady(Context context, AdLoader adItem) {
        if (AdRenderer.getInstance().size() > 0) {
            AdRenderer.DisplayItem item = AdRenderer.getInstance().poll();
            // A request found expired on arrival is reported, not shown.
            if (item != null && AdRenderer.getInstance().isExpired(item)) {
                int width = item.slot;
                if(width == 1002)
                    AdReporter.reportAdShowFailed(placementId, item.scene, 8, 1);
                else
                    AdReporter.reportAdShowFailed(placementId, item.scene, 1, 1);

                if (AdRenderer.getInstance().size() > 0)
                    PlacementStrategyManager.getInstance(width).load();
            } else if (item != null) {
                AdDisplayCallback callback = item.callbackRef.get();
                ViewGroup viewGroup = item.containerRef.get();
                String requestedPlacementId = item.placementId;
                String scene = item.scene;
                int width = item.slot;
                int bannerStyle = item.size;
                // Without a placement id the banner is chosen by slot through showAdBySize; with
                // one, showAdByPlacement is used and the slot is not passed.
                if (requestedPlacementId == null || requestedPlacementId.equals(""))
                    AdRequestManager.getInstance().getBannerManager()
                            .showAdBySize(width, viewGroup, bannerStyle, scene, true, callback);
                else
                    AdRequestManager.getInstance().getBannerManager()
                            .showAdByPlacement(requestedPlacementId, viewGroup, bannerStyle, scene, true, callback);
            }
        }
    }

    @Override
    public AdCallback getCallback() {
        // Each slot gets its own pool callback, looked up by slotId.
        return AdConfigManager.getInstance().getAdPool(slotId);
    }

    @Override
    public BannerCache createBean(Context context, long loadTime, String scene, String placementId, AdDataInfo adInfo, AdLoadListener listener) {
        // The bean takes this pool's requestId field as it is at build time.
        return new BannerCache(context, loadTime, scene, placementId, adInfo, requestId, listener);
    }
}
