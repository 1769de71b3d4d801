package ad.display;

import android.view.ViewGroup;

import ad.loader.BannerLoader;

/**
 * The banner show requests, replayed by the banner pools: requests of the mix
 * queue's kind, whose slot is the banner size (1001, 1002) and size the banner style.
 */
public class AdRenderer extends MixAdDisplayer {

    private static final AdRenderer INSTANCE = new AdRenderer();

    public static AdRenderer getInstance() {
        return INSTANCE;
    }

    /**
     * bannerSize is queued as the slot and style as the size. slotId is the placement id, empty
     * for any placement.
     */
    public void render(ViewGroup container, BannerLoader placeholder, String slotId, String scene, int bannerSize, int style, AdDisplayCallback callback) {
        display(container, placeholder, slotId, scene, bannerSize, style, callback);
    }
}
