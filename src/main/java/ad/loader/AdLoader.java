package ad.loader;

import androidx.annotation.Nullable;

import com.garvotia.android.multi.ad.data.AdDataInfo;
import com.garvotia.android.multi.ad.data.ControllerData;

import core.AdErrorCode;
import tasks.TaskExecutor;

import ad.cache.CacheManager;

import logging.AdLogger;

import ad.cloudsmith.AdDispatcher;
import ad.cloudsmith.AdRequestHelper;

import ad.bidding.BidResult;

import ads.sdk.ArgKeys;

import network.NetworkUtils;

import tc.AdCallback;

import info.AdInfo;

import ad.report.AdReporter;

import xd.EcpmStore;

import yc.RevenueReporter;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 所有广告 Loader 的基类
 * <pre>
 *
 * 广告生命周期：
 *   - load 加载
 *   - show 展示
 *   - release 销毁
 *
 * 加载超时机制（30 秒）：
 *   - 超时:
 *           if (loadState == LOAD_PENDING) onLoadFail(LOAD_TIMEOUT)
 * </pre>
 */
public abstract class AdLoader {

    /**
     * The log tag is the single letter "e"; every AdLoader log line uses it.
     */
    public static final String TAG = "e";

    public AdDataInfo adInfo;
    public LoadState loadState = LoadState.NOT_LOAD;
    public long loadSuccessTime = 0;
    public long loadStartTime = 0;
    public long lastReportTime = 0;
    public long loadTimeRef = 0L; // 加载成功时的纳秒时间戳
    public long loadDuration = 0L;    // 加载成功至 onShown 的耗时（毫秒）
    public long loadFinishNanos = 0L; // onShown 时的纳秒时间戳
    public long showDuration = 0L;    // onShown 至 onClicked 的耗时（毫秒）
    public long expireMillis = 20 * 60 * 1000;   // 广告过期时长（毫秒），默认 20 分钟
    public boolean forceExpired = false;         // 强制过期标记
    public long strategyId;
    public String country;
    public String adId;
    public final long timeout = 30L;                   // 统一 30 秒超时
    public final TimeUnit timeUnit = TimeUnit.SECONDS; // 超时单位：秒
    public int adType;
    public int platformId;

    public String placement;
    public AdCallback listener;
    public UUID uuid;
    public String reportKey;

    public RunnableScheduledFuture<?> timeoutTask; // 超时任务句柄，用于取消超时
    public final AtomicBoolean reported = new AtomicBoolean(false); // 上报标记，只上报一次

    public AdLoader(int adType, int platformId, String placementId, AdCallback listener) {
        this.adType = adType;
        this.platformId = platformId;
        this.placement = placementId;
        this.listener = listener;
        // A new random id per loader instance. Every report and dispatcher call from this loader
        // carries it, so its request, status, show and refresh events can be matched up.
        this.uuid = UUID.randomUUID();
    }

    public void onShown() {
        // Milliseconds since loadTimeRef, which is set on the last load success. For example, a
        // nanoTime gap of 2,500,000,000 ns gives 2500 ms.
        loadDuration = (System.nanoTime() - loadTimeRef) / 1000000;
        // This becomes the base for showDuration in onClicked.
        loadFinishNanos = System.nanoTime();

        if (listener != null) {
            listener.onAdShown(adType, platformId, placement, this);
        }

        if (adInfo != null) {
            // The realised eCPM is stored per ad type at show time, and only when adInfo is set.
            EcpmStore.put(adType, adInfo.getRealEcpm());
        }
    }

    public void onClicked() {
        // Milliseconds since the last onShown.
        showDuration = (System.nanoTime() - loadFinishNanos) / 1000000;
        if (listener != null) {
            listener.onAdClicked(adType, platformId, placement, this);
        }
    }

    public void onAdClosed() {
        if (listener != null) {
            listener.onAdClosed(adType, platformId, placement, this);
        }
    }

