/*
 * Wraps one ad item of type T, built by the subclass from an AdDataInfo, and connects it to an
 * AdLoadListener and to AdReporter. loadAd looks up the item's platform through AdManager,
 * initializes it and only then starts the item's own load; failures at either step go through
 * onLoadFail to the listener and to the request-error report. The two callback factories return
 * listeners that turn the item's load, show, click, reward, impression and revenue events into
 * listener calls, preferring the event loader's own AdDataInfo, and into show, click and revenue
 * reports. Within this class, only listener, lastCallbackTime and customEcpm are written after
 * construction.
 */
package ad.cache;

import android.content.Context;

import androidx.annotation.NonNull;

import com.garvotia.android.multi.ad.data.AdDataInfo;
import com.garvotia.android.multi.ad.data.ControllerData;

import java.util.UUID;

import tc.AdCacheLoadListener;
import tc.AdCallback;
import callback.AdInitError;
import callback.AdInitListener;
import core.AdErrorCode;
import ad.cloudsmith.AdDispatcher;
import ad.cloudsmith.AdRequestHelper;
import ad.listener.AdLoadListener;
import ad.loader.AdLoader;
import logging.AdLogger;
import ad.AdPlatform;
import ad.report.AdReporter;
import info.AdInfo;
import ads.sdk.AdManager;

/**
 * 抽取通用广告加载 核心逻辑处理
 */
public abstract class AbstractAdLoader<T extends AdLoader> {
    /**
     * Simple name of this abstract class rather than of the subclass, so log lines from every
     * subclass carry the same prefix.
     */
    private final   String         tag             = AbstractAdLoader.class.getSimpleName();
    final           long           strategyId;
    final           String         country         ;
    final           String         placementId     ;
    final           AdDataInfo     adInfo;
    /**
     * The wrapped item; loading, availability and failure state, the report key, the uuid and the
     * durations used in reports all come from it, so most public methods need it non-null.
     */
    private final   T              adItem;
     /**
      * Every forwarding path checks this for null; the second constructor leaves it null until
      * setListener is called, and until then events are only logged and reported.
      */
     AdLoadListener listener;
    /**
     * Set only by the first constructor and null after the second; the reports in this class use
     * adItem.getUuid() instead.
     */
    UUID                           requestUuid;
    /**
     * 最近一次加载成功的时间
     */
    private         long           lastCallbackTime     = 0;
    /**
     * -1 means no override; getEcpm treats any value below 1e-10 as unset.
     */
    private         double         customEcpm      = -1;
    
    /**
     * Builds the item through createAdItem and, when one comes back, gives it the strategy,
     * country, placement and ad data plus an expiry in milliseconds; context is not used here.
     */
    public AbstractAdLoader(Context context,
                            long strategyId, String country, String placementId, AdDataInfo adInfo,UUID uuid,
                            final AdLoadListener listener) {
        this.strategyId = strategyId;
        this.country = country;
        this.placementId = placementId;
        this.adInfo = adInfo;
        this.listener = listener;
        adItem = createAdItem(adInfo);
        if (adItem != null) {
            adItem.setAdInfo(strategyId, country, placementId, adInfo);
            // The configured expiry is in seconds, so 30 becomes 30000 ms; the 1000L literal keeps
            // the multiplication in long arithmetic.
            adItem.setExpireTime(adInfo.getAdExpiredTime() * 1000L);
        }
        this.requestUuid = uuid;
    }
    
    /**
     * Wraps an existing item instead of creating one: placementId is read from adInfo, the item is
     * used as given without setAdInfo or an expiry, and listener and requestUuid stay null.
     */
    public AbstractAdLoader(long strategyId, String country, AdDataInfo adInfo, T adItem) {
        this.strategyId = strategyId;
        this.country = country;
        this.placementId = adInfo.getPlacementId();
        this.adInfo = adInfo;
        this.adItem = adItem;
    }
    
    /**
     * Returns the override when it is at least 1e-10, otherwise adInfo's weighted eCPM, or 0.0
     * without adInfo. Example: the default -1 gives the weighted eCPM, setEcpm(2.5) gives 2.5, and
     * setEcpm(0) falls back to the weighted eCPM again.
     */
    public double getEcpm() {
        if (customEcpm < 1e-10) {
            if (adInfo == null) {
                return 0.0d;
            } else {
                return adInfo.getWeightEcpm();
            }
        } else {
            return customEcpm;
        }
    }
    
