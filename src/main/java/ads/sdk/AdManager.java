/*
 * Coordinates ad platform initialization and cache preloading through one shared manager. The
 * Builder registers platforms by id. initSDK initializes each registered platform once and, if
 * startPreload has already enabled preloading, requests the controller config. When that arrives,
 * the first fetchConfig runs a one-time chain that loads one ad per format in a fixed order: app
 * open, interstitial, native, banner slots, mix, rewarded, rewarded interstitial. Each step
 * continues from the previous load's callback, and the chain ends in applyCachedConfig, which
 * starts the cache pool of every configured format; later fetches go straight there. The sdkInited
 * flag doubles as the lock that serializes init, start, stop and apply.
 */
package ads.sdk;

import ad.AdPlatform;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.garvotia.android.multi.ad.data.ControllerData;

import ad.loader.AdPlatformCache;
import ad.loader.PlatformAdapter;

import ad.cache.AdStrategy;
import ad.cache.AdStrategyManager;
import ad.cache.AppOpenStrategyHolder;
import ad.cache.BannerCache;
import ad.cache.PlacementStrategyManager;
import ad.cache.RewardedCachePoolHolder;
import ad.cache.RewardedInterstitialCachePoolHolder;
import ad.cache.StrategyHolder;
import ad.cache.StrategyManager;

import ad.manager.AdMixManager;
import ad.manager.AdNativeManager;
import ad.manager.AdRewardedInterstitialManager;
import ad.manager.AdRewardedManager;
import ad.manager.AppOpenManager;
import ad.manager.BannerManager;
import ad.manager.InterstitialAdManager;
import ad.request.AdRequestManager;
import logging.AdLogger;

import ad.config.AdConfigManager;
import ad.config.AdStrategyConfig;

import callback.AdCallbackProvider;
import callback.ConfigLoadCallback;


import core.SdkContext;

import listener.ActivityFilter;

import ad.report.AdReporter;
import ad.report.AdSdk;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 单元管理
 */
public class AdManager {
    /**
     * Keyed by platform id; Builder.addPlacement keeps the first platform registered for an id and
     * ignores later ones.
     */
    public final SparseArray<AdPlatform> placements = new SparseArray<>();
    /**
     * Besides marking one-time platform init, this object is the monitor for initSDK,
     * startPreload, stopPreload and applyCachedConfig.
     */
    public final AtomicBoolean sdkInited = new AtomicBoolean(false);
    /**
     * Set by startPreload and cleared by stopPreload; applyCachedConfig starts pools only while it
     * is true.
     */
    public final AtomicBoolean preloadEnabled = new AtomicBoolean(false);

    /**
     * Flips once, so only the first fetchConfig runs the per-format load chain.
     */
    public final AtomicBoolean configFetched = new AtomicBoolean(false);
    /**
     * Blocks overlapping fetches: set in fetchConfig and cleared only at the end of
     * applyCachedConfig, so every path of the load chain has to reach applyCachedConfig or later
     * fetches are skipped.
     */
    public final AtomicBoolean loading = new AtomicBoolean(false);

    public final InterstitialAdManager interstitialManager = new InterstitialAdManager();
    public final AdNativeManager nativeManager = new AdNativeManager();
    public final AppOpenManager appOpenManager = new AppOpenManager();
    public final BannerManager bannerManager = new BannerManager();
    public final AdMixManager mixManager = new AdMixManager();
    public final AdRewardedInterstitialManager rewardedInterstitialManager = new AdRewardedInterstitialManager();
    public final AdRewardedManager rewardedManager = new AdRewardedManager();

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * manager.
     */
    public static volatile AdManager instance;

    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    /**
     * 启动
     */
    public boolean startAds(Activity activity, boolean isTest, List<String> groupList) {
        // Blocked ids and the cache flag are stored before startPreload so they are already in
        // place when it requests the controller.
        AdConfigManager.getInstance().setBlockedIds(groupList);
        AdConfigManager.getInstance().setFromCache(isTest);
        return startPreload(activity);
    }