    /**
     * This is synchronized with onLoadFail so a late success and a timeout failure cannot
     * interleave.
     */
    public synchronized void notifyAndReportLoadSuccess() {
        AdLogger.info(TAG, "notifyAndReportLoadSuccess");
        // 加载成功后必须先取消超时任务
        cancelTimeout();

        if (adInfo != null) {
            AdReporter.reportAdRequestStatus(strategyId, country, adId, adInfo, getUuid(),
                    (System.nanoTime() - loadStartTime) / 1000000, getMediationAdapterClassName(), true);
            // Mix-mode strategies report to AdRequestHelper and all others to AdDispatcher.
            // onLoadFail and reportAdRequest apply the same routing.
            if (adInfo.getControllerDataStrategyMode() == ControllerData.STRATEGY_MODE_MIX) {
                AdRequestHelper.onLoadSucceeded(adInfo.getInstanceId(), adInfo.getPlatformId(), adInfo.getAdType(), uuid);
            } else {
                AdDispatcher.onLoadSucceeded(adInfo.getInstanceId(), adInfo.getPlatformId(), adInfo.getAdType(), uuid);
            }
        }

        // These three fields restart the expiry clock and the show-duration clock.
        forceExpired = false;
        loadSuccessTime = System.currentTimeMillis();
        loadTimeRef = System.nanoTime();

        // Only a pending loader hands the ad to its listener. A success that arrives after a
        // timeout or failure still marks the loader loaded, and the ad goes to the global cache
        // instead.
        if (loadState == LoadState.LOAD_PENDING) {
            loadState = LoadState.LOAD_SUCCESS;
            if (listener != null) {
                listener.onLoadSuccess(adType, platformId, placement, this);
            }
        } else {
            loadState = LoadState.LOAD_SUCCESS;
            // 加入缓存
            if (adInfo != null) {
                CacheManager.getInstance().addCache(strategyId, country, adType, this, adInfo);
            }
        }
    }

    /**
     * The interval runs from the previous refresh report, or from load() for the first one. The
     * timestamp is reset afterwards, so each report covers exactly one interval.
     */
    public synchronized void reportBannerRefresh() {
        if (adInfo != null) {
            AdReporter.reportBannerRefresh(strategyId, country, adId, adInfo, getUuid(),
                    (System.nanoTime() - lastReportTime) / 1000000, getMediationAdapterClassName());
        }
        lastReportTime = System.nanoTime();
    }

    /**
     * 更新价格，精度设为 1
     */
    public void setEcpm(double cpm) {
        if (adInfo != null) {
            adInfo.setEcpm(cpm);
            adInfo.setPrecision(1);
        }
    }

    public void onAdImpression() {
        if (listener != null) {
            listener.onAdImpression(platformId, placement, this);
        }
    }

    public void onShowFail(int code, int thirdCode, String message) {
        if (adInfo != null) {
            AdReporter.reportAdShowError(adId, adInfo, getUuid(), reportKey, code, thirdCode, message);
        }
        if (listener != null) {
            listener.onShowFail(adType, platformId, placement, code, thirdCode, message, this);
        }
    }

    /**
     * Any failure is logged and may be reported. Only a pending loader changes state, drops its
     * timer and tells the listener, so a failure after success or after a timeout does not undo
     * the result.
     */
    public synchronized void onLoadFail(int code, int thirdCode, String message) {
        if (adInfo == null) {
            AdLogger.info(TAG, "loadAdFail : " + code + " | " + thirdCode + " | " + message);
        } else {
            AdLogger.info(TAG, "Instance loadAdFail | PlacementId : " + adInfo.getPlacementId() +
                    " | ControllerDataAdType : " + adInfo.getControllerDataAdType() +
                    " | InstanceId : " + adInfo.getInstanceId() +
                    " | AdId : " + adInfo.getAdId() +
                    " | PlatformId : " + adInfo.getPlatformId() +
                    " | adType : " + adInfo.getAdType() +
                    " | errorCode : " + code +
                    " | thirdCode : " + thirdCode +
                    " | errorMsg : " + message);
        }

        // Only code -1001 with adInfo present sends a failed request status and tells the
        // dispatcher. Every other code skips both.
        if (code == -1001 && adInfo != null) {
            AdReporter.reportAdRequestStatus(strategyId, country, adId, adInfo, getUuid(),
                    (System.nanoTime() - loadStartTime) / 1000000, getMediationAdapterClassName(), false);

            // On platform 7, the dispatcher hears of the failure only for ad type 2 with
            // third-party code 1037. Every other platform always tells it.
            if (getPlatformId() != 7) {
                if (adInfo.getControllerDataStrategyMode() == ControllerData.STRATEGY_MODE_MIX) {
                    AdRequestHelper.onLoadFailed(adInfo.getInstanceId(), uuid);
                } else {
                    AdDispatcher.onLoadFailed(adInfo.getInstanceId(), uuid);
                }
            } else if (getAdType() == 2 && thirdCode == 1037) {
                if (adInfo.getControllerDataStrategyMode() == ControllerData.STRATEGY_MODE_MIX) {
                    AdRequestHelper.onLoadFailed(adInfo.getInstanceId(), uuid);
                } else {
                    AdDispatcher.onLoadFailed(adInfo.getInstanceId(), uuid);
                }
            }
        }

        if (loadState == LoadState.LOAD_PENDING) {
            cancelTimeout();
            loadState = LoadState.LOAD_FAILED;
            if (listener != null) {
                listener.onLoadFail(adType, platformId, placement, code, thirdCode, message, this);
            }
        }
    }

