/*
 * Cached banner item. getSize reads the size slot from the loaded ad info. show sets the scene as
 * the report key, then has the BannerLoader show itself in the parent with the given style and
 * returns what showIn returns.
 */
package item;

import android.view.ViewGroup;

import com.garvotia.android.multi.ad.data.AdDataInfo;

import ad.listener.AdCallback;
import ad.loader.BannerLoader;

/** BannerManager's one-shot banner (ad type 1 or 8). */
public class BannerCacheItem extends AdCacheItem {

    public BannerCacheItem(String placementId, int adType, AdCallback listener) {
        super(placementId, listener);
    }

    /** The loaded banner's size slot (1001, 1002), -1 before a load. */
    public int getSize() {
        AdDataInfo info = getAdInfo();
        return info != null ? info.getBannerSize() : -1;
    }

    public BannerLoader show(ViewGroup parent, int style, String scene) {
        if (!(getLoader() instanceof BannerLoader)) {
            // Null when the held loader is not a BannerLoader, and also when it is null.
            return null;
        }
        BannerLoader ad = (BannerLoader) getLoader();
        ad.reportKey = scene;
        return ad.showIn(parent, style);
    }
}