    /**
     * 首次加载配置，之后应用已有配置
     */
    public final void fetchConfig() {
        // A call made while a fetch is still in progress returns immediately rather than queueing.
        if (!loading.compareAndSet(false, true)) {
            return;
        }

        // The first fetch runs the whole load chain, which itself ends in applyCachedConfig; every
        // later fetch only reapplies the pools.
        if (configFetched.compareAndSet(false, true)) {
            loadAppOpenConfig();
        } else {
            applyCachedConfig();
        }
    }

    /**
     * 初始化广告源
     */
    public void initSDK(Application application) {
        AdLogger.log("AdPlatformManager initSDK");
        // The compareAndSet means the platform SDKs and the callback-less controller request
        // happen on the first call only, even if initSDK is called again.
        synchronized (sdkInited) {
            if (sdkInited.compareAndSet(false, true)) {
                for (int i = 0; i < placements.size(); i++) {
                    PlatformAdapter platform = AdPlatformCache.getPlatform(placements.keyAt(i));
                    if (platform != null) {
                        platform.initSdk(application);
                    }
                }

                AdConfigManager.getInstance().loadController("-999", null);
            }

            // Runs on every call, inside the lock, so a repeated initSDK drops existing pools
            // before a following fetch starts them again.
            clearCaches();
        }

        // If startPreload ran before the SDK was initialized, preloading is already enabled and
        // this is where the deferred controller load happens; otherwise startPreload requests it
        // later.
        if (preloadEnabled.get()) {
            //开始拉取配置
            AdConfigManager.getInstance().loadController("-999", this::onInitConfig);
        } else {
            AdLogger.log("AdPlatformManager startPreLoad 不允许自动预加载");
        }
    }

    /**
     * Both callbacks ignore the controller data and only trigger fetchConfig.
     */
    private void onInitConfig(ControllerData data) {
        fetchConfig();
    }

    private void onPreloadConfig(ControllerData data) {
        fetchConfig();
    }

    /**
     * 停止预加载
     */
    public void stopPreload() {
        synchronized (sdkInited) {
            AdLogger.log("AdPlatformManager stopPreLoad");
            // Only the true-to-false transition releases anything, so a second stop, or a stop
            // before any start, does nothing.
            if (preloadEnabled.compareAndSet(true, false)) {
                AppOpenStrategyHolder.getStrategy().release();

                SparseArray<AdStrategy<BannerCache>> strategyV2s = PlacementStrategyManager.getInstances();
                // The per-slot pool map can be null or empty when no slot pools were created.
                if (strategyV2s != null && strategyV2s.size() > 0) {
                    for (int i = 0; i < strategyV2s.size(); i++) {
                        strategyV2s.valueAt(i).release();
                    }
                }

                StrategyHolder.getStrategy().release();
                AdStrategyManager.getStrategy().release();
                RewardedCachePoolHolder.getPool().release();
                RewardedInterstitialCachePoolHolder.getPool().release();
                StrategyManager.getInstance().release();
                AdLogger.log("AdPlatformManager stopPreLoad");

                // Reported after every pool has been released.
                AdReporter.reportCacheStatus();
            }
        }
    }

