package ad.listener;

import com.garvotia.android.multi.ad.data.AdDataInfo;

import ad.loader.AdLoader;
import info.AdInfo;

/**
 * The listener of a placement's ads: the host's per-type callbacks that
 * AdConfigManager keeps for the pools, and the listener a manager's loadAd gets. It hears the load's result
 * (onCacheLoaded may come again when a better ad arrives), the ad's events, and the config chain's state. Every
 * method does nothing unless overridden.
 */
public interface AdCallback {

    /**
     * loader is the ad to show. A later call hands over a newer loader for the same placement.
     */
    default void onCacheLoaded(int adType, String placementId, AdDataInfo adInfo, AdLoader loader) {
    }

    /**
     * This carries no error code, unlike AdLoadListener.onAdLoadFailed.
     */
    default void onCacheFailed(int adType, String placementId) {
    }

    /** The ad's impression. */
    default void onAdShown(int adType, AdDataInfo adInfo, AdLoader loader) {
    }

    default void onAdClicked(int adType, AdDataInfo adInfo, AdLoader loader) {
    }

    default void onAdClosed(int adType, AdDataInfo adInfo, AdLoader loader) {
    }

    /**
     * The error codes and message are passed through as the failing side gave them.
     */
    default void onAdShowFailed(int adType, AdDataInfo adInfo, AdLoader loader, int errorCode, int thirdCode, String message) {
    }

    default void onAdRewarded(int adType, AdDataInfo adInfo, AdLoader loader, int reward) {
    }

    /** The network logged the impression. */
    default void onAdImpression(AdDataInfo adInfo, AdLoader loader) {
    }

    /** The paid event's revenue. */
    default void onAdInfo(AdInfo info, AdDataInfo adInfo, AdLoader loader) {
    }

    /** A banner's view loaded again. */
    default void onAdStarted(AdDataInfo adInfo, AdLoader loader) {
    }

    /** The config chain's step for this ad type is done (placementId empty when the config names none). */
    default void updateState(int adType, String placementId) {
    }
}
