/*
 * Caps how many loads an instance may start within a time window, keeping per instance a
 * preference string "firstLoadTime,count" and a last-reported limit flag. notifyLoadStart has to
 * run whenever a load begins: it bumps the count inside the current window or opens a new window
 * at the present time. canRequestInstance reads the same string and refuses while the window is
 * open and the count has reached the limit. The window length and limit come from the instance,
 * its platform or the global config. Changes of verdict are reported and stored only after a
 * report succeeds with controller data.
 */
package ad.cloudsmith;

import android.content.Context;
import android.text.TextUtils;

import com.garvotia.android.multi.ad.data.AdDataInfo;
import com.garvotia.android.multi.ad.data.AdnData;
import com.garvotia.android.multi.ad.data.ControllerData;
import com.garvotia.android.multi.ad.data.GlobalConfig;
import com.garvotia.android.multi.ad.data.RequestFrequencyInterval;

import ad.config.AdConfigManager;
import ad.report.AdReporter;
import logging.AdLogger;
import prefs.PrefsUtil;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 实例请求限制
 */
public class InstanceRequestLimit {

    public static final String logTag = "k";

    public static boolean canRequestInstance(Context context, String spaceId, AdDataInfo adDataInfo) {

        long instanceId = adDataInfo.getInstanceId();
        String cfg = getLoadCountTimeInfo(context, instanceId);
        final int requestLimit;
        long loadIntervalTimeMillis = 0;
        final long firstLoadTime;
        final int requestCount;
        boolean isLimited = false;

        // No stored window means no load has been counted yet, so the request is allowed.
        if (TextUtils.isEmpty(cfg)) {
            AdLogger.log(logTag + "canRequestInstance 没有数据" +
                    " 单元ID : " + spaceId + " | 实例ID : " + instanceId);
            updateLimitState(context, adDataInfo, false);
            return true;
        }

        // Malformed data is treated like no data, though a non-numeric part would still throw from
        // the parses below, uncaught.
        String[] aData = cfg.split(",");
        if (aData.length != 2) {
            AdLogger.log(logTag + "canRequestInstance 没有数据" +
                    " 单元ID : " + spaceId + " | 实例ID : " + instanceId);
            updateLimitState(context, adDataInfo, false);
            return true;
        }

        firstLoadTime = Long.parseLong(aData[0]);
        requestCount = Integer.parseInt(aData[1]);

        if (AdLogger.isDebug()) {
            String logTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.US).format(firstLoadTime);
            AdLogger.log(logTag + "canRequestInstance 本地配置" +
                    " 单元ID : " + spaceId + " | 实例ID : " + instanceId +
                    " | 第一次请求时间 : " + logTimeFormat + "(" + firstLoadTime + ")" + " | 请求次数 : " + requestCount);
        }

        RequestFrequencyInterval requestFrequencyInterval = getRequestFrequencyInterval(adDataInfo);

        if (requestFrequencyInterval != null) {
            loadIntervalTimeMillis = requestFrequencyInterval.getInterval() * 1000L;
            requestLimit = requestFrequencyInterval.getLimit();
            if (AdLogger.isDebug()) {
                AdLogger.log(logTag + "canRequestInstance 下发配置" +
                        " 单元ID : " + spaceId + " | 实例ID : " + instanceId +
                        " | 请求间隔 : " + loadIntervalTimeMillis + " | 请求限制 : " + requestLimit);
            }
        } else {
            // Without any frequency config the limit is zero, which disables the check below.
            requestLimit = 0;
        }

        final long nowTime = System.currentTimeMillis();
        long remains = nowTime - firstLoadTime;

        if (AdLogger.isDebug()) {
            AdLogger.log(logTag + "canRequestInstance nowTime - firstLoadTime = " + remains);
        }

