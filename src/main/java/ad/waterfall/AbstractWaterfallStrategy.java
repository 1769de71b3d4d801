package ad.waterfall;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garvotia.android.multi.ad.data.AdDataInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import ad.AdPlatform;
import ad.cache.CacheManager;
import ad.listener.AdCallback;
import ad.loader.AdLoader;
import ad.loader.AppOpenLoader;
import ad.loader.BannerLoader;
import ad.loader.ShowAdViewInterstitial;
import ad.loader.ShowAdViewNative;
import ad.loader.ShowAdViewRewarded;
import ad.loader.ShowAdViewRewardedInterstitial;
import ads.sdk.AdManager;
import callback.AdInitError;
import callback.AdInitListener;
import core.AdErrorCode;
import info.AdInfo;

/**
 * A waterfall over one placement's ads (best first in pendingAds); the subclasses choose which to load and when.
 * The best ad loaded while the slot waits goes to the callback; ads loaded once the slot was taken (cancel) or the
 * waterfall finished go to the global cache. Whoever takes an ad sets its own listener on the loader.
 */
public abstract class AbstractWaterfallStrategy implements AdLoadStrategy {

    public final List<AdDataInfo> pendingAds = new ArrayList<>();
    public final String configId;
    public final String scene;
    public final UUID caller;
    public final AdCallback callback;
    /** The strategy id of the config the ads come from (the caches' and the loaders' strategyId, as the pools set it). */
    public final long strategyId;
    public final String country;
    public final int adType;
    public final int bannerSize;
    public volatile boolean consumed = false;
    public volatile boolean finished = false;
    private AdLoader bestBid;
    private AdDataInfo topAd;

    /**
     * strategyId, adType and bannerSize come from the first pending ad, and are 0 when the list is
     * null or empty. The order of adInfoList therefore decides them.
     */
    public AbstractWaterfallStrategy(long timeOutMillis, String placementId, String scene, int count, @Nullable List<AdDataInfo> adInfoList, UUID caller, AdCallback callback) {
        this.configId = placementId;
        this.scene = scene;
        this.caller = caller;
        this.callback = callback;
        if (adInfoList != null) {
            pendingAds.addAll(adInfoList);
        }
        AdDataInfo first = pendingAds.isEmpty() ? null : pendingAds.get(0);
        this.strategyId = first == null || first.getAdExtraInfo() == null ? 0 : first.getAdExtraInfo().getStrategyId();
        // country is the scene. Loaders also get the scene as their country through setAdInfo.
        this.country = scene;
        this.adType = first == null ? 0 : first.getControllerDataAdType();
        this.bannerSize = first == null ? 0 : first.getBannerSize();
    }

    public interface LoadCallback {
        void onLoadSuccess(int code, int subCode, String msg, AdLoader adLoader);

        void onLoadFailed(int code, int subCode, String msg, int noBidReasonCode1, int noBidReasonCode2, String noBidDetailReason);
    }

    public abstract void onAdUpdate(AdDataInfo adInfo);

    /** Loads one ad: its platform is initialised first, then its loader loads. */
    public void loadAd(AdDataInfo ad, LoadCallback loadCallback) {
        AdLoader loader = createLoader(ad, new LoadEvents(loadCallback));
        AdPlatform platform = AdManager.getInstance().getPlacement(ad.getPlatformId());
        if (loader == null || platform == null) {
            loadCallback.onLoadFailed(AdErrorCode.ERROR_INIT_PLATFORM_NOT_SUPPORTED.getCode(), 0,
                    AdErrorCode.ERROR_INIT_PLATFORM_NOT_SUPPORTED.getMessage(), 0, 0, "");
            return;
        }
        loader.setAdInfo(strategyId, scene, configId, ad);
        // Seconds to milliseconds. setExpireTime ignores results under 59000.
        loader.setExpireTime(ad.getAdExpiredTime() * 1000L);
        platform.init(new AdInitListener() {
            @Override
            public void onSuccess(int platformId) {
                loader.load();
            }

            @Override
            public void onFailure(int platformId, @NonNull AdInitError error) {
                loadCallback.onLoadFailed(-1009, error.getCode(), error.getMessage(), 0, 0, "");
            }
        });
    }

