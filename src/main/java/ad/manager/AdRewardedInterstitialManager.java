/*
 * Tracks rewarded interstitial ads cached per placement id. It reports their ready and loading
 * state and starts or coalesces loads. loadAd skips the shared pool id and defers to the shared
 * pool when it already holds two ready ads. It answers a one-time placement from its existing
 * entry and reuses a ready entry's loader, otherwise creating and loading a new entry. Failures
 * are reported with type code 6.
 */
package ad.manager;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import ad.cache.RewardedInterstitialCachePoolHolder;
import ad.config.AdConfigManager;
import ad.loader.AdLoader;

import com.garvotia.android.multi.ad.data.AdDataInfo;

import ad.listener.AdCallback;
import logging.AdLogger;
import item.RewardedCachedAd;
import ad.report.AdReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdRewardedInterstitialManager {
    /**
     * Keyed by placement id, and every access here synchronizes on the map itself.
     */
    public final Map<String, RewardedCachedAd> cachedAds = new HashMap<>(); // 缓存的广告

    /**
     * Returns ready and loading AdDataInfo lists. Entries lacking info, or in neither state, are
     * left out.
     */
    public Pair<List<AdDataInfo>, List<AdDataInfo>> getAdDataInfos() {
        synchronized (cachedAds) {
            int size = cachedAds.size();
            List<AdDataInfo> ready = new ArrayList<>(size);
            List<AdDataInfo> loading = new ArrayList<>(size);
            for (Map.Entry<String, RewardedCachedAd> entry : cachedAds.entrySet()) {
                RewardedCachedAd cachedAd = entry.getValue();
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
     * The requested id is checked before the rewarded one-time id. So if they are equal, a ready
     * entry counts toward countId, not countDefault.
     */
    public AdCacheStats getStats(String placementId) {
        synchronized (cachedAds) {
            int countDefault = 0;
            int countId = 0;
            int countKey = 0;
            int countLoading = 0;
            for (Map.Entry<String, RewardedCachedAd> entry : cachedAds.entrySet()) {
                if (entry.getValue().isReady()) {
                    if (entry.getKey().equals(placementId)) { // 指定ID
                        countId++;
                    } else if (entry.getKey().equals(getRewardedPlacementId())) { // 一次性ID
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
     * An empty id fails with type 6. The shared pool id, or a pool that already has two ready ads,
     * returns without calling the listener.
     */
    public void loadAd(String takeModelId, @NonNull AdCallback loadListener) {
        try {
            if (TextUtils.isEmpty(takeModelId)) {
                loadListener.onCacheFailed(6, takeModelId);
                return;
            }
            if (takeModelId.equals(AdConfigManager.getInstance().getRewardedInterstitialPoolId())) {
                AdLogger.log("AdRewardedInterstitialManager loadAd 使用了通用缓存placementId ： " + takeModelId);
                return;
            }
            if (RewardedInterstitialCachePoolHolder.getPool().hasTwoReadyAds()) {
                AdLogger.log("AdRewardedInterstitialManager loadAd 通用缓存中有两个缓存了，直接返回 ： " + takeModelId);
                return;
            }
            AdLoader ad = null;
            RewardedCachedAd cachedAd;
            synchronized (cachedAds) {
                // The one-time rewarded id is requested once. Any existing entry for it answers
                // the caller, whatever its state.
                if (takeModelId.equals(getRewardedPlacementId())
                        && cachedAds.containsKey(takeModelId)){ // 一次性广告，只请求一次
                    AdLogger.log("AdRewardedInterstitialManager loadAd 使用了一次性缓存placementId ： " + takeModelId);
                    cachedAds.get(takeModelId).answerLoad(loadListener, 6);
                    return;
                }
                cachedAd = cachedAds.get(takeModelId);
                if (cachedAd != null && cachedAd.isLoading()) { // its running load answers this caller
                    cachedAd.setListener(loadListener);
                    return;
                }
                // Reuses a ready entry's loader if present. Otherwise a new entry replaces any
                // existing one for this id.
                if (cachedAd != null && cachedAd.isReady()) {
                    ad = cachedAd.getLoader();
                }
                if (ad == null) {
                    cachedAd = new RewardedCachedAd(takeModelId, loadListener);
                    cachedAds.put(takeModelId, cachedAd);
                }
            }
            // Runs outside the lock so listener code and load() cannot block other threads using
            // the map.
            if (ad != null) {
                cachedAd.setListener(loadListener);
                loadListener.onCacheLoaded(ad.getAdType(), takeModelId, cachedAd.getAdInfo(), ad);
            } else {
                cachedAd.load();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            AdReporter.reportException(-3001, e, takeModelId, 6, 0L, 0, null);
            loadListener.onCacheFailed(6, takeModelId);
        }
    }

    /**
     * Read from config on every call, and used as the one-time id in both stats and loadAd.
     */
    public static String getRewardedPlacementId() {
        return AdConfigManager.getInstance().getRewardedInterstitialOnceId();
    }
}
