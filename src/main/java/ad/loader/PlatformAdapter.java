package ad.loader;

import ad.AdBase;
import ad.AdConfig;
import ad.AdSlot;
import ad.AppOpenAdBase;
import ad.BannerAdBase;
import ad.BaseRewardedAd;
import ad.BaseRewardedInterstitialAd;
import ad.NativeAdBase;

import android.app.Application;

import com.garvotia.android.multi.ad.data.AdDataInfo;

import ad.bidding.LossReason;

/**
 * 平台适配器基类
 */
public abstract class PlatformAdapter {

    public PlatformSdk sdk;

    /**
     * Creates the SDK lazily by reflection while holding the lock. A failed newInstance is
     * swallowed and leaves sdk null, so callers must handle null, and the next call tries again.
     */
    public synchronized PlatformSdk getSdk() {
        if (sdk == null) {
            try {
                sdk = getSdkClass().newInstance();
            } catch (Exception e) {
            }
        }
        return sdk;
    }

    /**
     * 获取SDK类型
     */
    public abstract Class<? extends PlatformSdk> getSdkClass();

    /**
     * 初始化平台 SDK
     */
    public abstract void initSdk(Application application);

    /**
     * 创建插屏广告
     */
    public abstract AdBase<?> createInterstitialAd(AdConfig listener);

    /**
     * 创建 Banner
     */
    public abstract BannerAdBase<?> createBannerAd(AdConfig listener);

    /**
     * 创建应用打开广告
     */
    public abstract AppOpenAdBase<?> createAppOpenAd(AdConfig listener);

    /**
     * 创建激励广告
     */
    public abstract BaseRewardedAd<?> createRewardAd(AdConfig listener);

    /**
     * 创建激励插屏广告
     */
    public abstract BaseRewardedInterstitialAd<?> createRewardedInterstitialAd(AdConfig listener);

    /**
     * 创建原生广告
     */
    public abstract NativeAdBase<?> createNativeAd(AdSlot listener);

    /**
     * 获取平台 SDK 的版本号
     */
    public abstract String getPlatformSdkVersion(String supportSdk);

    /**
     * Builds the bid token for one placement from the ad data and the given cpm.
     */
    public abstract String buildBidToken(String placementId, AdDataInfo adDataInfo, double cpm);

    /**
     * segmentLowPrice and lossReason come from the caller and are passed through to the request
     * string.
     */
    public abstract String buildBidRequest(String placementId, AdDataInfo adDataInfo, double segmentLowPrice, LossReason lossReason);

    public abstract String buildLossNotice(String placementId, AdDataInfo adDataInfo, double realLossPrice);


}
