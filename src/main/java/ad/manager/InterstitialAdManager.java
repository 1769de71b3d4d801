package ad.manager;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import ad.loader.AdLoader2;
import ad.loader.ShowAdViewInterstitial;

import com.garvotia.android.multi.ad.data.AdDataInfo;

import ad.cache.AbstractAdLoader;
import ad.cache.CacheManager;
import ad.cache.InterstitialCache;
import ad.cache.StrategyHolder;

import ad.config.AdConfigManager;
import ad.config.AdStrategyConfig;

import ad.listener.AdCallback;

import logging.AdLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ad.display.AdDisplayCallback;
import ad.display.InterstitialDisplayer;

import ld.AdCacheEntry;

import ads.sdk.AdTaskRunner;

import ad.report.AdReporter;

public class InterstitialAdManager {

    public final Map<String, AdCacheEntry> cachedAds = new HashMap<>();

    public final ShowAdViewInterstitial showTopEcpmAd(Activity activity, String str, boolean z) {
        ArrayList arrayList = new ArrayList();
        synchronized (this.cachedAds) {
            for (AdCacheEntry adCacheEntry : this.cachedAds.values()) {
                if (adCacheEntry.isReady()) {
                    arrayList.add(adCacheEntry);
                }
            }
        }
        if (arrayList.isEmpty()) {
            return null;
        }
        // Oldest loaded entry first
        Collections.sort(arrayList, new Comparator<AdCacheEntry>() {
            @Override
            public int compare(AdCacheEntry adCacheEntry, AdCacheEntry adCacheEntry2) {
                long descTime = (adCacheEntry.getLoader() != null ? adCacheEntry.getLoader().getLoadSuccessTime() : 0L) - (adCacheEntry2.getLoader() != null ? adCacheEntry2.getLoader().getLoadSuccessTime() : 0L);
                if (descTime > 0) {
                    return 1;
                } else {
                    return descTime < 0 ? -1 : 0;
                }
            }
        });
        AdCacheEntry adCacheEntry3 = (AdCacheEntry) arrayList.get(0);
        return adCacheEntry3.show(activity, str, z);
    }

    public final boolean isAdEnabled() {
        AdStrategyConfig adStrategyConfig = AdConfigManager.getInstance().getConfig();
        return adStrategyConfig == null || adStrategyConfig.getRequestMode() == 1;
    }

    public AdCacheStats getStats(String str) {
        synchronized (this.cachedAds) {
            int readyFallback = 0;
            int readyPlacement = 0;
            int readyOther = 0;
            int pending = 0;

            for (Map.Entry<String, AdCacheEntry> adCacheEntryEntry : this.cachedAds.entrySet()) {
                AdCacheEntry value = adCacheEntryEntry.getValue();
                if (value.isReady()) {
                    if (adCacheEntryEntry.getKey().equals(str)) {
                        readyPlacement++;
                    } else if (adCacheEntryEntry.getKey().equals(getOneTimePlacementId())) {
                        readyFallback++;
                    } else {
                        readyOther++;
                    }
                } else if (value.isLoading()) {
                    pending++;
                }
            }
            return new AdCacheStats(readyFallback, readyPlacement, readyOther, pending);
        }
    }

    public final ShowAdViewInterstitial pickAdToShow(String str, Activity activity, String str2, boolean z) {
        ShowAdViewInterstitial show = null;
        AdPicker adPicker = new AdPicker(4);
        String placementId = getOneTimePlacementId();
        AdCacheEntry adCacheEntry = this.cachedAds.get(placementId);
        if (adCacheEntry != null && adCacheEntry.isReady()) {
            adPicker.addItem(adCacheEntry);
        }
        else if (adCacheEntry == null || !adCacheEntry.isLoading()) {
            this.cachedAds.remove(placementId);
        }
        InterstitialCache interstitialCache = (InterstitialCache) StrategyHolder.getStrategy().getNextCache();
        adPicker.add(interstitialCache);
        List<InterstitialCache> arrayList = CacheManager.getInstance().takeInterstitialCandidates(1, false);
        if (arrayList != null && !arrayList.isEmpty()) {
            adPicker.add(arrayList.get(0));
        }
        adPicker.addItem(this.cachedAds.get(str));
        AdPickResult adPickResultPick = adPicker.pick();
        if (adPickResultPick == null || adPickResultPick.getEcpm() == -1.0d) {
            return showTopEcpmAd(activity, str2, z);
        }
        AdCacheEntry cacher = (AdCacheEntry) adPickResultPick.getCacheItem();
        if (cacher != null) {
            show = cacher.show(activity, str2, z);
            if (cacher == adCacheEntry) {
                cachedAds.remove(placementId);
            }
        } else {
            InterstitialCache interCache = (InterstitialCache) adPickResultPick.getCache();
            if (interCache != null) {
                show = interCache.showInterstitial(activity, str2, z);
                if (interCache == interstitialCache) {
                    StrategyHolder.getStrategy().removeBean(interCache);
                    AdTaskRunner.post(() -> clearCachedAds());
                } else {
                    CacheManager.getInstance().removeInterstitialCache(interCache);
                }
            }
        }
        return show;
    }

