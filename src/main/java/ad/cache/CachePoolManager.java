/*
 * Keeps a small pool of preloaded ad loaders for one placement and refills it as a waterfall. load
 * reads the placement's ControllerData and drops stale loaders. If fewer than cacheNum remain, it
 * asks AdDispatcher for candidates, which land in pendingAds; cacheAd starts them and every load
 * result goes through onInstanceLoadResult. That method either starts the next candidate or closes
 * the cycle in finishLoading, which notifies the callback, clears the checking flag and, while
 * running, schedules another load 30 seconds later. The lock on cacheBeans guards the pool and the
 * pending list, and subclasses supply the loaders, the callback and the ready and empty hooks.
 */
package ad.cache;

import android.content.Context;
import android.util.Pair;

import ad.cloudsmith.AdDispatcher;
import androidx.collection.ArraySet;
import ad.config.AdConfigManager;
import ad.bidding.BidResult;
import ad.bidding.LossReason;
import core.SdkContext;
import info.AdInfo;
import ad.listener.AdCallback;
import ad.listener.AdLoadListener;
import ad.loader.AdLoader;
import logging.AdLogger;
import util.ExceptionUtil;
import extra.AdExtraInfo;
import network.NetworkUtils;
import ad.report.AdReporter;
import tasks.TaskExecutor;
import com.garvotia.android.multi.ad.data.AdDataInfo;
import com.garvotia.android.multi.ad.data.ControllerData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 瀑布流模式缓存处理器
 *
 */
public abstract class CachePoolManager<T extends AbstractAdLoader<?>> extends AdStrategy<T> {
    public final String tag = CachePoolManager.class.getSimpleName();

    /**
     * Set only by updateConfig with a non-null value; it keys the ControllerData lookup and every
     * log line and report.
     */
    public String placementId;
    /**
     * 缓存广告集合
     */
    public final ArrayList<T> cacheBeans;
    /**
     * 最大广告缓存数量
     */
    public int cacheNum;
    /**
     * 当前缓存状态
     */
    public volatile boolean running = false;

    /**
     * Candidates from the last dispatcher fetch that have not been started yet, in fetch order.
     * cacheAd removes only what it starts, and load clears the list only when a refill begins.
     */
    public final List<AdDataInfo> pendingAds = new ArrayList<>();
    /**
     * True from the moment load claims a cycle until finishLoading resets it, so a second load or
     * resume during a running waterfall returns without fetching.
     */
    public final AtomicBoolean checking = new AtomicBoolean(false);

    /**
     * The scheduled reload, replaced by each finishLoading while running and cancelled by release.
     */
    public RunnableScheduledFuture<?> refreshFuture;

    /**
     * Copied from ControllerData on each load and passed to every report and to createBean.
     */
    public long strategyId;
    public String country;
    public int adType;
    public AdExtraInfo extraInfo;

    /**
     * Generated once per manager, so the reports and beans of every cycle share the same id.
     */
    public final UUID requestId = UUID.randomUUID();
    /**
     * Set when candidates arrive; the end-of-waterfall report measures total time and time to
     * first load from it.
     */
    public long cacheStartTime = 0;
    /**
     * loaded and firstLoadedAd are reset at the start of each load and set by the first successful
     * instance result; firstLoadTime is also cleared again at the end of finishLoading.
     */
    public volatile boolean loaded = false;
    public volatile AdDataInfo firstLoadedAd = null;
    public long firstLoadTime = 0;

    /**
     * Starts with an empty pool and a target of one cached ad until updateConfig supplies a
     * positive size.
     */
    public CachePoolManager() {
        cacheBeans = new ArrayList<>();
        cacheNum = 1;
    }

    @Override
    public void updateConfig(String placementId, int cacheNum, int modeFlags) {
        // A null placementId leaves both placement and size unchanged, and a size of zero or less
        // keeps the old cacheNum; for example ("p1", 0, flags) sets placementId to p1 and keeps
        // cacheNum as it was.
        if (placementId != null) {
            this.placementId = placementId;

            if (cacheNum > 0) {
                this.cacheNum = cacheNum;
            }
        }
    }