        // A limit of zero or less never blocks. Example: interval 60 s, limit 3, window opened 20
        // s ago with 3 starts gives 20000 < 60000 and 3 ≥ 3, so the request is refused. After 60 s
        // it is allowed, though the stored count is reset only by the next notifyLoadStart.
        if (requestLimit > 0) {
            // remains < loadIntervalTime * 1000L 才符合触发限制条件
            if ((remains < loadIntervalTimeMillis)) {
                isLimited = requestCount >= requestLimit;
            }
        }

        // A report is sent only when this verdict differs from the stored flag.
        updateLimitState(context, adDataInfo, isLimited);
        return !isLimited;
    }

    public static void collectUnusedRequestKeys(List<Long> unitInstances, String key,
                                                List<String> discardKeyList) {
        // Only the count-time key starts cleanup. A stale instance has both of its keys queued,
        // and a key without exactly one comma is queued itself.
        if (key.startsWith("key_ad_load_count_time_info")) {
            String[] aData = key.split(",");
            if (aData.length != 2) {
                AdLogger.log(logTag + "delUnusedInstanceRequestInfo 添加无用key : " + key);
                discardKeyList.add(key);
                return;
            }
            long instanceId = Long.parseLong(aData[1]);
            if (!unitInstances.contains(instanceId)) {
                String cfg = InstanceRequestLimit.loadCountTimeKey(instanceId);
                discardKeyList.add(cfg);
                AdLogger.log(logTag + "delUnusedInstanceRequestInfo 添加无用key : " + cfg);
                cfg = InstanceRequestLimit.lastLimitKey(instanceId);
                discardKeyList.add(cfg);
                AdLogger.log(logTag + "delUnusedInstanceRequestInfo 添加无用key : " + cfg);
            }
        }
    }

    /**
     * Falls back from the instance to its platform's data to the global config, and returns null
     * when none has an interval; both callers treat null as no limit.
     */
    public static RequestFrequencyInterval getRequestFrequencyInterval(AdDataInfo adDataInfo) {
        RequestFrequencyInterval requestFrequencyInterval = adDataInfo.getRequestFrequencyInterval();

        if (requestFrequencyInterval == null) {
            AdnData adnData = AdConfigManager.getInstance().getAdnData(adDataInfo.getPlatformId());
            if (adnData != null) {
                requestFrequencyInterval = adnData.getRequestFrequencyInterval();
            }
        }

        if (requestFrequencyInterval == null) {
            GlobalConfig globalConfig = AdConfigManager.getInstance().getGlobalConfig();
            if (globalConfig != null) {
                requestFrequencyInterval = globalConfig.getRequestFrequencyInterval();
            }
        }

        return requestFrequencyInterval;
    }

    /**
     * Code 1 means limited and 2 means not; the flag is stored only after reporting, and not at
     * all when controller data is null.
     */
    public static void reportFrequencyLimit(AdDataInfo instance, boolean result, Context context, ControllerData controllerData) {
        if (controllerData == null)
            return;
        AdReporter.reportAdRequestLimit(controllerData.getStrategyId(), controllerData.getCountry(), controllerData.getPlacementId(), instance, LimitType.REQUEST_FREQUENCY_LIMITED, result ? 1 : 2);
        saveLastLimit(context, instance.getInstanceId(), result);
    }

    /**
     * 广告开始加载后需要调用一下
     */
    public static void notifyLoadStart(Context context, String spaceId, AdDataInfo adDataInfo) {
        final long instanceId = adDataInfo.getInstanceId();
        final String cfg = getLoadCountTimeInfo(context, instanceId);

        final long loadIntervalTimeMillis, firstLoadTime;
        final int requestCount;

        // Missing or malformed data starts from time 0, so elapsed time equals the current clock,
        // which opens a fresh window for any realistic interval.
        if (TextUtils.isEmpty(cfg)) {
            requestCount = 0;
            firstLoadTime = 0;
        } else {
            String[] aData = cfg.split(",");
            if (aData.length != 2) {
                requestCount = 0;
                firstLoadTime = 0;
            } else {
                firstLoadTime = Long.parseLong(aData[0]);
                requestCount = Integer.parseInt(aData[1]);
                if (AdLogger.isDebug()) {
                    String logTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.US).format(firstLoadTime);
                    AdLogger.log(logTag + "  notifyLoadStart 上次 广告开始请求" +
                            " 单元ID : " + spaceId + " | 实例ID : " + instanceId +
                            " | 第一次请求时间 : " + logTimeFormat + "(" + firstLoadTime + ")" + " | 请求次数 : " + requestCount);
                }
            }
        }

        RequestFrequencyInterval requestFrequencyInterval = getRequestFrequencyInterval(adDataInfo);

        // With no frequency config nothing is counted or stored.
        if (requestFrequencyInterval == null) {
            return;
        } else {
            loadIntervalTimeMillis = requestFrequencyInterval.getInterval() * 1000L;
        }

        final long newFirstLoadTime;
        final int newRequestCount;
        final long nowTime = System.currentTimeMillis();
        long remains = nowTime - firstLoadTime;

        // The window is fixed at its first request, not sliding. Example: interval 60 s, window
        // opened 10 s ago with 2 starts stores count 3 and keeps the old start; 70 s after the
        // start it stores count 1 with the current time.
        if (remains < loadIntervalTimeMillis) {
            // remains < loadIntervalTime * 1000L 才符合触发限制条件
            newRequestCount = requestCount + 1;
            newFirstLoadTime = firstLoadTime;
        } else {
            // 大于间隔时间，需重置
            newRequestCount = 1;
            newFirstLoadTime = nowTime;
        }

        if (AdLogger.isDebug()) {
            String logTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.US).format(newFirstLoadTime);
            AdLogger.log(logTag + "  notifyLoadStart 上次 广告开始请求" +
                    " 单元ID : " + spaceId + " | 实例ID : " + instanceId +
                    " | 第一次请求时间 : " + logTimeFormat + "(" + newFirstLoadTime + ")" + " | 请求次数 : " + newRequestCount);
        }

        saveLoadCountTime(context, instanceId, newFirstLoadTime, newRequestCount);
    }

    public static void updateLimitState(Context context, AdDataInfo instance, boolean isLimit) {
        if (instance == null) {
            return;
        }

        boolean isLast = isLastLimited(context, instance.getInstanceId());

        // Same change-only reporting as the load-failure limiter, using this class's own
        // last-limit key.
        if (isLast != isLimit) {
            AdConfigManager.getInstance().loadController(instance.getPlacementId(), controllerData -> reportFrequencyLimit(instance, isLimit, context, controllerData));
        }
    }

    public static String getLoadCountTimeInfo(Context context, long instanceId) {
        String key = loadCountTimeKey(instanceId);
        // Callers treat an empty result as no window recorded.
        return PrefsUtil.getString(context, key);
    }

    public static String loadCountTimeKey(long instanceId) {
        return "key_ad_load_count_time_info," + instanceId;
    }

    public static boolean isLastLimited(Context context, long unitInstanceId) {
        String key = lastLimitKey(unitInstanceId);
        return PrefsUtil.getBoolean(context, key);
    }

    public static String lastLimitKey(long instanceId) {
        return "key_ad_load_last_limit," + instanceId;
    }

    public static void saveLoadCountTime(Context context, long instanceId, long firstLoadTime, int requestCount) {
        String key = loadCountTimeKey(instanceId);
        // Writes the comma-joined pair that canRequestInstance and notifyLoadStart split back
        // apart.
        String value = firstLoadTime + "," + requestCount;
        PrefsUtil.putString(context, key, value);
    }

    public static void saveLastLimit(Context context, long instanceId, boolean isLimit) {
        PrefsUtil.putBoolean(context, lastLimitKey(instanceId), isLimit);
    }
}