    /**
     * 加载广告
     */
    public void loadAd() {
        // The platform is found by the ad data's platform id; the item's load starts only after
        // that platform's init reports success, so a failed init never reaches the item.
        AdPlatform platform = AdManager.getInstance().getPlacement(adInfo.getPlatformId());
        if (platform != null) {
            platform.init(new AdInitListener() {
                @Override
                public void onFailure(int platformId, @NonNull AdInitError error) {
                    AdLogger.log(tag + " loadAd onInitFailure : " + platformId + " : " + error.toString());
                    // 平台初始化失败
                    onLoadFail(adInfo.getAdType(), -1009, error.getCode(), error.getMessage());
                }
                
                @Override
                public void onSuccess(int platformId) {
                    adItem.load();
                }
            });
        } else {
            // A platform unknown to AdManager is reported as unsupported, with report code 0.
            if (platform == null) {
                AdLogger.log(tag + " loadAd 平台不支持");
                onLoadFail(adInfo.getAdType(), AdErrorCode.ERROR_INIT_PLATFORM_NOT_SUPPORTED.getCode(), 0, AdErrorCode.ERROR_INIT_PLATFORM_NOT_SUPPORTED.getMessage());
            } else {
                AdLogger.log(tag + " loadAd appContext不是Application");
                onLoadFail(adInfo.getAdType(), AdErrorCode.ERROR_INIT_PLATFORM_APPLICATION.getCode(), 0, AdErrorCode.ERROR_INIT_PLATFORM_APPLICATION.getMessage());
            }
        }
    }


    
    /**
     * 加载失败
     *
     * <br>包括且不限于如下：</br>
     * <p>
     * <b>init</b>:广告平台初始化失败/不支持<br>
     *      <br>
     *      <li> <b>{@link AdErrorCode#ERROR_INIT_PLATFORM_NOT_SUPPORTED}<br></b>
     *      <li> <b>{@link AdErrorCode#ERROR_INIT_PLATFORM_APPLICATION}<br></b>
     */
    private void onLoadFail(int type, int errorCode, int reportCode, String reportErrorMsg) {
        // The listener gets the type, the error code and this loader's placement; the
        // request-error report is filed in every case, even with no listener, and is tagged with
        // the item's uuid.
        if(listener != null) {
            listener.onAdLoadFailed(type, errorCode, placementId);
        }
        AdReporter.reportAdRequestError(strategyId, country, placementId, adInfo, adItem.getUuid(), errorCode, reportCode, reportErrorMsg);
    }
    
    /**
     * 广告加载成功
     */
    private void onCacheLoaded(int type, int code, AdLoader adLoader) {
        // Timestamp of the latest successful load, read back through getLastCallbackTime; the code
        // argument is not used.
        lastCallbackTime = System.currentTimeMillis();
        if(listener != null) {
            listener.onAdLoaded(type, placementId, adInfo, adLoader);
        }
    }
    
