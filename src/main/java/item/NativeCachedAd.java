/*
 * Cached native item. show sets the scene as the report key, then renders the ShowAdViewNative
 * loader into the parent with the given layout resource and returns what render returns.
 */
package item;

import android.view.ViewGroup;

import ad.listener.AdCallback;
import ad.loader.ShowAdViewNative;

/** AdNativeManager's one-shot native ad. */
public class NativeCachedAd extends AdCacheItem {

    public NativeCachedAd(String placementId, AdCallback listener) {
        super(placementId, listener);
    }

    public ShowAdViewNative show(ViewGroup parent, String scene, int nativeLayout) {
        if (!(getLoader() instanceof ShowAdViewNative)) {
            // Null when no ShowAdViewNative loader is held.
            return null;
        }
        ShowAdViewNative ad = (ShowAdViewNative) getLoader();
        ad.reportKey = scene;
        return ad.render(parent, nativeLayout);
    }
}
