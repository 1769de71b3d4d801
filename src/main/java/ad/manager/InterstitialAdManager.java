/*
 * Decides which cached interstitial ad to show and keeps a per-placement map of load entries. The
 * candidates come from three places: the map, the shared strategy cache from StrategyHolder, and
 * CacheManager's interstitial pool. Load requests create or reuse map entries and answer their
 * listener, either directly or through the entry's own load. Show requests lock the map, pick a
 * candidate through AdPicker, show it and remove the consumed source. If nothing can be shown on a
 * first attempt and the config's request mode is not 1, a placeholder is handed to
 * InterstitialDisplayer. Query methods report readiness and eCPM from the same three sources, with
 * -1 meaning none.
 */
package ad.manager;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import ad.loader.AdLoader;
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

/**
 * Holds no state besides cachedAds; the strategy, config and pool are reached through their
 * singletons on every call.
 */
public class InterstitialAdManager {

    /**
     * Keyed by placement id, with one entry per id. HashMap is not thread-safe, so most methods
     * lock the map itself; the two pick methods read and change it unlocked and are only called by
     * the show methods, which hold this lock.
     */
    public final Map<String, AdCacheEntry> cachedAds = new HashMap<>();

    /**
     * Falls back to a ready map entry when the picker yields nothing. The ready entries are copied
     * under the lock, then sorted and shown outside it; returns null when none is ready.
     */
    public final ShowAdViewInterstitial showTopEcpmAd(Activity activity, String scene, boolean continuousShow) {
        ArrayList readyEntries = new ArrayList();
        synchronized (this.cachedAds) {
            for (AdCacheEntry adCacheEntry : this.cachedAds.values()) {
                if (adCacheEntry.isReady()) {
                    readyEntries.add(adCacheEntry);
                }
            }
        }
        if (readyEntries.isEmpty()) {
            return null;
        }
        // Oldest loaded entry first
        Collections.sort(readyEntries, new Comparator<AdCacheEntry>() {
            @Override
            public int compare(AdCacheEntry o1, AdCacheEntry o2) {
                // Entries without a loader count as load time 0, so they sort ahead of any loaded
                // one. For load times 5000 and 3000 the difference is 2000 and the result is 1,
                // which places the 5000 entry after the 3000 one.
                long descTime = (o1.getLoader() != null ? o1.getLoader().getLoadSuccessTime() : 0L) - (o2.getLoader() != null ? o2.getLoader().getLoadSuccessTime() : 0L);
                if (descTime > 0) {
                    return 1;
                } else {
                    return descTime < 0 ? -1 : 0;
                }
            }
        });
        // After the ascending sort, index 0 holds the smallest load success time.
        AdCacheEntry oldestEntry = (AdCacheEntry) readyEntries.get(0);
        return oldestEntry.show(activity, scene, continuousShow);
    }

    /**
     * True when there is no config yet or its request mode equals 1; the show methods use the
     * placeholder only when this is false.
     */
    public final boolean isAdEnabled() {
        AdStrategyConfig adStrategyConfig = AdConfigManager.getInstance().getConfig();
        return adStrategyConfig == null || adStrategyConfig.getRequestMode() == 1;
    }