    public final ShowAdViewInterstitial pickAdToShowExcludingPlatforms(String str, Activity activity, String str2, boolean z) {
        ShowAdViewInterstitial show = null;
        AdPicker adPicker = new AdPicker(4);
        String placementId = getOneTimePlacementId();
        AdCacheEntry adCacheEntry = this.cachedAds.get(placementId);
        if (adCacheEntry != null && adCacheEntry.isReady()) {
            adPicker.addItem(adCacheEntry);
        }
        else if (adCacheEntry == null || !adCacheEntry.isLoading()) {
            this.cachedAds.remove(placementId);
        }
        InterstitialCache interstitialCache = (InterstitialCache) StrategyHolder.getStrategy().getCurrentCache();
        adPicker.add(interstitialCache);
        List<InterstitialCache> arrayList = CacheManager.getInstance().takeInterstitialCandidates(1, false);
        if (arrayList != null && !arrayList.isEmpty() && arrayList.get(0) != null) {
            AdDataInfo data = arrayList.get(0).getAdInfo();
            if (data != null && data.getPlatformId() != 11 && data.getPlatformId() != 20 && data.getPlatformId() != 14) {
                adPicker.add(arrayList.get(0));
            }
        }
        adPicker.addItem(this.cachedAds.get(str));
        AdPickResult adPickResultPick = adPicker.pick();
        if (adPickResultPick == null || adPickResultPick.getEcpm() == -1.0d) {
            return showTopEcpmAd(activity, str2, z);
        }
        AdCacheEntry adCacheEntry2 = (AdCacheEntry) adPickResultPick.getCacheItem();
        if (adCacheEntry2 != null) {
            show = adCacheEntry2.show(activity, str2, z);
            if (adCacheEntry2 == adCacheEntry) {
                cachedAds.remove(placementId);
            }
        } else {
            InterstitialCache interCache = (InterstitialCache) adPickResultPick.getCache();
            if (interCache != null) {
                show = interCache.showInterstitial(activity, str2, z);
                if (interCache == interstitialCache) {
                    StrategyHolder.getStrategy().removeBean(interCache);
                    AdTaskRunner.post(() -> clearCachedAdsOnCallback());
                } else {
                    CacheManager.getInstance().removeInterstitialCache(interCache);
                }
            }
        }
        return show;
    }

    public boolean needsReload(String str) {
        if (!TextUtils.isEmpty(str)) {
            try {
                synchronized (this.cachedAds) {
                    AdCacheEntry adCacheEntry = cachedAds.get(str);
                    if (adCacheEntry == null) {
                        return true;
                    }
                    return adCacheEntry.isExpired();
                }
            }
            catch (Exception unused) {
            }
        }
        return false;
    }

    public boolean hasCachedAd() {
        try {
            if (StrategyHolder.getStrategy().hasReadyAd()) {
                return true;
            }
            synchronized (this.cachedAds) {
                for (AdCacheEntry adCacheEntry : this.cachedAds.values()) {
                    if (adCacheEntry.isReady()) {
                        return true;
                    }
                }
                if (CacheManager.getInstance().peekCache(2) != null) {
                    return true;
                }
                return false;
            }
        }
        catch (Throwable th) {
            th.printStackTrace();
            AdReporter.reportException(-3003, th, "", 2, 0L, 0, null);
            return false;
        }
    }

    public boolean isPlacementLoaded(String str) {
        if (!TextUtils.isEmpty(str)) {
            try {
                synchronized (this.cachedAds) {
                    AdCacheEntry adCacheEntry = cachedAds.get(str);
                    return adCacheEntry != null && adCacheEntry.isReady();
                }
            }
            catch (Throwable th) {
                th.printStackTrace();
                AdReporter.reportException(-3003, th, str, 2, 0L, 0, null);
            }
        }
        return false;
    }

