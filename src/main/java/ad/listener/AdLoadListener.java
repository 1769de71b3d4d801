package ad.listener;

import com.garvotia.android.multi.ad.data.AdDataInfo;

import ad.loader.AdLoader;
import info.AdInfo;

/**
 * What a cache bean (AbstractAdLoader) tells its pool: its own load result,
 * then its ad's events under the names of {@link AdCallback}, to which the pool passes them on.
 */
public interface AdLoadListener {

    /**
     * Reports the bean's own load. The pool then decides what the host's AdCallback hears.
     */
    void onAdLoaded(int adType, String placementId, AdDataInfo adInfo, AdLoader loader);

    /**
     * This carries an error code, which the pool's AdCallback.onCacheFailed does not take.
     */
    void onAdLoadFailed(int adType, int errorCode, String placementId);

    /** The ad's impression. */
    void onAdShown(int adType, AdDataInfo adInfo, AdLoader loader);

    void onAdClicked(int adType, AdDataInfo adInfo, AdLoader loader);

    void onAdClosed(int adType, AdDataInfo adInfo, AdLoader loader);

    void onAdShowFailed(int adType, AdDataInfo adInfo, AdLoader loader, int errorCode, int thirdCode, String message);

    void onAdRewarded(int adType, AdDataInfo adInfo, AdLoader loader, int reward);

    /** The network logged the impression. */
    void onAdImpression(AdDataInfo adInfo, AdLoader loader);

    /** The paid event's revenue. */
    void onAdInfo(AdInfo info, AdDataInfo adInfo, AdLoader loader);

    /** A banner's view loaded again. */
    void onAdStarted(AdDataInfo adInfo, AdLoader loader);
}
