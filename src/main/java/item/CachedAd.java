package item;

import android.view.ViewGroup;

import ad.listener.AdCallback;
import ad.loader.AdLoader;
import ad.loader.BannerLoader;
import ad.loader.ShowAdViewNative;

/** AdMixManager's one-shot banner or native ad (ad type 7). */
public class CachedAd extends AdCacheItem {

    public CachedAd(String placementId, AdCallback listener) {
        super(placementId, listener);
    }

    /**
     * Only a banner or native loader is shown, with the scene as its reportKey. Any other loader,
     * or none, returns null and shows nothing.
     */
    public AdLoader show(ViewGroup parent, int bannerStyle, int nativeLayout, String scene) {
        AdLoader ad = getLoader();
        if (ad instanceof BannerLoader) {
            ad.reportKey = scene;
            return ((BannerLoader) ad).showIn(parent, bannerStyle);
        } else if (ad instanceof ShowAdViewNative) {
            ad.reportKey = scene;
            return ((ShowAdViewNative) ad).render(parent, nativeLayout);
        }
        return null;
    }
}