    /**
     * Only ready and loading entries are counted; an entry that is neither adds nothing.
     */
    public AdCacheStats getStats(String placementId) {
        synchronized (this.cachedAds) {
            int readyFallback = 0;
            int readyPlacement = 0;
            int readyOther = 0;
            int pending = 0;

            for (Map.Entry<String, AdCacheEntry> adCacheEntryEntry : this.cachedAds.entrySet()) {
                AdCacheEntry value = adCacheEntryEntry.getValue();
                if (value.isReady()) {
                    // This key is tested before the one-time id, so when the caller passes the
                    // one-time id itself, its ready entry counts as the requested placement and
                    // not as fallback.
                    if (adCacheEntryEntry.getKey().equals(placementId)) {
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
            // The constructor takes the fallback count first, not the order in which the counters
            // are declared.
            return new AdCacheStats(readyFallback, readyPlacement, readyOther, pending);
        }
    }

    /**
     * The picker gets up to four candidates, in order: the one-time entry, the strategy's next
     * cache, the pool's first candidate and the requested placement's entry. A null pick, or a
     * pick with eCPM exactly -1, falls through to showTopEcpmAd. The show methods call this while
     * holding the cachedAds lock; Java monitors are reentrant, so the nested lock in showTopEcpmAd
     * does not block.
     */
    public final ShowAdViewInterstitial pickAdToShow(String requestedPlacementId, Activity activity, String scene, boolean continuousShow) {
        ShowAdViewInterstitial show = null;
        AdPicker adPicker = new AdPicker(4);
        String placementId = getOneTimePlacementId();
        // The one-time id is read from the config on each call, so it can differ between calls.
        AdCacheEntry adCacheEntry = this.cachedAds.get(placementId);
        if (adCacheEntry != null && adCacheEntry.isReady()) {
            adPicker.addItem(adCacheEntry);
        }
        else if (adCacheEntry == null || !adCacheEntry.isLoading()) {
            // Reached when the one-time entry is absent or is neither ready nor loading. Removing
            // it lets a later loadAd create a fresh entry; a missing key makes this a no-op.
            this.cachedAds.remove(placementId);
        }
        // getNextCache is used here, while the platform-filtered variant takes getCurrentCache.
        InterstitialCache interstitialCache = (InterstitialCache) StrategyHolder.getStrategy().getNextCache();
        adPicker.add(interstitialCache);
        // Only the first element of the returned list is offered to the picker; null or empty adds
        // nothing.
        List<InterstitialCache> candidates = CacheManager.getInstance().takeInterstitialCandidates(1, false);
        if (candidates != null && !candidates.isEmpty()) {
            adPicker.add(candidates.get(0));
        }
        // May pass null when the requested id has no entry, for example when showAd asks for the
        // empty id, which loadAd never stores.
        adPicker.addItem(this.cachedAds.get(requestedPlacementId));
        AdPickResult pickResult = adPicker.pick();
        // Comparing against -1.0 is exact, which matches the -1.0 value used as "no eCPM"
        // elsewhere in this class.
        if (pickResult == null || pickResult.getEcpm() == -1.0d) {
            return showTopEcpmAd(activity, scene, continuousShow);
        }
        AdCacheEntry pickedEntry = (AdCacheEntry) pickResult.getCacheItem();
        if (pickedEntry != null) {
            show = pickedEntry.show(activity, scene, continuousShow);
            // The one-time entry is dropped right after it is shown, so it serves a single show;
            // any other map entry stays in the map.
            if (pickedEntry == adCacheEntry) {
                cachedAds.remove(placementId);
            }
        } else {
            InterstitialCache interCache = (InterstitialCache) pickResult.getCache();
            if (interCache != null) {
                show = interCache.showInterstitial(activity, scene, continuousShow);
                // Identity comparison tells whether the winner came from the strategy or from the
                // pool; each is removed from its own source.
                if (interCache == interstitialCache) {
                    StrategyHolder.getStrategy().removeBean(interCache);
                    // Refilling the strategy is posted to AdTaskRunner instead of running inline,
                    // so the show path returns without waiting for the load call.
                    AdTaskRunner.post(() -> clearCachedAds());
                } else {
                    CacheManager.getInstance().removeInterstitialCache(interCache);
                }
            }
        }
        return show;
    }

    /**
     * Same flow as pickAdToShow, with two differences: the strategy's current cache is offered
     * instead of its next one, and the pool candidate is skipped when its platform id is 11, 20 or
     * 14.
     */
    public final ShowAdViewInterstitial pickAdToShowExcludingPlatforms(String requestedPlacementId, Activity activity, String scene, boolean continuousShow) {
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
        List<InterstitialCache> candidates = CacheManager.getInstance().takeInterstitialCandidates(1, false);
        if (candidates != null && !candidates.isEmpty() && candidates.get(0) != null) {
            AdDataInfo data = candidates.get(0).getAdInfo();
            // A pool candidate with no ad info is skipped as well, because the platform check
            // needs that info.
            if (data != null && data.getPlatformId() != 11 && data.getPlatformId() != 20 && data.getPlatformId() != 14) {
                adPicker.add(candidates.get(0));
            }
        }
        adPicker.addItem(this.cachedAds.get(requestedPlacementId));
        AdPickResult pickResult = adPicker.pick();
        if (pickResult == null || pickResult.getEcpm() == -1.0d) {
            return showTopEcpmAd(activity, scene, continuousShow);
        }
        AdCacheEntry pickedEntry = (AdCacheEntry) pickResult.getCacheItem();
        if (pickedEntry != null) {
            show = pickedEntry.show(activity, scene, continuousShow);
            if (pickedEntry == adCacheEntry) {
                cachedAds.remove(placementId);
            }
        } else {
            InterstitialCache interCache = (InterstitialCache) pickResult.getCache();
            if (interCache != null) {
                show = interCache.showInterstitial(activity, scene, continuousShow);
                if (interCache == interstitialCache) {
                    StrategyHolder.getStrategy().removeBean(interCache);
                    // Refills through clearCachedAdsOnCallback, which runs the same strategy load
                    // as clearCachedAds.
                    AdTaskRunner.post(() -> clearCachedAdsOnCallback());
                } else {
                    CacheManager.getInstance().removeInterstitialCache(interCache);
                }
            }
        }
        return show;
    }

    /**
     * Returns false for an empty id or when the lookup throws. It returns true when the id has no
     * entry yet, and otherwise defers to the entry's needsLoad.
     */
    public boolean needsReload(String placementId) {
        if (!TextUtils.isEmpty(placementId)) {
            try {
                synchronized (this.cachedAds) {
                    AdCacheEntry adCacheEntry = cachedAds.get(placementId);
                    if (adCacheEntry == null) {
                        return true;
                    }
                    return adCacheEntry.needsLoad();
                }
            }
            catch (Exception unused) {
            }
        }
        return false;
    }

    /**
     * Checked in order: the strategy, then any ready map entry, then whether the pool has anything
     * to peek with argument 2. The peeked loader is not inspected here, unlike in
     * hasValidCachedAd. Any throwable is reported under code -3003 and yields false.
     */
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

    /**
     * True only for a ready entry under this exact id. The strategy and the pool are not
     * consulted.
     */
    public boolean isPlacementLoaded(String placementId) {
        if (!TextUtils.isEmpty(placementId)) {
            try {
                synchronized (this.cachedAds) {
                    AdCacheEntry adCacheEntry = cachedAds.get(placementId);
                    return adCacheEntry != null && adCacheEntry.isReady();
                }
            }
            catch (Throwable th) {
                th.printStackTrace();
                AdReporter.reportException(-3003, th, placementId, 2, 0L, 0, null);
            }
        }
        return false;
    }

    /**
     * A strategy price floor above -1 wins outright. Otherwise it returns the weight eCPM of the
     * first ready entry that HashMap iteration reaches, which is not necessarily the highest, and
     * then the peeked pool loader's eCPM.
     */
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
                // The pool is consulted only after no ready map entry with ad info was found.
                AbstractAdLoader loaderItem = CacheManager.getInstance().peekCache(2);
                if (loaderItem != null) {
                    return loaderItem.getEcpm();
                }
                // -1 signals that no source has an ad.
                return -1.0d;
            }
        }
        catch (Throwable th) {
            th.printStackTrace();
            AdReporter.reportException(-3003, th, "", 2, 0L, 0, null);
            return -1.0d;
        }
    }