    public double getBestEcpm() {
        try {
            double ecpm = StrategyHolder.getStrategy().getPriceFloor();
            if (ecpm > -1.0d) {
                return ecpm;
            }
            synchronized (this.cachedAds) {
                for (AdCacheEntry adCacheEntry : this.cachedAds.values()) {
                    if (adCacheEntry.isReady() && adCacheEntry.getAdInfo() != null) {
                        return adCacheEntry.getAdInfo().getWeightEcpm();
                    }
                }
                AbstractAdLoader loaderItem = CacheManager.getInstance().peekCache(2);
                if (loaderItem != null) {
                    return loaderItem.getEcpm();
                }
                return -1.0d;
            }
        }
        catch (Throwable th) {
            th.printStackTrace();
            AdReporter.reportException(-3003, th, "", 2, 0L, 0, null);
            return -1.0d;
        }
    }

    public double getPlacementEcpm(String str) {
        if (!TextUtils.isEmpty(str)) {
            try {
                synchronized (this.cachedAds) {
                    AdCacheEntry adCacheEntry = cachedAds.get(str);
                    if (adCacheEntry != null && adCacheEntry.isReady() && adCacheEntry.getAdInfo() != null) {
                        return adCacheEntry.getAdInfo().getWeightEcpm();
                    }
                }
            }
            catch (Throwable th) {
                th.printStackTrace();
                AdReporter.reportException(-3003, th, str, 2, 0L, 0, null);
            }
        }
        return -1.0d;
    }

    public boolean hasValidCachedAd() {
        try {
            if (StrategyHolder.getStrategy().isReady()) {
                return true;
            }
            synchronized (this.cachedAds) {
                for (AdCacheEntry adCacheEntry : this.cachedAds.values()) {
                    if (adCacheEntry.isReady()) {
                        return true;
                    }
                }
                AbstractAdLoader loaderItem = CacheManager.getInstance().peekCache(2);
                if (loaderItem != null) {
                    AdDataInfo data = loaderItem.getAdInfo();
                    if (data != null && data.getPlatformId() != 11 && data.getPlatformId() != 20
                            && data.getPlatformId() != 14) {
                        return true;
                    }
                }
                return false;
            }
        }
        catch (Throwable th) {
            th.printStackTrace();
            AdReporter.reportException(-3003, th, "", 2, 0L, 0, null);
            return false;
        }
    }

    public double getBestValidEcpm() {
        try {
            double filteredCacheEcpm = StrategyHolder.getStrategy().getEcpm();
            if (filteredCacheEcpm > -1.0d) {
                return filteredCacheEcpm;
            }
            synchronized (this.cachedAds) {
                Iterator<AdCacheEntry> it = this.cachedAds.values().iterator();
                while (it.hasNext()) {
                    AdCacheEntry adCacheEntry = it.next();
                    if (adCacheEntry.isReady() && adCacheEntry.getAdInfo() != null) {
                        return adCacheEntry.getAdInfo().getWeightEcpm();
                    }
                }
                AbstractAdLoader loaderItem = CacheManager.getInstance().peekCache(2);
                if (loaderItem != null) {
                    AdDataInfo data = loaderItem.getAdInfo();
                    if (data != null && data.getPlatformId() != 11 && data.getPlatformId() != 20
                            && data.getPlatformId() != 14) {
                        return loaderItem.getEcpm();
                    }
                }
                return -1.0d;
            }
        }
        catch (Throwable th) {
            th.printStackTrace();
            AdReporter.reportException(-3003, th, "", 2, 0L, 0, null);
            return -1.0d;
        }
    }

    public void loadAd(String str, @NonNull AdCallback adLoadListener2) {
        try {
            if (TextUtils.isEmpty(str)) {
                adLoadListener2.onCacheFailed(2, str);
                return;
            }
            if (str.equals(AdConfigManager.getInstance().getInterstitialPoolId())) {
                AdLogger.log("AdInterstitialManager loadAd 使用了通用缓存placementId ： " + str);
                return;
            }
            if (StrategyHolder.getStrategy().hasTwoReadyAds()) {
                AdLogger.log("AdInterstitialManager loadAd 通用缓存中有两个缓存了，直接返回 ： " + str);
                return;
            }
            AdLoader2 loader = null;
            AdCacheEntry adCacheEntry;
            synchronized (this.cachedAds) {
                if (str.equals(getOneTimePlacementId()) && this.cachedAds.containsKey(str)) {
                    AdLogger.log("AdInterstitialManager loadAd 使用了一次性缓存placementId ： " + str);
                    this.cachedAds.get(str).answerLoad(adLoadListener2, 2);
                    return;
                }
                adCacheEntry = this.cachedAds.get(str);
                if (adCacheEntry != null && adCacheEntry.isLoading()) { // its running load answers this caller
                    adCacheEntry.setListener(adLoadListener2);
                    return;
                }
                if (adCacheEntry == null || !adCacheEntry.isReady() || (loader = adCacheEntry.getLoader()) == null) {
                    adCacheEntry = new AdCacheEntry(str, adLoadListener2);
                    this.cachedAds.put(str, adCacheEntry);
                }
            }
            if (loader != null) {
                adCacheEntry.setListener(adLoadListener2);
                adLoadListener2.onCacheLoaded(loader.getAdType(), str, adCacheEntry.getAdInfo(), loader);
            } else {
                adCacheEntry.load();
            }
        }
        catch (Throwable th) {
            th.printStackTrace();
            AdReporter.reportException(-3001, th, str, 2, 0L, 0, null);
            adLoadListener2.onCacheFailed(2, str);
        }
    }

