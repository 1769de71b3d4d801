package ad.config;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garvotia.android.multi.ad.data.AdRequestData;
import com.garvotia.android.multi.ad.data.AdnData;
import com.garvotia.android.multi.ad.data.ControllerData;
import com.garvotia.android.multi.ad.data.GlobalConfig;

import core.AdStore;
import tasks.TaskExecutor;

import ad.listener.AdCallback;
import callback.DefaultAdCallback;

import logging.AdLogger;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import ad.cloudsmith.AdDispatcher;
import ad.cloudsmith.AdRequestHelper;

import ads.sdk.AdConfigProvider;
import ads.sdk.RequestBuilder;

import storage.FrequencyTimeUtil;
import storage.JsonHelper;

import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.MediaType;
import okhttp3.Request;

import network.NetworkUtils;

import core.SdkContext;

import common.AppUtils;
import util.RandomUtils;

import listener.AdEventListener;

import request.AdRequestConfig;

public class AdConfigManager {
    /**
     * 标识在线配置加载过程的状态：
     * 0 = 未开始
     * 1 = 正在加载
     * 2 = 加载完成
     */
    private volatile int loadState = 0;
    /**
     * 标识在线配置加载是否已经结束（与 loadState == 2 一致）
     */
    private volatile boolean loadDone = false;
    /**
     * 在线配置加载结束后执行的任务
     */
    private final ConcurrentLinkedQueue<Runnable> pendingTasks = new ConcurrentLinkedQueue<>();
    private boolean fromCache;
    /**
     * assets 中兜底配置文件名
     */
    private String assetName = null;
    private static volatile AdConfigManager instance;
    /**
     * 广告策略配置
     */
    @Nullable
    private AdStrategyConfig config = null;
    /**
     * AppKey
     */
    private String appKey = null;
    private int retryCount = 1;
    private int retryLimit = 2;
    private String appName = null;

    private AdCallback bannerAds = null;
    private AdCallback nativeAds = null;
    private AdStore store;
    private AdEventListener tracker;

    public AdStore getStore() {
        return store;
    }

    public AdEventListener getTracker() {
        return tracker;
    }

    public AdCallback getNativeAds() {
        if (nativeAds == null) {
            nativeAds = new DefaultAdCallback();
        }
        return nativeAds;
    }

    public AdCallback getBannerAds() {
        if (bannerAds == null) {
            bannerAds = new DefaultAdCallback();
        }
        return bannerAds;
    }

    public AdCallback getVideoAds() {
        if (videoAds == null) {
            videoAds = new DefaultAdCallback();
        }
        return videoAds;
    }

    public AdCallback getRewardAds() {
        if (rewardAds == null) {
            rewardAds = new DefaultAdCallback();
        }
        return rewardAds;
    }

    public AdCallback getSplashAds() {
        if (splashAds == null) {
            splashAds = new DefaultAdCallback();
        }
        return splashAds;
    }

    public AdCallback getInterstitialAds() {
        if (interstitialAds == null) {
            interstitialAds = new DefaultAdCallback();
        }
        return interstitialAds;
    }

    public AdCallback getDrawAds() {
        if (drawAds == null) {
            drawAds = new DefaultAdCallback();
        }
        return drawAds;
    }

    public AdCallback getFeedAds() {
        if (feedAds == null) {
            feedAds = new DefaultAdCallback();
        }
        return feedAds;
    }

    public AdCallback getAppOpenAds() {
        if (appOpenAds == null) {
            appOpenAds = new DefaultAdCallback();
        }
        return appOpenAds;
    }

    public AdCallback getPopupAds() {
        if (popupAds == null) {
            popupAds = new DefaultAdCallback();
        }
        return popupAds;
    }

    public AdCallback getExtraAds() {
        if (extraAds == null) {
            extraAds = new DefaultAdCallback();
        }
        return extraAds;
    }

