package item;

import android.content.Context;

import com.garvotia.android.multi.ad.data.AdDataInfo;
import com.garvotia.android.multi.ad.data.ControllerData;

import java.util.UUID;

import ad.cloudsmith.AdDispatcher;
import ad.cloudsmith.CloudSmith;
import ad.config.AdConfigManager;
import ad.listener.AdCallback;
import ad.loader.AdLoader;
import ad.report.AdReporter;
import ad.waterfall.BidWaterfallStrategy;
import ad.waterfall.GroupWaterfallStrategy;
import core.SdkContext;
import info.AdInfo;
import tc.AdCacheLoadListener;

/**
 * A manager's one-shot cache entry for one placement: load() runs the placement's waterfall (mixed mode: bid and
 * grouped by platform; waterfall mode: the dispatcher's list) and keeps the best ad it delivers. The listener hears
 * the load's result and then the ad's events; impressions, clicks and revenue are reported as the pools' beans do.
 */
public class AdCacheItem {

    /** How long a waterfall may run (the strategies end themselves after 60 s). */
    private static final long TIMEOUT_MILLIS = 60_000L;

    private final String placementId;
    /**
     * One id per entry, passed to every waterfall this entry runs.
     */
    private final UUID uuid = UUID.randomUUID();
    /**
     * volatile because waterfall results and ad events may arrive on other threads. Each use reads
     * it into a local, so the null check and the call see the same value.
     */
    private volatile AdCallback listener;
    private volatile AdLoader loader;
    private volatile AdDataInfo adInfo;
    private volatile boolean loading;
    /**
     * Set by each startWaterfall; event reports use the values of the latest load.
     */
    private long strategyId;
    private String country;