    /**
     * Starts the pool of each format whose pool id is non-empty, holding the shared lock; with
     * preloading disabled nothing is started, but the loading flag is still cleared.
     */
    public final void applyCachedConfig() {

        synchronized (sdkInited) {

            if (preloadEnabled.get()) {
                AdStrategyConfig config = AdConfigManager.getInstance().getConfig();

                // Without a config, or with request mode 1, it waits: if the config manager has
                // not finished loading, this method registers itself to rerun when loading
                // completes and starts nothing now.
                boolean noStore = (config == null) || (config.getRequestMode() == 1);
                if (noStore && !AdConfigManager.getInstance().isLoadDone()) {
                    AdConfigManager.getInstance().startLoading(this::applyCachedConfig);
                } else {
                    String interstitialPoolId = AdConfigManager.getInstance().getInterstitialPoolId();
                    if (!TextUtils.isEmpty(interstitialPoolId)) {
                        StrategyHolder.updateStrategy(interstitialPoolId);
                        StrategyHolder.getStrategy().start();
                    }
                    String nativePoolId = AdConfigManager.getInstance().getNativePoolId();
                    if (!TextUtils.isEmpty(nativePoolId)) {
                        AdStrategyManager.updateStrategy(nativePoolId);
                        AdStrategyManager.getStrategy().start();
                    }
                    SparseArray<String> slotIds = AdConfigManager.getInstance().getSlotPoolIds();
                    // Each banner slot gets its own pool: the pool id is refreshed for that slot
                    // and the slot's instance started; empty ids are skipped.
                    for (int i = 0, len = slotIds.size(); i < len; i++) {
                        int slotId = slotIds.keyAt(i);
                        String s = slotIds.get(slotId);
                        if (!TextUtils.isEmpty(s)) {
                            PlacementStrategyManager.refresh(s, slotId);
                            PlacementStrategyManager.getInstance(slotId).start();
                        }
                    }

                    String mixPoolId = AdConfigManager.getInstance().getMixPoolId();
                    if (!TextUtils.isEmpty(mixPoolId)) {
                        StrategyManager.refresh(mixPoolId);
                        StrategyManager.getInstance().start();
                    }
                    String rewardedPoolId = AdConfigManager.getInstance().getRewardedPoolId();
                    if (!TextUtils.isEmpty(rewardedPoolId)) {
                        RewardedCachePoolHolder.updatePlacement(rewardedPoolId);
                        RewardedCachePoolHolder.getPool().start();
                    }
                    String rewardedInterstitialPoolId = AdConfigManager.getInstance().getRewardedInterstitialPoolId();
                    if (!TextUtils.isEmpty(rewardedInterstitialPoolId)) {
                        RewardedInterstitialCachePoolHolder.updatePlacement(rewardedInterstitialPoolId);
                        RewardedInterstitialCachePoolHolder.getPool().start();
                    }
                    String appOpenPoolId = AdConfigManager.getInstance().getAppOpenPoolId();
                    if (!TextUtils.isEmpty(appOpenPoolId)) {
                        AppOpenStrategyHolder.updateStrategy(appOpenPoolId);
                        AppOpenStrategyHolder.getStrategy().start();
                    }
                }
            }
        }
        // Outside the lock and reached on every path, including the deferred one, so another fetch
        // may start while a deferred apply is still pending.
        loading.set(false);
    }

    /**
     * First step of the chain. With no app-open id it moves straight on; because the next step
     * runs before state 5 is recorded, with all ids empty the whole chain finishes synchronously
     * first. Otherwise ConfigLoadCallback pairs the group callback with the next step.
     */
    public final void loadAppOpenConfig() {

        String appOpenId = AdConfigManager.getInstance().getAppOpenOnceId();

        if (TextUtils.isEmpty(appOpenId)) {
            loadInterstitialConfig();
            AdConfigManager.getInstance().getAppOpenOnceCallback().updateState(5, "");
        } else {
            ConfigLoadCallback callback = new ConfigLoadCallback(
                    AdConfigManager.getInstance().getAppOpenOnceCallback(), this::loadInterstitialConfig
            );
            AdRequestManager.getInstance().getAppOpenManager().loadAd(appOpenId, callback);
        }
    }

