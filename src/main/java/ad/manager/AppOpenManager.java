/*
 * Keeps app-open ad entries per placement id in one map and, when asked to show, weighs them
 * against the shared strategy pool and the CacheManager candidates. loadAd fills the map: it
 * reuses a ready or loading entry, or creates a new AppOpenCacheItem and starts its load. The
 * query methods read the map, the strategy and CacheManager under the map's lock. showAny and
 * showAdForPlacement take that lock and call showAdInternal, which feeds candidates to an
 * AdPicker, shows the winner and drops it from its source; when nothing is picked, showBest shows
 * the ready entry loaded longest ago.
 */
package ad.manager;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import ad.loader.AdLoader;

import com.garvotia.android.multi.ad.data.AdDataInfo;

import ad.cache.AbstractAdLoader;
import ad.cache.AppOpenCache;
import ad.cache.AppOpenStrategyHolder;
import ad.cache.CacheManager;

import ad.config.AdConfigManager;

import item.AdCacheItem;
import item.AppOpenCacheItem;

import ad.listener.AdCallback;

import logging.AdLogger;

import ad.report.AdReporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ads.sdk.AdTaskRunner;

/**
 * 开屏广告
 */
public class AppOpenManager {

    /**
     * Entries keyed by placement id, with the map itself as the lock; showAdInternal and showBest
     * read and change it without locking and rely on their callers holding it.
     */
    public final Map<String, AppOpenCacheItem> caches = new HashMap<>();

    /**
     * Builds a pair whose first list holds the ad info of ready entries and whose second holds
     * that of entries still loading; entries without ad info, or in neither state, are left out.
     */
    public Pair<List<AdDataInfo>, List<AdDataInfo>> getAdDataInfos() {
        synchronized (caches) {
            int size = caches.size();
            List<AdDataInfo> cache = new ArrayList<>(size);
            List<AdDataInfo> loader = new ArrayList<>(size);
            for (Map.Entry<String, AppOpenCacheItem> entry : caches.entrySet()) {
                AppOpenCacheItem cacheItem = entry.getValue();
                AdDataInfo info = cacheItem.getAdInfo();
                if (info == null) continue;

                if (cacheItem.isReady()) {
                    cache.add(info);
                } else if (cacheItem.isLoading()) {
                    loader.add(info);
                }
            }
            return new Pair<>(cache, loader);
        }
    }

    /**
     * Counts ready entries by key: a key matching slotId counts as placement, one matching the
     * default one-time id as one-time, and any other as other; entries that are not ready but
     * loading only add to loading. Because slotId is checked first, a slotId equal to the default
     * id puts that entry under placement. The constructor takes the one-time count first, then
     * placement.
     */
    public AdCacheStats getStats(String slotId) {
        synchronized (caches) {
            int readyPlacement = 0;
            int readyOneTime = 0;
            int readyOther = 0;
            int loading = 0;

            for (Map.Entry<String, AppOpenCacheItem> entry : caches.entrySet()) {
                if (entry.getValue().isReady()) {
                    if (entry.getKey().equals(slotId)) {
                        readyPlacement++;
                    } else if (entry.getKey().equals(getDefaultPlacementId())) {
                        readyOneTime++;
                    } else {
                        readyOther++;
                    }
                } else if (entry.getValue().isLoading()) {
                    loading++;
                }
            }
            return new AdCacheStats(readyOneTime, readyPlacement, readyOther, loading);
        }
    }

