package ad.cache;

import android.content.Context;
import android.view.ViewGroup;

import com.garvotia.android.multi.ad.data.AdDataInfo;

import ad.config.AdConfigManager;
import core.AdRequestManager;
import listener.AdLoadListener;
import listener.AdStateListener;
import ad.loader.AdLoader2;
import queue.AdCacheQueue;
import queue.AdDisplayCallback;
import ad.report.AdReporter;

public class MixAdStrategy extends BaseCachePoolManager<NativeCache> {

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
        if(AdCacheQueue.getInstance().size() > 0) {
            AdCacheQueue.CacheEntry entry = AdCacheQueue.getInstance().removeFirst();
            if(entry != null){
                AdReporter.reportAdConfig(placementId,entry.placementIdExt,3,0);
            }
            if (AdCacheQueue.getInstance().size() > 0) {
                getInstance().load();
            }
        }

    }
    @Override
    public void onAdReady(Context context, AdLoader2 adLoader) {

        if( AdCacheQueue.getInstance().size() > 0) {
            AdCacheQueue.CacheEntry entry = AdCacheQueue.getInstance().pollFirst();
            if(entry != null && AdCacheQueue.getInstance().isExpired(entry)){

                AdReporter.reportAdConfig(placementId,entry.placementIdExt,3,1);
                if(AdCacheQueue.getInstance().size() > 0) {
                    getInstance().load();
                }
            }else if(entry != null){
                AdDisplayCallback listener = entry.listenerRef.get();
                ViewGroup container = entry.containerRef.get();
                String mediationClassName = entry.mediationClassName;
                String placementIdExt = entry.placementIdExt;
                int position = entry.position;
                if(mediationClassName != null && !mediationClassName.equals("")) {
                    AdRequestManager.getInstance().getNativeManager().showWithMediation(mediationClassName, container,placementIdExt ,position, true, listener);
                }else {
                    AdRequestManager.getInstance().getNativeManager().show(container, placementIdExt,position, true, listener);
                }
            }

        }

    }

    @Override
    public AdStateListener getCallback() {
        return AdConfigManager.getInstance().getSplashAds();
    }


    @Override
    public NativeCache createBean(Context context, long requestId, String scene,
                                  String placementId, final AdDataInfo adInfo, final AdLoadListener listener) {
        return new NativeCache(context, requestId, scene, placementId, adInfo, requestUuid, listener);
    }

}