    /**
     * Loads one banner per slot id and moves to the mix step only after every slot has reported
     * back; with no slots it marks groups 1001 and 1002 with state 1 and moves on at once.
     */
    public final void loadBannerConfig() {

        SparseArray<String> slots = AdConfigManager.getInstance().getSlotOnceIds();
        int count = slots.size();

        if (count == 0) {

            AdConfigManager.getInstance().getAdGroup(1001).updateState(1, "");
            AdConfigManager.getInstance().getAdGroup(1002).updateState(1, "");

            loadMixConfig();

        } else {

            // 所有单元加载回调后继续下一步
            Runnable callback = new Runnable() {
                // Counts callbacks: with three slots, the third call runs loadMixConfig, and any
                // extra calls find loaded past count and do nothing.
                public int loaded = 0;

                @Override
                public void run() {
                    loaded++;
                    if (loaded == count) {
                        loadMixConfig();
                    }
                }
            };

            for (int i = 0; i < count; i++) {
                int slotId = slots.keyAt(i);
                String adName = slots.get(slotId);
                AdRequestManager.getInstance().getBannerManager().loadAd(adName, new ConfigLoadCallback(AdConfigManager.getInstance().getAdGroup(slotId), callback));
            }
        }
    }

    /**
     * Second step: loads the interstitial, or records state 2 and continues, then moves to the
     * native step.
     */
    public final void loadInterstitialConfig() {

        String interstitialId = AdConfigManager.getInstance().getInterstitialOnceId();
        if (TextUtils.isEmpty(interstitialId)) {
            AdConfigManager.getInstance().getInterstitialOnceCallback().updateState(2, "");
            loadNativeConfig();
        } else {
            ConfigLoadCallback callback = new ConfigLoadCallback(
                    AdConfigManager.getInstance().getInterstitialOnceCallback(), this::loadNativeConfig
            );
            AdRequestManager.getInstance().getInterstitialManager().loadAd(interstitialId, callback);
        }
    }

    /**
     * Mix step, reached after banners: records state 7 when no id is set, then continues with the
     * rewarded step.
     */
    public final void loadMixConfig() {
        String mixId = AdConfigManager.getInstance().getMixOnceId();
        if (TextUtils.isEmpty(mixId)) {
            AdConfigManager.getInstance().getMixOnceCallback().updateState(7, "");
            loadRewardedConfig();
        } else {
            ConfigLoadCallback callback = new ConfigLoadCallback(
                    AdConfigManager.getInstance().getMixOnceCallback(), AdManager.this::loadRewardedConfig
            );
            AdRequestManager.getInstance().getMixManager().loadAd(mixId, callback);
        }
    }

    /**
     * Native step: records state 3 when no id is set, then continues with the banner step.
     */
    public final void loadNativeConfig() {
        String nativeId = AdConfigManager.getInstance().getNativeOnceId();
        if (TextUtils.isEmpty(nativeId)) {
            AdConfigManager.getInstance().getNativeOnceCallback().updateState(3, "");
            loadBannerConfig();
        } else {
            ConfigLoadCallback callback = new ConfigLoadCallback(
                    AdConfigManager.getInstance().getNativeOnceCallback(), AdManager.this::loadBannerConfig
            );
            AdRequestManager.getInstance().getNativeManager().loadAd(nativeId, callback);
        }
    }

    /**
     * Rewarded step: records state 4 when no id is set, then continues with the rewarded
     * interstitial step.
     */
    public final void loadRewardedConfig() {
        String rewardedId = AdConfigManager.getInstance().getRewardedOnceId();
        if (TextUtils.isEmpty(rewardedId)) {
            AdConfigManager.getInstance().getRewardedOnceCallback().updateState(4, "");
            loadRewardedInterstitialConfig();
        } else {
            ConfigLoadCallback callback = new ConfigLoadCallback(
                    AdConfigManager.getInstance().getRewardedOnceCallback(), AdManager.this::loadRewardedInterstitialConfig
            );
            AdRequestManager.getInstance().getRewardedManager().loadAd(rewardedId, callback);
        }
    }

    /**
     * Last step; both branches end in applyCachedConfig, which starts the pools and clears the
     * loading flag.
     */
    public final void loadRewardedInterstitialConfig() {
        String rewardedInterstitialId = AdConfigManager.getInstance().getRewardedInterstitialOnceId();
        if (TextUtils.isEmpty(rewardedInterstitialId)) {
            AdConfigManager.getInstance().getRewardedInterstitialOnceCallback().updateState(6, "");
            applyCachedConfig();
        } else {
            ConfigLoadCallback callback = new ConfigLoadCallback(
                    AdConfigManager.getInstance().getRewardedInterstitialOnceCallback(), AdManager.this::applyCachedConfig
            );
            AdRequestManager.getInstance().getRewardedInterstitialManager().loadAd(rewardedInterstitialId, callback);
        }
    }

