/*
 * Manages banner ad entries per placement id, with each banner size derived from the placement's
 * controller data. loadAd first fetches that data through AdConfigManager, then loadAdWithData
 * reuses, joins or replaces the map entry. The show methods lock the map and call showAdInternal,
 * which weighs the size's one-time entry, the per-size strategy pool, a CacheManager candidate and
 * the placement's own entry, shows the pick and drops it from its source; with no pick,
 * showBestBanner shows the oldest ready entry of that size. When nothing shows on a first attempt
 * and caching is off, showWithFallback renders a new banner and refreshes every pool.
 */
package ad.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ad.loader.AdLoader;
import ad.loader.BannerLoader;

import com.garvotia.android.multi.ad.data.AdDataInfo;
import com.garvotia.android.multi.ad.data.ControllerData;

import ad.cache.AdStrategy;
import ad.cache.BannerCache;
import ad.cache.CacheManager;
import ad.cache.PlacementStrategyManager;

import ad.config.AdStrategyConfig;
import ad.config.AdConfigManager;

import ad.listener.AdCallback;

import logging.AdLogger;

import ad.display.AdDisplayCallback;
import ad.display.AdRenderer;

import ad.report.AdReporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import item.BannerCacheItem;

/**
 * 横幅广告
 */
public class BannerManager {

    /**
     * Entries keyed by placement id, with the map itself as the lock; showAdInternal and
     * showBestBanner read and change it without locking and rely on showAdBySize or
     * showAdByPlacement holding it.
     */
    public final Map<String, BannerCacheItem> caches = new HashMap<>();

    /**
     * Maps the controller's ad type to a banner size: type 1 gives 1001, type 8 gives 1002, and
     * null data or any other type gives -1, which is then passed on as the size to the config
     * lookups.
     */
    public static int getBannerSize(ControllerData controllerData) {
        if (controllerData != null) {
            if (controllerData.getAdType() == 1) {
                return 1001;
            } else if (controllerData.getAdType() == 8) {
                return 1002;
            }
        }
        return -1;
    }

    /**
     * Runs from the loadController callback; failures here are reported with type 0, while a
     * successful reuse reports the controller's ad type.
     */
    private void loadAdWithData(String placementId, AdCallback listener, ControllerData data) {
        try {
            if (data == null) {
                AdLogger.log("获取配置异常 PlacementId = " + placementId);
                listener.onCacheFailed(0, placementId);
                return;
            }
            // When the placement is the pool id for its size, the method returns without calling
            // the listener back at all.
            if (placementId.equals(AdConfigManager.getInstance().getSlotPoolId(getBannerSize(data)))) {
                AdLogger.log("AdBannerManager loadAd 使用了通用缓存placementId ： " + placementId);
                return;
            }
            BannerCacheItem cacheItem;
            AdLoader loader = null;
            synchronized (caches) {
                // The size's one-time entry, once present, answers from its own state and starts
                // no load here.
                if (placementId.equals(getOneTimePlacementId(data)) && caches.containsKey(placementId)) {
                    AdLogger.log("AdBannerManager loadAd 使用了一次性缓存placementId ： " + placementId);
                    caches.get(placementId).answerLoad(listener, data.getAdType());
                    return;
                }
                cacheItem = caches.get(placementId);
                if (cacheItem != null && cacheItem.isLoading()) { // its running load answers this caller
                    cacheItem.setListener(listener);
                    return;
                }
                // loader is assigned only when the entry exists and is ready, since || stops at
                // the first true operand; in every other case a new item of the controller's ad
                // type replaces the entry.
                if (cacheItem == null || !cacheItem.isReady() || (loader = cacheItem.getLoader()) == null) {
                    //没有准备好广告时，需要重置listener
                    cacheItem = new BannerCacheItem(placementId, data.getAdType(), listener);
                    caches.put(placementId, cacheItem);
                }
            }
            // Runs outside the lock, so listener code and the load start do not hold up other
            // users of the map.
            if (loader != null) {
                //有缓存需要重新设置listener
                cacheItem.setListener(listener);
                listener.onCacheLoaded(data.getAdType(), placementId, cacheItem.getAdInfo(), loader);
            } else {
                cacheItem.load();
            }
        } catch (Throwable e) {
            // Any throwable is reported with -3001 and answered with a failure of type 0.
            e.printStackTrace();
            AdReporter.reportException(-3001, e, placementId, 0, 0L, 0, null);
            listener.onCacheFailed(0, placementId);
        }
    }

    public final boolean isCacheEnabled() {
        // Caching counts as on when there is no config or its request mode is 1; only when it is
        // off do the show methods fall back to showWithFallback.
        AdStrategyConfig config = AdConfigManager.getInstance().getConfig();
        return config == null || config.getRequestMode() == 1;
    }

