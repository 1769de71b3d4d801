package tc;

import ad.loader.AdLoader;
import info.AdInfo;

/**
 * What a loader (AdLoader) tells the cache entry that owns it.
 */
public interface AdCallback {

    void onLoadSuccess(int adType, int platformId, String placementId, AdLoader loader);

    /**
     * A failed load, like a failed show, carries the error code, thirdCode and message.
     */
    void onLoadFail(int adType, int platformId, String placementId, int errorCode, int thirdCode, String message, AdLoader loader);

    void onShowFail(int adType, int platformId, String placementId, int errorCode, int thirdCode, String message, AdLoader loader);

    /** The ad's impression. */
    void onAdShown(int adType, int platformId, String placementId, AdLoader loader);

    /** A click on the ad. */
    void onAdClicked(int adType, int platformId, String placementId, AdLoader loader);

    /**
     * The callbacks carry adType, platformId and placementId. Only onAdImpression and
     * onEcpmReceived lack the adType.
     */
    void onAdClosed(int adType, int platformId, String placementId, AdLoader loader);

    /** The network logged the impression (native ads). */
    void onAdImpression(int platformId, String placementId, AdLoader loader);

    /** The paid event's revenue. */
    void onEcpmReceived(AdInfo adInfo, AdLoader loader);

    void onAdRewardEvent(int adType, int platformId, String placementId, int reward, AdLoader loader);
}
