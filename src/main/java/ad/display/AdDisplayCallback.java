package ad.display;

import ad.loader.AdLoader;

/**
 * Hears that a manager showed an ad for a show request.
 */
public interface AdDisplayCallback {

    /**
     * ad is the loader that was shown for the queued request.
     */
    void onShow(AdLoader ad);
}
