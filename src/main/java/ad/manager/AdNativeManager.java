/*
 * Manages native ads: it keeps per-placement cached ads and chooses one to show from several
 * sources. The sources are a one-time placement entry, the shared strategy's next cache, one
 * cache-pool candidate, and the requested placement's entry. loadAd fills the map and coalesces
 * repeated loads for the same id. requestAd runs pickAdToShow under the map lock, displays the
 * chosen view, and reports the fill. When nothing is found and loading is not allowed, it shows a
 * placeholder view and restarts the shared strategy. Errors are reported with type code 3.
 */
package ad.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ad.cache.AdStrategyManager;
import ad.cache.NativeCache;
import ad.cache.CacheManager;
import ad.config.AdConfigManager;
import ad.config.AdStrategyConfig;
import ad.loader.AdLoader;
import ad.loader.ShowAdViewNative;

import com.garvotia.android.multi.ad.data.AdDataInfo;

import ad.listener.AdCallback;
import logging.AdLogger;
import ad.display.AdCacheQueue;
import ad.display.AdDisplayCallback;
import item.AdCacheItem;
import item.NativeCachedAd;
import ad.report.AdReporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AdNativeManager {
    /**
     * Keyed by placement id, and locked by synchronizing on the map itself. pickAdToShow and
     * pickBestCache read and modify it unlocked, so they rely on the caller, such as requestAd,
     * holding the lock.
     */
    public final Map<String, NativeCachedAd> cachedAds = new HashMap<>(); // 缓存的广告

    /**
     * True when there is no strategy config or its request mode is 1. With any other mode,
     * requestAd shows a placeholder when no ad is available.
     */
    public final boolean isLoadAllowed() {
        AdStrategyConfig config = AdConfigManager.getInstance().getConfig();
        return config == null || config.getRequestMode() == 1;
    }

    /**
     * Entries without AdDataInfo are skipped, and entries that are neither ready nor loading go
     * into neither list. Both lists start with the map's size as capacity.
     */
    public Pair<List<AdDataInfo>, List<AdDataInfo>> getAdDataInfos() {
        synchronized (cachedAds) {
            int size = cachedAds.size();
            List<AdDataInfo> ready = new ArrayList<>(size);
            List<AdDataInfo> loading = new ArrayList<>(size);
            for (Map.Entry<String, NativeCachedAd> entry : cachedAds.entrySet()) {
                NativeCachedAd cachedAd = entry.getValue();
                AdDataInfo adInfo = cachedAd.getAdInfo();
                if (adInfo == null) {
                    continue;
                }
                if (cachedAd.isReady()) {
                    ready.add(adInfo);
                } else if (cachedAd.isLoading()) {
                    loading.add(adInfo);
                }
            }
            return new Pair<>(ready, loading);
        }
    }

    /**
     * The requested id is matched before the one-time id. For example, if both ids are equal, a
     * ready entry under that key counts toward countId only. Loading entries are counted
     * regardless of key.
     */
    public AdCacheStats getStats(String placementId) {
        synchronized (cachedAds) {
            int countDefault = 0;
            int countId = 0;
            int countKey = 0;
            int countLoading = 0;
            for (Map.Entry<String, NativeCachedAd> entry : cachedAds.entrySet()) {
                if (entry.getValue().isReady()) {
                    if (entry.getKey().equals(placementId)) { // 指定ID
                        countId++;
                    } else if (entry.getKey().equals(getOneTimePlacementId())) { // 一次性ID
                        countDefault++;
                    } else { // 其他ID
                        countKey++;
                    }
                } else if (entry.getValue().isLoading()) {
                    countLoading++;
                }
            }
            return new AdCacheStats(countDefault, countId, countKey, countLoading);
        }
    }

    /**
     * 从一次性缓存、通用缓存、缓存池和指定id缓存中挑选要展示的广告
     *
     * @param takeModelId     指定广告id
     * @param adViewContainer 广告容器
     * @return 广告
     */
    public final ShowAdViewNative pickAdToShow(String takeModelId, ViewGroup adViewContainer, String scene, int nativeSize) {
        // The caller must hold the cachedAds lock. The picker receives up to four candidates, and
        // absent ones are passed as null.
        AdPicker pick = new AdPicker(4);
        // 获取一次性缓存
        String defId = getOneTimePlacementId();
        NativeCachedAd defaultItem = cachedAds.get(defId);
        if (defaultItem != null && defaultItem.isReady()) {
            pick.addItem(defaultItem);
        } else if (defaultItem == null || !defaultItem.isLoading()) {
            cachedAds.remove(defId);
        }
        // 获取通用缓存
        NativeCache kCache = (NativeCache) AdStrategyManager.getStrategy().getNextCache();
        pick.add(kCache);
        // 获取缓存池中的缓存
        List<NativeCache> nCaches = CacheManager.getInstance().takeNativeCandidates(1, false);
        if (nCaches != null && !nCaches.isEmpty()) {
            pick.add(nCaches.get(0));
        }
        // 获取指定id缓存
        pick.addItem(cachedAds.get(takeModelId));
        // 挑选最终缓存
        AdPickResult rs = pick.pick();
        // No winner, or an ecpm of -1, falls back to the earliest-loaded ready entry. That returns
        // null if the map has none.
        if (rs == null || rs.getEcpm() == -1) {
            // 没有挑选结果时，取本地缓存中最早的一个
            return pickBestCache(adViewContainer, scene, nativeSize);
        }
        ShowAdViewNative showAd = null;
        NativeCachedAd cachedAd = (NativeCachedAd) rs.getCacheItem();
        if (cachedAd != null) { // 展示缓存的广告
            showAd = cachedAd.show(adViewContainer, scene, nativeSize);
            // The one-time entry is used once. Removing it lets a later loadAd for that id create
            // a new entry.
            if (cachedAd == defaultItem) { // 一次性缓存用后移除
                cachedAds.remove(defId);
            }
        } else { // 展示通用缓存或缓存池中的缓存
            NativeCache showCache = (NativeCache) rs.getCache();
            if (showCache != null) {
                showAd = showCache.showInView(adViewContainer, scene, nativeSize);
                // A used shared cache is dropped from the strategy, and a strategy reload runs 300
                // ms later on the main looper.
                if (showCache == kCache) { // 通用缓存已用，稍后重新填充
                    AdStrategyManager.getStrategy().removeBean(showCache);
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AdStrategyManager.getStrategy().load();
                        }
                    }, 300L);
                } else { // 从缓存池移除
                    // A winning pool cache is taken out of the pool so it is not shown twice.
                    CacheManager.getInstance().removeNativeCache(showCache);
                }
            }
        }
        return showAd;
    }

    /**
     * Returns false for an empty id and true when no entry exists. Otherwise it returns the
     * entry's needsLoad. Exceptions are ignored and fall through to false.
     */
    public boolean needsReload(String takeModelId) {
        if (TextUtils.isEmpty(takeModelId)) {
            return false;
        }
        try {
            synchronized (cachedAds) {
                AdCacheItem cacheItem = cachedAds.get(takeModelId);
                if (cacheItem == null) {
                    return true;
                }
                return cacheItem.needsLoad();
            }
        } catch (Exception exception) {
        }
        return false;
    }

    /**
     * Checks the shared strategy, then ready map entries, then a pool peek for type 3. Any
     * Throwable is reported as -3003 and gives false.
     */
    public boolean hasAnyCache() {
        try {
            if (AdStrategyManager.getStrategy().hasReadyAd()) {
                return true;
            }
            synchronized (cachedAds) {
                for (NativeCachedAd cachedAd : cachedAds.values()) {
                    if (cachedAd.isReady()) {
                        return true;
                    }
                }
                // 查询缓存池
                return CacheManager.getInstance().peekCache(3) != null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            AdReporter.reportException(-3003, e, "", 3, 0L, 0, null);
            return false;
        }
    }

    /**
     * Only a ready entry for a non-empty id gives true. Errors are reported as -3003 and end with
     * false.
     */
    public boolean hasCache(String takeModelId) {
        if (!TextUtils.isEmpty(takeModelId)) {
            try {
                synchronized (cachedAds) {
                    AdCacheItem cacheItem = cachedAds.get(takeModelId);
                    return cacheItem != null && cacheItem.isReady();
                }
            } catch (Throwable e) {
                e.printStackTrace();
                AdReporter.reportException(-3003, e, takeModelId, 3, 0L, 0, null);
            }
        }
        return false;
    }

    /**
     * An empty id fails the listener immediately. The native pool id, or a strategy already
     * holding two ready ads, returns without invoking the listener.
     */
    public void loadAd(String takeModelId, @NonNull AdCallback loadListener) {
        try {
            if (TextUtils.isEmpty(takeModelId)) {
                loadListener.onCacheFailed(3, takeModelId);
                return;
            }
            if (takeModelId.equals(AdConfigManager.getInstance().getNativePoolId())) {
                AdLogger.log("AdNativeManager loadAd 使用了通用缓存placementId ： " + takeModelId);
                return;
            }
            if (AdStrategyManager.getStrategy().hasTwoReadyAds()) {
                AdLogger.log("AdNativeManager loadAd 通用缓存中有两个缓存了，直接返回 ： " + takeModelId);
                return;
            }
            NativeCachedAd cachedAd;
            AdLoader ad = null;
            synchronized (cachedAds) {
                // While the one-time id has an entry in any state, that entry answers the caller,
                // and no new request is made.
                if (takeModelId.equals(getOneTimePlacementId())
                        && cachedAds.containsKey(takeModelId)){ // 一次性广告，只请求一次
                    AdLogger.log("AdNativeManager loadAd 使用了一次性缓存placementId ： " + takeModelId);
                    cachedAds.get(takeModelId).answerLoad(loadListener, 3);
                    return;
                }
                cachedAd = cachedAds.get(takeModelId);
                if (cachedAd != null && cachedAd.isLoading()) { // its running load answers this caller
                    cachedAd.setListener(loadListener);
                    return;
                }
                // Only a ready entry with a non-null loader is reused. Otherwise a new entry
                // replaces the old one and starts its own load.
                if (cachedAd != null && cachedAd.isReady()) {
                    ad = cachedAd.getLoader();
                }
                if (ad == null) {
                    cachedAd = new NativeCachedAd(takeModelId, loadListener);
                    cachedAds.put(takeModelId, cachedAd);
                }
            }
            // The callback and load() run after leaving the synchronized block, so listener code
            // never runs under the map lock.
            if (ad != null) {
                cachedAd.setListener(loadListener);
                loadListener.onCacheLoaded(ad.getAdType(), takeModelId, cachedAd.getAdInfo(), ad);
            } else {
                cachedAd.load();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // Failures are reported as -3001, and the listener still receives onCacheFailed with
            // type 3.
            AdReporter.reportException(-3001, e, takeModelId, 3, 0L, 0, null);
            loadListener.onCacheFailed(3, takeModelId);
        }
    }

    public final ShowAdViewNative loadFallbackAd(Context context, ViewGroup adViewContainer, String placementId, String scene, int nativeSize, AdDisplayCallback adDisplayCallback) {
        // Creates a placeholder native view from fixed arguments and queues it for display with
        // the caller's callback.
        ShowAdViewNative ad = new ShowAdViewNative(0, "0", null);
        AdCacheQueue.getInstance().display(adViewContainer, ad, placementId, scene, nativeSize, adDisplayCallback);
        String kSlotId = AdConfigManager.getInstance().getNativePoolId();
        // The strategy is updated and resumed only when a native pool id is configured. The
        // placeholder is returned either way.
        if (!TextUtils.isEmpty(kSlotId)) {
            AdStrategyManager.updateStrategy(kSlotId);
            AdStrategyManager.getStrategy().resume();
        }
        return ad;
    }

    /**
     * 请求广告。
     *
     * @param takeModelId     指定广告id
     * @param adViewContainer 广告显示的容器ViewGroup
     * @param callback        展示回调
     * @return 广告，没有可用广告时可能为 null
     */
    @Nullable
    public ShowAdViewNative requestAd(String takeModelId, ViewGroup adViewContainer, String scene, int nativeSize, boolean isRetry, AdDisplayCallback callback) {
        // Any Throwable during picking, showing or reporting is reported as -3002 and turned into
        // a null return.
        try {
            ShowAdViewNative ad;
            synchronized (cachedAds) {
                ad = pickAdToShow(takeModelId, adViewContainer, scene, nativeSize);
            }
            if (ad == null) {
                // The placeholder path needs all three: not a retry, a container with a context,
                // and loading not allowed. Otherwise null goes back to the caller.
                return !isRetry && adViewContainer.getContext() != null && !isLoadAllowed() ? loadFallbackAd(adViewContainer.getContext(), adViewContainer, takeModelId, scene, nativeSize, callback) : ad;
            } else {
                if (callback != null) {
                    callback.onShow(ad);
                }
                // isRetry picks which fill report is sent: a delayed fill for retries, an
                // immediate fill otherwise.
                if (isRetry) {
                    AdReporter.reportAdDelayFilled(takeModelId, ad.getAdInfo(), ad.getUuid(), scene, ad.getLoadDuration());
                } else {
                    AdReporter.reportAdImmediatelyFilled(takeModelId, ad.getAdInfo(), ad.getUuid(), scene, ad.getLoadDuration());
                }
            }
            return ad;
        } catch (Throwable e) {
            e.printStackTrace();
            AdReporter.reportException(-3002, e, takeModelId, 3, 0L, 0, null);
            return null;
        }
    }

    /**
     * Shows the ready entry with the earliest load-success time. Entries without a loader count as
     * time 0 and sort first.
     */
    public final ShowAdViewNative pickBestCache(ViewGroup adViewContainer, String scene, int nativeSize) {
        List<NativeCachedAd> readyCache = new ArrayList<>();
        for (Iterator<NativeCachedAd> iterator = cachedAds.values().iterator(); iterator.hasNext(); ) {
            NativeCachedAd cachedAd = iterator.next();
            if (cachedAd.isReady()) {
                readyCache.add(cachedAd);
            }
        }
        if (readyCache.isEmpty()) {
            return null;
        }
        Collections.sort(readyCache, new Comparator<NativeCachedAd>() {
            @Override
            public int compare(NativeCachedAd o1, NativeCachedAd o2) {
                long cache1Time = o1.getLoader() != null ? o1.getLoader().getLoadSuccessTime() : 0;
                long cache2Time = o2.getLoader() != null ? o2.getLoader().getLoadSuccessTime() : 0;
                // Returns the sign of the long difference rather than casting it, which avoids int
                // overflow. For example, 200 versus 500 gives -300, so the 200 entry sorts first.
                long delta = cache1Time - cache2Time;
                return delta > 0 ? 1 : (delta < 0 ? -1 : 0);
            }
        });
        return readyCache.get(0).show(adViewContainer, scene, nativeSize);
    }

    /**
     * Fetched from config on every call rather than stored, so stats and picks see the current id.
     */
    public final String getOneTimePlacementId() {
        return AdConfigManager.getInstance().getNativeOnceId();
    }

    @Nullable
    public ShowAdViewNative requestDefaultAd(ViewGroup adViewContainer, String scene, int nativeSize, AdDisplayCallback callback) {
        return requestAdNoPlacement(adViewContainer, scene, nativeSize, false, callback);
    }

    @Nullable
    public ShowAdViewNative requestAdNoPlacement(ViewGroup adViewContainer, String scene, int nativeSize, boolean isRetry, AdDisplayCallback callback) {
        // Uses an empty id, so only the one-time, shared and pool caches, plus any entry under the
        // empty key, compete.
        return requestAd("", adViewContainer, scene, nativeSize, isRetry, callback);
    }

    @Nullable
    public ShowAdViewNative requestAdForPlacement(String takeModelId, ViewGroup adViewContainer, String scene, int nativeSize, AdDisplayCallback callback) {
        return requestAd(takeModelId, adViewContainer, scene, nativeSize, false, callback);
    }
}