    public AdCallback getFallbackAds() {
        if (fallbackAds == null) {
            fallbackAds = new DefaultAdCallback();
        }
        return fallbackAds;
    }

    private String placementId = null;
    private int bannerTimeout = 1;
    private int bannerRetry = 2;
    private String adSource = null;

    private AdCallback interstitialAds = null;
    private AdCallback splashAds = null;
    /**
     * 按槽位 key 保存的槽位配置
     */
    private final SparseArray<String> slotNames = new SparseArray<>();
    private final SparseIntArray slotTypes = new SparseIntArray();
    private final SparseIntArray slotSizes = new SparseIntArray();
    private final SparseArray<String> slotIds = new SparseArray<>();
    private final SparseArray<AdCallback>
            adGroups = new SparseArray<>();
    private final SparseArray<AdCallback> adPools = new SparseArray<>();
    private String primaryId = null;
    private int primaryType = 1;

    private int secondaryType = 2;
    private String secondaryId = null;
    private AdCallback rewardAds = null;
    private AdCallback videoAds = null;
    private String mixId = null;
    private int fallbackCount = 1;
    private int fallbackType = 2;
    private String videoCount = null;
    private AdCallback popupAds = null;
    private AdCallback drawAds = null;
    private String nativeId = null;
    private int nativeCount = 1;
    private int preloadCount = 2;
    private String videoId = null;
    private AdCallback appOpenAds = null;
    private AdCallback feedAds = null;
    private AdCallback extraAds = null;
    private AdCallback fallbackAds = null;
    private String splashId = null;
    private String feedId = null;
    private String appOpenId = null;
    private int appOpenCount = 1;
    private int feedCount = 2;

    private String popupId = null;
    private List<String> blockedIds;

