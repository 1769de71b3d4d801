/*
 * Builds event report objects from ad placement, cache and revenue data and hands each one to
 * EventUploader.uploadEvents, with one static method per event kind. The should-show methods read
 * live cache counts from AdRequestManager and the various strategy and pool holders. From these
 * they derive a loading total and the interval since the previous call for the same ad type. For
 * interstitial and app-open types they also fire named counters through the config store. The
 * interval timestamps are static fields shared by both should-show methods, so a call to either
 * one resets the baseline for the next. Revenue-bearing reports turn an eCPM into a per-impression
 * value by dividing by 1000 at nine decimal places.
 */
package ad.report;

import android.content.Context;
import android.util.LongSparseArray;
import android.util.Pair;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import com.garvotia.android.multi.ad.data.AdDataInfo;

import ad.bidding.BidResult;
import ad.cache.AbstractAdLoader;
import ad.cache.AdStrategy;
import ad.cache.AdStrategyManager;
import ad.cache.AppOpenStrategyHolder;
import ad.cache.BannerCache;
import ad.cache.CacheManager;
import ad.cache.PlacementStrategyManager;
import ad.cache.RewardedCachePoolHolder;
import ad.cache.RewardedInterstitialCachePoolHolder;
import ad.cache.StrategyHolder;
import ad.cache.StrategyManager;
import ad.cloudsmith.LimitType;
import ad.config.AdConfigManager;
import ad.config.AdStrategyConfig;
import ad.manager.AdCacheStats;
import ad.request.AdRequestManager;
import ad.report2.AdReportAdFilled;
import ad.report2.AdReportAdHeartbeat;
import ad.report2.AdReportAdImmediatelyFilled;
import ad.report2.AdReportAdInit;
import ad.report2.AdReportAdInteractLaunch;
import ad.report2.AdReportAdLoad;
import ad.report2.AdReportLoadAdResult;
import ad.report2.AdMessageReport;
import ad.report2.AdReportAdRegister;
import ad.report2.AdReportAdBannerRefresh;
import ad.report2.AdReportAdClick;
import ad.report2.AdReportAdComparativePrice;
import ad.report2.AdReportAdDelayFilled;
import ad.report2.AdReportAdException;
import ad.report2.AdReportAdRequestErr;
import ad.report2.AdReportAdRequestLimit;
import ad.report2.AdReportAdRequestStatus;
import ad.report2.AdReportAdRequestUpgrade;
import ad.report2.AdReportAdRevenue;
import ad.report2.AdReportAdRequest;
import ad.report2.AdShouldShowReport;
import ad.report2.AdShowErrReport;
import ad.report2.AdShowFailedReport;
import ad.report2.AdReportManagerAdShow;
import ad.report2.CacheExpireExcludeReport;
import ad.report2.AdReportS2SBid;
import ad.report2.AdReportStopPreLoadEvent;
import extra.AdExtraInfo;
import prefs.PrefsUtil;
import logging.AdLogger;
import util.ExceptionUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 上报功能
 */
public class AdReporter {

    /**
     * Prefix for the should-show log line; it is joined to the rest of the message with two
     * spaces.
     */
    public static final String logTag = "d";

    /**
     * 上一次插屏广告ShouldShow的时间
     */
    public static long lastInterShowTime = -1L;

    /**
     * Epoch-millisecond time of the last should-show call for type 3, with -1 meaning none yet.
     * Either should-show method reads it to compute the interval and then overwrites it in the
     * same call.
     */
    public static long lastCase3Time = -1L;
    /**
     * Same role for type 1, the banner looked up with 1001. Types 4, 5 and 6 keep no such
     * timestamp and so never report an interval.
     */
    public static long lastCase1Time = -1L;
    /**
     * Same role for type 7.
     */
    public static long lastCase7Time = -1L;
    /**
     * Same role for type 8, the banner looked up with 1002. It is kept apart from type 1, so the
     * two banner kinds measure separate intervals.
     */
    public static long lastCase8Time = -1L;