    /**
     * Gives -1 for an empty id, a missing, unready or info-less entry, or a thrown exception, so
     * callers cannot tell these cases apart.
     */
    public double getPlacementEcpm(String placementId) {
        if (!TextUtils.isEmpty(placementId)) {
            try {
                synchronized (this.cachedAds) {
                    AdCacheEntry adCacheEntry = cachedAds.get(placementId);
                    if (adCacheEntry != null && adCacheEntry.isReady() && adCacheEntry.getAdInfo() != null) {
                        return adCacheEntry.getAdInfo().getWeightEcpm();
                    }
                }
            }
            catch (Throwable th) {
                th.printStackTrace();
                AdReporter.reportException(-3003, th, placementId, 2, 0L, 0, null);
            }
        }
        return -1.0d;
    }

    /**
     * Differs from hasCachedAd in two ways: the strategy is asked isReady instead of hasReadyAd,
     * and a peeked pool loader counts only when its ad info exists and its platform id is not 11,
     * 20 or 14.
     */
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
                    // A loader without ad info is treated as no ad.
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

    /**
     * Mirrors getBestEcpm but reads the strategy's getEcpm instead of its price floor, and applies
     * the same platform filter to the pool loader as hasValidCachedAd.
     */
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

    /**
     * Guards run in order: empty id, shared pool id, strategy already holding two ready ads,
     * one-time id. Of these, only the empty id and the one-time id reply to the listener; the
     * other two return with no callback at all. Listener calls and the entry's load run after the
     * map lock is released. A throwable, including one thrown by the listener itself, is reported
     * under code -3001 and then answered with onCacheFailed.
     */
    public void loadAd(String placementId, @NonNull AdCallback listener) {
        try {
            if (TextUtils.isEmpty(placementId)) {
                listener.onCacheFailed(2, placementId);
                return;
            }
            // Requests for the shared pool id are not tracked in the map.
            if (placementId.equals(AdConfigManager.getInstance().getInterstitialPoolId())) {
                AdLogger.log("AdInterstitialManager loadAd 使用了通用缓存placementId ： " + placementId);
                return;
            }
            if (StrategyHolder.getStrategy().hasTwoReadyAds()) {
                AdLogger.log("AdInterstitialManager loadAd 通用缓存中有两个缓存了，直接返回 ： " + placementId);
                return;
            }
            AdLoader loader = null;
            AdCacheEntry adCacheEntry;
            synchronized (this.cachedAds) {
                // An existing one-time entry answers through answerLoad in whatever state it is
                // in; no new load is started for it.
                if (placementId.equals(getOneTimePlacementId()) && this.cachedAds.containsKey(placementId)) {
                    AdLogger.log("AdInterstitialManager loadAd 使用了一次性缓存placementId ： " + placementId);
                    this.cachedAds.get(placementId).answerLoad(listener, 2);
                    return;
                }
                adCacheEntry = this.cachedAds.get(placementId);
                if (adCacheEntry != null && adCacheEntry.isLoading()) { // its running load answers this caller
                    adCacheEntry.setListener(listener);
                    return;
                }
                // Short-circuiting means loader is assigned only when the entry exists and is
                // ready. For a ready entry with loader L, L is kept and no replacement is made. An
                // entry that is neither ready nor loading is replaced by a new one, as is a ready
                // entry whose loader is null.
                if (adCacheEntry == null || !adCacheEntry.isReady() || (loader = adCacheEntry.getLoader()) == null) {
                    adCacheEntry = new AdCacheEntry(placementId, listener);
                    this.cachedAds.put(placementId, adCacheEntry);
                }
            }
            // A non-null loader means a ready entry is reused and answered at once; otherwise the
            // new entry starts its own load.
            if (loader != null) {
                adCacheEntry.setListener(listener);
                listener.onCacheLoaded(loader.getAdType(), placementId, adCacheEntry.getAdInfo(), loader);
            } else {
                adCacheEntry.load();
            }
        }
        catch (Throwable th) {
            th.printStackTrace();
            AdReporter.reportException(-3001, th, placementId, 2, 0L, 0, null);
            listener.onCacheFailed(2, placementId);
        }
    }