    public static AdConfigManager getInstance() {
        if (instance == null) {
            synchronized (AdConfigManager.class) {
                if (instance == null) {
                    instance = new AdConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * 控制器加载回调
     */
    public interface ControllerCallback {
        void onResult(@Nullable ControllerData controller);
    }

    /**
     * 加载控制器
     */
    public void loadAds(@Nullable String scenario, @Nullable ControllerCallback callback) {
        Context context = SdkContext.getInstance().getContext();
        TaskExecutor.execute(() ->
                loadWithCache(context, scenario, callback)
        );
    }

    private void loadWithCache(Context context, String scenario, ControllerCallback callback) {
        int currentVersion = FrequencyTimeUtil.getConfigVersionCode(context);
        int newVersion = AppUtils.getVersionCode(context);
        long lastReqTime = FrequencyTimeUtil.getConfigRequestTime(context);
        boolean needRequestApi = (lastReqTime == 0) // 首次请求
                || (System.currentTimeMillis() - lastReqTime > 3 * 60 * 60 * 1000) // 超过3小时
                || (currentVersion == 0) || (newVersion != currentVersion);// 旧版本号为0或版本变化，强制更新
        loadLocalConfig(context, scenario, callback);
        if (needRequestApi) {
            startLoading(null);
        }
    }

    /**
     * 加载本地缓存配置
     * 优先加载本地缓存的配置，这是上次在线请求成功后保存的配置。
     * 如果没有缓存配置，则尝试从 Assets 文件读取作为兜底。
     */
    public final synchronized void loadLocalConfig(@NonNull Context ctx, @Nullable String scenario,
                                                   @Nullable ControllerCallback callback) {

        if (config != null) {
            if (callback != null) {
                callback.onResult(config.getController(scenario));
            }
            return;
        }

        // 1. 尝试读取本地缓存配置
        String localConfigJson = FrequencyTimeUtil.getConfigJson(ctx);
        if (!TextUtils.isEmpty(localConfigJson)) {
            try {
                AdRequestData data = JsonHelper.get().fromJson(localConfigJson, AdRequestData.class);
                this.config = new AdStrategyConfig(data, false);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        // 2. 如果缓存没有，尝试从本地 Assets 文件中读取
        if (config == null) {
            config = AdConfigManager.getInstance().readAssetConfig(ctx);
        }

        // 3. 返回本地兜底配置
        ControllerData controller = null;
        if (config != null) {
            controller = config.getController(scenario);
        }
        if (callback != null) {
            callback.onResult(controller);
        }
    }

    public void startLoading(@Nullable Runnable runnable) {
        AdLogger.log("loadOnlineAdChain 加载网络配置 方法调用");
        Context context = SdkContext.getInstance().getContext();
        synchronized (pendingTasks) {
            if (runnable != null) {
                pendingTasks.add(runnable);
            }
            if (loadState != 1) {
                loadState = 1;
                TaskExecutor.execute(() ->
                        fetchOnlineConfig(context)
                );
            }
        }
    }

    /**
     * 在线广告配置加载：
     * 1) 请求在线配置
     * 2) 成功时保存并应用新配置
     * 3) 结束后置为已加载，并执行回调队列中的任务
     */
    private void fetchOnlineConfig(Context ctx) {

        try {
            AdLogger.log("loadOnlineAdChain 加载网络配置 开始");

            AdRequestConfig adNet = AdConfigProvider.getInstance().getPrimaryConfig();
            if (adNet == null) {
                return;
            }

            AdLogger.log("loadOnlineAdChain 广告请求头 : " + adNet.toString());

            Request.Builder builder = RequestBuilder.buildRequest(ctx, adNet, adNet.getBaseUrl() + "/v4/init");
            RequestBody requestBody = RequestBody.create("{}", NetworkUtils.JSON);

            builder.post(requestBody);
            Request requestNet = builder.build();
            Response response = NetworkUtils.client.newCall(requestNet).execute();

            logRequest(requestBody, requestNet, requestNet.headers());

            if (response.body() != null) {
                String configJson = response.body().string();
                AdLogger.log("loadOnlineAdChain 广告配置 : " + configJson);
                AdRequestData data = null;
                try {
                    data = JsonHelper.get().fromJson(configJson, AdRequestData.class);
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                if (data != null && data.getCode() == 10004) {
                    // 回拨上次请求时间，使约 1~1.5 分钟后可再次请求
                    long interval = 10800000 - RandomUtils.nextInt(60000, 90000);
                    FrequencyTimeUtil.setConfigRequestTime(ctx, System.currentTimeMillis() - interval);
                    FrequencyTimeUtil.setConfigVersionCode(ctx, AppUtils.getVersionCode(ctx));

                } else if (data != null && data.isSuccess() && data.getData() != null
                        && !data.getData()
                        .isEmpty()) {

                    FrequencyTimeUtil.setConfigRequestTime(ctx, System.currentTimeMillis());
                    FrequencyTimeUtil.setConfigVersionCode(ctx, AppUtils.getVersionCode(ctx));
                    FrequencyTimeUtil.setConfigJson(ctx, configJson);

                    this.config = new AdStrategyConfig(data, false);
                    AdDispatcher.deleteUnusedKeys(ctx, config);
                    AdRequestHelper.applyConfig(ctx, this.config);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AdLogger.log("loadOnlineAdChain 加载网络配置 异常 : " + e.getMessage());
        } finally {
            synchronized (pendingTasks) {
                loadState = 2;
                loadDone = true;
                AdLogger.log("loadOnlineAdChain 加载网络配置 结束");
                Runnable next;
                while ((next = pendingTasks.poll()) != null) {
                    next.run();
                }
            }
        }
    }

    public final void logRequest(RequestBody requestBody, Request req,
                                 okhttp3.Headers header) {
        try {
            AdLogger.log("loadOnlineAdChain 广告请求Url : " + req.url());
            StringBuilder builder = new StringBuilder();
            builder.append(header.toString());
            AdLogger.log("loadOnlineAdChain 广告请求headers : " + builder.toString());

            okio.Buffer buffer = new okio.Buffer();
            try {
                requestBody.writeTo(buffer);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Charset charset = Charset.forName("UTF-8");
            MediaType contentType = requestBody.contentType();
            if (contentType != null) {
                charset = contentType.charset(charset);
            }
            AdLogger.log(
                    "loadOnlineAdChain 广告请求body : " + buffer.readString(charset));
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 读取本地 Assets 中的广告策略配置（兜底方案），
     * 未设置文件名或读取失败时返回 null。
     */
    @Nullable
    public final AdStrategyConfig readAssetConfig(@NonNull Context ctx) {
        if (TextUtils.isEmpty(assetName)) {
            return null;
        }
        InputStreamReader fileReader = null;
        try {
            fileReader = new InputStreamReader(ctx.getAssets().open(assetName));
            AdRequestData data = JsonHelper.get().fromReader(fileReader,
                    AdRequestData.class);
            return new AdStrategyConfig(data, true);

        } catch (IOException io) {
            io.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            AppUtils.closeQuietly(fileReader);
        }
        return null;
    }

    @Nullable
    public GlobalConfig getGlobalConfig() {
        if (config != null) {
            return config.getGlobalConfig();
        }
        return null;
    }

    @Nullable
    public AdnData getAdnData(int adnId) {
        if (config != null) {
            return config.getAdnData().get(adnId);
        }
        return null;
    }

    public AdCallback getAdGroup(int id) {
        AdCallback adGroup = adGroups.get(id);
        if (adGroup == null) {
            adGroup = new DefaultAdCallback();
            adGroups.put(id, adGroup);
        }
        return adGroup;
    }

    public AdCallback getAdPool(int id) {
        AdCallback adPool = adPools.get(id);
        if (adPool == null) {
            adPool = new DefaultAdCallback();
            adPools.put(id, adPool);
        }
        return adPool;
    }

    @Nullable
    public ControllerData getControllerData(String scenario) {
        if (config != null) {
            return config.getController(scenario);
        } else {
            return null;
        }
    }

    public int getRetryLimit() {
        return retryLimit;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setAssetName(String assetName) {
        this.assetName = assetName;
    }

    public void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setNativeAds(AdCallback nativeAds) {
        this.nativeAds = nativeAds;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }


    public int getSecondaryType() {
        return secondaryType;
    }

    public void setSecondaryType(int secondaryType) {
        this.secondaryType = secondaryType;
    }

    public void setVideoAds(AdCallback videoAds) {
        this.videoAds = videoAds;
    }

    public String getPrimaryId() {
        return primaryId;
    }

    public void setPrimaryId(String primaryId) {
        this.primaryId = primaryId;
    }

    public int getPrimaryType() {
        return primaryType;
    }

    public void setPrimaryType(int primaryType) {
        this.primaryType = primaryType;
    }

    public void setSecondaryId(String secondaryId) {
        this.secondaryId = secondaryId;
    }

    public String getSecondaryId() {
        return secondaryId;
    }

    public void setBannerRetry(int bannerRetry) {
        this.bannerRetry = bannerRetry;
    }

    public int getBannerRetry() {
        return bannerRetry;
    }

    public void setSplashAds(AdCallback splashAds) {
        this.splashAds = splashAds;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setBannerTimeout(int bannerTimeout) {
        this.bannerTimeout = bannerTimeout;
    }

    public int getBannerTimeout() {
        return bannerTimeout;
    }

    public void setAdSource(String adSource) {
        this.adSource = adSource;
    }

    public void setFallbackType(int fallbackType) {
        this.fallbackType = fallbackType;
    }

    public String getAdSource() {
        return adSource;
    }

    public void setMixId(String mixId) {
        this.mixId = mixId;
    }

    public int getFallbackType() {
        return fallbackType;
    }

    public void setFallbackCount(int fallbackCount) {
        this.fallbackCount = fallbackCount;
    }

    public void setNativeId(String nativeId) {
        this.nativeId = nativeId;
    }

    public String getMixId() {
        return mixId;
    }

    public void setNativeCount(int nativeCount) {
        this.nativeCount = nativeCount;
    }

    public int getFallbackCount() {
        return fallbackCount;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public int getPreloadCount() {
        return preloadCount;
    }

    public void setPreloadCount(int preloadCount) {
        this.preloadCount = preloadCount;
    }

    public void setVideoCount(String videoCount) {
        this.videoCount = videoCount;
    }

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }

    public String getNativeId() {
        return nativeId;
    }

    public void setBlockedIds(List<String> blockedIds) {
        this.blockedIds = blockedIds;
    }

    public int getNativeCount() {
        return nativeCount;
    }

    public String getVideoId() {
        return videoId;
    }

    @Nullable
    public AdStrategyConfig getConfig() {
        return config;
    }

    public void setStore(AdStore store) {
        this.store = store;
    }

    public String getVideoCount() {
        return videoCount;
    }

    public List<String> getBlockedIds() {
        return blockedIds;
    }

    public void setTracker(AdEventListener tracker) {
        this.tracker = tracker;
    }

    @Nullable
    public AdStrategyConfig getCurrentConfig() {
        if (this.config != null) {
            return this.config;
        } else {
            return null;
        }
    }

    public String getSplashId() {
        return splashId;
    }

    public boolean isAppOpenEnabled() {
        return !TextUtils.isEmpty(appOpenId);
    }

    public boolean hasSplashId() {
        //判断是否为空
        return !TextUtils.isEmpty(splashId);
    }

    public int getFeedCount() {
        return feedCount;
    }

    public boolean isLoadDone() {
        return this.loadDone;
    }

    public boolean isFromCache() {
        return this.fromCache;
    }

    public String getAppOpenId() {
        return appOpenId;
    }

    public int getAppOpenCount() {
        return appOpenCount;
    }

    public String getFeedId() {
        return feedId;
    }

    public String getPopupId() {
        return popupId;
    }

    /**
     * 获取槽位尺寸
     *
     * @param slotId 槽位ID
     * @return 尺寸，未设置时为 0
     */
    public int getSlotSize(int slotId) {
        return slotSizes.get(slotId);
    }

    public SparseArray<String> getSlotNames() {
        return slotNames;
    }

    /**
     * 获取槽位名称
     *
     * @param slotId 槽位ID
     * @return 槽位名称
     */
    public String getSlotName(int slotId) {
        return slotNames.get(slotId);
    }

    /**
     * 获取槽位类型
     *
     * @param slotId 槽位ID
     * @return 槽位类型
     */
    public int getSlotType(int slotId) {
        return slotTypes.get(slotId);
    }

    public SparseArray<String> getSlotIds() {
        return slotIds;
    }

    /**
     * 获取槽位ID
     *
     * @param slotId 槽位ID
     * @return 槽位ID
     */
    public String getSlotId(int slotId) {
        return slotIds.get(slotId);
    }

    public void putSlotSize(int slotKey, int size) {
        this.slotSizes.put(slotKey, size);
    }

    public void putSlotName(int slotKey, String name) {
        this.slotNames.put(slotKey, name);
    }

    public void putSlotType(int slotKey, int type) {
        this.slotTypes.put(slotKey, type);
    }

    public void putSlotId(int slotKey, String slotId) {
        this.slotIds.put(slotKey, slotId);
    }

    public void setAppOpenId(String appOpenId) {
        this.appOpenId = appOpenId;
    }

    public void setAppOpenCount(int appOpenCount) {
        this.appOpenCount = appOpenCount;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public void setFeedCount(int feedCount) {
        this.feedCount = feedCount;
    }

    public void setPopupId(String popupId) {
        this.popupId = popupId;
    }
}
