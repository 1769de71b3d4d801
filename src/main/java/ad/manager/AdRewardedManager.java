package ad.manager;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.garvotia.android.multi.ad.data.AdDataInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ad.cache.RewardedCachePoolHolder;
import ad.config.AdConfigManager;
import ad.listener.AdCallback;
import ad.loader.AdLoader;
import ad.report.AdReporter;
import item.RewardedCachedAd;
import logging.AdLogger;

/** The rewarded (ad type 4) one-shot entries, beside the rewarded pool: AdRewardedInterstitialManager's twin. */
public class AdRewardedManager {
    /**
     * Keyed by placement id. All access is guarded by synchronizing on this map.
     */
    public final Map<String, RewardedCachedAd> cachedAds = new HashMap<>();

    /**
     * Entries without adInfo are skipped. Entries that are neither ready nor loading appear in
     * neither list.
     */
    public Pair<List<AdDataInfo>, List<AdDataInfo>> getAdDataInfos() {
        synchronized (cachedAds) {
            List<AdDataInfo> ready = new ArrayList<>(cachedAds.size());
            List<AdDataInfo> loading = new ArrayList<>(cachedAds.size());
            for (RewardedCachedAd cachedAd : cachedAds.values()) {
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
     * Ready entries are split three ways: the asked placement, the one-time placement, and the
     * rest. Loading entries are counted whatever their key. If placementId is the one-time id, its
     * ads count as asked.
     */
    public AdCacheStats getStats(String placementId) {
        synchronized (cachedAds) {
            int oneTime = 0;
            int asked = 0;
            int other = 0;
            int loading = 0;
            for (Map.Entry<String, RewardedCachedAd> entry : cachedAds.entrySet()) {
                if (entry.getValue().isReady()) {
                    if (entry.getKey().equals(placementId)) {
                        asked++;
                    } else if (entry.getKey().equals(getRewardedPlacementId())) {
                        oneTime++;
                    } else {
                        other++;
                    }
                } else if (entry.getValue().isLoading()) {
                    loading++;
                }
            }
            return new AdCacheStats(oneTime, asked, other, loading);
        }
    }

    public void loadAd(String placementId, @NonNull AdCallback listener) {
        try {
            // An empty id fails at once. The pool id and a pool that already has two ready ads
            // return without calling the listener at all.
            if (TextUtils.isEmpty(placementId)) {
                listener.onCacheFailed(4, placementId);
                return;
            }
            if (placementId.equals(AdConfigManager.getInstance().getRewardedPoolId())) {
                AdLogger.log("AdRewardedManager loadAd: the pool's placementId " + placementId);
                return;
            }
            if (RewardedCachePoolHolder.getPool().hasTwoReadyAds()) {
                AdLogger.log("AdRewardedManager loadAd: the pool holds two ads " + placementId);
                return;
            }
            AdLoader ad = null;
            RewardedCachedAd cachedAd;
            synchronized (cachedAds) {
                // While it has an entry, the one-time placement is answered from that entry
                // whatever its state, and is never loaded again.
                if (placementId.equals(getRewardedPlacementId()) && cachedAds.containsKey(placementId)) {
                    AdLogger.log("AdRewardedManager loadAd: the one-time placementId was asked before " + placementId);
                    cachedAds.get(placementId).answerLoad(listener, 4);
                    return;
                }
                cachedAd = cachedAds.get(placementId);
                if (cachedAd != null && cachedAd.isLoading()) { // its running load answers this caller
                    cachedAd.setListener(listener);
                    return;
                }
                if (cachedAd != null && cachedAd.isReady()) {
                    ad = cachedAd.getLoader();
                }
                // A failed entry, or a ready one without a loader, is replaced by a fresh entry
                // that loads.
                if (ad == null) {
                    cachedAd = new RewardedCachedAd(placementId, listener);
                    cachedAds.put(placementId, cachedAd);
                }
            }
            // The listener call and load() run outside the lock.
            if (ad != null) {
                cachedAd.setListener(listener);
                listener.onCacheLoaded(ad.getAdType(), placementId, cachedAd.getAdInfo(), ad);
            } else {
                cachedAd.load();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            AdReporter.reportException(-3001, e, placementId, 4, 0L, 0, null);
            listener.onCacheFailed(4, placementId);
        }
    }

    public static String getRewardedPlacementId() {
        return AdConfigManager.getInstance().getRewardedOnceId();
    }
}