    public void onEcpmReceived(AdInfo info) {
        if (info != null) {
            if (listener != null) {
                listener.onEcpmReceived(info, this);
            }
            AdLogger.debug(TAG, "ecpm:" + info.toString());
        }
    }

    /**
     * The parameter shadows the field. A passed-in info with a positive eCPM is tracked, tagged
     * with this loader's controller ad type. Otherwise a value is built from this.adInfo. If both
     * are missing, nothing is tracked.
     */
    public void reportEcpm(@Nullable AdInfo adInfo) {
        if (adInfo != null && adInfo.getEcpm() > 0) {
            if (this.adInfo != null) {
                adInfo.setControllerDataAdType(this.adInfo.getControllerDataAdType());
            }
            RevenueReporter.track(adInfo);
        } else {
            if (this.adInfo != null) {
                double ecpm = this.adInfo.getRealEcpm();
                int precision = this.adInfo.getPrecision();
                String currency = "USD";
                // Bid info, when present, overrides the real eCPM and the "USD" currency and
                // forces precision 1.
                if (this.adInfo.getBidInfo() != null) {
                    ecpm = this.adInfo.getBidInfo().getEcpm();
                    currency = this.adInfo.getBidInfo().getCurrency();
                    precision = 1;
                }
                AdInfo adInfo2 = new AdInfo(ecpm, currency, precision, "", this.adInfo.getAdType());
                adInfo2.setControllerDataAdType(this.adInfo.getControllerDataAdType());
                RevenueReporter.track(adInfo2);
            }

        }
    }

    public void setListener(AdCallback listener) {
        this.listener = listener;
    }

    /**
     * 设置广告过期时长
     *
     * @param millis 毫秒
     */
    public void setExpireTime(long millis) {
        // Values under 59000 ms are ignored and the previous value stays. For example, 30 s (30000
        // ms) keeps the 20-minute default, while 3600 s (3,600,000 ms) is taken.
        if (millis >= 59000L) {
            this.expireMillis = millis;
        }
    }

    /**
     * Call this before load(). The request report and the dispatcher calls made during load read
     * these fields.
     */
    public void setAdInfo(long strategyId, String country, String adId, AdDataInfo adDataInfo) {
        this.strategyId = strategyId;
        this.country = country;
        this.adId = adId;
        this.adInfo = adDataInfo;
    }

    public void reportAdRequest() {
        // This runs once per loader lifetime because reported is never reset, so a reload does not
        // report again. The request report goes out even without adInfo; the dispatcher start
        // notice needs adInfo.
        if (reported.compareAndSet(false, true)) {
            AdReporter.reportAdRequest(strategyId, country, adId, adInfo, getUuid());

            if (adInfo == null) {
                return;
            }

            if (adInfo.getControllerDataStrategyMode() == ControllerData.STRATEGY_MODE_MIX) {
                AdRequestHelper.onLoadStarted(adId, adInfo);
            } else {
                AdDispatcher.onLoadStarted(adId, adInfo);
            }
        }
    }

    /**
     * 广告是否已过期（加载成功后超过过期时长或被强制过期），过期时释放广告
     */
    public boolean isExpired() {
        // 尚未加载成功时返回 false
        if (loadSuccessTime <= 0) {
            return false;
        }

        // Reaching expireMillis exactly already counts as expired.
        boolean isExpired = forceExpired
                || System.currentTimeMillis() - loadSuccessTime >= expireMillis;

        if (isExpired) {
            release();
        }

        return isExpired;
    }