    /**
     * Identical to loadAd except for one gate: it returns when the strategy reports isEnabled
     * instead of when it already holds two ready ads.
     */
    public void loadAdAlternate(String placementId, @NonNull AdCallback listener) {
        try {
            if (TextUtils.isEmpty(placementId)) {
                listener.onCacheFailed(2, placementId);
                return;
            }
            if (placementId.equals(AdConfigManager.getInstance().getInterstitialPoolId())) {
                AdLogger.log("AdInterstitialManager loadAd 使用了通用缓存placementId ： " + placementId);
                return;
            }
            if (StrategyHolder.getStrategy().isEnabled()) {
                AdLogger.log("AdInterstitialManager loadAd 通用缓存中有两个缓存了，直接返回 ： " + placementId);
                return;
            }
            AdLoader loader = null;
            AdCacheEntry adCacheEntry;
            synchronized (this.cachedAds) {
                if (placementId.equals(getOneTimePlacementId()) && this.cachedAds.containsKey(placementId)) {
                    AdLogger.log("AdInterstitialManager loadAd 使用了一次性缓存placementId ： " + placementId);
                    this.cachedAds.get(placementId).answerLoad(listener, 2);
                    return;
                }
                adCacheEntry = this.cachedAds.get(placementId);
                if (adCacheEntry != null && adCacheEntry.isLoading()) { // its running load answers this caller
                    adCacheEntry.setListener(listener);
                    return;
                }
                if (adCacheEntry == null || !adCacheEntry.isReady() || (loader = adCacheEntry.getLoader()) == null) {
                    adCacheEntry = new AdCacheEntry(placementId, listener);
                    this.cachedAds.put(placementId, adCacheEntry);
                }
            }
            if (loader != null) {
                adCacheEntry.setListener(listener);
                listener.onCacheLoaded(loader.getAdType(), placementId, adCacheEntry.getAdInfo(), loader);
            } else {
                adCacheEntry.load();
            }
        }
        catch (Throwable th) {
            th.printStackTrace();
            AdReporter.reportException(-3001, th, placementId, 2, 0L, 0, null);
            listener.onCacheFailed(2, placementId);
        }
    }

