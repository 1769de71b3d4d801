package ad.cache;

import android.content.Context;
import android.view.ViewGroup;

import com.garvotia.android.multi.ad.data.AdDataInfo;

import ad.config.AdConfigManager;
import ad.request.AdRequestManager;
import ad.listener.AdLoadListener;
import ad.listener.AdCallback;
import ad.loader.AdLoader;
import ad.display.AdCacheQueue;
import ad.display.AdDisplayCallback;
import ad.report.AdReporter;

public class MixAdStrategy extends BaseCachePoolManager<NativeCache> {

    /**
     * Separate from the strategy AdStrategyManager builds with new, so the two are different
     * objects.
     */
    private static volatile MixAdStrategy instance;

    public static MixAdStrategy getInstance() {
        if (instance == null) {
            synchronized (MixAdStrategy.class) {
                if (instance == null) {
                    instance = new MixAdStrategy();
                }
            }
        }
        return instance;
    }
    @Override
    public void onNoAdAvailable(Context context) {
        // Nothing could be served. The oldest waiting request is dropped and reported as failed,
        // and another load starts only if more requests are still queued.
        if(AdCacheQueue.getInstance().size() > 0) {
            AdCacheQueue.CacheEntry entry = AdCacheQueue.getInstance().poll();
            if(entry != null){
                AdReporter.reportAdShowFailed(placementId,entry.scene,3,0);
            }
            if (AdCacheQueue.getInstance().size() > 0) {
                AdStrategyManager.getStrategy().load();
            }
        }

    }
    @Override
    public void onAdReady(Context context, AdLoader adLoader) {

        if( AdCacheQueue.getInstance().size() > 0) {
            AdCacheQueue.CacheEntry entry = AdCacheQueue.getInstance().poll();
            // An expired request is reported and discarded instead of being served. The next
            // queued request triggers a fresh load rather than using this loader.
            if(entry != null && AdCacheQueue.getInstance().isExpired(entry)){

                AdReporter.reportAdShowFailed(placementId,entry.scene,3,1);
                if(AdCacheQueue.getInstance().size() > 0) {
                    AdStrategyManager.getStrategy().load();
                }
            }else if(entry != null){
                // The references can yield null; they are passed on unchanged to the request.
                AdDisplayCallback listener = entry.listenerRef.get();
                ViewGroup container = entry.containerRef.get();
                String requestedPlacementId = entry.placementId;
                String scene = entry.scene;
                int position = entry.position;
                // A null or empty placement id is served through the no-placement request path.
                if(requestedPlacementId != null && !requestedPlacementId.equals("")) {
                    AdRequestManager.getInstance().getNativeManager().requestAd(requestedPlacementId, container,scene ,position, true, listener);
                }else {
                    AdRequestManager.getInstance().getNativeManager().requestAdNoPlacement(container, scene,position, true, listener);
                }
            }

        }

    }

    @Override
    public AdCallback getCallback() {
        return AdConfigManager.getInstance().getNativePoolCallback();
    }


    @Override
    public NativeCache createBean(Context context, long requestId, String scene,
                                  String placementId, final AdDataInfo adInfo, final AdLoadListener listener) {
        return new NativeCache(context, requestId, scene, placementId, adInfo, this.requestId, listener);
    }

}