    public void loadAdAlternate(String str, @NonNull AdCallback adLoadListener2) {
        try {
            if (TextUtils.isEmpty(str)) {
                adLoadListener2.onCacheFailed(2, str);
                return;
            }
            if (str.equals(AdConfigManager.getInstance().getInterstitialPoolId())) {
                AdLogger.log("AdInterstitialManager loadAd 使用了通用缓存placementId ： " + str);
                return;
            }
            if (StrategyHolder.getStrategy().isEnabled()) {
                AdLogger.log("AdInterstitialManager loadAd 通用缓存中有两个缓存了，直接返回 ： " + str);
                return;
            }
            AdLoader2 loader = null;
            AdCacheEntry adCacheEntry;
            synchronized (this.cachedAds) {
                if (str.equals(getOneTimePlacementId()) && this.cachedAds.containsKey(str)) {
                    AdLogger.log("AdInterstitialManager loadAd 使用了一次性缓存placementId ： " + str);
                    this.cachedAds.get(str).answerLoad(adLoadListener2, 2);
                    return;
                }
                adCacheEntry = this.cachedAds.get(str);
                if (adCacheEntry != null && adCacheEntry.isLoading()) { // its running load answers this caller
                    adCacheEntry.setListener(adLoadListener2);
                    return;
                }
                if (adCacheEntry == null || !adCacheEntry.isReady() || (loader = adCacheEntry.getLoader()) == null) {
                    adCacheEntry = new AdCacheEntry(str, adLoadListener2);
                    this.cachedAds.put(str, adCacheEntry);
                }
            }
            if (loader != null) {
                adCacheEntry.setListener(adLoadListener2);
                adLoadListener2.onCacheLoaded(loader.getAdType(), str, adCacheEntry.getAdInfo(), loader);
            } else {
                adCacheEntry.load();
            }
        }
        catch (Throwable th) {
            th.printStackTrace();
            AdReporter.reportException(-3001, th, str, 2, 0L, 0, null);
            adLoadListener2.onCacheFailed(2, str);
        }
    }

    public final ShowAdViewInterstitial showFallbackAd(Activity activity, String str, String str2, boolean z, AdDisplayCallback adDisplayCallback) {
        ShowAdViewInterstitial showAdViewInterstitial = new ShowAdViewInterstitial(0, "0", null);
        InterstitialDisplayer.getInstance().show(activity, showAdViewInterstitial, str, str2, z, adDisplayCallback);
        String appKey = AdConfigManager.getInstance().getInterstitialPoolId();
        if (!TextUtils.isEmpty(appKey)) {
            StrategyHolder.updateStrategy(appKey);
            StrategyHolder.getStrategy().resume();
        }
        return showAdViewInterstitial;
    }

    public boolean showAd(Activity activity, String str, boolean z, boolean isRetry, AdDisplayCallback adDisplayCallback) {
        try {
            AdLoader2 adLoader;
            synchronized (this.cachedAds) {
                adLoader = pickAdToShow("", activity, str, z);
            }
            if (adLoader != null) {
                if (adDisplayCallback != null) {
                    adDisplayCallback.onShow(adLoader);
                }
                if (isRetry) {
                    AdReporter.reportAdDelayFilled("", adLoader.getAdInfo(), adLoader.getUuid(), str, adLoader.getLoadDuration());
                } else {
                    AdReporter.reportAdImmediatelyFilled("", adLoader.getAdInfo(), adLoader.getUuid(), str, adLoader.getLoadDuration());
                }
                if (activity != null && !activity.isFinishing()) {
                    activity.getWindow().setCallback(new AdWindowCallback(activity));
                }
                return true;
            }
            if (!isRetry && activity != null && !activity.isFinishing() && !isAdEnabled()) {
                showFallbackAd(activity, "", str, z, adDisplayCallback);
                return true;
            }
            return false;
        }
        catch (Throwable th) {
            th.printStackTrace();
            AdReporter.reportException(-3002, th, "", 2, 0L, 0, null);
            return false;
        }
    }