    /**
     * 上报ShouldShow 详细数据
     *
     * @param controllerDataAdType 1 banner   2 inter  3 splash  4 reward  5 open
     */
    public static void reportShouldShowEventExcludingPlatforms(String adPlacementId, String adPositionId, int controllerDataAdType) {
        // The whole body is inside a try that catches Throwable. A failure in any lookup or in the
        // upload is printed and swallowed, and the caller never sees it.
        try {
            // While the SDK is not ready nothing is built and the interval timestamps stay
            // untouched. The first interval after readiness is therefore measured from the last
            // call that got past this check.
            if (!AdSdk.getInstance().isReady()) {
                return;
            }
            AdShouldShowReport shouldShowReport = new AdShouldShowReport();
            shouldShowReport.setAdPositionId(adPositionId);
            shouldShowReport.setPlacementId(adPlacementId);
            shouldShowReport.setAdType(controllerDataAdType);
            // One clock reading serves both as the end of this interval and as the new stored
            // timestamp, so consecutive intervals add up without gaps.
            long current = System.currentTimeMillis();
            // Left unassigned until the switch; every branch, including default, assigns it, which
            // the compiler requires before the null check below.
            AdCacheStats adCacheStats;
            // Stays null for an unknown type. Such a call reports only position, placement and
            // type, with a loading size of 0.
            Pair<Integer, Integer> pair = null;

            // Each case pairs a per-placement stats lookup with a count pair from a type-specific
            // strategy or pool. This variant differs from reportShouldShowEvent only in case 2,
            // where it reads getLoadCounts instead of getShowCounts.
            switch (controllerDataAdType) {
                case 1://banner
                    // The special cache size comes from CacheManager, keyed by the same type
                    // number as the case.
                    shouldShowReport.setSpecialCacheSize(CacheManager.getInstance().sizeOf(1));
                    if (lastCase1Time != -1) {
                        // The long difference is cast to int, which keeps only the low 32 bits. A
                        // gap of 2,500 ms is sent as 2500, but a gap beyond Integer.MAX_VALUE ms,
                        // about 24.8 days, does not survive the cast unchanged.
                        shouldShowReport.setIntervalTime((int) (current - lastCase1Time));
                    }
                    // Updated only after the interval is taken, so the next call measures from
                    // this one.
                    lastCase1Time = current;

                    // Banner stats and the strategy instance are both selected by 1001 here, while
                    // case 8 uses 1002 for the same two lookups.
                    adCacheStats = AdRequestManager.getInstance().getBannerManager().getStats(adPlacementId, 1001);
                    pair = PlacementStrategyManager.getInstance(1001).getShowCounts();
                    break;
                case 2://inter
                    // Interstitial stats are keyed by placement only, with no size selector.
                    adCacheStats = AdRequestManager.getInstance().getInterstitialManager().getStats(adPlacementId);
                    // In this method, load counts rather than show counts feed the cache size and
                    // the loading total for this type.
                    pair = StrategyHolder.getStrategy().getLoadCounts();

                    shouldShowReport.setSpecialCacheSize(CacheManager.getInstance().sizeOf(2));

                    // -1 marks the first call. reportInterShouldShow files that under the _0
                    // bucket, and no interval is set on the report.
                    long interShowtime = -1;
                    if (lastInterShowTime != -1) {
                        interShowtime = (current - lastInterShowTime);
                        shouldShowReport.setIntervalTime((int) interShowtime);
                    }

                    // Called before lastInterShowTime is overwritten, so it receives the gap from
                    // the previous call. It only fires counters and does not touch
                    // shouldShowReport.
                    reportInterShouldShow(interShowtime, adCacheStats, pair);

                    lastInterShowTime = current;
                    break;
                case 3://splash
                    shouldShowReport.setSpecialCacheSize(CacheManager.getInstance().sizeOf(3));
                    if (lastCase3Time != -1) {
                        shouldShowReport.setIntervalTime((int) (current - lastCase3Time));
                    }
                    lastCase3Time = current;

                    adCacheStats = AdRequestManager.getInstance().getNativeManager().getStats(adPlacementId);
                    // Type 3 reads stats from the native manager and counts from
                    // AdStrategyManager.
                    pair = AdStrategyManager.getStrategy().getShowCounts();
                    break;
                case 4://reward
                    // No interval is recorded for this type; only the sizes are reported.
                    shouldShowReport.setSpecialCacheSize(CacheManager.getInstance().sizeOf(4));

                    adCacheStats = AdRequestManager.getInstance().getRewardedManager().getStats(adPlacementId);
                    pair = RewardedCachePoolHolder.getPool().getShowCounts();
                    break;
                case 5://open
                    shouldShowReport.setSpecialCacheSize(CacheManager.getInstance().sizeOf(5));

                    adCacheStats = AdRequestManager.getInstance().getAppOpenManager().getStats(adPlacementId);
                    pair = AppOpenStrategyHolder.getStrategy().getShowCounts();

                    // Fires the app-open counters from the same stats and pair that go into the
                    // report.
                    reportOpenShouldShow(adCacheStats, pair);
                    break;
                case 6://inter_pool
                    // Type 6 also records no interval.
                    shouldShowReport.setSpecialCacheSize(CacheManager.getInstance().sizeOf(6));

                    adCacheStats = AdRequestManager.getInstance().getRewardedInterstitialManager().getStats(adPlacementId);
                    pair = RewardedInterstitialCachePoolHolder.getPool().getShowCounts();
                    break;
                case 7://video
                    shouldShowReport.setSpecialCacheSize(CacheManager.getInstance().sizeOf(7));
                    if (lastCase7Time != -1) {
                        shouldShowReport.setIntervalTime((int) (current - lastCase7Time));
                    }
                    lastCase7Time = current;

                    // Type 7 takes stats from the mix manager and counts from StrategyManager.
                    adCacheStats = AdRequestManager.getInstance().getMixManager().getStats(adPlacementId);
                    pair = StrategyManager.getInstance().getShowCounts();
                    break;
                case 8://banner - medium_rectangle
                    shouldShowReport.setSpecialCacheSize(CacheManager.getInstance().sizeOf(8));
                    if (lastCase8Time != -1) {
                        shouldShowReport.setIntervalTime((int) (current - lastCase8Time));
                    }
                    lastCase8Time = current;

                    adCacheStats = AdRequestManager.getInstance().getBannerManager().getStats(adPlacementId, 1002);
                    pair = PlacementStrategyManager.getInstance(1002).getShowCounts();
                    break;
                // Any other type number leaves both stats and pair null and skips all
                // type-specific fields.
                default:
                    adCacheStats = null;
            }

            // The loading total adds the stats loading count to the pair's second value. Stats
            // loading 2 and pair (4, 3) give a loading size of 5 and a cache size of 4.
            int loadingSize = 0;
            if (adCacheStats != null) {
                shouldShowReport.setCurrentUseSize(adCacheStats.getCurrentUseSize());
                shouldShowReport.setOtherUseSize(adCacheStats.getOtherUseSize());
                shouldShowReport.setSingleUseSize(adCacheStats.getSingleUseSize());
                loadingSize += adCacheStats.getLoadingSize();
            }

            // pair.first and pair.second are unboxed here. A null inside the pair throws, the
            // outer catch swallows it, and the whole event is dropped.
            if (pair != null) {
                shouldShowReport.setCacheSize(pair.first);
                loadingSize += pair.second;
            }

            shouldShowReport.setLoadingSize(loadingSize);

            // Logged after every setter has run, so the line shows the values about to be
            // uploaded.
            AdLogger.log(logTag + "  onShouldShowEvent | adPositionId : " + adPositionId + " | controllerDataAdType : " + controllerDataAdType + " | cacheSize : " + shouldShowReport.getCacheSize() + " | CurrentUseSize : " + shouldShowReport.getCurrentUseSize() + " | OtherUseSize : " + shouldShowReport.getOtherUseSize() + " | SingleUseSize : " + shouldShowReport.getSingleUseSize()
                    + " | SpecialCacheSize : " + shouldShowReport.getSpecialCacheSize() + " | LoadingSize : " + shouldShowReport.getLoadingSize());

            //上报
            EventUploader.uploadEvents(shouldShowReport);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 上报插屏广告缓存状态
     */
    public static void reportCacheStatus() {
        // Nothing is reported when there is no current config or when its strategy id is -1.
        AdStrategyConfig adStrategyConfig = AdConfigManager.getInstance().getCurrentConfig();
        if (adStrategyConfig == null || adStrategyConfig.getStrategyId() == -1L) {
            return;
        }
        AdReportStopPreLoadEvent stopPreLoadReport = new AdReportStopPreLoadEvent();
        // Two accumulators filled from every manager, strategy and pool below: each source's first
        // list goes to available and its second list to loading.
        List<AdDataInfo> availableList = new ArrayList<>();
        List<AdDataInfo> loadingList = new ArrayList<>();

        // Unlike the should-show methods, this method has no try/catch. An exception from any
        // source propagates to the caller, and nothing is uploaded.
        mergeAdDataLists(availableList, loadingList, AdRequestManager.getInstance().getInterstitialManager().getAdDataInfos());

        mergeAdDataLists(availableList, loadingList, AdRequestManager.getInstance().getNativeManager().getAdDataInfos());

        mergeAdDataLists(availableList, loadingList, AdRequestManager.getInstance().getBannerManager().getAdDataInfos());

        mergeAdDataLists(availableList, loadingList, AdRequestManager.getInstance().getRewardedManager().getAdDataInfos());

        mergeAdDataLists(availableList, loadingList, AdRequestManager.getInstance().getAppOpenManager().getAdDataInfos());

        mergeAdDataLists(availableList, loadingList, AdRequestManager.getInstance().getRewardedInterstitialManager().getAdDataInfos());

        mergeAdDataLists(availableList, loadingList, AdRequestManager.getInstance().getMixManager().getAdDataInfos());

        // The app-open strategy is merged in addition to the app-open manager above, so both
        // sources for that type contribute.
        mergeAdDataLists(availableList, loadingList, AppOpenStrategyHolder.getStrategy().getAdDataInfos());

        // The loop merges one strategy per key in the array, so each placement strategy instance
        // that exists contributes. A null or empty array skips the loop.
        SparseArray<AdStrategy<BannerCache>> sparseArray = PlacementStrategyManager.getInstances();
        if (sparseArray != null && sparseArray.size() > 0) {
            for (int i = 0; i < sparseArray.size(); i++) {
                mergeAdDataLists(availableList, loadingList, sparseArray.valueAt(i).getAdDataInfos());
            }
        }

        mergeAdDataLists(availableList, loadingList, StrategyHolder.getStrategy().getAdDataInfos());

        mergeAdDataLists(availableList, loadingList, AdStrategyManager.getStrategy().getAdDataInfos());

        mergeAdDataLists(availableList, loadingList, RewardedCachePoolHolder.getPool().getAdDataInfos());

        mergeAdDataLists(availableList, loadingList, RewardedInterstitialCachePoolHolder.getPool().getAdDataInfos());

        mergeAdDataLists(availableList, loadingList, StrategyManager.getInstance().getAdDataInfos());

        // The lists are set as built. An entry found in more than one source appears more than
        // once, because mergeAdDataLists only appends.
        stopPreLoadReport.setAvailableList(availableList);
        stopPreLoadReport.setLoadingList(loadingList);
        // Country and strategy id come from the same config read at the top, so they agree with
        // the guard.
        stopPreLoadReport.setCountry(adStrategyConfig.getCountry());
        stopPreLoadReport.setStrategyId(adStrategyConfig.getStrategyId());
        EventUploader.uploadEvents(stopPreLoadReport);
    }

    /**
     * 上报广告加载结果
     */
    public static void reportAdLoadResult(long strategyId, String country, String adPlacementId, UUID adControllerKey, AdDataInfo adDataInfo, int adType, long loadTime, boolean isSuccess, long filledTime, AdExtraInfo extraInfo) {
        // Ad id, instance, platform and step are filled only when adDataInfo is non-null. A load
        // that never reached a specific ad still reports.
        AdReportLoadAdResult adLoadResultReport = new AdReportLoadAdResult();
        adLoadResultReport.setExtraInfo(extraInfo);
        adLoadResultReport.setStrategyId(strategyId);
        adLoadResultReport.setCountry(country);
        if (adDataInfo != null) {
            adLoadResultReport.setAdId(adDataInfo.getAdId());
            adLoadResultReport.setInstanceId(adDataInfo.getInstanceId());
            adLoadResultReport.setAdPlatform(adDataInfo.getPlatformId());
            // The step is the ad's index as text; index 2 becomes "2".
            adLoadResultReport.setAdStep(String.valueOf(adDataInfo.getIndex()));
        }
        // The first-loaded time is set only on success. A failed load leaves that field at the
        // report's own default.
        if (isSuccess) {
            adLoadResultReport.setFirstLoadedAdDataTime(filledTime);
        }
        adLoadResultReport.setAdType(adType);
        adLoadResultReport.setUuid(adControllerKey);
        adLoadResultReport.setAdPlacementId(adPlacementId);
        adLoadResultReport.setLoadTime(loadTime);
        // Status is 1 for success and 0 for failure.
        adLoadResultReport.setStatus(isSuccess ? 1 : 0);
        EventUploader.uploadEvents(adLoadResultReport);
    }

    /**
     * 上报广告加载
     */
    public static void reportAdLoad(long strategyId, String country, String adPlacementId, UUID adControllerKey, int adType, AdExtraInfo extraInfo) {
        // Emits the load event with no per-ad fields. The controller key is its only identifier
        // beyond strategy, placement and type.
        AdReportAdLoad adLoadReport = new AdReportAdLoad();
        adLoadReport.setExtraInfo(extraInfo);
        adLoadReport.setStrategyId(strategyId);
        adLoadReport.setCountry(country);
        adLoadReport.setAdPlacementId(adPlacementId);
        adLoadReport.setAdType(adType);
        adLoadReport.setUuid(adControllerKey);
        EventUploader.uploadEvents(adLoadReport);
    }

    /**
     * Wraps a free-text message in its own event; no other field is set.
     */
    public static void reportMessage(Context context, String message) {
        AdMessageReport adMessageReport = new AdMessageReport();
        adMessageReport.setMessage(message);
        EventUploader.uploadEvents(adMessageReport);
    }

    /**
     * Appends the pair's first list to availableList and its second to loadingList. If any
     * argument is null nothing happens, and a null list inside the pair skips just that side, so
     * callers can pass raw results without checks.
     */
    public static void mergeAdDataLists(List<AdDataInfo> availableList, List<AdDataInfo> loadingList, Pair<List<AdDataInfo>, List<AdDataInfo>> adCacheSplash) {
        if (availableList != null && loadingList != null && adCacheSplash != null) {
            if (adCacheSplash.first != null) {
                // addAll does not de-duplicate, so repeated entries are kept.
                availableList.addAll(adCacheSplash.first);
            }
            if (adCacheSplash.second != null) {
                loadingList.addAll(adCacheSplash.second);
            }
        }
    }

    /**
     * 上报注册(仅一次)
     */
    public static void reportRegisterOnce(Context context) {
        // Preference key holding the done flag. A different key would read as false and make each
        // install upload the register event once more.
        String rkey = "key_has_report_register";
        // Defaults to false, so a fresh install reports.
        boolean hasReport = PrefsUtil.getBoolean(context, rkey, false);
        if(!hasReport){
            AdReportAdRegister adRegisterReport = new AdReportAdRegister();
            // This method always sends register type -1.
            adRegisterReport.setRegisterType(-1);
            EventUploader.uploadEvents(adRegisterReport);
            // The flag is written only after uploadEvents returns. If that call throws, the flag
            // stays unset and the next call tries again.
            PrefsUtil.putBoolean(context, rkey, true);
        }
    }

    /**
     * 上报Inter should show
     */
    public static void reportInterShouldShow(long interShowtime, AdCacheStats adCacheStats, Pair<Integer, Integer> pair) {

        // A cache is counted when any of the three stats sizes is positive, or failing that when
        // the pair's first value is positive. Stats 0/0/0 with pair (1, 0) count as cached, while
        // null stats and a null pair count as empty.
        boolean hasCache = false;

        //Stats
        if (adCacheStats != null) {
            hasCache = adCacheStats.getCurrentUseSize() > 0 || adCacheStats.getOtherUseSize() > 0 || adCacheStats.getSingleUseSize() > 0;
        }

        //Pair
        if (pair != null && !hasCache) {
            // pair.first is unboxed, so a null value throws here. When this is called from the
            // should-show methods, their catch absorbs it.
            hasCache = pair.first > 0;
        }

        String track = "inter_should_show_cached";
        if (!hasCache) {
            track = "inter_should_show_nocache";
        }

        // Every call fires the general counter and then the cached or no-cache one. One interval
        // bucket follows, and a no-cache call fires a fourth counter, so each call fires three or
        // four counters.
        AdConfigManager.getInstance().getStore().track("inter_should_show", null);
        AdConfigManager.getInstance().getStore().track(track, null);

        // Buckets use millisecond bounds with an inclusive lower bound. -1 (the first call) goes
        // to _0, 4,999 to _05, 5,000 to _510, 29,999 to _1530, and 60,000 or more to _60.
        String trackTime = "inter_should_show_interval_0";
        if (interShowtime < 0) {
            trackTime = "inter_should_show_interval_0";
        } else if (interShowtime < 5 * 1000) {
            trackTime = "inter_should_show_interval_05";
        } else if (interShowtime < 10 * 1000) {
            trackTime = "inter_should_show_interval_510";
        } else if (interShowtime < 15 * 1000) {
            trackTime = "inter_should_show_interval_1015";
        } else if (interShowtime < 30 * 1000) {
            trackTime = "inter_should_show_interval_1530";
        } else if (interShowtime < 60 * 1000) {
            trackTime = "inter_should_show_interval_3060";
        } else {
            trackTime = "inter_should_show_interval_60";
        }

        AdConfigManager.getInstance().getStore().track(trackTime, null);

        // The no-cache series uses the same boundaries under its own names and fires only when no
        // cache was found.
        if (!hasCache) {
            trackTime = "inter_should_show_nocache_0";
            if (interShowtime < 0) {
                trackTime = "inter_should_show_nocache_0";
            } else if (interShowtime < 5 * 1000) {
                trackTime = "inter_should_show_nocache_05";
            } else if (interShowtime < 10 * 1000) {
                trackTime = "inter_should_show_nocache_510";
            } else if (interShowtime < 15 * 1000) {
                trackTime = "inter_should_show_nocache_1015";
            } else if (interShowtime < 30 * 1000) {
                trackTime = "inter_should_show_nocache_1530";
            } else if (interShowtime < 60 * 1000) {
                trackTime = "inter_should_show_nocache_3060";
            } else {
                trackTime = "inter_should_show_nocache_60";
            }

            AdConfigManager.getInstance().getStore().track(trackTime, null);
        }
    }

    /**
     * 上报Open should show
     */
    public static void reportOpenShouldShow(AdCacheStats adCacheStats, Pair<Integer, Integer> pair) {

        boolean hasCache = false;

        //Stats
        if (adCacheStats != null) {
            // Same cache test as reportInterShouldShow: any positive stats size, or else a
            // positive first value in the pair.
            hasCache = adCacheStats.getCurrentUseSize() > 0 || adCacheStats.getOtherUseSize() > 0 || adCacheStats.getSingleUseSize() > 0;
        }

        //Pair
        if (pair != null && !hasCache) {
            hasCache = pair.first > 0;
        }

        String track = "open_should_show_cached";
        if (!hasCache) {
            track = "open_should_show_nocache";
        }

        // Two counters per call, the general one and then the cached or no-cache one; app-open has
        // no interval buckets.
        AdConfigManager.getInstance().getStore().track("open_should_show", null);
        AdConfigManager.getInstance().getStore().track(track, null);
    }

    /**
     * Uploads a heartbeat report with no fields set.
     */
    public static void reportAppStart(Context context) {
        AdReportAdHeartbeat adHeartbeatReport = new AdReportAdHeartbeat();
        EventUploader.uploadEvents(adHeartbeatReport);
    }

    /**
     * Uploads a launch-interaction report with no fields set.
     */
    public static void reportStartup() {
        AdReportAdInteractLaunch adInteractLaunchReport = new AdReportAdInteractLaunch();
        EventUploader.uploadEvents(adInteractLaunchReport);
    }

    /**
     * 上报广告比价数据
     */
    public static <T extends AbstractAdLoader<?>> void reportComparativePrice(long strategyId, String country, String adPlacementId, UUID adControllerKey, List<T> cacheList, AdDataInfo adDataInfo, long needMaking) {
        // Nothing is reported for a null or empty cache list or a null adDataInfo, so every
        // uploaded report has at least one cached loader.
        if (cacheList == null || cacheList.isEmpty() || adDataInfo == null) {
            return;
        }
        AdReportAdComparativePrice adReportAdComparativePrice = new AdReportAdComparativePrice();
        adReportAdComparativePrice.setUuid(adControllerKey);
        // The loader list itself is set on the report; no copy is taken here.
        adReportAdComparativePrice.setAdCacheList(cacheList);
        adReportAdComparativePrice.setCountry(country);
        // needMaking is stored as the load-success time.
        adReportAdComparativePrice.setLoadAdSuccessTime(needMaking);
        adReportAdComparativePrice.setInstanceId(adDataInfo.getInstanceId());
        adReportAdComparativePrice.setAdPlacementId(adPlacementId);
        // The ad type comes from adDataInfo's controller type, not from a parameter.
        adReportAdComparativePrice.setAdType(adDataInfo.getControllerDataAdType());
        adReportAdComparativePrice.setStrategyId(strategyId);

        EventUploader.uploadEvents(adReportAdComparativePrice);
    }

    /**
     * 上报异常
     */
    public static void reportException(int position, Throwable t, String adPlacementId, int adType, long adInstanceId, int adPlatform, UUID adControllerKey) {
        // Stack formatting and the upload both run inside a try, so a failure while reporting is
        // printed and never thrown back. A null t throws at getMessage and also ends up there.
        try {
            AdReportAdException exception = new AdReportAdException();
            exception.setPlacementId(adPlacementId);
            exception.setAdType(adType);
            exception.setInstanceId(adInstanceId);
            exception.setAdPlatform(adPlatform);
            exception.setUuid(adControllerKey);
            // The caller's position value is sent as the error code.
            exception.setErrorCode(position);
            exception.setErrorMsg(t.getMessage());
            String stackTrace = ExceptionUtil.getStackTrace(t);
            exception.setStack(stackTrace);
            // The error position is the first line of the trace, starting from the first
            // occurrence of the package prefix that AdDataInfo's import also uses; without a
            // match, the whole trace is the starting point. For example, "E: boom\n\tat
            // x.Y.z(Y.java:3)\n\tat <prefix>.a.B.c(B.java:9)\n..." yields
            // "<prefix>.a.B.c(B.java:9)".
            int pos = stackTrace.indexOf("com.garvotia.android.multi");
            String sdkTrace = pos >= 0 ? stackTrace.substring(pos) : stackTrace;
            int pos2 = sdkTrace.indexOf("\n");
            // pos2 > 0 excludes a newline at index 0. In that case, and when there is no newline
            // at all, the whole remaining text is used.
            if (pos2 > 0) {
                exception.setErrorPosition(sdkTrace.substring(0, pos2));
            } else {
                exception.setErrorPosition(sdkTrace);
            }

            EventUploader.uploadEvents(exception);

            // The full trace is also written to the log, after the upload call.
            AdLogger.log(stackTrace);
        } catch (Throwable tt) {
            tt.printStackTrace();
        }
    }

    /**
     * adDataInfo must be non-null. It is dereferenced at once with no guard, so null throws to the
     * caller before anything is uploaded.
     */
    public static void reportAdDelayFilled(String adPlacementId, AdDataInfo adDataInfo, UUID adControllerKey, String adPositionId, long filledTime) {
        AdReportAdDelayFilled adReportAdDelayFilled = new AdReportAdDelayFilled();
        adReportAdDelayFilled.setExtraInfo(adDataInfo.getAdExtraInfo());
        adReportAdDelayFilled.setAdId(adDataInfo.getAdId());
        adReportAdDelayFilled.setUuid(adControllerKey);
        adReportAdDelayFilled.setInstanceId(adDataInfo.getInstanceId());
        adReportAdDelayFilled.setAdPositionId(adPositionId);
        adReportAdDelayFilled.setAdPlacementId(adPlacementId);
        adReportAdDelayFilled.setAdPlatform(adDataInfo.getPlatformId());
        adReportAdDelayFilled.setAdStep(String.valueOf(adDataInfo.getIndex()));
        adReportAdDelayFilled.setAdType(adDataInfo.getControllerDataAdType());
        adReportAdDelayFilled.setAdFilledTime(filledTime);
        // Revenue is eCPM divided by 1000 at nine decimal places, rounding half up. eCPM 2.5 gives
        // 0.0025, while eCPM 0.0000004 rounds to 0.000000000. A NaN or infinite eCPM makes new
        // BigDecimal throw NumberFormatException.
        BigDecimal revenue = new BigDecimal(adDataInfo.getRealEcpm()).divide(new BigDecimal(1000), 9, BigDecimal.ROUND_HALF_UP);
        // doubleValue turns the scaled result back into a double for the report.
        adReportAdDelayFilled.setRevenue(revenue.doubleValue());
        adReportAdDelayFilled.setCurrency(adDataInfo.getRealCurrency());
        adReportAdDelayFilled.setPrecision(adDataInfo.getRealPrecision());
        EventUploader.uploadEvents(adReportAdDelayFilled);
    }

    /**
     * 上报立即填充收益
     */
    public static void reportAdImmediatelyFilled(String adPlacementId, AdDataInfo adDataInfo, UUID adControllerKey, String adPositionId, long filledTime) {
        // Same fields and revenue math as reportAdDelayFilled, uploaded as the immediately-filled
        // event. adDataInfo must be non-null here too.
        AdReportAdImmediatelyFilled adImmediatelyFilledReport = new AdReportAdImmediatelyFilled();
        adImmediatelyFilledReport.setExtraInfo(adDataInfo.getAdExtraInfo());
        adImmediatelyFilledReport.setAdId(adDataInfo.getAdId());
        adImmediatelyFilledReport.setUuid(adControllerKey);
        adImmediatelyFilledReport.setInstanceId(adDataInfo.getInstanceId());
        adImmediatelyFilledReport.setAdPositionId(adPositionId);
        adImmediatelyFilledReport.setAdPlacementId(adPlacementId);
        adImmediatelyFilledReport.setAdPlatform(adDataInfo.getPlatformId());
        adImmediatelyFilledReport.setAdStep(String.valueOf(adDataInfo.getIndex()));
        adImmediatelyFilledReport.setAdType(adDataInfo.getControllerDataAdType());
        adImmediatelyFilledReport.setAdFilledTime(filledTime);
        // eCPM 12 gives 0.012 under the same rule.
        BigDecimal revenue = new BigDecimal(adDataInfo.getRealEcpm()).divide(new BigDecimal(1000), 9, BigDecimal.ROUND_HALF_UP);
        adImmediatelyFilledReport.setRevenue(revenue.doubleValue());
        adImmediatelyFilledReport.setCurrency(adDataInfo.getRealCurrency());
        adImmediatelyFilledReport.setPrecision(adDataInfo.getRealPrecision());
        EventUploader.uploadEvents(adImmediatelyFilledReport);
    }

    /**
     * 上报广告请求错误
     */
    public static void reportAdRequestError(long strategyId, String country, String adPlacementId, AdDataInfo adDataInfo, UUID adControllerKey, int errorCode, int thirdPlatformErrorCode, String adErrorMessage) {
        // Requires a non-null adDataInfo, which is read without a guard. The SDK code, the
        // third-party code and the message go into separate fields.
        AdReportAdRequestErr adReportAdRequestErr = new AdReportAdRequestErr();
        adReportAdRequestErr.setExtraInfo(adDataInfo.getAdExtraInfo());
        adReportAdRequestErr.setStrategyId(strategyId);
        adReportAdRequestErr.setCountry(country);
        adReportAdRequestErr.setAdId(adDataInfo.getAdId());
        adReportAdRequestErr.setUuid(adControllerKey);
        adReportAdRequestErr.setInstanceId(adDataInfo.getInstanceId());
        adReportAdRequestErr.setAdPlacementId(adPlacementId);
        adReportAdRequestErr.setAdPlatform(adDataInfo.getPlatformId());
        adReportAdRequestErr.setAdStep(String.valueOf(adDataInfo.getIndex()));
        adReportAdRequestErr.setAdType(adDataInfo.getControllerDataAdType());
        adReportAdRequestErr.setAdErrCode(errorCode);
        adReportAdRequestErr.setAdErrMsg(adErrorMessage);
        adReportAdRequestErr.setAdThirdErrCode(thirdPlatformErrorCode);
        EventUploader.uploadEvents(adReportAdRequestErr);
    }

    /**
     * 上报广告收益，收益接近0时不上报
     */
    public static void reportRevenue(long strategyId, String country, String adPlacementId, AdDataInfo adDataInfo, UUID adControllerKey, double ecpm, String currency, int precision) {
        // The threshold also drops zero and negative values. eCPM 1e-10 itself is dropped, while
        // 2e-10 passes but still rounds to a revenue of 0.000000000. NaN compares false, passes
        // this guard, and then makes new BigDecimal throw.
        if (ecpm <= 1e-10) {
            return;
        }
        AdReportAdRevenue adReportAdRevenue = new AdReportAdRevenue();
        // adDataInfo is needed from here on and is not checked, so null throws to the caller.
        adReportAdRevenue.setExtraInfo(adDataInfo.getAdExtraInfo());
        adReportAdRevenue.setStrategyId(strategyId);
        adReportAdRevenue.setCountry(country);
        adReportAdRevenue.setAdId(adDataInfo.getAdId());
        adReportAdRevenue.setUuid(adControllerKey);
        adReportAdRevenue.setInstanceId(adDataInfo.getInstanceId());
        adReportAdRevenue.setAdPlacementId(adPlacementId);
        adReportAdRevenue.setAdPlatform(adDataInfo.getPlatformId());
        adReportAdRevenue.setAdStep(String.valueOf(adDataInfo.getIndex()));
        adReportAdRevenue.setAdType(adDataInfo.getControllerDataAdType());
        // Uses the ecpm argument rather than adDataInfo's own eCPM; eCPM 3.0 gives 0.003.
        BigDecimal revenue = new BigDecimal(ecpm).divide(new BigDecimal(1000), 9, BigDecimal.ROUND_HALF_UP);
        adReportAdRevenue.setRevenue(revenue.doubleValue());
        // Currency and precision also come from the arguments, not from adDataInfo.
        adReportAdRevenue.setCurrency(currency);
        adReportAdRevenue.setPrecision(precision);
        EventUploader.uploadEvents(adReportAdRevenue);
    }

    /**
     * 上报广告错误
     */
    public static void reportShowError(int adPlatform, int adType, int adErrCode, int adThirdErrCode, String adErrMsg) {
        // Carries only platform, type, codes and message, with no placement, ad or controller key.
        // reportAdShowError, by contrast, fills those from an AdDataInfo.
        AdShowErrReport adShowErrReport = new AdShowErrReport();
        adShowErrReport.setAdErrMsg(adErrMsg);
        adShowErrReport.setAdPlatform(adPlatform);
        adShowErrReport.setAdType(adType);
        adShowErrReport.setAdErrCode(adErrCode);
        adShowErrReport.setAdThirdErrCode(adThirdErrCode);
        EventUploader.uploadEvents(adShowErrReport);
    }

    /**
     * 上报广告状态
     */
    public static void reportAdShowError(String adPlacementId, AdDataInfo adDataInfo, UUID adControllerKey, String adPositionId, int errorCode, int thirdPlateformErrorCode, String adErrorMessage) {
        // A null adDataInfo sends nothing.
        if (adDataInfo == null) {
            return;
        }
        AdShowErrReport adShowErrReport = new AdShowErrReport();
        adShowErrReport.setExtraInfo(adDataInfo.getAdExtraInfo());
        adShowErrReport.setAdId(adDataInfo.getAdId());
        adShowErrReport.setUuid(adControllerKey);
        adShowErrReport.setInstanceId(adDataInfo.getInstanceId());
        adShowErrReport.setAdPlacementId(adPlacementId);
        adShowErrReport.setAdPlatform(adDataInfo.getPlatformId());
        adShowErrReport.setAdStep(String.valueOf(adDataInfo.getIndex()));
        adShowErrReport.setAdType(adDataInfo.getControllerDataAdType());
        adShowErrReport.setAdErrMsg(adErrorMessage);
        adShowErrReport.setAdErrCode(errorCode);
        adShowErrReport.setAdThirdErrCode(thirdPlateformErrorCode);
        adShowErrReport.setAdPositionId(adPositionId);
        EventUploader.uploadEvents(adShowErrReport);
    }

    /**
     * @param strategyId      策略ID
     * @param adPlacementId   广告单元ID
     * @param adControllerKey 广告实例ID
     * @param adErrMsg        错误
     */
    public static void reportCacheExpireExclude(long strategyId, String country, String adPlacementId, UUID adControllerKey, AdDataInfo adDataInfo, String adErrMsg) {
        // A null adDataInfo sends nothing; adErrMsg is stored as the report's error message.
        if (adDataInfo == null) {
            return;
        }
        CacheExpireExcludeReport desert = new CacheExpireExcludeReport();
        desert.setExtraInfo(adDataInfo.getAdExtraInfo());
        desert.setStrategyId(strategyId);
        desert.setCountry(country);
        desert.setAdId(adDataInfo.getAdId());
        desert.setInstanceId(adDataInfo.getInstanceId());
        desert.setAdPlatform(adDataInfo.getPlatformId());
        desert.setAdStep(String.valueOf(adDataInfo.getIndex()));
        desert.setAdType(adDataInfo.getControllerDataAdType());
        desert.setUuid(adControllerKey);
        desert.setAdPlacementId(adPlacementId);
        desert.setAdErrMsg(adErrMsg);
        EventUploader.uploadEvents(desert);
    }

    /**
     * 上报广告平台初始化结果
     *
     * @param isSuccess true-成功(1)，false-失败(0)
     */
    public static void reportAdInit(int platformId, boolean isSuccess) {
        // Only platform and status are set; no strategy, placement or controller key goes with it.
        AdReportAdInit adRequestReport = new AdReportAdInit();
        adRequestReport.setAdPlatform(platformId);
        adRequestReport.setInitializeStatus(isSuccess ? 1 : 0);
        EventUploader.uploadEvents(adRequestReport);
    }

    /**
     * Reports a banner refresh together with its interval, its source and a revenue derived from
     * adDataInfo's eCPM. A null adDataInfo sends nothing.
     */
    public static void reportBannerRefresh(long strategyId, String country, String adPlacementId, AdDataInfo adDataInfo, UUID adControllerKey, long refreshInterval, String adSource) {
        if (adDataInfo == null) {
            return;
        }
        AdReportAdBannerRefresh reportAdBannerRefresh = new AdReportAdBannerRefresh();
        reportAdBannerRefresh.setExtraInfo(adDataInfo.getAdExtraInfo());
        reportAdBannerRefresh.setStrategyId(strategyId);
        reportAdBannerRefresh.setCountry(country);

        reportAdBannerRefresh.setAdId(adDataInfo.getAdId());
        reportAdBannerRefresh.setUuid(adControllerKey);
        reportAdBannerRefresh.setInstanceId(adDataInfo.getInstanceId());
        reportAdBannerRefresh.setAdPlacementId(adPlacementId);
        reportAdBannerRefresh.setAdPlatform(adDataInfo.getPlatformId());
        reportAdBannerRefresh.setAdSource(adSource);
        reportAdBannerRefresh.setAdStep(String.valueOf(adDataInfo.getIndex()));
        reportAdBannerRefresh.setAdType(adDataInfo.getControllerDataAdType());

        reportAdBannerRefresh.setBannerRefreshInterval(refreshInterval);
        double ecpm = adDataInfo.getRealEcpm();
        String currency = adDataInfo.getRealCurrency();
        int precision = adDataInfo.getRealPrecision();
        // eCPM 0.8 gives 0.0008 under the shared divide-by-1000 rule.
        BigDecimal revenue = new BigDecimal(ecpm).divide(new BigDecimal(1000), 9, BigDecimal.ROUND_HALF_UP);
        reportAdBannerRefresh.setRevenue(revenue.doubleValue());
        reportAdBannerRefresh.setCurrency(currency);
        reportAdBannerRefresh.setPrecision(precision);

        EventUploader.uploadEvents(reportAdBannerRefresh);
    }

    /**
     * Requires a non-null adDataInfo, read without a guard. The filledTime argument is stored as
     * the click time.
     */
    public static void reportAdClick(long strategyId, String country, String adPlacementId, AdDataInfo adDataInfo, UUID adControllerKey, String adPositionId, long filledTime) {
        AdReportAdClick adReportAdClick = new AdReportAdClick();
        adReportAdClick.setExtraInfo(adDataInfo.getAdExtraInfo());
        adReportAdClick.setStrategyId(strategyId);
        adReportAdClick.setCountry(country);
        adReportAdClick.setAdId(adDataInfo.getAdId());
        adReportAdClick.setUuid(adControllerKey);
        adReportAdClick.setInstanceId(adDataInfo.getInstanceId());
        adReportAdClick.setAdPositionId(adPositionId);
        adReportAdClick.setAdPlacementId(adPlacementId);
        adReportAdClick.setAdPlatform(adDataInfo.getPlatformId());
        adReportAdClick.setAdStep(String.valueOf(adDataInfo.getIndex()));
        adReportAdClick.setAdType(adDataInfo.getControllerDataAdType());
        adReportAdClick.setAdClickTime(filledTime);

        EventUploader.uploadEvents(adReportAdClick);
    }

    /**
     * A null adDataInfo sends nothing. limitType must be non-null, because its value is read
     * below.
     */
    public static void reportAdRequestLimit(long strategyId, String country, String adPlacementId,
                                        AdDataInfo adDataInfo, LimitType limitType, int show) {
        if (adDataInfo == null) {
            return;
        }
        AdReportAdRequestLimit adReportAdRequestLimit = new AdReportAdRequestLimit();
        adReportAdRequestLimit.setExtraInfo(adDataInfo.getAdExtraInfo());
        adReportAdRequestLimit.setAdId(adDataInfo.getAdId());
        adReportAdRequestLimit.setInstanceId(adDataInfo.getInstanceId());
        adReportAdRequestLimit.setCountry(country);
        adReportAdRequestLimit.setAdPlacementId(adPlacementId);
        adReportAdRequestLimit.setAdPlatform(adDataInfo.getPlatformId());
        adReportAdRequestLimit.setAdType(adDataInfo.getControllerDataAdType());
        // The limit type's numeric value is sent, not its name.
        adReportAdRequestLimit.setRequestLimitType(limitType.getValue());
        // show is stored as the limit status.
        adReportAdRequestLimit.setLimitStatus(show);
        adReportAdRequestLimit.setStrategyId(strategyId);

        EventUploader.uploadEvents(adReportAdRequestLimit);
    }

    /**
     * A null adDataInfo sends nothing. adCategory is stored as the ad source, and status true
     * becomes 1 while false becomes 0.
     */
    public static void reportAdRequestStatus(long strategyId, String country, String adPlacementId, AdDataInfo adDataInfo, UUID adControllerKey, long loadsTime, String adCategory, boolean status) {
        if (adDataInfo == null) {
            return;
        }
        AdReportAdRequestStatus adReportAdRequestStatus = new AdReportAdRequestStatus();
        adReportAdRequestStatus.setExtraInfo(adDataInfo.getAdExtraInfo());
        adReportAdRequestStatus.setStrategyId(strategyId);
        adReportAdRequestStatus.setCountry(country);
        adReportAdRequestStatus.setAdId(adDataInfo.getAdId());
        adReportAdRequestStatus.setUuid(adControllerKey);
        adReportAdRequestStatus.setInstanceId(adDataInfo.getInstanceId());
        adReportAdRequestStatus.setAdPlacementId(adPlacementId);
        adReportAdRequestStatus.setAdPlatform(adDataInfo.getPlatformId());
        adReportAdRequestStatus.setAdSource(adCategory);
        adReportAdRequestStatus.setAdStep(String.valueOf(adDataInfo.getIndex()));
        adReportAdRequestStatus.setAdType(adDataInfo.getControllerDataAdType());

        // loadsTime is stored as the request time.
        adReportAdRequestStatus.setAdRequestTime(loadsTime);
        adReportAdRequestStatus.setRequestStatus(status ? 1 : 0);

        EventUploader.uploadEvents(adReportAdRequestStatus);
    }

    /**
     * Both AdDataInfo arguments must be non-null, or nothing is sent.
     */
    public static void reportAdRequestUpgrade(long strategyId, String country, String adPlacementId, AdDataInfo adDataInfo, UUID adControllerKey, AdDataInfo dataInfo, int diffs) {
        if (adDataInfo == null || dataInfo == null) {
            return;
        }
        AdReportAdRequestUpgrade adReportAdRequestUpgrade = new AdReportAdRequestUpgrade();
        // The first ad fills the main fields, including extra info and type.
        adReportAdRequestUpgrade.setExtraInfo(adDataInfo.getAdExtraInfo());
        adReportAdRequestUpgrade.setAdId(adDataInfo.getAdId());
        adReportAdRequestUpgrade.setUuid(adControllerKey);
        adReportAdRequestUpgrade.setInstanceId(adDataInfo.getInstanceId());
        adReportAdRequestUpgrade.setCountry(country);
        adReportAdRequestUpgrade.setAdPlacementId(adPlacementId);
        adReportAdRequestUpgrade.setAdType(adDataInfo.getControllerDataAdType());
        adReportAdRequestUpgrade.setAdPlatform(adDataInfo.getPlatformId());
        // diffs is stored as the upgrade value.
        adReportAdRequestUpgrade.setUpgrade(diffs);
        adReportAdRequestUpgrade.setStrategyId(strategyId);

        // The second ad fills only the level fields: id, instance and platform.
        adReportAdRequestUpgrade.setLevelAdId(dataInfo.getAdId());
        adReportAdRequestUpgrade.setLevelInstanceId(dataInfo.getInstanceId());
        adReportAdRequestUpgrade.setLevelAdPlatform(dataInfo.getPlatformId());

        EventUploader.uploadEvents(adReportAdRequestUpgrade);
    }

    /**
     * 上报预测广告收益
     */
    public static void reportAdFilled(long strategyId, String country, String adPlacementId, AdDataInfo adDataInfo, UUID adControllerKey, String adPositionId, long filledTime) {
        // Requires a non-null adDataInfo. eCPM, currency and precision are all read from it before
        // any field is set.
        AdReportAdFilled adReportAdDelayFilled = new AdReportAdFilled();
        adReportAdDelayFilled.setExtraInfo(adDataInfo.getAdExtraInfo());
        double ecpm = adDataInfo.getRealEcpm();
        String currency = adDataInfo.getRealCurrency();
        int precision = adDataInfo.getRealPrecision();

        adReportAdDelayFilled.setStrategyId(strategyId);
        adReportAdDelayFilled.setCountry(country);

        adReportAdDelayFilled.setAdId(adDataInfo.getAdId());
        adReportAdDelayFilled.setUuid(adControllerKey);
        adReportAdDelayFilled.setInstanceId(adDataInfo.getInstanceId());
        adReportAdDelayFilled.setAdPositionId(adPositionId);
        adReportAdDelayFilled.setAdPlacementId(adPlacementId);
        adReportAdDelayFilled.setAdPlatform(adDataInfo.getPlatformId());
        adReportAdDelayFilled.setAdStep(String.valueOf(adDataInfo.getIndex()));
        adReportAdDelayFilled.setAdType(adDataInfo.getControllerDataAdType());

        adReportAdDelayFilled.setAdFilledTime(filledTime);
        // Same revenue rule as the other filled reports; eCPM 5 gives 0.005.
        BigDecimal revenue = new BigDecimal(ecpm).divide(new BigDecimal(1000), 9, BigDecimal.ROUND_HALF_UP);
        adReportAdDelayFilled.setRevenue(revenue.doubleValue());
        adReportAdDelayFilled.setCurrency(currency);
        adReportAdDelayFilled.setPrecision(precision);
        // Among the filled reports, only this one also carries the forecast level.
        adReportAdDelayFilled.setForecastLevel(adDataInfo.getForecastLevel());

        EventUploader.uploadEvents(adReportAdDelayFilled);
    }

    /**
     * 上报展示失败原因
     */
    public static void reportAdShowFailed(String adPlacementId, String adPositionId, int adType, int adFailedReason) {
        // Only placement, position, type and reason are set; no ad data is needed.
        AdShowFailedReport adReportAdDelayFilled = new AdShowFailedReport();
        adReportAdDelayFilled.setAdPositionId(adPositionId);
        adReportAdDelayFilled.setAdPlacementId(adPlacementId);
        adReportAdDelayFilled.setAdType(adType);
        adReportAdDelayFilled.setAdFailedReason(adFailedReason);
        EventUploader.uploadEvents(adReportAdDelayFilled);
    }

    /**
     * A null adDataInfo sends nothing. Unlike the filled reports, no revenue is attached.
     */
    public static void reportAdRequest(long strategyId, String country, String adPlacementId, AdDataInfo adDataInfo, UUID adControllerKey) {
        if (adDataInfo == null) {
            return;
        }
        AdReportAdRequest adRequestReport = new AdReportAdRequest();
        adRequestReport.setExtraInfo(adDataInfo.getAdExtraInfo());
        adRequestReport.setStrategyId(strategyId);
        adRequestReport.setCountry(country);

        adRequestReport.setAdId(adDataInfo.getAdId());
        adRequestReport.setUuid(adControllerKey);
        adRequestReport.setInstanceId(adDataInfo.getInstanceId());
        adRequestReport.setAdPlacementId(adPlacementId);
        adRequestReport.setAdPlatform(adDataInfo.getPlatformId());
        adRequestReport.setAdStep(String.valueOf(adDataInfo.getIndex()));
        adRequestReport.setAdType(adDataInfo.getControllerDataAdType());

        EventUploader.uploadEvents(adRequestReport);
    }

    /**
     * 广告展示上报
     *
     * @param strategyId      策略ID
     * @param country         国家
     * @param adPlacementId   广告单元id
     * @param adControllerKey 广告实例ID
     * @param adType          控制器-控制哪个广告 1 banner   2 inter  3 splash  4 reward  5 open
     * @param isDisplay       广告是否展示
     */
    public static void reportManagerAdShow(long strategyId, String country, String adPlacementId,
                                     int adType, UUID adControllerKey, @Nullable AdDataInfo adInfo,
                                     String adPositionId, boolean isDisplay) {
        // A null adInfo sends nothing, even though the parameter is marked @Nullable.
        if (adInfo == null) {
            return;
        }
        AdReportManagerAdShow adShowReport = new AdReportManagerAdShow();
        adShowReport.setExtraInfo(adInfo.getAdExtraInfo());
        adShowReport.setStrategyId(strategyId);
        adShowReport.setCountry(country);

        adShowReport.setAdId(adInfo.getAdId());
        adShowReport.setInstanceId(adInfo.getInstanceId());
        adShowReport.setAdPlatform(adInfo.getPlatformId());
        adShowReport.setAdStep(String.valueOf(adInfo.getIndex()));

        // The type comes from the adType parameter, not from adInfo, so the caller decides which
        // type number is reported.
        adShowReport.setAdType(adType);

        adShowReport.setAdPositionId(adPositionId);
        // isDisplay true becomes 1 and false becomes 0.
        adShowReport.setAdShow(isDisplay ? 1 : 0);
        adShowReport.setAdPlacementId(adPlacementId);
        adShowReport.setUuid(adControllerKey);

        EventUploader.uploadEvents(adShowReport);
    }

    /**
     * 竞价缓存上报
     */
    public static void reportS2SBid(String adPlacementId, AdExtraInfo extraInfo, String responseStringBody, LongSparseArray<BidResult> sparseArray, long needMaking) {
        // Stores the placement, extra info, the response body string, the bid map and needMaking
        // as the time, without inspecting any of them.
        AdReportS2SBid s2SBidReport = new AdReportS2SBid();
        s2SBidReport.setExtraInfo(extraInfo);
        s2SBidReport.setAdPlacementId(adPlacementId);
        s2SBidReport.setRequestString(responseStringBody);
        s2SBidReport.setBidInfoMap(sparseArray);
        s2SBidReport.setTime(needMaking);
        EventUploader.uploadEvents(s2SBidReport);
    }

    /**
     * 上报ShouldShow
     */
    public static void reportShouldShowEventSimple(String adPositionId, int controllerDataAdType) {
        // Delegates with an empty placement id. It therefore shares the interval timestamps and
        // the inter and open counters with reportShouldShowEvent.
        reportShouldShowEvent("", adPositionId, controllerDataAdType);
    }

    /**
     * 上报ShouldShow 详细数据
     *
     * @param controllerDataAdType 1 banner   2 inter  3 splash  4 reward  5 open
     */
    public static void reportShouldShowEvent(String adPlacementId, String adPositionId, int controllerDataAdType) {
        // Same wrapper as the other should-show method: any Throwable is printed and swallowed.
        try {
            // Not ready means no report and no timestamp update.
            if (!AdSdk.getInstance().isReady()) {
                return;
            }
            AdShouldShowReport shouldShowReport = new AdShouldShowReport();
            shouldShowReport.setAdPositionId(adPositionId);
            shouldShowReport.setPlacementId(adPlacementId);
            shouldShowReport.setAdType(controllerDataAdType);
            long current = System.currentTimeMillis();
            AdCacheStats adCacheStats;
            Pair<Integer, Integer> pair = null;

            // Matches reportShouldShowEventExcludingPlatforms case by case, except that case 2
            // here reads show counts rather than load counts.
            switch (controllerDataAdType) {
                case 1://banner
                    shouldShowReport.setSpecialCacheSize(CacheManager.getInstance().sizeOf(1));
                    if (lastCase1Time != -1) {
                        // A stored -1 means this is the first type 1 call, and no interval is set.
                        shouldShowReport.setIntervalTime((int) (current - lastCase1Time));
                    }
                    lastCase1Time = current;

                    adCacheStats = AdRequestManager.getInstance().getBannerManager().getStats(adPlacementId, 1001);
                    pair = PlacementStrategyManager.getInstance(1001).getShowCounts();
                    break;
                case 2://inter
                    adCacheStats = AdRequestManager.getInstance().getInterstitialManager().getStats(adPlacementId);
                    // Show counts feed both the cache size and the inter counters in this method.
                    pair = StrategyHolder.getStrategy().getShowCounts();

                    shouldShowReport.setSpecialCacheSize(CacheManager.getInstance().sizeOf(2));

                    // -1 tells reportInterShouldShow to file this call under the _0 bucket.
                    long interShowtime = -1;
                    if (lastInterShowTime != -1) {
                        interShowtime = (current - lastInterShowTime);
                        shouldShowReport.setIntervalTime((int) interShowtime);
                    }

                    // Runs before the timestamp update, so it sees the gap from the previous type
                    // 2 call of either method.
                    reportInterShouldShow(interShowtime, adCacheStats, pair);

                    lastInterShowTime = current;
                    break;
                case 3://splash
                    shouldShowReport.setSpecialCacheSize(CacheManager.getInstance().sizeOf(3));
                    if (lastCase3Time != -1) {
                        shouldShowReport.setIntervalTime((int) (current - lastCase3Time));
                    }
                    lastCase3Time = current;

                    adCacheStats = AdRequestManager.getInstance().getNativeManager().getStats(adPlacementId);
                    pair = AdStrategyManager.getStrategy().getShowCounts();
                    break;
                case 4://reward
                    shouldShowReport.setSpecialCacheSize(CacheManager.getInstance().sizeOf(4));

                    adCacheStats = AdRequestManager.getInstance().getRewardedManager().getStats(adPlacementId);
                    pair = RewardedCachePoolHolder.getPool().getShowCounts();
                    break;
                case 5://open
                    shouldShowReport.setSpecialCacheSize(CacheManager.getInstance().sizeOf(5));

                    adCacheStats = AdRequestManager.getInstance().getAppOpenManager().getStats(adPlacementId);
                    pair = AppOpenStrategyHolder.getStrategy().getShowCounts();

                    // Fires the open counters from the same stats and pair that the report
                    // carries.
                    reportOpenShouldShow(adCacheStats, pair);
                    break;
                case 6://inter_pool
                    shouldShowReport.setSpecialCacheSize(CacheManager.getInstance().sizeOf(6));

                    adCacheStats = AdRequestManager.getInstance().getRewardedInterstitialManager().getStats(adPlacementId);
                    pair = RewardedInterstitialCachePoolHolder.getPool().getShowCounts();
                    break;
                case 7://video
                    shouldShowReport.setSpecialCacheSize(CacheManager.getInstance().sizeOf(7));
                    if (lastCase7Time != -1) {
                        shouldShowReport.setIntervalTime((int) (current - lastCase7Time));
                    }
                    lastCase7Time = current;

                    adCacheStats = AdRequestManager.getInstance().getMixManager().getStats(adPlacementId);
                    pair = StrategyManager.getInstance().getShowCounts();
                    break;
                case 8://banner - medium_rectangle
                    shouldShowReport.setSpecialCacheSize(CacheManager.getInstance().sizeOf(8));
                    if (lastCase8Time != -1) {
                        shouldShowReport.setIntervalTime((int) (current - lastCase8Time));
                    }
                    lastCase8Time = current;

                    // 1002 selects the second banner kind for both the stats and the strategy
                    // lookup.
                    adCacheStats = AdRequestManager.getInstance().getBannerManager().getStats(adPlacementId, 1002);
                    pair = PlacementStrategyManager.getInstance(1002).getShowCounts();
                    break;
                default:
                    adCacheStats = null;
            }

            // Loading size sums both sources; stats loading 1 plus pair (0, 2) gives 3.
            int loadingSize = 0;
            if (adCacheStats != null) {
                shouldShowReport.setCurrentUseSize(adCacheStats.getCurrentUseSize());
                shouldShowReport.setOtherUseSize(adCacheStats.getOtherUseSize());
                shouldShowReport.setSingleUseSize(adCacheStats.getSingleUseSize());
                loadingSize += adCacheStats.getLoadingSize();
            }

            // A null pair leaves the cache size unset and adds nothing to the loading total.
            if (pair != null) {
                shouldShowReport.setCacheSize(pair.first);
                loadingSize += pair.second;
            }

            shouldShowReport.setLoadingSize(loadingSize);

            // The log line is prefixed with logTag and lists the values set above.
            AdLogger.log(logTag + "  onShouldShowEvent | adPositionId : " + adPositionId + " | controllerDataAdType : " + controllerDataAdType + " | cacheSize : " + shouldShowReport.getCacheSize() + " | CurrentUseSize : " + shouldShowReport.getCurrentUseSize() + " | OtherUseSize : " + shouldShowReport.getOtherUseSize() + " | SingleUseSize : " + shouldShowReport.getSingleUseSize()
                    + " | SpecialCacheSize : " + shouldShowReport.getSpecialCacheSize() + " | LoadingSize : " + shouldShowReport.getLoadingSize());

            //上报
            EventUploader.uploadEvents(shouldShowReport);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

}