    /**
     * The placeholder is built with a zero type, the string "0" and no ad info, and is displayed
     * right away. Only when a shared pool id is configured is the strategy switched to that id and
     * resumed.
     */
    public final ShowAdViewInterstitial showFallbackAd(Activity activity, String placementId, String scene, boolean continuousShow, AdDisplayCallback adDisplayCallback) {
        ShowAdViewInterstitial showAdViewInterstitial = new ShowAdViewInterstitial(0, "0", null);
        InterstitialDisplayer.getInstance().show(activity, showAdViewInterstitial, placementId, scene, continuousShow, adDisplayCallback);
        String appKey = AdConfigManager.getInstance().getInterstitialPoolId();
        if (!TextUtils.isEmpty(appKey)) {
            StrategyHolder.updateStrategy(appKey);
            StrategyHolder.getStrategy().resume();
        }
        return showAdViewInterstitial;
    }

    /**
     * Asks the picker with an empty requested id, so only the one-time entry, the strategy cache
     * and the pool compete. The result of pickAdToShow is assigned to AdLoader, so
     * ShowAdViewInterstitial is an AdLoader. Throwables are reported under code -3002 and return
     * false.
     */
    public boolean showAd(Activity activity, String scene, boolean continuousShow, boolean isRetry, AdDisplayCallback adDisplayCallback) {
        try {
            AdLoader adLoader;
            synchronized (this.cachedAds) {
                adLoader = pickAdToShow("", activity, scene, continuousShow);
            }
            if (adLoader != null) {
                if (adDisplayCallback != null) {
                    adDisplayCallback.onShow(adLoader);
                }
                // The retry flag chooses the report: a delayed fill on a retry, an immediate fill
                // on a first attempt.
                if (isRetry) {
                    AdReporter.reportAdDelayFilled("", adLoader.getAdInfo(), adLoader.getUuid(), scene, adLoader.getLoadDuration());
                } else {
                    AdReporter.reportAdImmediatelyFilled("", adLoader.getAdInfo(), adLoader.getUuid(), scene, adLoader.getLoadDuration());
                }
                if (activity != null && !activity.isFinishing()) {
                    // The window callback is replaced only while the activity is alive; a
                    // finishing activity still counts as a successful show.
                    activity.getWindow().setCallback(new AdWindowCallback(activity));
                }
                return true;
            }
            // The placeholder is used only on a first attempt with a live activity and only when
            // isAdEnabled is false, so a retry with no ad always returns false.
            if (!isRetry && activity != null && !activity.isFinishing() && !isAdEnabled()) {
                showFallbackAd(activity, "", scene, continuousShow, adDisplayCallback);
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

    /**
     * Same as showAd except that the requested placement's own entry joins the candidates and its
     * id is passed to the reports.
     */
    public boolean showAdForPlacement(String placementId, Activity activity, String scene, boolean continuousShow, boolean isRetry, AdDisplayCallback adDisplayCallback) {
        try {
            AdLoader adLoader;
            synchronized (this.cachedAds) {
                adLoader = pickAdToShow(placementId, activity, scene, continuousShow);
            }
            if (adLoader != null) {
                if (adDisplayCallback != null) {
                    adDisplayCallback.onShow(adLoader);
                }
                if (isRetry) {
                    AdReporter.reportAdDelayFilled(placementId, adLoader.getAdInfo(), adLoader.getUuid(), scene, adLoader.getLoadDuration());
                } else {
                    AdReporter.reportAdImmediatelyFilled(placementId, adLoader.getAdInfo(), adLoader.getUuid(), scene, adLoader.getLoadDuration());
                }
                if (activity != null && !activity.isFinishing()) {
                    activity.getWindow().setCallback(new AdWindowCallback(activity));
                }
                return true;
            }
            if (!isRetry && activity != null && !activity.isFinishing() && !isAdEnabled()) {
                showFallbackAd(activity, placementId, scene, continuousShow, adDisplayCallback);
                return true;
            }
            return false;
        }
        catch (Throwable th) {
            th.printStackTrace();
            AdReporter.reportException(-3002, th, placementId, 2, 0L, 0, null);
            return false;
        }
    }

    /**
     * Same as showAdForPlacement, but picks through pickAdToShowExcludingPlatforms.
     */
    public boolean showAdWithPlatformFilter(String placementId, Activity activity, String scene, boolean continuousShow, boolean isRetry, AdDisplayCallback adDisplayCallback) {
        try {
            AdLoader adLoader;
            synchronized (this.cachedAds) {
                adLoader = pickAdToShowExcludingPlatforms(placementId, activity, scene, continuousShow);
            }
            if (adLoader != null) {
                if (adDisplayCallback != null) {
                    adDisplayCallback.onShow(adLoader);
                }
                if (isRetry) {
                    AdReporter.reportAdDelayFilled(placementId, adLoader.getAdInfo(), adLoader.getUuid(), scene, adLoader.getLoadDuration());
                } else {
                    AdReporter.reportAdImmediatelyFilled(placementId, adLoader.getAdInfo(), adLoader.getUuid(), scene, adLoader.getLoadDuration());
                }
                if (activity != null && !activity.isFinishing()) {
                    activity.getWindow().setCallback(new AdWindowCallback(activity));
                }
                return true;
            }
            if (!isRetry && activity != null && !activity.isFinishing() && !isAdEnabled()) {
                showFallbackAd(activity, placementId, scene, continuousShow, adDisplayCallback);
                return true;
            }
            return false;
        }
        catch (Throwable th) {
            th.printStackTrace();
            AdReporter.reportException(-3002, th, placementId, 2, 0L, 0, null);
            return false;
        }
    }

    /**
     * The first list holds ad info of ready entries and the second that of loading ones; entries
     * without info, or in neither state, are left out. Both lists are presized to the map size.
     */
    public Pair<List<AdDataInfo>, List<AdDataInfo>> getAdDataInfos() {
        synchronized (this.cachedAds) {
            int size = this.cachedAds.size();
            ArrayList ready = new ArrayList(size);
            ArrayList loading = new ArrayList(size);
            for (Map.Entry<String, AdCacheEntry> entry : this.cachedAds.entrySet()) {
                AdCacheEntry value = entry.getValue();
                AdDataInfo adDataInfoData = value.getAdInfo();
                if (adDataInfoData != null) {
                    if (value.isReady()) {
                        ready.add(adDataInfoData);
                    } else if (value.isLoading()) {
                        loading.add(adDataInfoData);
                    }
                }
            }
            return new Pair<>(ready, loading);
        }
    }

    /**
     * Read from the config on each call, so a config change takes effect on the next lookup.
     */
    public static String getOneTimePlacementId() {
        return AdConfigManager.getInstance().getInterstitialOnceId();
    }

    /**
     * Despite the name, it only asks the strategy to load. The pick method posts it after a
     * strategy ad has been consumed.
     */
    public static void clearCachedAds() {
        StrategyHolder.getStrategy().load();
    }

    /**
     * Same body as clearCachedAds; the platform-filtered pick method posts this one.
     */
    public static void clearCachedAdsOnCallback() {
        StrategyHolder.getStrategy().load();
    }

    /**
     * Passes false for both continuous show and retry, so the placeholder path stays available.
     */
    public boolean showAdDefault(Activity activity, String scene, AdDisplayCallback adDisplayCallback) {
        return showAd(activity, scene, false, false, adDisplayCallback);
    }

    /**
     * Wraps showAdForPlacement with continuous show and retry both false.
     */
    public boolean showPlacementAd(String placementId, Activity activity, String scene, AdDisplayCallback adDisplayCallback) {
        return showAdForPlacement(placementId, activity, scene, false, false, adDisplayCallback);
    }

    /**
     * Wraps showAdWithPlatformFilter with continuous show and retry both false.
     */
    public boolean showPlatformFilteredAd(String placementId, Activity activity, String scene, AdDisplayCallback adDisplayCallback) {
        return showAdWithPlatformFilter(placementId, activity, scene, false, false, adDisplayCallback);
    }
}
