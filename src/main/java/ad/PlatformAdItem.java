package ad;

import info.AdInfo;

/**
 * The common root of the network adapters: what they notify goes to the loader's AdConfig.
 *
 * @param <T> the network's own ad object
 */
public abstract class PlatformAdItem<T> {

    protected final AdConfig adConfig;

    public PlatformAdItem(AdConfig adConfig) {
        this.adConfig = adConfig;
    }

    public void notifyLoaded() {
        adConfig.onLoaded();
    }

    public void notifyLoadFailed(int errorCode, int thirdCode, String message) {
        adConfig.onLoadFailed(errorCode, thirdCode, message);
    }

    public void notifyShowFailed(int errorCode, int thirdCode, String message) {
        adConfig.onShowFailed(errorCode, thirdCode, message);
    }

    /** The ad was shown: its impression. */
    public void notifyAdShown() {
        adConfig.onAdShown();
    }

    public void notifyAdClicked() {
        adConfig.onAdClicked();
    }

    public void notifyImpression() {
        adConfig.onImpression();
    }

    public void notifyAdClosed() {
        adConfig.onClosed();
    }

    public void notifyRewarded(int reward) {
        adConfig.onRewarded(reward);
    }

    /**
     * Sends the price first, then the whole info. adInfo must not be null, because getEcpm is
     * called on it.
     */
    public void notifyPaidEvent(AdInfo adInfo) {
        adConfig.onEcpm(adInfo.getEcpm());
        adConfig.onEcpmInfo(adInfo);
    }

    /**
     * Goes only to onBidInfo, not to the onEcpm and onEcpmInfo pair.
     */
    public void reportPaidEvent(AdInfo adInfo) {
        adConfig.onBidInfo(adInfo);
    }

    public void notifyAdOpened() {
    }

    public void notifyRedirected() {
    }

    /**
     * release only calls destroy, so an adapter's cleanup belongs in destroy.
     */
    public void release() {
        destroy();
    }

    public abstract void destroy();

    /**
     * These return null unless an adapter overrides them.
     */
    public String getMediationAdapterClassName() {
        return null;
    }

    public String getVersionName() {
        return null;
    }

    public String getAdType() {
        return null;
    }
}