    /**
     * Each call returns a new AdCacheLoadListener bound to this loader. Load results go through
     * onCacheLoaded and onLoadFail, and display events reach listener with the reporting loader's
     * AdDataInfo when it has one, else this loader's adInfo.
     */
    public AdCacheLoadListener createLoadListener() {
        return new AdCacheLoadListener() {
            @Override
            public void onLoadSuccess(int type, int errorCode, String adKey, AdLoader adLoader) {
                AdLogger.log(tag + " 缓存加载成功 placementId = " + placementId + " | 平台ID = " + adLoader.getPlatformId() + " | " +
                        "广告key = " + adLoader.getPlacementId() + " | type = " + type);
                onCacheLoaded(type, errorCode, adLoader);
            }
            
            @Override
            public void onShowFail(int type, int errorCode, String adKey, int adnCode, int reportCode, String reportErrorMsg, AdLoader adLoader) {
                if (listener != null) {
                    AdDataInfo data = adInfo;
                    // Example: when the reporting adLoader has no AdDataInfo, the show failure is
                    // attributed to this loader's adInfo.
                    if (adLoader.getAdInfo() != null) {
                        data = adLoader.getAdInfo();
                    }
                    listener.onAdShowFailed(type,data, adLoader, adnCode, reportCode, reportErrorMsg);
                }
            }
            
            @Override
            public void onAdRewardEvent(int type, int errorCode, String adKey, int reportCode, AdLoader adLoader) {
                if (listener != null) {
                    AdDataInfo data = adInfo;
                    if (adLoader.getAdInfo() != null) {
                        data = adLoader.getAdInfo();
                    }
                    listener.onAdRewarded(type, data, adLoader, reportCode);
                }
            }
            
            @Override
            public void onLoadFail(int type, int errorCode, String adKey, int adnCode, int reportCode, String reportErrorMsg, AdLoader adLoader) {
                AdLogger.log(tag + " 缓存加载失败 placementId = " + placementId + " | 广告key = " + adKey + " | type = " + type);
                // The adapter's adnCode becomes the error code passed to the listener and to the
                // report; the errorCode argument is not forwarded.
                AbstractAdLoader.this.onLoadFail(type, adnCode, reportCode,reportErrorMsg);
            }
            
            @Override
            public void onAdShown(int type, int errorCode, String adKey, AdLoader adLoader) {
                if (listener != null) {
                    AdDataInfo data = adInfo;
                    if (adLoader.getAdInfo() != null) {
                        data = adLoader.getAdInfo();
                    }
                    listener.onAdShown(type, data, adLoader);
                }
                // Once the listener has heard of the show, onShowDone files the fill report and
                // the strategy impression hook; this runs even without a listener.
                onShowDone();
            }
            
            @Override
            public void onAdClosed(int type, int errorCode, String adKey, AdLoader adLoader) {
                if (listener != null) {
                    AdDataInfo data = adInfo;
                    if (adLoader.getAdInfo() != null) {
                        data = adLoader.getAdInfo();
                    }
                    listener.onAdClosed(type, data, adLoader);
                }
            }
            
            @Override
            public void onAdClicked(int type, int errorCode, String adKey, AdLoader adLoader) {
                if (listener != null) {
                    AdDataInfo data = adInfo;
                    if (adLoader.getAdInfo() != null) {
                        data = adLoader.getAdInfo();
                    }
                    listener.onAdClicked(type, data, adLoader);
                }
                // The click report is filed after the listener call and also when no listener is
                // set.
                onClicked();
            }

            @Override
            public void onAdImpression(int type, String adKey, AdLoader adLoader) {
                if (listener != null) {
                    AdDataInfo data = adInfo;
                    if (adLoader.getAdInfo() != null) {
                        data = adLoader.getAdInfo();
                    }
                    listener.onAdImpression(data,adLoader);
                }
            }

            @Override
            public void onEcpmReceived(AdInfo adData, AdLoader adLoader) {
                if (listener != null) {
                    AdDataInfo data = adInfo;
                    if (adLoader.getAdInfo() != null) {
                        data = adLoader.getAdInfo();
                    }
                    listener.onAdInfo(adData,data,adLoader);
                }
                // Revenue is reported in every case, using the eCPM, currency and precision
                // carried by adData.
                onRevenue(adData);
            }

            @Override
            public void onAdUpdated(int type, String adKey) {
                if (listener != null) {
                    // Unlike the other events, this passes this loader's own adInfo and adItem
                    // rather than a loader from the event; only this factory handles it.
                    listener.onAdStarted(adInfo,adItem);
                }
            }
        };
    }
    
    /**
     * 广告展示完成
     */
    private void onShowDone() {
        reportShow();
    }
    
    /**
     * 广告被点击
     */
    private void onClicked() {
        reportClick();
    }
    
    private void onRevenue(AdInfo adData) {
        reportRevenue(adData);
    }
    
    private void reportRevenue(AdInfo adData) {
        AdReporter.reportRevenue(strategyId, country, placementId, adInfo, adItem.getUuid(),
                                        adData.getEcpm(), adData.getCurrency(), adData.getPrecision());
    }
    
    public AdDataInfo getAdInfo() {
        return adInfo;
    }
    