    /**
     * Builds a pair whose first list holds the ad info of ready entries and whose second holds
     * that of entries still loading, skipping entries without ad info.
     */
    public Pair<List<AdDataInfo>, List<AdDataInfo>> getAdDataInfos() {
        synchronized (caches) {
            int size = caches.size();
            List<AdDataInfo> cache = new ArrayList<>(size);
            List<AdDataInfo> loader = new ArrayList<>(size);
            for (Map.Entry<String, BannerCacheItem> entry : caches.entrySet()) {
                BannerCacheItem cacheItem = entry.getValue();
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

    public AdCacheStats getStats(String slotId, int size) {
        synchronized (caches) {
            int readyOneTime = 0;
            int readyPlacement = 0;
            int readyOther = 0;
            int loading = 0;

            for (Map.Entry<String, BannerCacheItem> entry : caches.entrySet()) {
                // Only ready entries of the requested size are split into placement, one-time or
                // other, with slotId checked first. A ready entry of another size falls through to
                // the loading check and counts only if it also reports loading. Loading entries of
                // every size are counted.
                if (entry.getValue().isReady() && entry.getValue().getSize() == size) {
                    if (entry.getKey().equals(slotId)) {
                        readyPlacement++;
                    } else if (entry.getKey().equals(getOneTimePlacementId(size))) {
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
     * 从一次性缓存、通用缓存和策略缓存中挑选一个广告显示
     */
    public final BannerLoader showAdInternal(String slotId, int size, ViewGroup parent, int type, String placement) {
        AdPicker<BannerCacheItem, BannerCache> picker = new AdPicker<>(4);

        // The one-time entry is looked up by size; if it is absent or neither ready nor loading,
        // it is removed so a later load rebuilds it.
        final String defaultPlacementId = getOneTimePlacementId(size);
        BannerCacheItem defaultPlacementItem = caches.get(defaultPlacementId);
        if (defaultPlacementItem != null && defaultPlacementItem.isReady()) {
            picker.addItem(defaultPlacementItem);
        } else if (defaultPlacementItem == null || !defaultPlacementItem.isLoading()) {
            caches.remove(defaultPlacementId);
        }

        // Each size has its own strategy, so the pooled candidates match the requested size.
        BannerCache strategyCache = PlacementStrategyManager.getInstance(size).getNextCache();
        picker.add(strategyCache);

        List<BannerCache> values = CacheManager.getInstance().takeBannerCandidates(1, size, false);
        if (values != null && !values.isEmpty()) {
            picker.add(values.get(0));
        }
        picker.addItem(caches.get(slotId));

        AdPickResult<BannerCacheItem, BannerCache> r = picker.pick();
        // A null pick or an eCPM of exactly -1.0 falls back to the oldest ready entry of this
        // size, which may also return null.
        if (r == null || r.getEcpm() == -1.0) {
            return showBestBanner(size, parent, type, placement);
        }

        BannerLoader handled = null;
        if (r.getCacheItem() != null) {
            BannerCacheItem data = r.getCacheItem();
            handled = data.show(parent, type, placement);
            // Only the one-time entry leaves the map after showing; a placement's own entry stays.
            if (data == defaultPlacementItem) caches.remove(defaultPlacementId);
        } else if (r.getCache() != null) {
            BannerCache data = r.getCache();
            handled = data.showInView(parent, type, placement);
            // A strategy cache is removed from its strategy, and the refill is posted to the main
            // looper 300 ms later; any other cache is dropped from CacheManager.
            if (data == strategyCache) {
                //获取下一个缓存并预缓存
                AdStrategy strategy = PlacementStrategyManager.getInstance(size);
                strategy.removeBean(data);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        strategy.load();
                    }
                }, 300L);
            } else {
                CacheManager.getInstance().removeBannerCache(data);
            }
        }
        return handled;
    }

    public void loadAd(String placementId, @NonNull AdCallback listener) {
        try {
            if (TextUtils.isEmpty(placementId)) {
                listener.onCacheFailed(0, placementId);
                return;
            }
            // loadAdWithData runs whenever loadController invokes the callback, and it catches its
            // own throwables, since this try only covers the request itself.
            AdConfigManager.getInstance().loadController(placementId, (data) -> loadAdWithData(placementId, listener, data));
        } catch (Throwable e) {
            e.printStackTrace();
            AdReporter.reportException(-3001, e, placementId, 0, 0L, 0, null);
            listener.onCacheFailed(0, placementId);
        }
    }


    /**
     * 直接渲染一个新的横幅，并刷新各类型的策略缓存
     */
    public final BannerLoader showWithFallback(Context context, ViewGroup parent, String slotId, String placement, int bannerSize, int style, AdDisplayCallback listener) {
        // The loader is built here, handed to AdRenderer with the caller's slot, size, style and
        // listener, and returned to the caller.
        BannerLoader loader = new BannerLoader(0, "0", 0, null);
        AdRenderer.getInstance().render(parent, loader, slotId, placement, bannerSize, style, listener);

        // Every configured pool id, keyed by banner size, then has its strategy refreshed and
        // resumed; sizes with an empty id are skipped.
        SparseArray<String> slots = AdConfigManager.getInstance().getSlotPoolIds();
        for (int i = 0, size = slots.size(); i < size; i++) {
            int type = slots.keyAt(i);
            String placementId = slots.get(type);
            if (!TextUtils.isEmpty(placementId)) {
                PlacementStrategyManager.refresh(placementId, type);
                PlacementStrategyManager.getInstance(type).resume();
            }
        }
        return loader;
    }


    @Nullable
    public BannerLoader showAdBySize(int size, ViewGroup parent, int type, String placement, boolean isRetry, AdDisplayCallback listener) {
        // The whole attempt holds the caches lock. The empty slot id leaves only the one-time
        // entry and pooled caches to compete. A shown banner notifies the listener and is reported
        // as a delayed fill on retry, or as an immediate fill otherwise.
        synchronized (caches) {
            try {
                BannerLoader loader = showAdInternal("", size, parent, type, placement);
                if (loader != null) {
                    if (listener != null) {
                        listener.onShow(loader);
                    }
                    if (isRetry) {
                        AdReporter.reportAdDelayFilled("", loader.getAdInfo(), loader.getUuid(), placement, loader.getLoadDuration());
                    } else {
                        AdReporter.reportAdImmediatelyFilled("", loader.getAdInfo(), loader.getUuid(), placement, loader.getLoadDuration());
                    }
                } else if (!isRetry && parent.getContext() != null && !isCacheEnabled()) {
                    //缓存没有准备好
                    loader = showWithFallback(parent.getContext(), parent, null, placement, size, type, listener);
                }
                return loader;
            } catch (Throwable e) {
                e.printStackTrace();
                AdReporter.reportException(-3002, e, "", 1, 0L, 0, null);
                return null;
            }
        }
    }

    @Nullable
    public BannerLoader showAdByPlacement(String placementId, ViewGroup parent, int type, String placement, boolean isRetry, AdDisplayCallback listener) {
        synchronized (caches) {
            try {
                // The controller data is read synchronously here, unlike loadAd; when it is
                // missing, the method returns null without calling the listener.
                ControllerData controllerData = AdConfigManager.getInstance().getControllerData(placementId);
                if (controllerData == null) {
                    AdLogger.log("获取配置异常 PlacementId = " + placementId);
                    return null;
                }
                int bannerSize = getBannerSize(controllerData);
                BannerLoader loader = showAdInternal(placementId, bannerSize, parent, type, placement);
                if (loader != null) {
                    if (listener != null) {
                        listener.onShow(loader);
                    }
                    if (isRetry) {
                        AdReporter.reportAdDelayFilled(placementId, loader.getAdInfo(), loader.getUuid(), placement, loader.getLoadDuration());
                    } else {
                        AdReporter.reportAdImmediatelyFilled(placementId, loader.getAdInfo(), loader.getUuid(), placement, loader.getLoadDuration());
                    }
                } else if (!isRetry && parent.getContext() != null && !isCacheEnabled()) {
                    //缓存没有准备好
                    loader = showWithFallback(parent.getContext(), parent, placementId, placement, bannerSize, type, listener);
                }
                return loader;
            } catch (Throwable e) {
                e.printStackTrace();
                AdReporter.reportException(-3002, e, placementId, 1, 0L, 0, null);
            }
            return null;
        }
    }

    public final BannerLoader showBestBanner(int size, ViewGroup parent, int type, String placement) {
        List<BannerCacheItem> availableItems = new ArrayList<>();
        for (BannerCacheItem item : caches.values()) {
            AdLoader loader = item.getLoader();
            // The filter uses the size in the loader's ad info, not the item's own size, and skips
            // entries without a loader or ad info.
            if (loader != null && item.isReady() && loader.getAdInfo() != null && loader.getAdInfo().getBannerSize() == size) {
                availableItems.add(item);
            }
        }
        if (availableItems.isEmpty()) return null;

        // Sorted by load success time in ascending order, so with times 500 and 200 the 200 entry
        // is shown; a missing loader counts as 0, and the sign of the long difference is returned
        // instead of an int cast.
        Collections.sort(availableItems, new Comparator<BannerCacheItem>() {
            @Override
            public int compare(BannerCacheItem o1, BannerCacheItem o2) {
                long cache1Time = o1.getLoader() != null ? o1.getLoader().getLoadSuccessTime() : 0L;
                long cache2Time = o2.getLoader() != null ? o2.getLoader().getLoadSuccessTime() : 0L;
                long res = (cache1Time - cache2Time);
                if (res > 0) return 1;
                else if (res < 0) return -1;
                else return 0;
            }
        });
        return availableItems.get(0).show(parent, type, placement);
    }


    /**
     * bannerSize 广告尺寸
     */
    public static String getOneTimePlacementId(int bannerSize) {
        // Read from AdConfigManager on each call for that size.
        return AdConfigManager.getInstance().getSlotOnceId(bannerSize);
    }

    public static String getOneTimePlacementId(ControllerData controllerData) {
        // The size comes from getBannerSize, so null or unknown controller data asks for the
        // one-time id of size -1.
        return AdConfigManager.getInstance().getSlotOnceId(getBannerSize(controllerData));
    }
}
