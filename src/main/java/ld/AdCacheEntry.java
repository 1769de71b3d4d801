/*
 * Cached interstitial item. show sets the scene as the report key and passes continuousShow to the
 * loader's show. It returns the loader only when that show reports success.
 */
package ld;

import android.app.Activity;

import ad.listener.AdCallback;
import ad.loader.ShowAdViewInterstitial;
import item.AdCacheItem;

/** InterstitialAdManager's one-shot interstitial. */
public class AdCacheEntry extends AdCacheItem {

    public AdCacheEntry(String placementId, AdCallback listener) {
        super(placementId, listener);
    }

    /** Shows the ad; the ad when it showed, else null. */
    public ShowAdViewInterstitial show(Activity activity, String scene, boolean continuousShow) {
        if (!(getLoader() instanceof ShowAdViewInterstitial)) {
            // Also null when no loader is held, because instanceof is false for null.
            return null;
        }
        ShowAdViewInterstitial ad = (ShowAdViewInterstitial) getLoader();
        ad.reportKey = scene;
        return ad.show(activity, continuousShow) ? ad : null;
    }
}
