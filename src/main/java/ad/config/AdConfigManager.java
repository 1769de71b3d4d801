/*
 * Holds the ad strategy configuration and the per-format ad unit settings for the SDK as one
 * process-wide instance. Configuration is used in this order: a config already in memory, then the
 * JSON saved after the last good online fetch, then an asset file named by setAssetName.
 * loadController reads the local config through TaskExecutor. If the three-hour throttle or a
 * version-code change calls for it, it then starts an online fetch that POSTs to an init endpoint,
 * saves and applies a good reply, and finally runs the queued Runnables. The rest are plain
 * holders for pool and one-shot ids, pool sizes, flags and callbacks that other code sets and
 * reads.
 */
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

import listener.ActivityFilter;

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
    /**
     * Only changed through setFromCache; none of the loading methods in this class read or write
     * it.
     */
    private boolean fromCache;
    /**
     * assets 中兜底配置文件名
     */
    private String assetName = null;
    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile AdConfigManager instance;
    /**
     * 广告策略配置
     */
    @Nullable
    private AdStrategyConfig config = null;
    /**
     * 插屏缓存池广告位ID
     */
    private String interstitialPoolId = null;
    /**
     * Each format's pool size starts at 1 and its pool flags at 2 until a setter replaces them,
     * while its ids and callbacks start as null.
     */
    private int interstitialPoolSize = 1;
    private int interstitialPoolFlags = 2;
    private String interstitialOnceId = null;

    /**
     * Null until a setter stores a callback; if none was set, the matching getter stores a
     * DefaultAdCallback on first read and keeps returning it.
     */
    private AdCallback interstitialOnceCallback = null;
    private AdCallback interstitialPoolCallback = null;
    /**
     * Stored and returned as given; this class never calls into the store or the tracker itself.
     */
    private AdStore store;
    private ActivityFilter tracker;

    public AdStore getStore() {
        return store;
    }

    public ActivityFilter getTracker() {
        return tracker;
    }

    /**
     * The first call with nothing set creates and keeps a DefaultAdCallback, so later calls return
     * that same object until setInterstitialPoolCallback replaces it.
     */
    public AdCallback getInterstitialPoolCallback() {
        if (interstitialPoolCallback == null) {
            interstitialPoolCallback = new DefaultAdCallback();
        }
        return interstitialPoolCallback;
    }

    public AdCallback getInterstitialOnceCallback() {
        if (interstitialOnceCallback == null) {
            interstitialOnceCallback = new DefaultAdCallback();
        }
        return interstitialOnceCallback;
    }

    /**
     * Same lazy default as the interstitial getters; each format has separate pool and once
     * callback fields, so setting one never affects another.
     */
    public AdCallback getMixPoolCallback() {
        if (mixPoolCallback == null) {
            mixPoolCallback = new DefaultAdCallback();
        }
        return mixPoolCallback;
    }

    public AdCallback getMixOnceCallback() {
        if (mixOnceCallback == null) {
            mixOnceCallback = new DefaultAdCallback();
        }
        return mixOnceCallback;
    }

    public AdCallback getNativePoolCallback() {
        if (nativePoolCallback == null) {
            nativePoolCallback = new DefaultAdCallback();
        }
        return nativePoolCallback;
    }

    public AdCallback getNativeOnceCallback() {
        if (nativeOnceCallback == null) {
            nativeOnceCallback = new DefaultAdCallback();
        }
        return nativeOnceCallback;
    }

    public AdCallback getRewardedPoolCallback() {
        if (rewardedPoolCallback == null) {
            rewardedPoolCallback = new DefaultAdCallback();
        }
        return rewardedPoolCallback;
    }

    public AdCallback getAppOpenPoolCallback() {
        if (appOpenPoolCallback == null) {
            appOpenPoolCallback = new DefaultAdCallback();
        }
        return appOpenPoolCallback;
    }

    public AdCallback getRewardedInterstitialOnceCallback() {
        if (rewardedInterstitialOnceCallback == null) {
            rewardedInterstitialOnceCallback = new DefaultAdCallback();
        }
        return rewardedInterstitialOnceCallback;
    }

    public AdCallback getRewardedOnceCallback() {
        if (rewardedOnceCallback == null) {
            rewardedOnceCallback = new DefaultAdCallback();
        }
        return rewardedOnceCallback;
    }

    public AdCallback getRewardedInterstitialPoolCallback() {
        if (rewardedInterstitialPoolCallback == null) {
            rewardedInterstitialPoolCallback = new DefaultAdCallback();
        }
        return rewardedInterstitialPoolCallback;
    }

    public AdCallback getAppOpenOnceCallback() {
        if (appOpenOnceCallback == null) {
            appOpenOnceCallback = new DefaultAdCallback();
        }
        return appOpenOnceCallback;
    }

    private String nativePoolId = null;
    private int nativePoolSize = 1;
    private int nativePoolFlags = 2;
    private String nativeOnceId = null;

    private AdCallback nativeOnceCallback = null;
    private AdCallback nativePoolCallback = null;
    /**
     * 按槽位 key 保存的槽位配置
     */
    private final SparseArray<String> slotPoolIds = new SparseArray<>();
    /**
     * SparseIntArray returns 0 for a key never put, so an unset slot reads as size 0 and flags 0,
     * unlike the per-format fields that default to 1 and 2.
     */
    private final SparseIntArray slotPoolSizes = new SparseIntArray();
    private final SparseIntArray slotPoolFlags = new SparseIntArray();
    /**
     * SparseArray returns null for an unknown key, so an unset slot's once id reads as null.
     */
    private final SparseArray<String> slotOnceIds = new SparseArray<>();
    /**
     * Filled only by getAdGroup, one DefaultAdCallback per caller id; adPools below is filled the
     * same way by getAdPool.
     */
    private final SparseArray<AdCallback>
            adGroups = new SparseArray<>();
    private final SparseArray<AdCallback> adPools = new SparseArray<>();
    private String mixPoolId = null;
    private int mixPoolSize = 1;

    private int mixPoolFlags = 2;
    private String mixOnceId = null;
    private AdCallback mixOnceCallback = null;
    private AdCallback mixPoolCallback = null;
    private String rewardedPoolId = null;
    private int rewardedPoolSize = 1;
    private int rewardedPoolFlags = 2;
    private String rewardedOnceId = null;
    private AdCallback rewardedOnceCallback = null;
    private AdCallback rewardedPoolCallback = null;
    private String rewardedInterstitialPoolId = null;
    private int rewardedInterstitialPoolSize = 1;
    private int rewardedInterstitialPoolFlags = 2;
    private String rewardedInterstitialOnceId = null;
    private AdCallback rewardedInterstitialOnceCallback = null;
    private AdCallback appOpenPoolCallback = null;
    private AdCallback rewardedInterstitialPoolCallback = null;
    private AdCallback appOpenOnceCallback = null;
    private String splashId = null;
    private String appOpenReturnId = null;
    private String appOpenPoolId = null;
    private int appOpenPoolSize = 1;
    private int appOpenPoolFlags = 2;

    private String appOpenOnceId = null;
    /**
     * Kept as the reference passed to setBlockedIds; null until that is called.
     */
    private List<String> blockedIds;

    /**
     * The unlocked null check skips locking once the instance exists; the second check inside the
     * lock stops two threads that both saw null from each building an instance.
     */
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
        /**
         * Receives the controller the config picks for the scenario, or null when neither cached
         * JSON nor the asset file produced a config.
         */
        void onResult(@Nullable ControllerData controller);
    }

    /**
     * 加载控制器
     */
    public void loadController(@Nullable String scenario, @Nullable ControllerCallback callback) {
        // The context is read on the caller's thread, while the load runs through
        // TaskExecutor.execute, so the callback fires on whatever thread that executor uses.
        Context context = SdkContext.getInstance().getContext();
        TaskExecutor.execute(() ->
                loadWithCache(context, scenario, callback)
        );
    }

    private void loadWithCache(Context context, String scenario, ControllerCallback callback) {
        int currentVersion = FrequencyTimeUtil.getConfigVersionCode(context);
        int newVersion = AppUtils.getVersionCode(context);
        long lastReqTime = FrequencyTimeUtil.getConfigRequestTime(context);
        // 3 * 60 * 60 * 1000 = 10,800,000 ms. Example: a last request 4 hours ago gives 14,400,000
        // > 10,800,000, so a fetch starts; 2 hours ago with an unchanged non-zero version code
        // skips it.
        boolean needRequestApi = (lastReqTime == 0) // 首次请求
                || (System.currentTimeMillis() - lastReqTime > 3 * 60 * 60 * 1000) // 超过3小时
                || (currentVersion == 0) || (newVersion != currentVersion);// 旧版本号为0或版本变化，强制更新
        // The local result is delivered first and on every call, even when a fetch follows; the
        // online result never reaches this callback and only replaces config for later reads.
        loadLocalConfig(context, scenario, callback);
        if (needRequestApi) {
            // Nothing is queued here; the call only makes sure one fetch is running.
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

        // Once any config is in memory, cached JSON and assets are not read again, so a config
        // installed by fetchOnlineConfig wins here.
        if (config != null) {
            if (callback != null) {
                callback.onResult(config.getController(scenario));
            }
            return;
        }

        // 1. 尝试读取本地缓存配置
        String localConfigJson = FrequencyTimeUtil.getConfigJson(ctx);
        // A parse failure is printed and swallowed, which leaves config null so the asset fallback
        // below is tried.
        if (!TextUtils.isEmpty(localConfigJson)) {
            try {
                AdRequestData data = JsonHelper.get().fromJson(localConfigJson, AdRequestData.class);
                // The second argument is false for cached or online JSON and true only for asset
                // data in readAssetConfig.
                this.config = new AdStrategyConfig(data, false);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        // 2. 如果缓存没有，尝试从本地 Assets 文件中读取
        if (config == null) {
            // getInstance returns this same singleton; the result is null when no asset name was
            // set or the asset could not be read.
            config = AdConfigManager.getInstance().readAssetConfig(ctx);
        }

        // 3. 返回本地兜底配置
        ControllerData controller = null;
        if (config != null) {
            controller = config.getController(scenario);
        }
        // This runs inside the synchronized method, so the callback executes while the instance
        // lock is held.
        if (callback != null) {
            callback.onResult(controller);
        }
    }

    /**
     * Queues runnable, if given, to run when a fetch ends. Only state 1 blocks a second fetch;
     * after a fetch finishes the state is 2, so a later call starts a fresh fetch.
     */
    public void startLoading(@Nullable Runnable runnable) {
        AdLogger.log("loadOnlineAdChain 加载网络配置 方法调用");
        Context context = SdkContext.getInstance().getContext();
        // Queue and state change under the same lock the fetch's finally block takes, so a task
        // added here is either drained by the fetch already running or starts a new one.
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

        // Every exit passes through finally, including the early return when there is no request
        // config and any exception, so waiting tasks run even when nothing was fetched.
        try {
            AdLogger.log("loadOnlineAdChain 加载网络配置 开始");

            AdRequestConfig adNet = AdConfigProvider.getInstance().getPrimaryConfig();
            if (adNet == null) {
                return;
            }

            AdLogger.log("loadOnlineAdChain 广告请求头 : " + adNet.toString());

            // Posts an empty JSON object to the primary config's base URL plus /v4/init;
            // RequestBuilder builds the rest of the request.
            Request.Builder builder = RequestBuilder.buildRequest(ctx, adNet, adNet.getBaseUrl() + "/v4/init");
            RequestBody requestBody = RequestBody.create("{}", NetworkUtils.JSON);

            builder.post(requestBody);
            Request requestNet = builder.build();
            // execute() blocks until the reply arrives; this method is only called through
            // TaskExecutor from startLoading.
            Response response = NetworkUtils.client.newCall(requestNet).execute();

            // Logged after the call returns, so nothing is logged if execute throws.
            logRequest(requestBody, requestNet, requestNet.headers());

            if (response.body() != null) {
                // string() reads the whole body. If parsing fails, data stays null and neither
                // branch below runs, so no request time, version code or JSON is stored.
                String configJson = response.body().string();
                AdLogger.log("loadOnlineAdChain 广告配置 : " + configJson);
                AdRequestData data = null;
                try {
                    data = JsonHelper.get().fromJson(configJson, AdRequestData.class);
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                // For code 10004 the stored request time is set back so the throttle opens soon,
                // while the config and cached JSON stay as they were. Example: if nextInt returns
                // 75,000, the time becomes now minus 10,725,000 ms, and about 75 seconds later
                // loadWithCache sees more than 10,800,000 ms elapsed.
                if (data != null && data.getCode() == 10004) {
                    // 回拨上次请求时间，使约 1~1.5 分钟后可再次请求
                    long interval = 10800000 - RandomUtils.nextInt(60000, 90000);
                    FrequencyTimeUtil.setConfigRequestTime(ctx, System.currentTimeMillis() - interval);
                    FrequencyTimeUtil.setConfigVersionCode(ctx, AppUtils.getVersionCode(ctx));

                } else if (data != null && data.isSuccess() && data.getData() != null
                        && !data.getData()
                        .isEmpty()) {

                    // Only a success reply with non-empty data is persisted. The time and version
                    // code reset the throttle, and the raw JSON becomes what loadLocalConfig reads
                    // on its next cold load.
                    FrequencyTimeUtil.setConfigRequestTime(ctx, System.currentTimeMillis());
                    FrequencyTimeUtil.setConfigVersionCode(ctx, AppUtils.getVersionCode(ctx));
                    FrequencyTimeUtil.setConfigJson(ctx, configJson);

                    // Must be assigned before the two calls below, which both receive the new
                    // config.
                    this.config = new AdStrategyConfig(data, false);
                    AdDispatcher.deleteUnusedKeys(ctx, config);
                    AdRequestHelper.applyConfig(ctx, this.config);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AdLogger.log("loadOnlineAdChain 加载网络配置 异常 : " + e.getMessage());
        } finally {
            // loadDone is set along with state 2 and never cleared, so after the first fetch it
            // stays true even while a later fetch runs.
            synchronized (pendingTasks) {
                loadState = 2;
                loadDone = true;
                AdLogger.log("loadOnlineAdChain 加载网络配置 结束");
                Runnable next;
                // Tasks run in queue order on the fetch thread while the lock is held, so
                // startLoading callers on other threads wait until the drain ends.
                while ((next = pendingTasks.poll()) != null) {
                    next.run();
                }
            }
        }
    }

    /**
     * Logs the URL, headers and body; catching Throwable keeps any logging failure from reaching
     * fetchOnlineConfig.
     */
    public final void logRequest(RequestBody requestBody, Request req,
                                 okhttp3.Headers header) {
        try {
            AdLogger.log("loadOnlineAdChain 广告请求Url : " + req.url());
            StringBuilder builder = new StringBuilder();
            builder.append(header.toString());
            AdLogger.log("loadOnlineAdChain 广告请求headers : " + builder.toString());

            // The body is copied into an okio Buffer to read it as text; if writeTo fails,
            // whatever the buffer holds is still logged.
            okio.Buffer buffer = new okio.Buffer();
            try {
                requestBody.writeTo(buffer);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // UTF-8 is the fallback; a charset named in the body's content type overrides it.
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
        // A null or empty name returns null at once, so the asset fallback only works after
        // setAssetName.
        if (TextUtils.isEmpty(assetName)) {
            return null;
        }
        InputStreamReader fileReader = null;
        try {
            // An IOException and any other Throwable, such as a parse error, are printed and lead
            // to null; closeQuietly runs on every path, including the successful return.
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
            // Null when no config is loaded; otherwise whatever the config's getAdnData()
            // collection holds for adnId.
            return config.getAdnData().get(adnId);
        }
        return null;
    }

    /**
     * Returns the same DefaultAdCallback for an id on every call, creating it on first use; there
     * is no setter, so every per-id callback here is a DefaultAdCallback.
     */
    public AdCallback getAdGroup(int id) {
        AdCallback adGroup = adGroups.get(id);
        if (adGroup == null) {
            adGroup = new DefaultAdCallback();
            adGroups.put(id, adGroup);
        }
        return adGroup;
    }

    /**
     * Same per-id caching as getAdGroup but in a separate map, so the same id gives different
     * objects from the two methods.
     */
    public AdCallback getAdPool(int id) {
        AdCallback adPool = adPools.get(id);
        if (adPool == null) {
            adPool = new DefaultAdCallback();
            adPools.put(id, adPool);
        }
        return adPool;
    }

    /**
     * Reads only the in-memory config; unlike loadLocalConfig it never falls back to cached JSON
     * or assets.
     */
    @Nullable
    public ControllerData getControllerData(String scenario) {
        if (config != null) {
            return config.getController(scenario);
        } else {
            return null;
        }
    }

    public int getInterstitialPoolFlags() {
        return interstitialPoolFlags;
    }

    public int getInterstitialPoolSize() {
        return interstitialPoolSize;
    }

    public void setAssetName(String assetName) {
        this.assetName = assetName;
    }

    public void setInterstitialPoolFlags(int interstitialPoolFlags) {
        this.interstitialPoolFlags = interstitialPoolFlags;
    }

    public String getInterstitialPoolId() {
        return interstitialPoolId;
    }

    public void setInterstitialPoolCallback(AdCallback interstitialPoolCallback) {
        this.interstitialPoolCallback = interstitialPoolCallback;
    }

    public void setInterstitialPoolSize(int interstitialPoolSize) {
        this.interstitialPoolSize = interstitialPoolSize;
    }

    public void setInterstitialPoolId(String interstitialPoolId) {
        this.interstitialPoolId = interstitialPoolId;
    }

    public String getInterstitialOnceId() {
        return interstitialOnceId;
    }

    public void setInterstitialOnceId(String interstitialOnceId) {
        this.interstitialOnceId = interstitialOnceId;
    }


    public int getMixPoolFlags() {
        return mixPoolFlags;
    }

    public void setMixPoolFlags(int mixPoolFlags) {
        this.mixPoolFlags = mixPoolFlags;
    }

    public void setMixPoolCallback(AdCallback mixPoolCallback) {
        this.mixPoolCallback = mixPoolCallback;
    }

    public String getMixPoolId() {
        return mixPoolId;
    }

    public void setMixPoolId(String mixPoolId) {
        this.mixPoolId = mixPoolId;
    }

    public int getMixPoolSize() {
        return mixPoolSize;
    }

    public void setMixPoolSize(int mixPoolSize) {
        this.mixPoolSize = mixPoolSize;
    }

    public void setMixOnceId(String mixOnceId) {
        this.mixOnceId = mixOnceId;
    }

    public String getMixOnceId() {
        return mixOnceId;
    }

    public void setNativePoolFlags(int nativePoolFlags) {
        this.nativePoolFlags = nativePoolFlags;
    }

    public int getNativePoolFlags() {
        return nativePoolFlags;
    }

    public void setNativePoolCallback(AdCallback nativePoolCallback) {
        this.nativePoolCallback = nativePoolCallback;
    }

    public void setNativePoolId(String nativePoolId) {
        this.nativePoolId = nativePoolId;
    }

    public String getNativePoolId() {
        return nativePoolId;
    }

    public void setNativePoolSize(int nativePoolSize) {
        this.nativePoolSize = nativePoolSize;
    }

    public int getNativePoolSize() {
        return nativePoolSize;
    }

    public void setNativeOnceId(String nativeOnceId) {
        this.nativeOnceId = nativeOnceId;
    }

    public void setRewardedPoolFlags(int rewardedPoolFlags) {
        this.rewardedPoolFlags = rewardedPoolFlags;
    }

    public String getNativeOnceId() {
        return nativeOnceId;
    }

    public void setRewardedPoolId(String rewardedPoolId) {
        this.rewardedPoolId = rewardedPoolId;
    }

    public int getRewardedPoolFlags() {
        return rewardedPoolFlags;
    }

    public void setRewardedPoolSize(int rewardedPoolSize) {
        this.rewardedPoolSize = rewardedPoolSize;
    }

    public void setRewardedInterstitialPoolId(String rewardedInterstitialPoolId) {
        this.rewardedInterstitialPoolId = rewardedInterstitialPoolId;
    }

    public String getRewardedPoolId() {
        return rewardedPoolId;
    }

    public void setRewardedInterstitialPoolSize(int rewardedInterstitialPoolSize) {
        this.rewardedInterstitialPoolSize = rewardedInterstitialPoolSize;
    }

    public int getRewardedPoolSize() {
        return rewardedPoolSize;
    }

    public void setRewardedInterstitialOnceId(String rewardedInterstitialOnceId) {
        this.rewardedInterstitialOnceId = rewardedInterstitialOnceId;
    }

    public int getRewardedInterstitialPoolFlags() {
        return rewardedInterstitialPoolFlags;
    }

    public void setRewardedInterstitialPoolFlags(int rewardedInterstitialPoolFlags) {
        this.rewardedInterstitialPoolFlags = rewardedInterstitialPoolFlags;
    }

    public void setRewardedOnceId(String rewardedOnceId) {
        this.rewardedOnceId = rewardedOnceId;
    }

    /**
     * Only stored; the loading code in this class does not set it.
     */
    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }

    public String getRewardedInterstitialPoolId() {
        return rewardedInterstitialPoolId;
    }

    public void setBlockedIds(List<String> blockedIds) {
        this.blockedIds = blockedIds;
    }

    public int getRewardedInterstitialPoolSize() {
        return rewardedInterstitialPoolSize;
    }

    public String getRewardedInterstitialOnceId() {
        return rewardedInterstitialOnceId;
    }

    @Nullable
    public AdStrategyConfig getConfig() {
        return config;
    }

    public void setStore(AdStore store) {
        this.store = store;
    }

    public String getRewardedOnceId() {
        return rewardedOnceId;
    }

    public List<String> getBlockedIds() {
        return blockedIds;
    }

    public void setTracker(ActivityFilter tracker) {
        this.tracker = tracker;
    }

    /**
     * Returns the same value as getConfig.
     */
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

    /**
     * App open counts as enabled only once a non-empty pool id has been set.
     */
    public boolean isAppOpenEnabled() {
        return !TextUtils.isEmpty(appOpenPoolId);
    }

    public boolean hasSplashId() {
        //判断是否为空
        return !TextUtils.isEmpty(splashId);
    }

    public int getAppOpenPoolFlags() {
        return appOpenPoolFlags;
    }

    /**
     * True once any fetch has finished, whether or not it brought a new config.
     */
    public boolean isLoadDone() {
        return this.loadDone;
    }

    public boolean isFromCache() {
        return this.fromCache;
    }

    public String getAppOpenPoolId() {
        return appOpenPoolId;
    }

    public int getAppOpenPoolSize() {
        return appOpenPoolSize;
    }

    public String getAppOpenReturnId() {
        return appOpenReturnId;
    }

    public String getAppOpenOnceId() {
        return appOpenOnceId;
    }

    /**
     * 获取槽位缓存池的模式标志（binary_config）
     *
     * @param slotId 槽位ID
     * @return 模式标志，未设置时为 0
     */
    public int getSlotPoolFlags(int slotId) {
        return slotPoolFlags.get(slotId);
    }

    /**
     * Returns the live array, so callers see later puts and can change the stored ids.
     */
    public SparseArray<String> getSlotPoolIds() {
        return slotPoolIds;
    }

    /**
     * 获取槽位缓存池的广告位ID
     *
     * @param slotId 槽位ID
     * @return 缓存池广告位ID
     */
    public String getSlotPoolId(int slotId) {
        return slotPoolIds.get(slotId);
    }

    /**
     * 获取槽位缓存池大小
     *
     * @param slotId 槽位ID
     * @return 缓存池大小
     */
    public int getSlotPoolSize(int slotId) {
        // A missing slot reads as 0, not the default of 1 that the per-format pool sizes use.
        return slotPoolSizes.get(slotId);
    }

    public SparseArray<String> getSlotOnceIds() {
        return slotOnceIds;
    }

    /**
     * 获取槽位的一次性广告位ID
     *
     * @param slotId 槽位ID
     * @return 一次性广告位ID
     */
    public String getSlotOnceId(int slotId) {
        // Null for a slot key never put.
        return slotOnceIds.get(slotId);
    }

    /**
     * put replaces any earlier value for the same slot key, and the same holds for the three put
     * methods below.
     */
    public void putSlotPoolFlags(int slotKey, int flags) {
        this.slotPoolFlags.put(slotKey, flags);
    }

    public void putSlotPoolId(int slotKey, String poolId) {
        this.slotPoolIds.put(slotKey, poolId);
    }

    public void putSlotPoolSize(int slotKey, int size) {
        this.slotPoolSizes.put(slotKey, size);
    }

    public void putSlotOnceId(int slotKey, String onceId) {
        this.slotOnceIds.put(slotKey, onceId);
    }

    /**
     * isAppOpenEnabled depends on this value being non-empty.
     */
    public void setAppOpenPoolId(String appOpenPoolId) {
        this.appOpenPoolId = appOpenPoolId;
    }

    public void setAppOpenPoolSize(int appOpenPoolSize) {
        this.appOpenPoolSize = appOpenPoolSize;
    }

    public void setAppOpenReturnId(String appOpenReturnId) {
        this.appOpenReturnId = appOpenReturnId;
    }

    public void setAppOpenPoolFlags(int appOpenPoolFlags) {
        this.appOpenPoolFlags = appOpenPoolFlags;
    }

    public void setAppOpenOnceId(String appOpenOnceId) {
        this.appOpenOnceId = appOpenOnceId;
    }
}