    /**
     * Expects the caller to hold the caches lock; the candidates are the one-time entry, the
     * strategy's next cache, the first CacheManager candidate and the entry under slotId.
     */
    public final boolean showAdInternal(String slotId, Activity activity, String placement) {
        AdPicker<AppOpenCacheItem, AppOpenCache> picker = new AdPicker<>(4);

        final String defaultPlacementId = getDefaultPlacementId();
        AppOpenCacheItem defaultPlacementItem = caches.get(defaultPlacementId);
        // A ready one-time entry competes; an absent one, or one neither ready nor loading, is
        // removed so the next loadAd for that id builds a fresh item instead of answering from the
        // stale one.
        if (defaultPlacementItem != null && defaultPlacementItem.isReady()) {
            picker.addItem(defaultPlacementItem);
        } else if (defaultPlacementItem == null || !defaultPlacementItem.isLoading()) {
            caches.remove(defaultPlacementId);
        }

        AppOpenCache strategyCache = (AppOpenCache) AppOpenStrategyHolder.getStrategy().getNextCache();
        picker.add(strategyCache);

        List<AppOpenCache> values = CacheManager.getInstance().takeAppOpenCandidates(1, false);
        if (values != null && !values.isEmpty()) {
            picker.add(values.get(0));
        }
        picker.addItem(caches.get(slotId));

        AdPickResult<AppOpenCacheItem, AppOpenCache> r = picker.pick();
        // A null result or an eCPM of exactly -1.0 counts as no pick, and the ready entry with the
        // oldest load time is shown instead.
        if (r == null || r.getEcpm() == -1.0) {
            return showBest(activity, placement);
        }

        boolean handled = false;
        AppOpenCacheItem data = r.getCacheItem();
        // A map entry won: only the one-time entry is removed after showing, while a placement's
        // own entry stays in the map.
        if (data != null) {
            handled = data.show(activity, placement);
            if (data == defaultPlacementItem) caches.remove(defaultPlacementId);
        } else {
            // A pooled cache won: a strategy cache leaves the strategy and the strategy reloads on
            // AdTaskRunner, while any other cache is dropped from CacheManager so it is not
            // offered again.
            AppOpenCache cache = r.getCache();
            if (cache != null) {
                handled = cache.showAppOpen(activity, placement);
                if (cache == strategyCache) {
                    AppOpenStrategyHolder.getStrategy().removeBean(cache);
                    AdTaskRunner.execute(AppOpenManager::reloadCache);
                } else {
                    CacheManager.getInstance().removeAppOpenCache(cache);
                }
            }
        }
        return handled;
    }

    /**
     * True when slotId has no entry or its entry reports it needs a load; false for an empty id
     * and for any exception, which is swallowed without a report.
     */
    public boolean needsReload(String slotId) {
        try {
            if (!TextUtils.isEmpty(slotId)) {
                synchronized (caches) {
                    AdCacheItem item = caches.get(slotId);
                    if (item == null) {
                        return true;
                    }
                    return item.needsLoad();
                }
            }
        } catch (Exception ignored) {

        }
        return false;
    }