    private static AdLoader createLoader(AdDataInfo ad, tc.AdCallback listener) {
        // Types 1 and 8 both build banner loaders. Any other unlisted type gives null, which
        // loadAd reports as unsupported.
        switch (ad.getAdType()) {
            case 1:
            case 8:
                return new BannerLoader(ad.getPlatformId(), ad.getAdId(), ad.getBannerSize(), listener);
            case 2:
                return new ShowAdViewInterstitial(ad.getPlatformId(), ad.getAdId(), listener);
            case 3:
                return new ShowAdViewNative(ad.getPlatformId(), ad.getAdId(), listener);
            case 4:
                return new ShowAdViewRewarded(ad.getPlatformId(), ad.getAdId(), listener);
            case 5:
                return new AppOpenLoader(ad.getPlatformId(), ad.getAdId(), 1, listener);
            case 6:
                return new ShowAdViewRewardedInterstitial(ad.getPlatformId(), ad.getAdId(), listener);
            default:
                return null;
        }
    }

    /** A loaded ad while the slot waits: the better of it and the best so far is kept and handed on, the other is cached. */
    public void deliverAd(AdLoader adLoader, AdDataInfo adInfo) {
        // An equal weighted eCPM keeps the earlier ad. For example, with best 1.2, a new 0.8 is
        // cached and the callback is skipped; a new 1.5 sends 1.2 to the cache and 1.5 to the
        // callback.
        synchronized (this) {
            if (topAd != null && adInfo.getWeightEcpm() <= topAd.getWeightEcpm()) {
                CacheManager.getInstance().addCache(strategyId, country, adType, adLoader, adInfo);
                return;
            }
            if (bestBid != null) {
                CacheManager.getInstance().addCache(strategyId, country, adType, bestBid, topAd);
            }
            replaceLoadedAd(adLoader, adInfo);
        }
        // The callback runs outside the lock and may run several times as better ads arrive.
        if (callback != null) {
            callback.onCacheLoaded(adType, configId, adInfo, adLoader);
        }
    }

    public synchronized void replaceLoadedAd(AdLoader adLoader, AdDataInfo adInfo) {
        bestBid = adLoader;
        topAd = adInfo;
        onAdUpdate(adInfo);
    }

    /** Ends the waterfall; the callback hears of it when no ad was loaded. */
    public void finishLoad() {
        if (finished) {
            return;
        }
        finished = true;
        if (getBestBid() == null && callback != null) {
            callback.onCacheFailed(adType, configId);
        }
    }

    @Override
    public synchronized AdLoader getBestBid() {
        return bestBid;
    }

    @Override
    public synchronized AdDataInfo getTopAd() {
        return topAd;
    }

    @Override
    public boolean isLoading() {
        return !finished;
    }

    /** The slot was taken: ads loaded from now on go to the cache. */
    @Override
    public void cancel() {
        // This only sets the flag; subclasses read consumed to route later loads.
        consumed = true;
    }

    @Override
    public void clear() {
        // pendingAds and the best ad use different locks. finished and consumed are left as they
        // are.
        synchronized (pendingAds) {
            pendingAds.clear();
        }
        synchronized (this) {
            bestBid = null;
            topAd = null;
        }
    }

    /** Passes a loader's load result on; the show events go to whoever takes the ad. */
    private static class LoadEvents implements tc.AdCallback {
        private final LoadCallback loadCallback;

        LoadEvents(LoadCallback loadCallback) {
            this.loadCallback = loadCallback;
        }

        @Override
        public void onLoadSuccess(int adType, int platformId, String placementId, AdLoader loader) {
            loadCallback.onLoadSuccess(0, 0, "", loader);
        }

        @Override
        public void onLoadFail(int adType, int platformId, String placementId, int errorCode, int thirdCode, String message, AdLoader loader) {
            loadCallback.onLoadFailed(errorCode, thirdCode, message, 0, 0, "");
        }

        @Override
        public void onShowFail(int adType, int platformId, String placementId, int errorCode, int thirdCode, String message, AdLoader loader) {
        }

        @Override
        public void onAdShown(int adType, int platformId, String placementId, AdLoader loader) {
        }

        @Override
        public void onAdClicked(int adType, int platformId, String placementId, AdLoader loader) {
        }

        @Override
        public void onAdClosed(int adType, int platformId, String placementId, AdLoader loader) {
        }

        @Override
        public void onAdImpression(int platformId, String placementId, AdLoader loader) {
        }

        @Override
        public void onEcpmReceived(AdInfo adInfo, AdLoader loader) {
        }

        @Override
        public void onAdRewardEvent(int adType, int platformId, String placementId, int reward, AdLoader loader) {
        }
    }
}