    /**
     * 清理缓存
     */
    public final void clearCaches() {
        // Uses each holder's static release, whereas stopPreload releases the current pool
        // instances.
        StrategyHolder.releaseStrategy();
        AdStrategyManager.releaseStrategy();
        PlacementStrategyManager.release();
        StrategyManager.release();
        RewardedCachePoolHolder.release();
        RewardedInterstitialCachePoolHolder.release();
        AppOpenStrategyHolder.releaseStrategy();
    }

    /**
     * 启动预加载
     *
     * @return true表示启动过了
     */
    public boolean startPreload(Activity activity) {
        // Returns false only when this call enables preloading but the SDK is not yet initialized;
        // the flag stays set, so initSDK does the controller load later. If preloading was already
        // on, or the load was started here, it returns true.
        synchronized (sdkInited) {

            // A null activity leaves the SdkContext application and activity unchanged.
            if (activity != null) {
                Application application = activity.getApplication();
                SdkContext.getInstance().setApplication(application);
                SdkContext.getInstance().setActivity(activity);
            }

            AdLogger.log("AdPlatformManager startPreLoad");

            if (this.preloadEnabled.compareAndSet(false, true)) {
                if (sdkInited.get()) {
                    AdConfigManager.getInstance().loadController("-999", this::onPreloadConfig);
                } else {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Null for an id that no Builder registered.
     */
    public AdPlatform getPlacement(int platformId) {
        return placements.get(platformId);
    }

    /**
     * Every Builder wraps the same singleton, and each setter writes global state at once rather
     * than at build().
     */
    public static class Builder {
        public final AdManager manager;

        public Builder() {
            manager = AdManager.getInstance();
        }

        /**
         * 添加广告源
         */
        public Builder addPlacement(@NonNull AdPlatform platform) {
            int platformId = platform.getPlatformId();
            // A duplicate platform id is ignored, keeping the first registration.
            if (manager.placements.get(platformId) == null) {
                manager.placements.put(platformId, platform);
            }
            return this;
        }

        /**
         * 构建广告管理
         */
        public AdManager build() {
            return manager;
        }

        /**
         * 服务器地址
         */
        public Builder setBaseUrl(String url) {
            // Must run before AdConfigProvider.initConfig builds the primary config, which copies
            // this value as its app name.
            RequestBuilder.baseUrl = url;
            return this;
        }

        /**
         * 配置文件名
         */
        public Builder setAssetName(String name) {
            AdConfigManager.getInstance().setAssetName(name);
            return this;
        }

        /**
         * 地址
         */
        public Builder setEventUrl(String url) {
            // Sets both the default URL and the URL of the current AdSdk instance.
            AdSdk.defaultUrl = url;
            AdSdk.getInstance().setUrl(url);
            return this;
        }

        /**
         * 页面过滤
         */
        public Builder setActivityFilter(ActivityFilter listener) {
            AdConfigManager.getInstance().setTracker(listener);
            return this;
        }

        public Builder setInterstitialCallback(AdCallbackProvider loadListener) {
            // Stores the provider's callback, not the provider itself.
            AdConfigManager.getInstance().setInterstitialPoolCallback(loadListener.getCallback());
            return this;
        }

        public Builder setMixCallback(AdCallbackProvider loadListener) {
            AdConfigManager.getInstance().setMixPoolCallback(loadListener.getCallback());
            return this;
        }

        public Builder setNativeCallback(AdCallbackProvider loadListener) {
            AdConfigManager.getInstance().setNativePoolCallback(loadListener.getCallback());
            return this;
        }
    }
}