    public boolean showAdForPlacement(String str, Activity activity, String str2, boolean z, boolean isRetry, AdDisplayCallback adDisplayCallback) {
        try {
            AdLoader2 adLoader;
            synchronized (this.cachedAds) {
                adLoader = pickAdToShow(str, activity, str2, z);
            }
            if (adLoader != null) {
                if (adDisplayCallback != null) {
                    adDisplayCallback.onShow(adLoader);
                }
                if (isRetry) {
                    AdReporter.reportAdDelayFilled(str, adLoader.getAdInfo(), adLoader.getUuid(), str2, adLoader.getLoadDuration());
                } else {
                    AdReporter.reportAdImmediatelyFilled(str, adLoader.getAdInfo(), adLoader.getUuid(), str2, adLoader.getLoadDuration());
                }
                if (activity != null && !activity.isFinishing()) {
                    activity.getWindow().setCallback(new AdWindowCallback(activity));
                }
                return true;
            }
            if (!isRetry && activity != null && !activity.isFinishing() && !isAdEnabled()) {
                showFallbackAd(activity, str, str2, z, adDisplayCallback);
                return true;
            }
            return false;
        }
        catch (Throwable th) {
            th.printStackTrace();
            AdReporter.reportException(-3002, th, str, 2, 0L, 0, null);
            return false;
        }
    }

    public boolean showAdWithPlatformFilter(String str, Activity activity, String str2, boolean z, boolean isRetry, AdDisplayCallback adDisplayCallback) {
        try {
            AdLoader2 adLoader;
            synchronized (this.cachedAds) {
                adLoader = pickAdToShowExcludingPlatforms(str, activity, str2, z);
            }
            if (adLoader != null) {
                if (adDisplayCallback != null) {
                    adDisplayCallback.onShow(adLoader);
                }
                if (isRetry) {
                    AdReporter.reportAdDelayFilled(str, adLoader.getAdInfo(), adLoader.getUuid(), str2, adLoader.getLoadDuration());
                } else {
                    AdReporter.reportAdImmediatelyFilled(str, adLoader.getAdInfo(), adLoader.getUuid(), str2, adLoader.getLoadDuration());
                }
                if (activity != null && !activity.isFinishing()) {
                    activity.getWindow().setCallback(new AdWindowCallback(activity));
                }
                return true;
            }
            if (!isRetry && activity != null && !activity.isFinishing() && !isAdEnabled()) {
                showFallbackAd(activity, str, str2, z, adDisplayCallback);
                return true;
            }
            return false;
        }
        catch (Throwable th) {
            th.printStackTrace();
            AdReporter.reportException(-3002, th, str, 2, 0L, 0, null);
            return false;
        }
    }

    public Pair<List<AdDataInfo>, List<AdDataInfo>> getAdDataInfos() {
        synchronized (this.cachedAds) {
            int size = this.cachedAds.size();
            ArrayList arrayList = new ArrayList(size);
            ArrayList arrayList2 = new ArrayList(size);
            for (Map.Entry<String, AdCacheEntry> entry : this.cachedAds.entrySet()) {
                AdCacheEntry value = entry.getValue();
                AdDataInfo adDataInfoData = value.getAdInfo();
                if (adDataInfoData != null) {
                    if (value.isReady()) {
                        arrayList.add(adDataInfoData);
                    } else if (value.isLoading()) {
                        arrayList2.add(adDataInfoData);
                    }
                }
            }
            return new Pair<>(arrayList, arrayList2);
        }
    }

    public static String getOneTimePlacementId() {
        return AdConfigManager.getInstance().getInterstitialOnceId();
    }

    public static void clearCachedAds() {
        StrategyHolder.getStrategy().load();
    }

    public static void clearCachedAdsOnCallback() {
        StrategyHolder.getStrategy().load();
    }

    public boolean showAdDefault(Activity activity, String str, AdDisplayCallback adDisplayCallback) {
        return showAd(activity, str, false, false, adDisplayCallback);
    }

    public boolean showPlacementAd(String str, Activity activity, String str2, AdDisplayCallback adDisplayCallback) {
        return showAdForPlacement(str, activity, str2, false, false, adDisplayCallback);
    }

    public boolean showPlatformFilteredAd(String str, Activity activity, String str2, AdDisplayCallback adDisplayCallback) {
        return showAdWithPlatformFilter(str, activity, str2, false, false, adDisplayCallback);
    }
}