    /**
     * Checks three sources in order and stops at the first hit: the strategy pool, any ready map
     * entry, then a peek at CacheManager with the code 5 this class also passes to its failure
     * callbacks and reports. A throwable is printed, reported with -3003 and answered false.
     */
    public boolean hasReadyAd() {
        try {
            if (AppOpenStrategyHolder.getStrategy().hasReadyAd()) {
                return true;
            }
            synchronized (caches) {
                for (AppOpenCacheItem item : caches.values()) {
                    if (item.isReady()) {
                        return true;
                    }
                }
                if (CacheManager.getInstance().peekCache(5) != null) {
                    return true;
                }
                return false;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            AdReporter.reportException(-3003, e, "", 5, 0L, 0, null);
        }
        return false;
    }

    /**
     * Only the entry stored under slotId counts; the strategy pool and CacheManager are not asked,
     * so this can be false while hasReadyAd is true.
     */
    public boolean isReady(String slotId) {
        try {
            if (!TextUtils.isEmpty(slotId)) {
                synchronized (caches) {
                    AdCacheItem item = caches.get(slotId);
                    if (item == null) {
                        return false;
                    }
                    return item.isReady();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            AdReporter.reportException(-3003, e, slotId, 5, 0L, 0, null);
        }
        return false;
    }

    /**
     * Returns the first value found rather than comparing them: the strategy's price floor when
     * above -1, else the weighted eCPM of the first ready entry in HashMap iteration order, else
     * the peeked CacheManager cache's eCPM, else -1.
     */
    public double getMaxEcpm() {
        try {
            double ecpm = AppOpenStrategyHolder.getStrategy().getPriceFloor();
            if (ecpm > -1) {
                return ecpm;
            }
            synchronized (caches) {
                for (AppOpenCacheItem item : caches.values()) {
                    if (item.isReady() && item.getAdInfo() != null) {
                        return item.getAdInfo().getWeightEcpm();
                    }
                }
                AbstractAdLoader cache = CacheManager.getInstance().peekCache(5);
                if (cache != null) {
                    return cache.getEcpm();
                }
                return -1;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            AdReporter.reportException(-3003, e, "", 5, 0L, 0, null);
        }
        return -1;
    }

    /**
     * Gives -1 when the id is empty, the entry is absent, not ready or lacks ad info, or anything
     * throws.
     */
    public double getEcpm(String slotId) {
        try {
            if (!TextUtils.isEmpty(slotId)) {
                synchronized (caches) {
                    AdCacheItem item = caches.get(slotId);
                    if (item != null && item.isReady() && item.getAdInfo() != null) {
                        return item.getAdInfo().getWeightEcpm();
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            AdReporter.reportException(-3003, e, slotId, 5, 0L, 0, null);
        }
        return -1;
    }

    public void loadAd(String placementId, @NonNull AdCallback listener) {
        try {
            if (TextUtils.isEmpty(placementId)) {
                listener.onCacheFailed(5, placementId);
                return;
            }
            if (placementId.equals(AdConfigManager.getInstance().getAppOpenPoolId())) {
                AdLogger.log("AdAppOpenManager loadAd 使用了通用缓存placementId ： " + placementId);
                // the shared pool loads this placement itself: answer with its ready ad, if it holds one
                AppOpenCache pooled = (AppOpenCache) AppOpenStrategyHolder.getStrategy().getNextCache();
                if (pooled != null) {
                    listener.onCacheLoaded(5, placementId, pooled.getAdInfo(), pooled.getAdItem());
                }
                return;
            }
            AppOpenCacheItem cacheItem;
            AdLoader loader = null;
            synchronized (caches) {
                // Once present, the one-time entry answers the caller from its own state, whatever
                // that is, and no new load starts here.
                if (placementId.equals(getDefaultPlacementId()) && caches.containsKey(placementId)) {
                    AdLogger.log("AdAppOpenManager loadAd 使用了一次性缓存placementId ： " + placementId);
                    caches.get(placementId).answerLoad(listener, 5);
                    return;
                }
                cacheItem = caches.get(placementId);
                if (cacheItem != null && cacheItem.isLoading()) { // its running load answers this caller
                    cacheItem.setListener(listener);
                    return;
                }
                // loader is assigned only when the entry exists and is ready, because || stops at
                // the first true operand; otherwise a fresh item carrying this listener replaces
                // the entry. For example, a ready entry whose getLoader() returns null is replaced
                // and loaded again.
                if (cacheItem == null || !cacheItem.isReady() || (loader = cacheItem.getLoader()) == null) {
                    cacheItem = new AppOpenCacheItem(placementId, listener);
                    caches.put(placementId, cacheItem);
                }
            }
            // The callback and the load start run after the lock is released, so listener code and
            // loading do not hold up other users of the map.
            if (loader != null) {
                cacheItem.setListener(listener);
                listener.onCacheLoaded(loader.getAdType(), placementId, cacheItem.getAdInfo(), loader);
            } else {
                cacheItem.load();
            }
        } catch (Throwable e) {
            // Any throwable is reported with -3001 and the listener is told the load failed.
            e.printStackTrace();
            AdReporter.reportException(-3001, e, placementId, 5, 0L, 0, null);
            listener.onCacheFailed(5, placementId);
        }
    }

    public boolean showAny(Activity activity, String placement) {
        try {
            synchronized (caches) {
                // The empty slot id matches no entry that loadAd creates, since loadAd rejects
                // empty ids, so only the one-time entry and pooled caches compete.
                return showAdInternal("", activity, placement);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            AdReporter.reportException(-3002, e, "", 5, 0L, 0, null);
        }
        return false;
    }

    public boolean showAdForPlacement(String placementId, Activity activity, String placement) {
        try {
            synchronized (caches) {
                return showAdInternal(placementId, activity, placement);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            AdReporter.reportException(-3002, e, placementId, 5, 0L, 0, null);
        }
        return false;
    }

    /**
     * Runs with the caches lock held through showAdInternal. It sorts ready entries by load
     * success time in ascending order, counting a missing loader as 0, and shows the first: for
     * times 500 and 200, the 200 entry is shown. The comparator returns the sign of the long
     * difference instead of casting it to int. The shown entry stays in the map.
     */
    public final boolean showBest(Activity activity, String placement) {
        List<AppOpenCacheItem> availableItems = new ArrayList<>();
        for (AppOpenCacheItem item : caches.values()) {
            if (item.isReady()) {
                availableItems.add(item);
            }
        }

        if (availableItems.isEmpty()) return false;

        Collections.sort(availableItems, new Comparator<AppOpenCacheItem>() {
            @Override
            public int compare(AppOpenCacheItem o1, AppOpenCacheItem o2) {
                long cache1Time = o1.getLoader() != null ? o1.getLoader().getLoadSuccessTime() : 0L;
                long cache2Time = o2.getLoader() != null ? o2.getLoader().getLoadSuccessTime() : 0L;
                long res = (cache1Time - cache2Time);
                if (res > 0) return 1;
                else if (res < 0) return -1;
                else return 0;
            }
        });
        return availableItems.get(0).show(activity, placement);
    }


    public static String getDefaultPlacementId() {
        // Read from AdConfigManager on each call; nothing is cached here.
        return AdConfigManager.getInstance().getAppOpenOnceId();
    }

    public static void reloadCache() {
        // Runs on AdTaskRunner after a strategy cache was shown, refilling the strategy pool.
        AppOpenStrategyHolder.getStrategy().load();
    }
}
