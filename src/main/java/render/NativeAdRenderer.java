package render;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import ad.NativeAdBase;
import nativead.NativeAdContainer;

/** Renders a loaded native ad into a container, in the layout the caller names (a native_ad_layout_type* layout). */
public class NativeAdRenderer {

    public static boolean render(NativeAdBase<?> ad, ViewGroup container, int layoutId) {
        NativeAdContainer adView = (NativeAdContainer) LayoutInflater.from(container.getContext())
                .inflate(layoutId, container, false);
        if (!ad.render(adView)) {
            return false;
        }
        container.removeAllViews();
        container.addView(adView);
        return true;
    }
}
