/*
 * Wraps a cached app-open loader. show sets the scene as the loader's report key and returns the
 * loader's own show result.
 */
package item;

import android.app.Activity;

import ad.listener.AdCallback;
import ad.loader.AppOpenLoader;

/** AppOpenManager's one-shot app-open ad. */
public class AppOpenCacheItem extends AdCacheItem {

    public AppOpenCacheItem(String placementId, AdCallback listener) {
        super(placementId, listener);
    }

    public boolean show(Activity activity, String scene) {
        // False when the held loader is not an AppOpenLoader, and also when it is null.
        if (!(getLoader() instanceof AppOpenLoader)) {
            return false;
        }
        AppOpenLoader ad = (AppOpenLoader) getLoader();
        ad.reportKey = scene;
        return ad.show(activity);
    }
}