    public long getInstanceId() {
        return adInfo.getInstanceId();
    }
    /**
     * Forwards events the same way as createLoadListener, but as an AdCallback, with a more
     * detailed failure log and no onAdUpdated handling.
     */
    public AdCallback createExposeListener() {
       return new AdCallback() {

            @Override
            public void onLoadSuccess(int type, int errorCode, String adKey, AdLoader adLoader) {
                AdLogger.log(tag + " 缓存加载成功 placementId = " + placementId + " | 平台ID = " + adLoader.getPlatformId() + " | " +
                        "广告key = " + adLoader.getPlacementId() + " | type = " + type);
                onCacheLoaded(type, errorCode, adLoader);
            }

            @Override
            public void onShowFail(int type, int errorCode, String adKey, int adnCode, int reportCode, String reportErrorMsg, AdLoader adLoader) {
                if (listener != null) {
                    AdDataInfo data = adInfo;
                    if (adLoader.getAdInfo() != null) {
                        data = adLoader.getAdInfo();
                    }
                    listener.onAdShowFailed(type,data, adLoader, adnCode, reportCode, reportErrorMsg);
                }
            }

            @Override
            public void onAdRewardEvent(int type, int errorCode, String adKey, int reportCode, AdLoader adLoader) {
                if (listener != null) {
                    AdDataInfo data = adInfo;
                    if (adLoader.getAdInfo() != null) {
                        data = adLoader.getAdInfo();
                    }
                    listener.onAdRewarded(type, data, adLoader, reportCode);
                }
            }

            @Override
            public void onLoadFail(int type, int errorCode, String adKey, int adnCode, int reportCode, String reportErrorMsg, AdLoader adLoader) {
                // Besides the key, this log also records the adapter code, the report code and the
                // message.
                AdLogger.log(tag + " 缓存加载失败 placementId = " + placementId + " | 广告key = " + adKey + " | type = " + type+" | errorCode = "+adnCode+"| thirdCode = "+reportCode+" | errorMsg = "+reportErrorMsg);
                AbstractAdLoader.this.onLoadFail(type, adnCode, reportCode,reportErrorMsg);
            }

            @Override
            public void onAdShown(int type, int errorCode, String adKey, AdLoader adLoader) {
                if (listener != null) {
                    AdDataInfo data = adInfo;
                    if (adLoader.getAdInfo() != null) {
                        data = adLoader.getAdInfo();
                    }
                    listener.onAdShown(type, data, adLoader);
                }
                onShowDone();
            }

            @Override
            public void onAdClosed(int type, int errorCode, String adKey, AdLoader adLoader) {
                if (listener != null) {
                    AdDataInfo data = adInfo;
                    if (adLoader.getAdInfo() != null) {
                        data = adLoader.getAdInfo();
                    }
                    listener.onAdClosed(type, data, adLoader);
                }
            }

            @Override
            public void onAdClicked(int type, int errorCode, String adKey, AdLoader adLoader) {
                if (listener != null) {
                    AdDataInfo data = adInfo;
                    if (adLoader.getAdInfo() != null) {
                        data = adLoader.getAdInfo();
                    }
                    listener.onAdClicked(type, data, adLoader);
                }
                onClicked();
            }

            @Override
            public void onAdImpression(int type, String adKey, AdLoader adLoader) {
                if (listener != null) {
                    AdDataInfo data = adInfo;
                    if (adLoader.getAdInfo() != null) {
                        data = adLoader.getAdInfo();
                    }
                    listener.onAdImpression(data,adLoader);
                }
            }

            @Override
            public void onEcpmReceived(AdInfo adData, AdLoader adLoader) {
                if (listener != null) {
                    AdDataInfo data = adInfo;
                    if (adLoader.getAdInfo() != null) {
                        data = adLoader.getAdInfo();
                    }
                    listener.onAdInfo(adData,data,adLoader);
                }
                onRevenue(adData);
            }
        };
    }
    
    /**
     * Zero until the first successful load passes through onCacheLoaded.
     */
    public long getLastCallbackTime() {
        return lastCallbackTime;
    }
    
    public T getAdItem() {
        return adItem;
    }
    
    /**
     * Called from the first constructor, so it runs before any subclass field initializers. A null
     * result skips setAdInfo and the expiry there.
     */
    protected abstract T createAdItem(AdDataInfo adInfo);
    
    /**
     * 缓存可用
     *
     * @return true 有缓存，且未废弃
     */
    public boolean isCacheReady() {
        return adItem.isAvailable();
    }
    
    /**
     * 广告加载中
     *
     * @return true 处于请求状态
     */
    public boolean isLoading() {
        return adItem.isLoading();
    }
    
    /**
     * 是否需要加载
     *
     * @return false 缓存可用/加载中
     */
    public boolean needsReload() {
        // True when AdManager has no such platform, the platform is not initialized yet, or the
        // item's last load failed. A loading or available item on an initialized platform gives
        // false.
        AdPlatform platform = AdManager.getInstance().getPlacement(adInfo.getPlatformId());
        return platform == null || !platform.isInitialized() || adItem.isLoadFailed();
    }
    
    /**
     * 是否尚未加载
     */
    public boolean isNotLoaded() {
        return adItem.isNotLoaded();
    }
    
    private void reportClick() {
        // The click report carries the item's show duration, while the fill report below carries
        // its load duration.
        AdReporter.reportAdClick(strategyId, country, placementId, adInfo, adItem.getUuid(),
                                adItem.reportKey, adItem.getShowDuration());
    }
    
    private void reportShow() {
        AdReporter.reportAdFilled(strategyId, country, placementId, adInfo, adItem.getUuid(),
                                    adItem.reportKey, adItem.getLoadDuration());

        // In mix mode impressions go to AdRequestHelper, and in any other mode to AdDispatcher;
        // both are keyed by platform, ad type and instance id.
        if(adInfo.getControllerDataStrategyMode() == ControllerData.STRATEGY_MODE_MIX){
            AdRequestHelper.onImpression(adInfo.getPlatformId(), adInfo.getAdType(),adInfo.getInstanceId(), adInfo);
        }else{
            AdDispatcher.onImpression(adInfo.getPlatformId(), adInfo.getAdType(),adInfo.getInstanceId(), adInfo);
        }

    }
    
    /**
     * 设置监听
     */
    public void setListener(final AdLoadListener listener) {
        this.listener = listener;
    }
    
    /**
     * 设置ecpm
     * @param ecpm ecpm
     */
    public void setEcpm(double ecpm) {
        // Passing 0 or any negative value clears the override.
        this.customEcpm = ecpm;
    }
}
