/*
 * Keeps a per-placement pool of preloaded ad loaders, fills it through waterfall runs and answers
 * which cached loader to show. load() queues checkCache on a worker, which reads the placement
 * config and prunes dead loaders. Unless the pool already counts as full, it either fetches a
 * fresh candidate list for a parallel run or reuses the remaining list for a serial run. A
 * parallel run starts one load chain per platform group plus one for bid entries, joined by a
 * CountDownLatch, and each chain tries its head entry, drops it on failure and moves on until one
 * succeeds. A run ends in onLoadingComplete, which clears the checking flag, notifies the callback
 * and schedules the next check 30 seconds later while enabled; cacheBeans is read and changed
 * under its own monitor in most methods.
 */
package ad.cache;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;

import com.garvotia.android.multi.ad.data.AdDataInfo;
import com.garvotia.android.multi.ad.data.ControllerData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import ad.bidding.BidResult;
import ad.bidding.LossReason;
import androidx.collection.ArraySet;
import logging.AdLogger;
import tasks.TaskExecutor;
import ad.config.AdConfigManager;
import core.AdErrorCode;
import core.SdkContext;
import extra.AdExtraInfo;
import extra.AdExtraPlatformInfo;
import ad.listener.AdCallback;
import ad.listener.AdLoadListener;
import ad.loader.AdLoader;
import util.ExceptionUtil;
import info.AdInfo;
import network.NetworkTypeUtils;
import network.NetworkUtils;
import ad.report.AdReporter;
import ad.cloudsmith.AdRequestHelper;
import ad.cloudsmith.CloudSmith;

/**
 * Subclasses supply how a loader is built, the UI callback, and what happens when an ad becomes
 * ready or none is available; this class drives loading, pruning and selection.
 */
public abstract class BaseCachePoolManager<T extends AbstractAdLoader<?>> extends AdStrategy<T> {
    public final String tag = BaseCachePoolManager.class.getSimpleName();
    /**
     * Next synthetic key for platform-4 entries when extra platform ids are on;
     * buildPlatformGroups resets it to 2001, so numbering restarts with each grouping.
     */
    public int extraPlatformIdSeq = 2001;

    /**
     * Loaders that reported a successful load; entries are appended in onInstanceLoaded and
     * removed by pruning or removeBean. Access is wrapped in synchronized (cacheBeans) because
     * load callbacks and the worker thread touch it concurrently.
     */
    public final ArrayList<T> cacheBeans = new ArrayList<>();
    /**
     * Candidate list for the current waterfall, numbered from 0 with setIndex; failed entries are
     * removed from it, and its head serves as the top price in getTopEcpm and the top rank in
     * isCacheFull.
     */
    public final List<AdDataInfo> readyAds = new ArrayList<>();
    /**
     * Entries that failed with the no-network error; loadRemainingList merges them back into
     * readyAds, while a fresh list discards them.
     */
    public final List<AdDataInfo> retryAds = new ArrayList<>();
    /**
     * Bid entries split out by buildPlatformGroups and loaded as their own chain with isLast set.
     */
    public final List<AdDataInfo> bidAds = new ArrayList<>();
    /**
     * Non-bid candidates grouped by platform key in first-seen order; each group is loaded as one
     * parallel chain.
     */
    public final List<List<AdDataInfo>> platformGroups = new ArrayList<>();
    /**
     * Platform keys seen in the last grouping, including 1001 for bid entries and keys of entries
     * skipped for low eCPM; isCacheFull compares the cached key count with its size.
     */
    public final Set<Integer> platformIds = new ArraySet<>();

    /**
     * Age after which needsReload forces a fresh list; loadParallel resets it to 7 or 18 minutes
     * depending on the CloudSmith flag.
     */
    public long cacheTimeout = 18 * 60 * 1000L;
    /**
     * Start of the reuse window, stamped by loadParallel.
     */
    public long lastCheckTime = 0;
    /**
     * Set by start and resume, cleared by release; chains stop loading and bid-loss notices and
     * result reports are skipped while it is false.
     */
    public volatile boolean enabled = false;
    /**
     * Allows one checkCache pass at a time; set by compareAndSet on entry and cleared only in
     * onLoadingComplete, so every exit path of a pass must reach that method.
     */
    public final AtomicBoolean checking = new AtomicBoolean(false);
    /**
     * Fixed for the lifetime of this manager and passed with every report, so all runs share one
     * id.
     */
    public final UUID requestId = UUID.randomUUID();
    public long strategyId;
    public String placementId;
    public String country;
    public int adType;
    public long startTime = 0;
    /**
     * Replaced at the start of each serial or parallel run; releaseLatch counts it down, so it
     * must exist before any chain starts.
     */
    public CountDownLatch loadLatch;
    /**
     * Pending delayed check; cancelled before each reschedule and by release.
     */
    public RunnableScheduledFuture<?> refreshTask;
    /**
     * Set on the first successful load and not cleared in this class; reportLoadFailed uses it for
     * the never-loaded event.
     */
    public volatile boolean hasLoaded;
    /**
     * Reset at the start of each pass and set by any successful load within it.
     */
    public volatile boolean hasSuccess;
    public AdExtraInfo extraInfo;
    /**
     * First successful entry of the pass and, in firstAdTime, when it loaded; reported as time to
     * first ad.
     */
    public volatile AdDataInfo firstAd;
    public long firstAdTime;
    /**
     * Instance ids from the last config that needsReload saw; a change forces a fresh list.
     */
    public String instanceIds = "";

    /**
     * Set through updateConfig, which stores only positive sizes.
     */
    public int poolSize = 1;
    public int groupCount = 1;
    // Bit flags: bit 0 force reload, bit 1 top-two check, bit 2 extra platform ids, bit 3 single cache mode
    public int modeFlags = 2;

    /**
     * Only the exact config value 1 counts as enabled; any other value turns CloudSmith off.
     */
    public final boolean isCloudSmithEnabled(ControllerData config) {
        return config.getCloudSmithEnable() == 1;
    }

    /**
     * loadAdList passes a null listener and sets its own right after creation.
     */
    public abstract T createBean(Context context, long strategyId, String country, String placementId, AdDataInfo data, AdLoadListener listener);

    /**
     * May return null; callers check before use.
     */
    public abstract AdCallback getCallback();

    /**
     * Called from onLoadingComplete when a pass ends with no usable cached loader.
     */
    public abstract void onNoAdAvailable(Context context);

    /**
     * Receives the ad of the newest cached loader after a successful load, and on the cache-full
     * path of checkCache.
     */
    public abstract void onAdReady(Context context, AdLoader ad);

