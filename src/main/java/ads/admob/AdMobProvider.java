/*
 * Plugs AdMob into the shared platform-adapter loader by constructing a new ad wrapper, bound to
 * the given slot configuration, each time a format is requested. Nothing is cached, so every call
 * yields a separate object with its own loaded-ad state. SDK initialisation does nothing here, and
 * the bid token, bid request, loss notice and SDK class hooks all return null.
 */
package ads.admob;

import ad.AdBase;
import ad.AdConfig;
import ad.AdSlot;
import ad.AppOpenAdBase;
import ad.BannerAdBase;
import ad.BaseRewardedAd;
import ad.BaseRewardedInterstitialAd;
import ad.NativeAdBase;
import ad.bidding.LossReason;
import ad.loader.PlatformAdapter;
import ad.loader.PlatformSdk;

import android.app.Application;

import com.garvotia.android.multi.ad.data.AdDataInfo;

public class AdMobProvider extends PlatformAdapter {

    @Override
    public void initSdk(Application application) {

    }

    @Override
    public String buildBidToken(String bidCacheKey, AdDataInfo adDataInfo, double baseBid) {
        return null;
    }

    @Override
    public Class<? extends PlatformSdk> getSdkClass() {
        return null;
    }

    @Override
    public String buildBidRequest(String bidCacheKey, AdDataInfo adDataInfo, double baseBid, LossReason lossReason) {
        return null;
    }

    @Override
    public String buildLossNotice(String bidCacheKey, AdDataInfo adDataInfo, double baseBid) {
        return null;
    }

    @Override
    public String getPlatformSdkVersion(String bidCacheKey) {
        return AdErrorMessages.findNetworkError(bidCacheKey);
    }

    @Override
    public AppOpenAdBase<?> createAppOpenAd(AdConfig adSlot) {
        return new AdMobBannerAd(adSlot);
    }

    @Override
    public BannerAdBase<?> createBannerAd(AdConfig adSlot) {
        return new AdMobInterstitialAd(adSlot);
    }

    @Override
    public AdBase<?> createInterstitialAd(AdConfig adSlot) {
        // Interstitials come back typed only as AdBase, not as a format-specific base class.
        return new AdMobInterstitial(adSlot);
    }

    /**
     * Unlike the other factories, this one receives an AdSlot rather than an AdConfig and hands it
     * straight to the native wrapper.
     */
    @Override
    public NativeAdBase<?> createNativeAd(AdSlot adSlot) {
        return new AdMobNative(adSlot);
    }

    @Override
    public BaseRewardedAd<?> createRewardAd(AdConfig adSlot) {
        return new AdMobRewardedAd(adSlot);
    }

    @Override
    public BaseRewardedInterstitialAd<?> createRewardedInterstitialAd(AdConfig adSlot) {
        return new AdMobRewardedInterstitialAd(adSlot);
    }

}
