package ad.request;

import ad.manager.AdMixManager;
import ad.manager.AdNativeManager;
import ad.manager.AdRewardedInterstitialManager;
import ad.manager.AdRewardedManager;
import ad.manager.AppOpenManager;
import ad.manager.BannerManager;
import ad.manager.InterstitialAdManager;
import ads.sdk.AdManager;

/**
 * Where the SDK's parts find the per-format managers AdManager holds.
 */
public class AdRequestManager {

    /**
     * Eagerly created singleton with no state of its own.
     */
    private static final AdRequestManager INSTANCE = new AdRequestManager();

    public static AdRequestManager getInstance() {
        return INSTANCE;
    }

    /**
     * Each getter reads AdManager's field on every call rather than keeping a copy. A manager that
     * AdManager replaces is therefore seen at once.
     */
    public InterstitialAdManager getInterstitialManager() {
        return AdManager.getInstance().interstitialManager;
    }

    public AdNativeManager getNativeManager() {
        return AdManager.getInstance().nativeManager;
    }

    public AppOpenManager getAppOpenManager() {
        return AdManager.getInstance().appOpenManager;
    }

    public BannerManager getBannerManager() {
        return AdManager.getInstance().bannerManager;
    }

    public AdMixManager getMixManager() {
        return AdManager.getInstance().mixManager;
    }

    public AdRewardedInterstitialManager getRewardedInterstitialManager() {
        return AdManager.getInstance().rewardedInterstitialManager;
    }

    public AdRewardedManager getRewardedManager() {
        return AdManager.getInstance().rewardedManager;
    }
}