    // Gives each platform-4 entry its own sequential key so they are grouped separately
    public final int assignPlatformId(AdDataInfo data) {
        // With extra ids off, or for any other platform, the entry's own id is returned unchanged.
        // Example: three platform-4 entries in one grouping get 2001, 2002 and 2003, stored on the
        // entry's extra info so getPlatformKey finds the same key later; the info object is
        // created when absent.
        int platformId = data.getPlatformId();
        if (isExtraPlatformEnabled() && platformId == 4) {
            if (data.getAdExtraPlatformInfo() == null) {
                data.setAdExtraPlatformInfo(new AdExtraPlatformInfo());
            }
            platformId = extraPlatformIdSeq;
            data.getAdExtraPlatformInfo().setExtraPlatformId(extraPlatformIdSeq);
            extraPlatformIdSeq++;
        }
        return platformId;
    }

    /**
     * Compares the current thread with the main looper's thread; the dispatch methods use it to
     * keep blocking latch waits off the main thread.
     */
    public final boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * Example for the flag readers: the default modeFlags 2 (binary 0010) turns on only the
     * top-two check; 13 (binary 1101) turns on force reload, extra platform ids and single cache
     * mode.
     */
    public final boolean isExtraPlatformEnabled() {
        return (modeFlags >> 2 & 1) == 1;
    }

    public final boolean isForceReload() {
        return (modeFlags & 1) == 1;
    }

    public final boolean isTopTwoCheckEnabled() {
        return (modeFlags >> 1 & 1) == 1;
    }

    public final boolean isSingleCacheMode() {
        return (modeFlags >> 3 & 1) == 1;
    }

    /**
     * Loaders on these three platform ids are left out of isReady, isEnabled, getCurrentCache and
     * getLoadCounts; a null entry counts as excluded.
     */
    public final boolean isExcludedPlatform(AdDataInfo data) {
        if (data == null) return true;
        int platformId = data.getPlatformId();
        return platformId == 11
                || platformId == 20
                || platformId == 14;
    }