    public AdCacheItem(String placementId, AdCallback listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public AdLoader getLoader() {
        return loader;
    }

    public AdDataInfo getAdInfo() {
        return adInfo;
    }

    public void setListener(AdCallback listener) {
        this.listener = listener;
    }

    /** A loaded ad, not expired and not shown. */
    public boolean isReady() {
        // Read once, so the check and the call use the same loader.
        AdLoader ad = loader;
        return ad != null && ad.isAvailable();
    }

    /** A load runs and has delivered no ad yet. */
    public boolean isLoading() {
        return loading;
    }

    /** No load runs and no ready ad is held: the entry is stale, a load is due. */
    public boolean needsLoad() {
        // A held ad that is no longer available, because it expired or was shown, also makes a
        // load due.
        return !loading && !isReady();
    }

    /** Answers a load of this held entry without taking its listener: its ready ad, else a failure of adType. */
    public void answerLoad(AdCallback listener, int adType) {
        AdLoader ad = loader;
        if (ad != null && ad.isAvailable()) {
            listener.onCacheLoaded(ad.getAdType(), placementId, adInfo, ad);
        } else {
            listener.onCacheFailed(adType, placementId);
        }
    }

    public void load() {
        // Set before the config is fetched, so needsLoad is false for the whole load. This method
        // itself does not stop a second call.
        loading = true;
        AdConfigManager.getInstance().loadController(placementId, this::startWaterfall);
    }

    private void startWaterfall(ControllerData data) {
        if (data == null) {
            // With no controller data there is no ad type to report, so 0 goes out.
            fail(0);
            return;
        }
        strategyId = data.getStrategyId();
        country = data.getCountry();
        AdCallback result = new AdCallback() {
            @Override
            public void onCacheLoaded(int adType, String placementId, AdDataInfo info, AdLoader ad) {
                deliver(adType, info, ad);
            }

            @Override
            public void onCacheFailed(int adType, String placementId) {
                // The failure carries the controller's ad type, not the one the strategy reported.
                fail(data.getAdType());
            }
        };
        Context context = SdkContext.getInstance().getContext();
        // Mixed mode bids over the CloudSmith list. Any other mode waits for the dispatcher's list
        // and loads it in groups of getCountInGroup.
        if (data.getStrategyMode() == ControllerData.STRATEGY_MODE_MIX) {
            new BidWaterfallStrategy(TIMEOUT_MILLIS, placementId, country, 1, 2,
                    CloudSmith.doCloudSmith(context, data, new StringBuilder()), uuid, result).startLoadAd();
        } else {
            AdDispatcher.loadAds(context, data, ads -> new GroupWaterfallStrategy(TIMEOUT_MILLIS, placementId, country, 1,
                    data.getCountInGroup(), ads, uuid, result).startLoadAd());
        }
    }

    private void deliver(int adType, AdDataInfo info, AdLoader ad) {
        // The ad is stored before loading is cleared, so a reader that sees loading false also
        // sees the ad as ready.
        adInfo = info;
        loader = ad;
        loading = false;
        // Set before the listener is told, so events from a show started inside onCacheLoaded
        // already come through this entry.
        ad.setListener(new AdEvents());
        AdCallback l = listener;
        if (l != null) {
            l.onCacheLoaded(adType, placementId, info, ad);
        }
    }

    private void fail(int adType) {
        // The loader is left alone, so an earlier ready ad stays held.
        loading = false;
        AdCallback l = listener;
        if (l != null) {
            l.onCacheFailed(adType, placementId);
        }
    }

    /** The held ad's events, passed on to the listener. */
    private class AdEvents implements AdCacheLoadListener {

        /**
         * AdEvents is attached only after delivery, so load results reach this entry through the
         * waterfall callback instead.
         */
        @Override
        public void onLoadSuccess(int adType, int platformId, String placementId, AdLoader ad) {
        }

        @Override
        public void onLoadFail(int adType, int platformId, String placementId, int errorCode, int thirdCode, String message, AdLoader ad) {
        }

        @Override
        public void onShowFail(int adType, int platformId, String placementId, int errorCode, int thirdCode, String message, AdLoader ad) {
            AdCallback l = listener;
            if (l != null) {
                l.onAdShowFailed(adType, ad.getAdInfo(), ad, errorCode, thirdCode, message);
            }
        }

        @Override
        public void onAdShown(int adType, int platformId, String placementId, AdLoader ad) {
            AdDataInfo info = ad.getAdInfo();
            // Fill, impression and click are reported even when no listener is set.
            AdReporter.reportAdFilled(strategyId, country, AdCacheItem.this.placementId, info, ad.getUuid(), ad.reportKey, ad.getLoadDuration());
            AdDispatcher.onImpression(info.getPlatformId(), info.getAdType(), info.getInstanceId(), info);
            AdCallback l = listener;
            if (l != null) {
                l.onAdShown(adType, info, ad);
            }
        }

        @Override
        public void onAdClicked(int adType, int platformId, String placementId, AdLoader ad) {
            AdReporter.reportAdClick(strategyId, country, AdCacheItem.this.placementId, ad.getAdInfo(), ad.getUuid(), ad.reportKey, ad.getShowDuration());
            AdCallback l = listener;
            if (l != null) {
                l.onAdClicked(adType, ad.getAdInfo(), ad);
            }
        }

        @Override
        public void onAdClosed(int adType, int platformId, String placementId, AdLoader ad) {
            AdCallback l = listener;
            if (l != null) {
                l.onAdClosed(adType, ad.getAdInfo(), ad);
            }
        }

        @Override
        public void onAdImpression(int platformId, String placementId, AdLoader ad) {
            AdCallback l = listener;
            if (l != null) {
                l.onAdImpression(ad.getAdInfo(), ad);
            }
        }

        @Override
        public void onEcpmReceived(AdInfo info, AdLoader ad) {
            // eCPM, currency and precision come from the received AdInfo; the placement data comes
            // from the loader.
            AdReporter.reportRevenue(strategyId, country, AdCacheItem.this.placementId, ad.getAdInfo(), ad.getUuid(), info.getEcpm(), info.getCurrency(), info.getPrecision());
            AdCallback l = listener;
            if (l != null) {
                l.onAdInfo(info, ad.getAdInfo(), ad);
            }
        }

        @Override
        public void onAdRewardEvent(int adType, int platformId, String placementId, int reward, AdLoader ad) {
            AdCallback l = listener;
            if (l != null) {
                l.onAdRewarded(adType, ad.getAdInfo(), ad, reward);
            }
        }

        @Override
        public void onAdUpdated(int platformId, String placementId) {
            AdCallback l = listener;
            // Uses the currently held loader, not the one that raised the update; nothing is
            // passed on before a delivery.
            AdLoader ad = loader;
            if (l != null && ad != null) {
                l.onAdStarted(ad.getAdInfo(), ad);
            }
        }
    }
}
