package tc;

import ad.loader.AdLoader2;
import info.AdInfo;

/**
 * What a loader (AdLoader2) tells the cache entry that owns it (also known as callback.AdCallback). As AdLoader2
 * times and reports them: onLoadComplete is the ad's impression and onShowStart a click on it.
 */
public interface AdCallback {

    void onLoadSuccess(int adType, int platformId, String placementId, AdLoader2 loader);

    void onLoadFail(int adType, int platformId, String placementId, int errorCode, int thirdCode, String message, AdLoader2 loader);

    void onShowFail(int adType, int platformId, String placementId, int errorCode, int thirdCode, String message, AdLoader2 loader);

    /** The ad's impression. */
    void onLoadComplete(int adType, int platformId, String placementId, AdLoader2 loader);

    /** A click on the ad. */
    void onShowStart(int adType, int platformId, String placementId, AdLoader2 loader);

    void onAdClosed(int adType, int platformId, String placementId, AdLoader2 loader);

    /** The network logged the impression (native ads). */
    void onAdImpression(int platformId, String placementId, AdLoader2 loader);

    /** The paid event's revenue. */
    void onEcpmReceived(AdInfo adInfo, AdLoader2 loader);

    void onAdRewardEvent(int adType, int platformId, String placementId, int reward, AdLoader2 loader);
}