    @Override
    public boolean removeBean(T bean) {
        // Removes under the pool lock and returns whether the bean was in the pool.
        synchronized (cacheBeans) {
            return cacheBeans.remove(bean);
        }
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    public abstract AdCallback getListener();


    @Override
    public void start() {
        // Marks the pool running and starts the first cycle; once running, further calls do
        // nothing, so later cycles come from the scheduled refresh or from resume.
        if (!running) {
            synchronized (this) {
                running = true;
                load();
            }
        }
    }

    @Override
    public void resume() {
        if (!running) {
            synchronized (this) {
                running = true;
            }
        }
        // Unlike start, load is called even when already running; an overlapping cycle is turned
        // away by the checking flag inside load.
        load();
    }

    /**
     * 释放资源
     *
     */
    @Override
    public void release() {
        // Cancelling the refresh and clearing running stops the cycle loop: load then returns at
        // once and finishLoading no longer reschedules. Loaders already in cacheBeans stay in the
        // pool.
        if (running) {
            synchronized (this) {
                if (refreshFuture != null) TaskExecutor.cancel(refreshFuture);
                refreshFuture = null;
                running = false;
            }
        }
    }

    /**
     * Target of the 30-second schedule set in finishLoading.
     */
    private void refreshCache() {
        load();
    }

    @Override
    public void load() {
        Context context = SdkContext.getInstance().getContext();
        synchronized (cacheBeans) {
            AdLogger.print(tag + " 调用检查缓存方法checkCache" + " PlacementId = " + placementId);
            AdLogger.debug(tag, "调用检查缓存方法checkCache" + " PlacementId = " + placementId);
            // A stopped pool ignores load requests, including the scheduled refresh.
            if (!running) {
                return;
            }
            // Only one cycle runs at a time; the flag is reset only in finishLoading.
            if (!checking.compareAndSet(false, true)) {
                AdLogger.debug(tag, "缓存模组检查缓存中断，在运行中" + " PlacementId = " + placementId);
                return;
            } else {
                AdLogger.debug(tag, "缓存模组开始检查缓存" + " PlacementId = " + placementId);
            }
            // Per-cycle results are reset before the config is read, so the end report and
            // finishLoading see only this cycle's successes.
            loaded = false;
            firstLoadedAd = null;
            firstLoadTime = 0;
            try {
                ControllerData controllerData = AdConfigManager.getInstance().getControllerData(placementId);

                if (controllerData != null) {
                    adType = controllerData.getAdType();
                    strategyId = controllerData.getStrategyId();
                    country = controllerData.getCountry();
                    extraInfo = controllerData.getAdExtraInfo();

                    // Stale or failed loaders are dropped first, so the size check below counts
                    // only ready or loading ones.
                    removeInvalidBeans(context);
                    AdLogger.debug(tag, "缓存模组开始检查缓存" + " cacheBeans.size() = " + cacheBeans.size() + " | cacheNum : " + cacheNum);
                    // Example: with cacheNum 2 and one loader left, a refill starts; with two, no
                    // fetch happens and finishLoading runs with notifyCallback true, which hands
                    // the last loader to onCacheReady without calling the listener.
                    if (cacheBeans.size() < cacheNum) {
                        // Clearing before the fetch discards candidates left over from the
                        // previous cycle; adCount is read now because the fetched list is handled
                        // later in the onAdsFetched callback.
                        pendingAds.clear();
                        int adCount = controllerData.getCountInGroup();
                        AdDispatcher.loadAds(context, controllerData, (ads) -> onAdsFetched(context, controllerData, adCount, ads));

                    } else {
                        AdLogger.debug(tag, "BaseCachePoolManager 缓存已满, 当前瀑布加载结束" + " : " + placementId);
                        finishLoading(context, false, true);
                    }
                } else {
                    AdLogger.debug(tag, "获取配置异常" + " PlacementId = " + placementId);
                    // A placement with no config ends the cycle as a failure, since loaded was
                    // just reset: the listener gets onCacheFailed, onCacheEmpty runs and, while
                    // running, a refresh is scheduled.
                    notifyFinished(context, true);
                }

            } catch (Throwable e) {
                e.printStackTrace();
                AdLogger.debug(tag, "BaseCachePoolManager 报错" + ", 当前瀑布加载结束" + " : " + ExceptionUtil.getStackTrace(e));
                // Any error while reading the config or starting the fetch ends the cycle in the
                // same way.
                notifyFinished(context, true);
            }
        }
    }

    /**
     * Ends a cycle outside the full-pool path: notify decides whether the listener is called, and
     * the outcome counts as cached only if an instance loaded during this cycle.
     */
    public final void notifyFinished(Context context, boolean notify) {
        finishLoading(context, notify, false);
    }

    private void onAdsFetched(Context context, ControllerData controllerData, int adCount, List<AdDataInfo> ads) {
        try {
            // Appended to the list that load cleared just before the fetch.
            pendingAds.addAll(ads);

            if (pendingAds.isEmpty()) {
                AdLogger.debug(tag, "BaseCachePoolManager WF缓存 没有可用的广告list" + " : " + placementId);
                notifyFinished(context, true);
            } else {
                // Numbers candidates 0, 1, 2… in dispatcher order; null entries are skipped and
                // use up no index.
                int i = 0;
                for (AdDataInfo info : pendingAds) {
                    if (info != null) info.setIndex(i++);
                }
                AdReporter.reportAdLoad(strategyId, country, placementId, requestId, controllerData.getAdType(), extraInfo);
                // Start of the timing window that is reported when the waterfall ends.
                cacheStartTime = System.currentTimeMillis();
                // The parallel count is the group size capped by the free slots: adCount 3,
                // cacheNum 2 and one loader in the pool start 1 instance.
                cacheAd(context, Math.min(adCount, cacheNum - cacheBeans.size()));
            }
        } catch (Exception e) {
            // Any failure here ends the cycle so that checking is released.
            notifyFinished(context, true);
        }
    }

    public final void cacheAd(Context context, int parallelNum) {
        AdLogger.debug(tag, "BaseCachePoolManager cacheAd placementID : " + placementId + " |parallelNum : " + parallelNum);

        synchronized (cacheBeans) {
            AdLogger.debug(tag, "BaseCachePoolManager cacheAd 开始缓存广告 : " + placementId);
            List<AdDataInfo> adInfos = new ArrayList<>();
            // Platforms picked in this batch, so one call never starts two instances of the same
            // platform.
            Set<Integer> platformIds = new ArraySet<>();
            if (!pendingAds.isEmpty()) {
                for (AdDataInfo info : pendingAds) {
                    int platformId = info.getPlatformId();
                    // A candidate is skipped but kept in pendingAds when its platform already has
                    // an available cached ad or was picked earlier in this batch; a later cacheAd
                    // call may pick it.
                    if (!isPlatformCached(platformId) && !platformIds.contains(platformId)) {
                        adInfos.add(info);
                        platformIds.add(platformId);
                    }
                    // The size check runs after each candidate, so with parallelNum 0 or below the
                    // loop still stops after the first entry.
                    if (adInfos.size() >= parallelNum) {
                        break;
                    }
                }
            }
            // Only started candidates leave the queue; skipped ones stay for later calls and for
            // the loss report at the end of the waterfall.
            pendingAds.removeAll(adInfos);

            if (adInfos.isEmpty()) {
                AdLogger.log("BaseCachePoolManager 异常 没有可以加载的实例, 当前瀑布加载结束" + " : " + placementId);
                // With nothing to start, the cycle ends; it still counts as cached if an earlier
                // instance loaded in this cycle.
                notifyFinished(context, true);
            } else {
                AdLogger.debug(tag, "BaseCachePoolManager 缓存" + " 需要缓存广告的size : " + adInfos.size() + " PlacementId = " + placementId);

                for (AdDataInfo adInfo : adInfos) {
                    AdLogger.debug(tag, "BaseCachePoolManager 缓存" + " 开始加载广告 : " + adInfo.getInstanceId() + " PlacementId = " + placementId);
                    // Each bean gets its own listener: display events go straight to the subclass
                    // callback, while load success and failure are routed to onInstanceLoadResult
                    // to drive the waterfall.
                    T bean = createBean(context, strategyId, country, placementId, adInfo, new AdLoadListener() {
                        @Override
                        public void onAdInfo(AdInfo adInfo, AdDataInfo dataInfo, AdLoader adLoader) {
                            AdCallback listener = getListener();
                            if (listener != null) {
                                listener.onAdInfo(adInfo, dataInfo, adLoader);
                            }
                        }

                        @Override
                        public void onAdClicked(int adType, AdDataInfo reporterInfo, AdLoader adLoader) {
                            AdCallback listener = getListener();
                            if (listener != null) {
                                listener.onAdClicked(adType, reporterInfo, adLoader);
                            }
                        }

                        @Override
                        public void onAdClosed(int adType, AdDataInfo reporterInfo, AdLoader adLoader) {
                            AdCallback listener = getListener();
                            if (listener != null) {
                                listener.onAdClosed(adType, reporterInfo, adLoader);
                            }
                        }

                        @Override
                        public void onAdLoaded(int adType, String placementId, AdDataInfo reporterInfo, AdLoader adLoader) {
                            // A successful load only advances the waterfall; the listener learns
                            // of cached ads through onCacheLoaded when the cycle ends.
                            forwardLoadResult(CachePoolManager.this, context, reporterInfo, true);
                        }

                        @Override
                        public void onAdImpression(AdDataInfo reporterInfo, AdLoader adLoader) {
                            AdCallback listener = getListener();
                            if (listener != null) {
                                listener.onAdImpression(reporterInfo, adLoader);
                            }
                        }

                        @Override
                        public void onAdRewarded(int adType, AdDataInfo reporterInfo, AdLoader adLoader, int reward) {
                            AdCallback listener = getListener();
                            if (listener != null) {
                                listener.onAdRewarded(adType, reporterInfo, adLoader, reward);
                            }
                        }

                        @Override
                        public void onAdShown(int adType, AdDataInfo reporterInfo, AdLoader adLoader) {
                            // A shown ad reports its bid as won at its real eCPM before the
                            // listener is told.
                            if (reporterInfo != null) {
                                BidResult bidResult = reporterInfo.getBidInfo();
                                if (bidResult != null && bidResult.getListener() != null) {
                                    bidResult.getListener().onBidWon(reporterInfo, reporterInfo.getRealEcpm());
                                }
                            }
                            AdCallback listener = getListener();
                            if (listener != null) {
                                listener.onAdShown(adType, reporterInfo, adLoader);
                            }
                        }

                        @Override
                        public void onAdShowFailed(int adType, AdDataInfo reporterInfo, AdLoader adLoader, int errorCode, int thirdCode, String message) {
                            AdCallback listener = getListener();
                            if (listener != null) {
                                listener.onAdShowFailed(adType, reporterInfo, adLoader, errorCode, thirdCode, message);
                            }
                        }

                        @Override
                        public void onAdStarted(AdDataInfo reporterInfo, AdLoader adLoader) {
                            AdCallback listener = getListener();
                            if (listener != null) {
                                listener.onAdStarted(reporterInfo, adLoader);
                            }
                        }

                        @Override
                        public void onAdLoadFailed(int adType, int errorCode, String placementId) {
                            // Uses the candidate captured from the batch, not a callback argument,
                            // both to report the lost bid and to advance the waterfall.
                            BidResult bidResult = adInfo.getBidInfo();
                            if (bidResult != null && bidResult.getListener() != null) {
                                bidResult.getListener().onBidLost(adInfo, adInfo.getRealEcpm(), LossReason.AD_LOAD_FAIL);
                            }
                            forwardLoadResult(CachePoolManager.this, context, adInfo, false);
                        }
                    });
                    // Added before loadAd so that a loader reporting back on the same thread is
                    // already in the pool when onInstanceLoadResult scans it; the lock on
                    // cacheBeans is reentrant.
                    cacheBeans.add(bean);
                    bean.loadAd();
                }
            }
        }
    }

    /**
     * Static bridge from the anonymous listener to the manager's onInstanceLoadResult.
     */
    public static void forwardLoadResult(CachePoolManager<?> manager, Context context, AdDataInfo adInfo, boolean success) {
        manager.onInstanceLoadResult(context, adInfo, success);
    }

    public final void onInstanceLoadResult(Context context, AdDataInfo loadedInfo, boolean success) {
        synchronized (cacheBeans) {
            // Read before any further cacheAd call, so it reflects whether candidates were waiting
            // when this result arrived.
            boolean noPending = pendingAds.isEmpty();
            boolean anyLoading = false;
            if (success) {
                AdLogger.debug(tag, "BaseCachePoolManager 缓存 加载广告 : " + loadedInfo.getInstanceId() + " PlacementId = " + placementId + " 成功");
                loaded = true;
                // Only the first success of a cycle is kept, for the end report and its time to
                // first load.
                if (firstLoadedAd == null) {
                    firstLoadedAd = loadedInfo;
                    firstLoadTime = System.currentTimeMillis();
                }
            } else {
                AdLogger.debug(tag, "BaseCachePoolManager 缓存 加载广告 : " + loadedInfo.getInstanceId() + " PlacementId = " + placementId + " 失败");
            }
            int readyCount = 0;
            // Ready loaders are counted, loading ones keep the waterfall open, and any other
            // loader, including a failed one, is removed; null entries stay in the pool.
            for (Iterator<T> iterator = cacheBeans.iterator(); iterator.hasNext(); ) {
                final T bean = iterator.next();
                if (bean != null) {
                    if (bean.isCacheReady()) {
                        readyCount++;
                    } else if (bean.isLoading()) {
                        anyLoading = true;
                    } else {
                        iterator.remove();
                        AdLogger.debug(tag, "BaseCachePoolManager onInstanceLoadResult 添加要移除的加载失败的广告 PlacementId = " + placementId + " | InstanceId = " + bean.adInfo.getInstanceId());
                    }
                }
            }
            if (success && cacheBeans.size() > 0) {
                // The hook receives the ad item of the most recently started loader, which need
                // not be the one that just loaded.
                onCacheReady(context, cacheBeans.get(cacheBeans.size() - 1).getAdItem());
            }

            // Continues while candidates wait or loaders are in flight and fewer than cacheNum are
            // ready. Example: cacheNum 2, one ready and one candidate pending starts one more
            // instance; nothing pending but one loading waits for that result; a released pool
            // ends the cycle without notifying the listener.
            if ((!noPending || anyLoading) && readyCount < cacheNum) {
                if (running) {
                    if (!noPending) {
                        AdLogger.debug(tag, "BaseCachePoolManager 缓存下一个广告 PlacementId = " + placementId);
                        cacheAd(context, 1);
                    }
                } else {
                    notifyFinished(context, false);
                }
            } else {
                AdLogger.debug(tag, "BaseCachePoolManager 缓存瀑布结束 PlacementId = " + placementId + " | 缓存的size = " + cacheBeans.size());
                // Candidates never started are told they lost, priced against the eCPM of the
                // instance whose result ended the waterfall.
                if (!pendingAds.isEmpty()) {
                    for (AdDataInfo pendingAd : pendingAds) {
                        if (pendingAd == null) continue;
                        BidResult bidResult = pendingAd.getBidInfo();
                        if (bidResult != null && bidResult.getListener() != null) {
                            bidResult.getListener().onBidLost(pendingAd, loadedInfo.getRealEcpm(), LossReason.LOST_TO_HIGHER_BIDDER);
                        }
                    }
                }
                // Reports whether anything loaded, the total duration since cacheStartTime and the
                // time to the first success.
                AdReporter.reportAdLoadResult(strategyId, country, placementId, requestId, firstLoadedAd, adType, System.currentTimeMillis() - cacheStartTime, loaded, firstLoadTime - cacheStartTime, extraInfo);
                notifyFinished(context, true);
            }
        }
    }

    /**
     * Builds a subclass loader for one candidate with the given listener; cacheAd adds it to the
     * pool and calls loadAd.
     */
    public abstract T createBean(Context context, long strategyId, String country, String placementId, AdDataInfo adInfo, AdLoadListener loadListener);

    public final void finishLoading(Context context, boolean showAd, boolean notifyCallback) {
        AdLogger.debug(tag, "缓存模组 onLoadingProgressComplete PlacementId = " + placementId);
        // A cycle counts as cached when an instance loaded during it or when load found the pool
        // already full.
        boolean hasCache = loaded || notifyCallback;
        T finalBean = null;
        if (hasCache) {
            try {
                synchronized (cacheBeans) {
                    final int SIZE = cacheBeans.size();
                    if (SIZE > 0) {
                        // The last entry, the most recently started loader, is reported; it may
                        // still be loading rather than ready.
                        finalBean = cacheBeans.get(SIZE - 1);
                    }
                }
            } catch (Throwable ignored) {

            }
        }
        // Reset before the callbacks so that a load started from a listener or hook is not turned
        // away.
        checking.set(false);


        // With showAd false the listener is skipped, but onCacheReady or onCacheEmpty still run.
        AdCallback listener = showAd ? getListener() : null;
        if (hasCache) {
            if (finalBean != null) {
                if (listener != null) {
                    listener.onCacheLoaded(adType, placementId, finalBean.adInfo, finalBean.getAdItem());
                }
                if (notifyCallback) {
                    onCacheReady(context, finalBean.getAdItem());
                }
            } else {
                if (listener != null) {
                    listener.onCacheFailed(adType, placementId);
                }
                onCacheEmpty(context);
            }
        } else {
            if (listener != null) {
                listener.onCacheFailed(adType, placementId);
            }
            onCacheEmpty(context);
        }

        // While running, each finished cycle schedules the next load 30 seconds later and cancels
        // any earlier schedule, so the pool keeps refreshing without an outside trigger.
        if (running) {
            RunnableScheduledFuture<?> future = refreshFuture;
            if (future != null) {
                TaskExecutor.cancel(future);
            }
            refreshFuture = TaskExecutor.schedule(this::refreshCache, 30, TimeUnit.SECONDS);
        }
        firstLoadTime = 0;
    }

    public abstract void onCacheReady(Context context, AdLoader adLoader);

    public abstract void onCacheEmpty(Context context);

    public final void removeInvalidBeans(Context context) {
        // The caller must hold the cacheBeans lock, as load does. Null entries and loaders that
        // are neither ready nor loading are removed, and the reason is reported: failed or not
        // loaded, expired (also reported to the bidder as a win that was never shown), or already
        // shown; removal still happens when building the report throws.
        for (Iterator<T> iterator = cacheBeans.iterator(); iterator.hasNext(); ) {
            T bean = iterator.next();
            if (bean == null) {
                AdReporter.reportCacheExpireExclude(strategyId, country, placementId, requestId, null, "Cached ads is null");
                iterator.remove();
            } else if (!bean.isCacheReady() && !bean.isLoading()) {
                try {
                    final AdDataInfo info = bean.getAdInfo();
                    if (bean.needsReload() || bean.isNotLoaded()) {
                        AdReporter.reportCacheExpireExclude(strategyId, country, placementId, requestId, info, "Cached ads load failed");
                    } else if (bean.getAdItem().isExpired()) {
                        if (info != null) {
                            BidResult bidResult = info.getBidInfo();
                            if (bidResult != null && bidResult.getListener() != null) {
                                bidResult.getListener().onBidLost(info, info.getRealEcpm(), LossReason.BID_WIN_NOT_SHOW);
                            }
                        }
                        AdReporter.reportCacheExpireExclude(strategyId, country, placementId, requestId, info, "Cached ads expired");
                    } else if (bean.getAdItem().isShown()) {
                        AdReporter.reportCacheExpireExclude(strategyId, country, placementId, requestId, info, "Cached ads has been used");
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                iterator.remove();
            }
        }
    }

    @Override
    public Pair<List<AdDataInfo>, List<AdDataInfo>> getAdDataInfos() {
        // Splits loaders into lists of ready and still-loading infos; entries with a null info,
        // and loaders in neither state, are left out.
        synchronized (cacheBeans) {
            int size = cacheBeans.size();
            List<AdDataInfo> readyInfos = new ArrayList<>(size);
            List<AdDataInfo> loadingInfos = new ArrayList<>(size);
            for (int i = 0; i < cacheBeans.size(); i++) {
                AbstractAdLoader item = cacheBeans.get(i);
                AdDataInfo info = item.getAdInfo();
                if (info == null) continue;

                if (item.isCacheReady()) {
                    readyInfos.add(info);
                } else if (item.isLoading()) {
                    loadingInfos.add(info);
                }
            }
            return new Pair<>(readyInfos, loadingInfos);
        }
    }

    @Override
    public Pair<Integer, Integer> getLoadCounts() {
        return null;
    }

    @Override
    public Pair<Integer, Integer> getShowCounts() {
        // Returns the count of ready loaders first and the count of loading ones second.
        synchronized (cacheBeans) {
            int readyNum = 0;
            int loadingNum = 0;
            for (T item : cacheBeans) {
                if (item.isCacheReady()) {
                    readyNum++;
                } else if (item.isLoading()) {
                    loadingNum++;
                }
            }
            return new Pair<>(readyNum, loadingNum);
        }
    }

    public final boolean isPlatformCached(int platformId) {
        // Takes no lock itself; cacheAd calls it while holding the pool lock. Only a loader whose
        // ad item is still available blocks its platform.
        for (int i = 0; i < cacheBeans.size(); i++) {
            T bean = cacheBeans.get(i);
            if (bean != null && bean.getAdItem().getPlatformId() == platformId && bean.getAdItem().isAvailable()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public T getCurrentCache() {
        return null;
    }

    /**
     * 获取当前的最高价
     *
     */
    @Override
    public double getPriceFloor() {
        // Highest eCPM among ready loaders, or -1 when none is ready; because it reuses
        // getBestReadyBean, each call also files a price comparison report.
        T bean = getBestReadyBean();
        return bean != null ? bean.getEcpm() : -1;
    }

    @Override
    public double getEcpm() {
        // Falls back to -1 whenever getCurrentCache returns no loader.
        T bean = getCurrentCache();
        return bean != null ? bean.getEcpm() : -1;
    }

    /**
     * 获取下一个缓存对象
     *
     */
    @Override
    public T getNextCache() {
        // Online, the highest-paying ready loader is chosen; offline, getTopBean picks the lowest
        // eCPM instead.
        if (NetworkUtils.isNetworkAvailable()) {
            return getBestReadyBean();
        } else {
            return getTopBean();
        }
    }

    public T getBestReadyBean() {
        synchronized (cacheBeans) {
            // Returns null when nothing is ready. Ties on eCPM go to the earlier callback time:
            // two loaders at 2.0 with times 100 and 50 yield the one at 50. All ready loaders go
            // into the comparison report along with the winner.
            if (cacheBeans.size() == 0) return null;
            T finalBean = null;
            List<AbstractAdLoader<?>> ads = new ArrayList<>(cacheBeans.size());
            for (int i = 0; i < cacheBeans.size(); i++) {
                T item = cacheBeans.get(i);
                if (item.isCacheReady()) {
                    if (finalBean == null
                            || item.getEcpm() > finalBean.getEcpm()
                            || item.getEcpm() == finalBean.getEcpm() && item.getLastCallbackTime() < finalBean.getLastCallbackTime())
                        finalBean = item;
                    ads.add(item);
                }
            }
            if (finalBean != null && finalBean.getAdInfo() != null) {
                AdReporter.reportComparativePrice(strategyId, country, placementId, requestId, ads, finalBean.getAdInfo(), finalBean.getLastCallbackTime());
            }

            return finalBean;
        }
    }

    public T getTopBean() {
        synchronized (cacheBeans) {
            // Picks the ready loader with the lowest eCPM, the earlier callback time winning ties;
            // null when none is ready.
            if (cacheBeans.size() == 0) return null;
            T finalBean = null;

            for (int i = 0; i < cacheBeans.size(); i++) {
                T item = cacheBeans.get(i);
                if (!item.isCacheReady()) continue;
                if (finalBean == null
                        || item.getEcpm() < finalBean.getEcpm()
                        || item.getEcpm() == finalBean.getEcpm() && item.getLastCallbackTime() < finalBean.getLastCallbackTime())
                    finalBean = item;
            }
            return finalBean;
        }
    }

    @Override
    public boolean hasReadyAd() {
        synchronized (cacheBeans) {
            if (cacheBeans.size() > 0) {
                for (int i = 0; i < cacheBeans.size(); i++) {
                    if (cacheBeans.get(i).isCacheReady()) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    @Override
    public boolean hasTwoReadyAds() {
        // Stops scanning as soon as the second ready loader is found.
        synchronized (cacheBeans) {
            if (cacheBeans.size() > 0) {
                int count = 0;
                for (int i = 0; i < cacheBeans.size(); i++) {
                    if (cacheBeans.get(i).isCacheReady()) {
                        count++;
                        if (count == 2) return true;
                    }
                }
            }
            return false;
        }
    }
}