    /**
     * Returns null when adInfo is missing and for any platform other than 20, 6 or 19. Platform 20
     * gets the floor cpm as a string; platforms 6 and 19 get the whole AdDataInfo.
     */
    public Map<String, Object> getFloorParams() {
        Map<String, Object> map = null;
        if (getAdInfo() != null) {
            if (getAdInfo().getPlatformId() == 20) {
                map = new HashMap<>();
                map.put(ArgKeys.cpmForFloor, String.valueOf(getAdInfo().getCpmValueForFloor()));
            } else if (getAdInfo().getPlatformId() == 6
                    || getAdInfo().getPlatformId() == 19) {
                map = new HashMap<>();
                map.put(ArgKeys.adDataInfo, getAdInfo());
            }
        }
        return map;
    }

    /**
     * Repeated calls only clear the already empty handle.
     */
    public final void cancelTimeout() {
        if (timeoutTask != null) {
            TaskExecutor.cancel(timeoutTask);
        }
        timeoutTask = null;
    }

    public abstract void doLoad();

    public void load() {
        // The state is set to pending before the network check. onLoadFail acts only on pending
        // loaders, so this makes the no-network failure reach the listener.
        loadSuccessTime = 0;
        loadStartTime = System.nanoTime();
        lastReportTime = System.nanoTime();
        loadState = LoadState.LOAD_PENDING;

        if (!NetworkUtils.isNetworkAvailable()) {
            onLoadFail(
                    AdErrorCode.ERROR_NO_NETWORK.getCode(),
                    0,
                    AdErrorCode.ERROR_NO_NETWORK.getMessage()
            );
            return;
        }
        // doLoad may finish synchronously with a success or failure. Only a loader that is still
        // pending reports the request and arms the 30-second timer.
        doLoad();
        if (loadState == LoadState.LOAD_PENDING) {
            reportAdRequest();

            // 启动加载超时计时
            timeoutTask = TaskExecutor.schedule(() -> {
                // Success and failure cancel the timer, but a run that has already started
                // rechecks the state here. onLoadFail then checks it again under the lock.
                if (loadState == LoadState.LOAD_PENDING) {
                    onLoadFail(
                            AdErrorCode.ERROR_LOAD_TIME_OUT.getCode(),
                            0,
                            AdErrorCode.ERROR_LOAD_TIME_OUT.getMessage()
                    );
                }
            }, timeout, timeUnit);
        }
    }

    public abstract void release();

    public long getShowDuration() {
        return showDuration;
    }

    public AdDataInfo getAdInfo() {
        return adInfo;
    }

    public long getLoadDuration() {
        return loadDuration;
    }

    public BidResult getBidInfo() {
        if (adInfo != null) {
            return adInfo.getBidInfo();
        }
        return null;
    }

    public String getPlacementId() {
        return placement;
    }

    public int getAdType() {
        return adType;
    }

    public long getLoadSuccessTime() {
        return loadSuccessTime;
    }

    public String getAdId() {
        return adId;
    }

    public abstract String getMediationAdapterClassName();

    public int getPlatformId() {
        return platformId;
    }

    public UUID getUuid() {
        return uuid;
    }

    /**
     * 广告是否已展示
     */
    public abstract boolean isShown();

    /**
     * 是否正在加载中
     */
    public boolean isLoading() {
        return loadState == LoadState.LOAD_PENDING;
    }

    /**
     * 是否可用（已加载 + 未过期 + 未展示）
     */
    public boolean isAvailable() {
        // The order matters. isExpired, which can release the ad, is reached only for a loaded ad,
        // and isShown only for one that is still unexpired.
        return isLoadSuccess() && !isExpired() && !isShown();
    }

    public boolean isLoadFailed() {
        return loadState == LoadState.LOAD_FAILED;
    }

    public boolean isLoadSuccess() {
        return loadState == LoadState.LOAD_SUCCESS;
    }

    /**
     * 是否尚未加载
     */
    public boolean isNotLoaded() {
        return loadState == LoadState.NOT_LOAD;
    }

}