    /**
     * Entry point of a pass: prunes the pool, then picks the fresh parallel path or the
     * remaining-list serial path, or finishes at once when the pool is full.
     */
    public void checkCache(Context context) {
        AdLogger.log(tag + " 调用检查缓存方法checkCache PlacementId = " + placementId);
        AdLogger.log(tag, "调用检查缓存方法checkCache PlacementId = " + placementId);
        // A disabled manager returns before touching the checking flag, so no completion callback
        // or refresh is scheduled.
        if (!enabled) {
            return;
        }

        // A call made while another pass is running returns here without resetting that pass's
        // state.
        if (!checking.compareAndSet(false, true)) {
            AdLogger.log(tag, "缓存模组检查缓存中断，在运行中 PlacementId = " + placementId);
            return;
        }

        AdLogger.log(tag, "缓存模组开始检查缓存 PlacementId = " + placementId);
        hasSuccess = false;
        firstAd = null;
        firstAdTime = 0L;
        try {
            ControllerData config = AdConfigManager.getInstance().getControllerData(placementId);
            // finishWithState clears the checking flag and reports failure, since hasSuccess is
            // still false.
            if (config == null) {
                AdLogger.log(tag, "获取配置异常 PlacementId = " + placementId);
                finishWithState(context, true);
                return;
            }

            // Copies the config fields that later reports and latency events read.
            adType = config.getAdType();
            strategyId = config.getStrategyId();
            country = config.getCountry();
            extraInfo = config.getAdExtraInfo();
            groupCount = config.getCountInGroup();

            // Pruning runs before the fullness test so expired or failed loaders do not count
            // toward a full pool.
            removeInvalidBeans(context);
            AdLogger.log(tag, "缓存模组开始检查缓存 cacheBeans.size() = " + cacheBeans.size());

            // When full, onLoadingComplete gets no UI callback, but useLastIfFailed hands the
            // newest cached loader to onAdReady.
            if (!isCacheFull()) {
                if (needsReload(config)) {
                    loadFreshList(context, config);
                } else {
                    loadRemainingList(context, config);
                }
            } else {
                AdLogger.log(tag, "BaseCachePoolManager 缓存已满, 当前瀑布加载结束 : " + placementId);
                onLoadingComplete(context, false, true);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            AdLogger.log(tag, "BaseCachePoolManager 报错, 当前瀑布加载结束 : " + ExceptionUtil.getStackTrace(t));
            finishWithState(context, true);
        }
    }

    /**
     * Checks readyAds rather than the callback argument; an empty list ends the pass as a failure.
     */
    private void onSerialListLoaded(Context context, ControllerData config, List<AdDataInfo> result) {
        if (readyAds.isEmpty()) {
            AdLogger.log(tag, "BaseCachePoolManager WF缓存 没有可用的广告list : " + placementId);
            finishWithState(context, true);
            return;
        }

        // Renumbers entries 0, 1, 2 and so on in their current order, so each carries its position
        // in the waterfall.
        int order = 0;
        for (AdDataInfo item : readyAds) {
            item.setIndex(order);
            order++;
        }

        // The load request is reported and startTime stamped just before loading, so result
        // durations count from here.
        AdReporter.reportAdLoad(strategyId, country, placementId, requestId, config.getAdType(), extraInfo);
        startTime = System.currentTimeMillis();
        reportLoadRequest(context, strategyId);
        dispatchSerialLoad(context);
    }

    /**
     * Replaces the candidates with the fresh list and drops retries left from the previous list,
     * then numbers and groups them under the readyAds lock.
     */
    private void onParallelListLoaded(Context context, ControllerData config, List<AdDataInfo> result) {
        synchronized (readyAds) {
            retryAds.clear();
            readyAds.clear();
            readyAds.addAll(result);

            if (readyAds.isEmpty()) {
                AdLogger.log(tag, "BaseCachePoolManager WF缓存 没有可用的广告list : " + placementId);
                finishWithState(context, true);
                return;
            }

            int order = 0;
            for (AdDataInfo item : readyAds) {
                item.setIndex(order);
                order++;
            }

            buildPlatformGroups();
        }

        // Reporting and dispatch happen outside the lock, because the parallel run blocks on its
        // latch.
        AdReporter.reportAdLoad(strategyId, country, placementId, requestId, config.getAdType(), extraInfo);
        startTime = System.currentTimeMillis();
        reportLoadRequest(context, strategyId);
        dispatchParallelLoad(context, config);
    }

    /**
     * Releases the bid slot of the parallel latch when no bid entries remain; otherwise loads them
     * as a parallel chain with isLast set, so a winner notifies the remaining bidders.
     */
    private void onBidAdsLoaded(Context context, List<AdDataInfo> result) {
        if (bidAds.isEmpty()) {
            releaseLatch(context);
        } else {
            loadAdList(context, bidAds, true, true);
        }
    }

    /**
     * Serial pass after a parallel run that left the pool short; with nothing left it finishes
     * directly.
     */
    private void onSerialFallbackLoaded(Context context, List<AdDataInfo> result) {
        if (readyAds.isEmpty()) {
            onLoadFinished(context);
        } else {
            dispatchSerialLoad(context);
        }
    }

    /**
     * Any one condition forces a fresh list: nothing left in readyAds or retryAds, the
     * force-reload bit, a pool older than cacheTimeout, a CloudSmith change, an empty pool, or new
     * instance ids. Example: with lastCheckTime still 0, the elapsed time far exceeds 18 minutes,
     * so the first call reloads.
     */
    public final boolean needsReload(ControllerData config) {
        boolean needReload = readyAds.isEmpty() && retryAds.isEmpty();
        if (isForceReload()) {
            needReload = true;
        }
        if (System.currentTimeMillis() - lastCheckTime > cacheTimeout) {
            needReload = true;
        }
        if (CloudSmith.consumeChanged()) {
            needReload = true;
        }
        if (cacheBeans.size() == 0) {
            needReload = true;
        }
        // Different ids from the config are remembered, with null stored as the empty string, and
        // reload is forced.
        if (instanceIds != null && !instanceIds.equals(config.getInstanceIds())) {
            if (config.getInstanceIds() == null) {
                instanceIds = "";
            } else {
                instanceIds = config.getInstanceIds();
            }
            needReload = true;
        }
        return needReload;
    }

    /**
     * Entries that failed for lack of network are merged back without duplicates (contains uses
     * equals), and the list is re-sorted by eCPM before retryAds is cleared.
     */
    public final void loadRemainingList(Context context, ControllerData config) {
        if (!retryAds.isEmpty()) {
            synchronized (readyAds) {
                for (AdDataInfo retry : retryAds) {
                    if (!readyAds.contains(retry)) {
                        readyAds.add(retry);
                    }
                }
                CloudSmith.sortByEcpm(readyAds);
            }
            retryAds.clear();
        }
        AdRequestHelper.requestList(context, config, readyAds, result -> onSerialListLoaded(context, config, result));
    }

    public final void loadFreshList(Context context, ControllerData config) {
        AdRequestHelper.requestListAsync(context, config, result -> onParallelListLoaded(context, config, result));
    }

    /**
     * loadSerial blocks on the latch, so on the main thread it is handed to TaskExecutor; on any
     * other thread it runs inline on the caller.
     */
    public final void dispatchSerialLoad(Context context) {
        if (!isMainThread()) {
            loadSerial(context);
        } else {
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    loadSerial(context);
                }
            });
        }
    }

    /**
     * First records the best eCPM per platform key among cached loaders, then walks readyAds: bid
     * entries go to bidAds under key 1001, and the others get a key from assignPlatformId and join
     * that key's group. An entry whose weight eCPM does not beat the best cached eCPM for its key
     * is skipped. Example: a cached platform-3 loader at 1.5 drops platform-3 entries at 1.2 and
     * 1.5 and keeps one at 2.0.
     */
    public final void buildPlatformGroups() {
        if (readyAds.isEmpty()) return;

        Map<Integer, Double> bestEcpmMap = new HashMap<>();
        synchronized (cacheBeans) {
            for (T bean : cacheBeans) {
                int platformId = getPlatformKey(bean);
                double ecpm = bean.getEcpm();
                if (bestEcpmMap.containsKey(platformId)) {
                    Double existing = bestEcpmMap.get(platformId);
                    if (existing != null && ecpm > existing) {
                        bestEcpmMap.put(platformId, ecpm);
                    }
                } else {
                    bestEcpmMap.put(platformId, ecpm);
                }
            }
        }

        // Clears the previous grouping; the extra id counter restarts, so keys are rebuilt from
        // 2001.
        extraPlatformIdSeq = 2001;
        platformGroups.clear();
        platformIds.clear();
        bidAds.clear();

        Map<Integer, Integer> platformIndexMap = new HashMap<>();
        int groupIndex = 0;

        for (AdDataInfo item : readyAds) {
            if (item == null) continue;

            if (item.getBidType() != 0) {
                // The key is recorded even when the entry is skipped, so platformIds counts every
                // platform in the list.
                platformIds.add(1001);
                if (bestEcpmMap.containsKey(1001)) {
                    Double best = bestEcpmMap.get(1001);
                    if (best != null && item.getWeightEcpm() <= best.doubleValue()) {
                        continue;
                    }
                }
                bidAds.add(item);
                continue;
            }

            int platformId = assignPlatformId(item);
            platformIds.add(platformId);

            if (bestEcpmMap.containsKey(platformId)) {
                Double best = bestEcpmMap.get(platformId);
                if (best != null && item.getWeightEcpm() <= best.doubleValue()) {
                    continue;
                }
            }

            // Entries keep readyAds order within a group, so each chain starts at the first
            // surviving entry of its platform.
            if (!platformIndexMap.containsKey(platformId)) {
                platformIndexMap.put(platformId, groupIndex);
                List<AdDataInfo> group = new ArrayList<>();
                platformGroups.add(group);
                group.add(item);
                groupIndex++;
            } else {
                Integer index = platformIndexMap.get(platformId);
                if (index != null && index.intValue() < platformGroups.size()) {
                    platformGroups.get(index.intValue()).add(item);
                }
            }
        }
    }

    /**
     * Blocks the calling thread until the bid chain and every platform chain have counted down the
     * latch; an interrupt only ends the wait early. It then finishes if the pool is full, or
     * requests the list again for a serial pass over what remains in readyAds.
     */
    public final void loadParallel(Context context, ControllerData config) {
        // The reuse window is shorter when CloudSmith is on: 7 minutes instead of 18.
        if (isCloudSmithEnabled(config)) {
            cacheTimeout = 7 * 60 * 1000L;
        } else {
            cacheTimeout = 18 * 60 * 1000L;
        }
        lastCheckTime = System.currentTimeMillis();

        // One count for the bid list plus one per platform group
        int latchCount = platformGroups.size() + 1;
        // Example: three platform groups give a latch of 4, one count for each group chain and one
        // for the bid chain.
        if (latchCount > 0) {
            loadLatch = new CountDownLatch(latchCount);
            AdLogger.log(tag, "BaseCachePoolManager Bid并发: " + placementId);
            loadBidAds(context, config);
            for (List<AdDataInfo> group : platformGroups) {
                AdLogger.log(tag, "BaseCachePoolManager 平台并发: " + placementId);
                loadAdList(context, group, true, false);
            }
            try {
                loadLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (isCacheFull()) {
            AdLogger.log(tag, "BaseCachePoolManager 平台并发，完，库存够了，结束: " + placementId);
            onLoadFinished(context);
            return;
        }

        AdLogger.log(tag, "BaseCachePoolManager 平台并发，完，库存不够，开始串行: " + placementId);
        AdRequestHelper.requestList(context, config, readyAds, result -> onSerialFallbackLoaded(context, result));
    }

    /**
     * Same thread handoff as dispatchSerialLoad, for the blocking parallel run.
     */
    public final void dispatchParallelLoad(Context context, ControllerData config) {
        if (!isMainThread()) {
            loadParallel(context, config);
        } else {
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    loadParallel(context, config);
                }
            });
        }
    }

    /**
     * A single chain walks readyAds itself: each failure removes the head and tries the next, the
     * first success counts down the latch, and onLoadFinished runs after the wait.
     */
    public final void loadSerial(Context context) {
        AdLogger.log(tag, "BaseCachePoolManager 串行瀑布开始: " + placementId);
        loadLatch = new CountDownLatch(1);
        loadAdList(context, readyAds, false, false);
        try {
            loadLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        AdLogger.log(tag, "BaseCachePoolManager 串行瀑布结束: " + placementId);
        onLoadFinished(context);
    }

    /**
     * Derives the key the same way grouping assigns it, so cached loaders and candidate groups can
     * be compared. Platform-4 entries map to their stored extra id when extra ids are on, and
     * entries with bid info and a non-zero bid type map to 1001, which overrides the other
     * mapping.
     */
    public final int getPlatformKey(T bean) {
        AdDataInfo item = bean.getAdInfo();
        int platformId = item.getPlatformId();
        if (isExtraPlatformEnabled() && platformId == 4
                && item.getAdExtraPlatformInfo() != null) {
            platformId = item.getAdExtraPlatformInfo().getExtraPlatformId();
        }
        if (item.getBidInfo() != null && item.getBidType() != 0) {
            platformId = 1001;
        }
        return platformId;
    }

    /**
     * Price of the head of readyAds, falling back to the given entry's own price, or 0 when both
     * are missing; bid-loss notices pass it as the winning price.
     */
    public final double getTopEcpm(AdDataInfo fallback) {
        if (!readyAds.isEmpty()) {
            return readyAds.get(0).getRealEcpm();
        }
        return fallback != null ? fallback.getRealEcpm() : 0;
    }

    /**
     * Tells each bidder still in readyAds whose bid result no cached loader holds that it lost to
     * a higher bidder; matching uses List.contains and so depends on BidResult equality.
     */
    public final void notifyBidLost(Context context) {
        if (readyAds.isEmpty()) return;

        List<BidResult> knownBids = new ArrayList<>();
        synchronized (cacheBeans) {
            for (T bean : cacheBeans) {
                BidResult bidInfo = bean.getAdInfo().getBidInfo();
                if (bidInfo != null) {
                    knownBids.add(bidInfo);
                }
            }
        }

        for (AdDataInfo item : readyAds) {
            if (item == null) continue;
            BidResult bidInfo = item.getBidInfo();
            if (bidInfo != null && bidInfo.getListener() != null && !knownBids.contains(bidInfo)) {
                bidInfo.getListener().onBidLost(item, getTopEcpm(item), LossReason.LOST_TO_HIGHER_BIDDER);
            }
        }
    }

    /**
     * A pass that succeeded but left the pool short queues another check through load(). The
     * success or failure event is logged next. While enabled, bid losses are sent and the run is
     * reported with its total duration and time to first ad before the UI is told; a disabled
     * manager finishes without a UI callback.
     */
    public final void onLoadFinished(Context context) {
        if (hasSuccess && !isCacheFull()) {
            load();
        }
        if (hasSuccess) {
            reportLoadSuccess(context, strategyId, enabled);
        } else {
            reportLoadFailed(context, strategyId, enabled);
        }

        if (enabled) {
            notifyBidLost(context);
            AdReporter.reportAdLoadResult(strategyId, country, placementId, requestId, firstAd, adType,
                    System.currentTimeMillis() - startTime, hasSuccess, firstAdTime - startTime, extraInfo);
            finishWithState(context, true);
        } else {
            finishWithState(context, false);
        }
    }

    /**
     * Ends a pass without the cache-full path, so a cached loader is reported only if the pass
     * succeeded.
     */
    public final void finishWithState(Context context, boolean reportToUi) {
        onLoadingComplete(context, reportToUi, false);
    }

    /**
     * The pool size is stored only with a non-null placement id and a positive size, and the flags
     * are replaced on every call. Example: updateConfig(null, 3, 1) keeps the old placement and
     * size and turns on force reload alone.
     */
    @Override
    public void updateConfig(String placementId, int poolSize, int flags) {
        if (placementId != null) {
            this.placementId = placementId;
            if (poolSize > 0) {
                this.poolSize = poolSize;
            }
        }
        this.modeFlags = flags;
    }

    /**
     * The context is read on the calling thread, and the check itself runs on TaskExecutor.
     */
    @Override
    public void load() {
        final Context context = SdkContext.getInstance().getContext();
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                checkCache(context);
            }
        });
    }

    /**
     * Enables the manager and queues a check under the instance lock; calling it again while
     * enabled only queues another check, which checkCache rejects if one is running.
     */
    @Override
    public void start() {
        synchronized (this) {
            if (!enabled) {
                enabled = true;
            }
            load();
        }
    }

    /**
     * Behaves exactly like start.
     */
    @Override
    public void resume() {
        synchronized (this) {
            if (!enabled) {
                enabled = true;
            }
            load();
        }
    }

    /**
     * Stops the refresh cycle and disables loading; a chain in progress stops at its next
     * loadAdList call by releasing its latch slot, and the finished pass skips the UI callback.
     */
    @Override
    public void release() {
        synchronized (this) {
            if (enabled) {
                if (refreshTask != null) {
                    TaskExecutor.cancel(refreshTask);
                }
                refreshTask = null;
                enabled = false;
            }
        }
    }

    /**
     * Picks the newest cached loader, the last one in cacheBeans, when the pass succeeded or
     * useLastIfFailed is set. The callback gets onCacheLoaded with it, or onCacheFailed when there
     * is none. onNoAdAvailable runs in the failure cases and onAdReady only on the useLastIfFailed
     * path; reportToUi false suppresses the callback but not these calls.
     */
    public final void onLoadingComplete(Context context, boolean reportToUi, boolean useLastIfFailed) {
        AdLogger.log(tag, "缓存模组 onLoadingProgressComplete PlacementId = " + placementId);
        T lastCandidate = null;
        boolean hasAd = false;

        if (hasSuccess || useLastIfFailed) {
            hasAd = true;
            try {
                synchronized (cacheBeans) {
                    int count = cacheBeans.size();
                    if (count > 0) {
                        lastCandidate = cacheBeans.get(count - 1);
                    }
                }
            } catch (Throwable t) {
            }
        }

        // Cleared before the callbacks run, so a callback may start a new check.
        checking.set(false);
        AdCallback callback = reportToUi ? getCallback() : null;

        if (hasAd) {
            if (lastCandidate != null) {
                if (callback != null) {
                    callback.onCacheLoaded(adType, placementId, lastCandidate.adInfo, lastCandidate.getAdItem());
                }
                if (useLastIfFailed) {
                    onAdReady(context, lastCandidate.getAdItem());
                }
            } else {
                if (callback != null) {
                    callback.onCacheFailed(adType, placementId);
                }
                onNoAdAvailable(context);
            }
        } else {
            if (callback != null) {
                callback.onCacheFailed(adType, placementId);
            }
            onNoAdAvailable(context);
        }

        // Each completion replaces any pending refresh with one 30 seconds out, so only the latest
        // one stays pending.
        if (enabled) {
            if (refreshTask != null) {
                TaskExecutor.cancel(refreshTask);
            }
            refreshTask = TaskExecutor.schedule(() -> refreshCache(), 30, TimeUnit.SECONDS);
        }
        // Cleared so the next pass measures its own time to first ad.
        firstAdTime = 0;
    }

    private void refreshCache() {
        load();
    }

    /**
     * Logs only for ad type 2: the base event plus an enabled or disabled variant, all keyed by
     * strategy id and carrying network type and time since startTime. The never-loaded variant is
     * added while no load has ever succeeded in this manager.
     */
    public final void reportLoadFailed(Context context, long strategyId, boolean active) {
        if (adType != 2) return;
        long duration = System.currentTimeMillis() - startTime;
        String eventName = "wf_inter_load_failed_" + strategyId;
        Bundle bundle = new Bundle();
        bundle.putString("nt", NetworkTypeUtils.getNetworkType(context));
        bundle.putLong("duration", duration);
        AdConfigManager.getInstance().getStore().logEvent(eventName, bundle);

        if (active) {
            String activeEvent = "wf_inter_load_failed_isworking_" + strategyId;
            AdConfigManager.getInstance().getStore().logEvent(activeEvent, bundle);
        } else {
            String idleEvent = "wf_inter_load_failed_noneworking_" + strategyId;
            AdConfigManager.getInstance().getStore().logEvent(idleEvent, bundle);
        }

        if (!hasLoaded) {
            String neverEvent = "wf_inter_load_failed_alwaysnone_" + strategyId;
            AdConfigManager.getInstance().getStore().logEvent(neverEvent, bundle);
        }
    }

    /**
     * Logs the request event for ad type 2 with the network type only.
     */
    public final void reportLoadRequest(Context context, long strategyId) {
        if (adType != 2) return;
        String eventName = "wf_inter_load_request_" + strategyId;
        Bundle bundle = new Bundle();
        bundle.putString("nt", NetworkTypeUtils.getNetworkType(context));
        AdConfigManager.getInstance().getStore().logEvent(eventName, bundle);
    }

    /**
     * Success counterpart of reportLoadFailed, without a never-loaded variant.
     */
    public final void reportLoadSuccess(Context context, long strategyId, boolean active) {
        if (adType != 2) return;
        long duration = System.currentTimeMillis() - startTime;
        String eventName = "wf_inter_load_success_" + strategyId;
        Bundle bundle = new Bundle();
        bundle.putString("nt", NetworkTypeUtils.getNetworkType(context));
        bundle.putLong("duration", duration);
        AdConfigManager.getInstance().getStore().logEvent(eventName, bundle);

        if (active) {
            String activeEvent = "wf_inter_load_success_isworking_" + strategyId;
            AdConfigManager.getInstance().getStore().logEvent(activeEvent, bundle);
        } else {
            String idleEvent = "wf_inter_load_success_noneworking_" + strategyId;
            AdConfigManager.getInstance().getStore().logEvent(idleEvent, bundle);
        }
    }

    /**
     * With no bid entries or a disabled manager, the bid slot of the latch is released at once;
     * otherwise the bid list is requested and loaded in onBidAdsLoaded.
     */
    public final void loadBidAds(Context context, ControllerData config) {
        if (bidAds.isEmpty() || !enabled) {
            releaseLatch(context);
            return;
        }
        AdRequestHelper.requestList(context, config, bidAds, result -> onBidAdsLoaded(context, result));
    }

    /**
     * Keeps loaders that are ready or still loading and removes null ones and all others,
     * reporting the first matching reason: load failure, expiry or already shown. An expired
     * loader that carried a bid also tells its bidder BID_WIN_NOT_SHOW.
     */
    public final void removeInvalidBeans(Context context) {
        synchronized (cacheBeans) {
            Iterator<T> iterator = cacheBeans.iterator();
            while (iterator.hasNext()) {
                T item = iterator.next();
                if (item == null) {
                    AdReporter.reportCacheExpireExclude(strategyId, country, placementId, requestId, null, "Cached ads is null");
                    iterator.remove();
                } else if (!item.isCacheReady() && !item.isLoading()) {
                    try {
                        AdDataInfo data = item.getAdInfo();
                        if (item.needsReload() || item.isNotLoaded()) {
                            AdReporter.reportCacheExpireExclude(strategyId, country, placementId, requestId, data, "Cached ads load failed");
                        } else if (item.getAdItem().isExpired()) {
                            if (data != null) {
                                BidResult bidInfo = data.getBidInfo();
                                if (bidInfo != null && bidInfo.getListener() != null) {
                                    bidInfo.getListener().onBidLost(data, getTopEcpm(data), LossReason.BID_WIN_NOT_SHOW);
                                }
                            }
                            AdReporter.reportCacheExpireExclude(strategyId, country, placementId, requestId, data, "Cached ads expired");
                        } else if (item.getAdItem().isShown()) {
                            AdReporter.reportCacheExpireExclude(strategyId, country, placementId, requestId, data, "Cached ads has been used");
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                    // Removal comes after the try, so a check that throws still drops the loader.
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Counts down the current run's latch; loadLatch has to be set first, which the serial and
     * parallel runs do before starting any chain.
     */
    public final void releaseLatch(Context context) {
        loadLatch.countDown();
    }

    /**
     * Loads only the head of adList; the listener sends the result to handleInstanceResult, which
     * removes a failed head and calls back here for the next one. A null or empty list, or a
     * disabled manager, ends the chain by releasing its latch slot.
     */
    public final void loadAdList(final Context context, final List<AdDataInfo> adList, final boolean parallel, final boolean isLast) {
        if (adList == null || adList.isEmpty() || !enabled) {
            releaseLatch(context);
            return;
        }

        AdDataInfo currentData = adList.get(0);
        // In a parallel chain the whole group is abandoned when two cached loaders already match
        // or beat the head's weight eCPM.
        if (parallel && isNotTopTwo(currentData)) {
            releaseLatch(context);
            return;
        }

        // A bid entry carrying the literal token "not init" ends the chain without loading.
        if (currentData.getBidInfo() != null && currentData.getBidInfo().getBidToken() != null && currentData.getBidInfo().getBidToken().equals("not init")) {
            releaseLatch(context);
            return;
        }

        // For platform 20 the floor is the second-highest cached eCPM after the descending sort,
        // or the only one, or 0. Example: cached 3.0, 2.0 and 1.0 give 2.0; a single 1.5 gives
        // 1.5.
        if (currentData.getPlatformId() == 20) {
            synchronized (cacheBeans) {
                sortByEcpm();
                double floor = 0;
                if (cacheBeans.size() > 1) {
                    floor = cacheBeans.get(1).getEcpm();
                } else if (cacheBeans.size() > 0) {
                    floor = cacheBeans.get(0).getEcpm();
                }
                currentData.setCpmValueForFloor(floor);
            }
        }

        AdLogger.log(tag, "BaseCachePoolManager 缓存 开始加载广告 : " + currentData.getInstanceId() + " PlacementId = " + placementId);
        final T bean = createBean(context, strategyId, country, placementId, currentData, null);
        // Events other than load results are forwarded to the subclass callback when one exists.
        bean.setListener(new AdLoadListener() {
            @Override
            public void onAdInfo(AdInfo adInfo, AdDataInfo adDataInfo, AdLoader ad) {
                AdCallback callback = getCallback();
                if (callback != null) {
                    callback.onAdInfo(adInfo, adDataInfo, ad);
                }
            }

            @Override
            public void onAdClicked(int adType, AdDataInfo adDataInfo, AdLoader ad) {
                AdCallback callback = getCallback();
                if (callback != null) {
                    callback.onAdClicked(adType, adDataInfo, ad);
                }
            }

            @Override
            public void onAdClosed(int adType, AdDataInfo adDataInfo, AdLoader ad) {
                AdCallback callback = getCallback();
                if (callback != null) {
                    callback.onAdClosed(adType, adDataInfo, ad);
                }
            }

            @Override
            public void onAdImpression(AdDataInfo adDataInfo, AdLoader ad) {
                AdCallback callback = getCallback();
                if (callback != null) {
                    callback.onAdImpression(adDataInfo, ad);
                }
            }

            @Override
            public void onAdRewarded(int adType, AdDataInfo adDataInfo, AdLoader ad, int rewardType) {
                AdCallback callback = getCallback();
                if (callback != null) {
                    callback.onAdRewarded(adType, adDataInfo, ad, rewardType);
                }
            }

            @Override
            public void onAdShown(int adType, AdDataInfo adDataInfo, AdLoader ad) {
                // A shown ad confirms its bid as won at its real eCPM before the callback hears of
                // it.
                if (adDataInfo != null) {
                    BidResult bidInfo = adDataInfo.getBidInfo();
                    if (bidInfo != null && bidInfo.getListener() != null) {
                        bidInfo.getListener().onBidWon(adDataInfo, adDataInfo.getRealEcpm());
                    }
                }
                AdCallback callback = getCallback();
                if (callback != null) {
                    callback.onAdShown(adType, adDataInfo, ad);
                }
            }

            @Override
            public void onAdShowFailed(int adType, AdDataInfo adDataInfo, AdLoader ad, int errorType, int errorCode, String errorMsg) {
                AdCallback callback = getCallback();
                if (callback != null) {
                    callback.onAdShowFailed(adType, adDataInfo, ad, errorType, errorCode, errorMsg);
                }
            }

            @Override
            public void onAdStarted(AdDataInfo adDataInfo, AdLoader ad) {
                AdCallback callback = getCallback();
                if (callback != null) {
                    callback.onAdStarted(adDataInfo, ad);
                }
            }

            @Override
            public void onAdLoaded(int adType, String placementId, AdDataInfo adDataInfo, AdLoader ad) {
                handleInstanceResult(context, adDataInfo, bean, adList, true, parallel, isLast, 0);
            }

            @Override
            public void onAdLoadFailed(int adType, int errorCode, String errorMsg) {
                // Bid loss is reported for every load failure except the no-network error, whose
                // entry is kept for retry instead.
                BidResult bidInfo = currentData.getBidInfo();
                if (bidInfo != null && bidInfo.getListener() != null && errorCode != AdErrorCode.ERROR_NO_NETWORK.getCode()) {
                    bidInfo.getListener().onBidLost(currentData, getTopEcpm(currentData), LossReason.AD_LOAD_FAIL);
                }
                // The failure path passes the requested entry and no loader, because no loaded
                // result exists.
                handleInstanceResult(context, currentData, null, adList, false, parallel, isLast, errorCode);
            }
        });
        bean.loadAd();
    }

    /**
     * Runs under the cacheBeans lock so pool updates and chain progress from separate callbacks do
     * not interleave. A success ends the chain. A failure removes the head from readyAds and from
     * adList, which are the same list in a serial run, then tries the next entry or ends the chain
     * when none remain.
     */
    public final void handleInstanceResult(final Context context, AdDataInfo data, T ad, List<AdDataInfo> adList, boolean success, boolean parallel, boolean isLast, int errorCode) {
        synchronized (cacheBeans) {
            try {
                onInstanceLoaded(context, data, ad, success);

                if (success) {
                    if (isLast) {
                        // When a bid chain succeeds, the entries after the winning head are told
                        // they lost to a higher bidder.
                        for (int i = 1; i < adList.size(); i++) {
                            AdDataInfo item = adList.get(i);
                            if (item != null) {
                                BidResult bidInfo = item.getBidInfo();
                                if (bidInfo != null && bidInfo.getListener() != null) {
                                    bidInfo.getListener().onBidLost(item, getTopEcpm(item), LossReason.LOST_TO_HIGHER_BIDDER);
                                }
                            }
                        }
                    }
                    releaseLatch(context);
                } else if (readyAds.contains(data) || adList.contains(data)) {
                    synchronized (readyAds) {
                        readyAds.remove(data);
                    }
                    adList.remove(data);
                    // Entries failing with -1014 are kept for the next waterfall
                    if (errorCode == AdErrorCode.ERROR_NO_NETWORK.getCode() && !retryAds.contains(data)) {
                        retryAds.add(data);
                    }
                    if (adList.isEmpty()) {
                        releaseLatch(context);
                    } else {
                        loadAdList(context, adList, parallel, isLast);
                    }
                }
            } catch (Exception e) {
                releaseLatch(context);
            }
        }
    }

    // True when at least two cached beans already have an eCPM at or above this entry's weight eCPM
    public final boolean isNotTopTwo(AdDataInfo data) {
        // Returns false when the top-two bit is off or fewer than two loaders are cached. Example:
        // weight 1.0 against cached 2.0, 0.5 and 1.5 finds its second match at 1.5 and returns
        // true.
        if (data == null) return true;
        boolean topTwoEnabled = isTopTwoCheckEnabled();
        boolean result = false;
        if (topTwoEnabled) {
            synchronized (cacheBeans) {
                if (cacheBeans.size() < 2) {
                    result = false;
                } else {
                    int count = 0;
                    for (T bean : cacheBeans) {
                        if (data.getWeightEcpm() <= bean.getEcpm()) {
                            count++;
                            if (count > 1) {
                                result = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Sorts the pool by descending eCPM, treating null loaders as 0; the comparator returns the
     * sign of the difference, because casting a double difference to int would lose gaps under 1.
     * Callers hold the cacheBeans lock.
     */
    public final void sortByEcpm() {
        Collections.sort(cacheBeans, new Comparator<T>() {
            @Override
            public int compare(T o1, T o2) {
                double ecpm1 = o1 != null ? o1.getEcpm() : 0;
                double ecpm2 = o2 != null ? o2.getEcpm() : 0;
                double diff = ecpm2 - ecpm1;
                if (diff > 0) {
                    return 1;
                }
                if (diff < 0) {
                    return -1;
                }
                return 0;
            }
        });
    }

    /**
     * Called under the cacheBeans lock. A success stamps the loader's eCPM with the entry's weight
     * eCPM, appends the loader and marks the pass successful, recording the first success for
     * latency. A sweep then drops loaders flagged as not loaded or needing reload. After a
     * success, the last loader in the pool goes to onAdReady; that is the new one unless the sweep
     * removed it.
     */
    public final void onInstanceLoaded(Context context, AdDataInfo data, T ad, boolean success) {
        if (success) {
            ad.setEcpm(data.getWeightEcpm());
            cacheBeans.add(ad);
            AdLogger.log(tag, "BaseCachePoolManager 缓存 加载广告 : " + data.getInstanceId() + " PlacementId = " + placementId + " 成功");
            hasLoaded = true;
            hasSuccess = true;
            if (firstAd == null) {
                firstAd = data;
                firstAdTime = System.currentTimeMillis();
            }
        } else {
            AdLogger.log(tag, "BaseCachePoolManager 缓存 加载广告 : " + data.getInstanceId() + " PlacementId = " + placementId + " 失败");
        }

        for (Iterator<T> iterator = cacheBeans.iterator(); iterator.hasNext(); ) {
            T item = iterator.next();
            if (item != null && (item.isNotLoaded() || item.needsReload())) {
                iterator.remove();
                AdLogger.log(tag, "BaseCachePoolManager onInstanceLoadResult 添加要移除的加载失败的广告 PlacementId = " + placementId + " | InstanceId = " + item.adInfo.getInstanceId());
            }
        }

        if (success && cacheBeans.size() > 0) {
            T last = cacheBeans.get(cacheBeans.size() - 1);
            onAdReady(context, last.getAdItem());
        }
    }

    /**
     * Returns the highest eCPM among ready loaders, with ties going to the earlier last-callback
     * time, and reports all ready loaders as the comparison set; returns null when none is ready.
     */
    public T findTopEcpmBean() {
        synchronized (cacheBeans) {
            if (cacheBeans.size() == 0) {
                return null;
            }

            T best = null;
            List<AbstractAdLoader<?>> candidates = new ArrayList<>(cacheBeans.size());
            for (int i = 0; i < cacheBeans.size(); i++) {
                T item = cacheBeans.get(i);
                if (!item.isCacheReady()) continue;

                if (best == null) {
                    best = item;
                } else {
                    double itemEcpm = item.getEcpm();
                    double bestEcpm = best.getEcpm();
                    if (itemEcpm > bestEcpm || (itemEcpm == bestEcpm && item.getLastCallbackTime() < best.getLastCallbackTime())) {
                        best = item;
                    }
                }
                candidates.add(item);
            }

            if (best != null && best.getAdInfo() != null) {
                AdReporter.reportComparativePrice(strategyId, country, placementId, requestId, candidates, best.getAdInfo(), best.getLastCallbackTime());
            }
            return best;
        }
    }

    /**
     * Returns the lowest eCPM among ready loaders, with ties going to the earlier last-callback
     * time; sends no report.
     */
    public T findLowestEcpmBean() {
        synchronized (cacheBeans) {
            if (cacheBeans.size() == 0) {
                return null;
            }

            T lowest = null;
            for (int i = 0; i < cacheBeans.size(); i++) {
                T item = cacheBeans.get(i);
                if (!item.isCacheReady()) continue;
                if (lowest == null) {
                    lowest = item;
                } else {
                    double itemEcpm = item.getEcpm();
                    double lowestEcpm = lowest.getEcpm();
                    if (itemEcpm < lowestEcpm || (itemEcpm == lowestEcpm && item.getLastCallbackTime() < lowest.getLastCallbackTime())) {
                        lowest = item;
                    }
                }
            }
            return lowest;
        }
    }

    /**
     * In single cache mode the pool is full only when a cached loader holds the head entry's ad
     * id. Otherwise it is full when the top two candidates are both cached, when two cached
     * loaders share a platform key, when every candidate is on a skipped platform and one loader
     * is cached, or when the distinct cached keys reach the size of platformIds with at least two
     * platforms. Example: platformIds of size 2 with cached keys {3, 7} is full; {3} alone is not.
     */
    public final boolean isCacheFull() {
        if (isSingleCacheMode()) {
            synchronized (cacheBeans) {
                if (cacheBeans.size() >= 1) {
                    for (T bean : cacheBeans) {
                        AdDataInfo data = bean.getAdInfo();
                        if (readyAds.size() > 0 && readyAds.get(0).getAdId() != null
                                && readyAds.get(0).getAdId().equals(data.getAdId())) {
                            AdLogger.log(tag, "开启单一缓存模式，第一名在缓存中，缓存满:" + cacheBeans.size() + ", 第一名是：" + readyAds.get(0).getAdId());
                            return true;
                        }
                    }
                }
            }

            if (readyAds.size() > 0 && readyAds.get(0).getAdId() != null) {
                AdLogger.log(tag, "开启单一缓存模式，第一名不在缓存中，缓存不满，第一名是：" + readyAds.get(0).getAdId());
            } else {
                AdLogger.log(tag, "开启单一缓存模式，第一名不在缓存中，缓存不满");
            }
            return false;
        }

        Set<Integer> cachedPlatforms = new ArraySet<>();
        synchronized (cacheBeans) {
            // The top-two test needs the bit on and at least two loaders and two candidates; it
            // reorders readyAds in place before reading the first two entries.
            if (isTopTwoCheckEnabled() && cacheBeans.size() >= 2 && readyAds.size() >= 2) {
                CloudSmith.sortByEcpm(readyAds);
                boolean top1 = false;
                boolean top2 = false;
                for (T bean : cacheBeans) {
                    AdDataInfo data = bean.getAdInfo();
                    if (readyAds.get(0).getAdId() != null && readyAds.get(0).getAdId().equals(data.getAdId())) {
                        // A loader matching the head while top1 is already set counts as top2, so
                        // two cached copies of the head also make the pool full.
                        if (top1) {
                            top2 = true;
                        }
                        top1 = true;
                    }
                    if (readyAds.get(1).getAdId() != null && readyAds.get(1).getAdId().equals(data.getAdId())) {
                        top2 = true;
                    }
                    if (top1 && top2) {
                        return true;
                    }
                }
            }

            // Fills cachedPlatforms for the final count check; a repeated key returns at once.
            for (T bean : cacheBeans) {
                int platformId = getPlatformKey(bean);
                if (!cachedPlatforms.contains(platformId)) {
                    cachedPlatforms.add(platformId);
                } else {
                    AdLogger.log(tag, "BaseCachePoolManager 满，库存够了，同一平台有两个 : " + placementId);
                    return true;
                }
            }

            if (!readyAds.isEmpty()) {
                boolean allExcluded = true;
                for (AdDataInfo item : readyAds) {
                    if (!isSkippedPlatform(item)) {
                        allExcluded = false;
                        break;
                    }
                }
                if (allExcluded && cacheBeans.size() >= 1) {
                    return true;
                }
            }
        }

        int platformCount = platformIds.size();
        if (cachedPlatforms.size() >= platformCount && platformCount >= 2) {
            AdLogger.log(tag, "BaseCachePoolManager 满，库存够了，每个平台均有一个 : " + placementId);
            return true;
        }

        AdLogger.log(tag, "BaseCachePoolManager 没满，库存不够 : " + placementId);
        return false;
    }

    /**
     * A null entry counts as not skipped; platform 20 is skipped only for ad type 4.
     */
    public final boolean isSkippedPlatform(AdDataInfo data) {
        if (data == null) return false;
        return data.getPlatformId() == 10
                || data.getPlatformId() == 24
                || data.getPlatformId() == 12
                || data.getPlatformId() == 22
                || data.getPlatformId() == 7
                || data.getPlatformId() == 23
                || (data.getAdType() == 4
                && data.getPlatformId() == 20);
    }

    /**
     * eCPM of the loader getCurrentCache would pick, or -1 when none is ready; the call also sends
     * a comparison report.
     */
    @Override
    public double getEcpm() {
        T best = getCurrentCache();
        return best != null ? best.getEcpm() : -1;
    }

    /**
     * Like getEcpm but through findTopEcpmBean, so loaders on excluded platforms may set the
     * floor.
     */
    @Override
    public double getPriceFloor() {
        T best = findTopEcpmBean();
        return best != null ? best.getEcpm() : -1;
    }

    /**
     * True once two ready loaders outside the excluded platforms exist; counting stops at the
     * second.
     */
    @Override
    public boolean isEnabled() {
        synchronized (cacheBeans) {
            if (cacheBeans.size() > 0) {
                int count = 0;
                for (int i = 0; i < cacheBeans.size(); i++) {
                    if (isExcludedPlatform(cacheBeans.get(i).adInfo)) continue;
                    if (cacheBeans.get(i).isCacheReady()) {
                        count++;
                        if (count == 2) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
    }

    /**
     * Same count as isEnabled without the platform exclusion.
     */
    @Override
    public boolean hasTwoReadyAds() {
        synchronized (cacheBeans) {
            if (cacheBeans.size() > 0) {
                int count = 0;
                for (int i = 0; i < cacheBeans.size(); i++) {
                    if (cacheBeans.get(i).isCacheReady()) {
                        count++;
                        if (count == 2) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
    }

    /**
     * True when any ready loader is outside the excluded platforms.
     */
    @Override
    public boolean isReady() {
        synchronized (cacheBeans) {
            if (cacheBeans.size() > 0) {
                for (int i = 0; i < cacheBeans.size(); i++) {
                    if (isExcludedPlatform(cacheBeans.get(i).adInfo)) continue;
                    if (cacheBeans.get(i).isCacheReady()) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * True when any loader is ready, excluded platforms included.
     */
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

    /**
     * On Wi-Fi returns the highest-eCPM ready loader, otherwise the lowest.
     */
    @Override
    public T getNextCache() {
        if (NetworkUtils.isWifi()) {
            return findTopEcpmBean();
        }
        return findLowestEcpmBean();
    }

    /**
     * Works like findTopEcpmBean but skips excluded platforms, both when choosing and in the
     * reported comparison set.
     */
    @Override
    public T getCurrentCache() {
        synchronized (cacheBeans) {
            if (cacheBeans.size() == 0) {
                return null;
            }

            T best = null;
            List<AbstractAdLoader<?>> candidates = new ArrayList<>(cacheBeans.size());
            for (int i = 0; i < cacheBeans.size(); i++) {
                T item = cacheBeans.get(i);
                if (isExcludedPlatform(item.adInfo) || !item.isCacheReady()) continue;

                if (best == null) {
                    best = item;
                } else {
                    double itemEcpm = item.getEcpm();
                    double bestEcpm = best.getEcpm();
                    if (itemEcpm > bestEcpm || (itemEcpm == bestEcpm && item.getLastCallbackTime() < best.getLastCallbackTime())) {
                        best = item;
                    }
                }
                candidates.add(item);
            }

            if (best != null && best.getAdInfo() != null) {
                AdReporter.reportComparativePrice(strategyId, country, placementId, requestId, candidates, best.getAdInfo(), best.getLastCallbackTime());
            }
            return best;
        }
    }

    /**
     * Removes by equals under the pool lock and reports whether anything was removed.
     */
    @Override
    public boolean removeBean(T ad) {
        synchronized (cacheBeans) {
            return cacheBeans.remove(ad);
        }
    }

    /**
     * Splits cached entries into ready and loading lists; loaders with no entry, or in neither
     * state, are left out.
     */
    @Override
    public Pair<List<AdDataInfo>, List<AdDataInfo>> getAdDataInfos() {
        synchronized (cacheBeans) {
            int size = cacheBeans.size();
            List<AdDataInfo> ready = new ArrayList<>(size);
            List<AdDataInfo> loading = new ArrayList<>(size);
            for (int i = 0; i < cacheBeans.size(); i++) {
                T bean = cacheBeans.get(i);
                AdDataInfo data = bean.getAdInfo();
                if (data == null) continue;
                if (bean.isCacheReady()) {
                    ready.add(data);
                } else if (bean.isLoading()) {
                    loading.add(data);
                }
            }
            return new Pair<List<AdDataInfo>, List<AdDataInfo>>(ready, loading);
        }
    }

    /**
     * Counts ready and loading loaders across the whole pool, excluded platforms included.
     */
    @Override
    public Pair<Integer, Integer> getShowCounts() {
        synchronized (cacheBeans) {
            int ready = 0;
            int loading = 0;
            for (T bean : cacheBeans) {
                if (bean.isCacheReady()) {
                    ready++;
                } else if (bean.isLoading()) {
                    loading++;
                }
            }
            return new Pair<>(ready, loading);
        }
    }

    /**
     * Same counts as getShowCounts, skipping loaders on excluded platforms.
     */
    @Override
    public Pair<Integer, Integer> getLoadCounts() {
        synchronized (cacheBeans) {
            int ready = 0;
            int loading = 0;
            for (T bean : cacheBeans) {
                if (isExcludedPlatform(bean.adInfo)) continue;
                if (bean.isCacheReady()) {
                    ready++;
                } else if (bean.isLoading()) {
                    loading++;
                }
            }
            return new Pair<>(ready, loading);
        }
    }
}
