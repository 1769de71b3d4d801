/*
 * Throttles ad instances after load failures, keeping three preference entries per instance: a
 * failure count, a last-failure time and a last-reported limit flag. recordLoadFail updates the
 * count and time. isLoadLimited reads them and picks a wait in seconds from a
 * failure-count-to-seconds table taken from the instance, its platform, the global config or
 * built-in defaults. It blocks while the last failure is younger than that wait. Each verdict goes
 * to updateLimitState, which reports only when it differs from the stored flag; the new flag is
 * stored after reporting. collectUnusedLoadFailKeys queues the three keys of instances no longer
 * listed for removal.
 */
package ad.cloudsmith;

import android.content.Context;

import com.garvotia.android.multi.ad.data.AdDataInfo;
import com.garvotia.android.multi.ad.data.AdnData;
import com.garvotia.android.multi.ad.data.ControllerData;
import com.garvotia.android.multi.ad.data.GlobalConfig;

import ad.config.AdConfigManager;
import ad.report.AdReporter;
import logging.AdLogger;
import prefs.PrefsUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * 实例加载失败限制
 */
public class InstanceLoadLimit {

    public static final String logTag = "i";

    /**
     * Built-in fallback table, filled lazily by getRequestRetryIntervals and returned itself
     * rather than as a copy, so every caller gets the same map.
     */
    public static TreeMap<String, Integer> defaultRetryIntervals;

    public static void collectUnusedLoadFailKeys(List<Long> unitInstances, String key,
                                                  List<String> discardKeyList) {
        // Only the fail-count key starts cleanup, but for a stale instance all three of its keys
        // are queued, so fail-time and last-limit keys need no match of their own.
        if (key.startsWith("key_ad_load_fail_count")) {
            // 收集已不在实例列表中的失败次数、失败时间、是否被限制的key
            String[] aData = key.split(",");
            // A key that does not split into exactly a name and an id cannot belong to an
            // instance, so the key itself is discarded.
            if (aData.length != 2) {
                AdLogger.log(logTag + "delUnusedInstanceLoadFailInfo 添加无用key : " + key);
                discardKeyList.add(key);
                return;
            }
            // A non-numeric id suffix makes parseLong throw, and nothing here catches it.
            long instanceId = Long.parseLong(aData[1]);
            if (!unitInstances.contains(instanceId)) {
                String cfg = InstanceLoadLimit.failCountKey(instanceId);
                discardKeyList.add(cfg);
                AdLogger.log(logTag + "delUnusedInstanceLoadFailInfo 添加无用key : " + cfg);
                cfg = InstanceLoadLimit.failTimeKey(instanceId);
                discardKeyList.add(cfg);
                AdLogger.log(logTag + "delUnusedInstanceLoadFailInfo 添加无用key : " + cfg);
                cfg = InstanceLoadLimit.lastLimitKey(instanceId);
                discardKeyList.add(cfg);
                AdLogger.log(logTag + "delUnusedInstanceLoadFailInfo 添加无用key : " + cfg);
            }
        }
    }

    /**
     * Returns the first non-empty table among the instance, its platform's data and the global
     * config, each rebuilt by toSortedIntervalMap; keys are failure counts and values are wait
     * seconds.
     */
    public static TreeMap<String, Integer> getRequestRetryIntervals(AdDataInfo adDataInfo) {

        if (adDataInfo.getRequestRetryInterval() != null && !adDataInfo.getRequestRetryInterval().isEmpty()) {
            return toSortedIntervalMap(adDataInfo.getRequestRetryInterval());
        }


        AdnData adnData = AdConfigManager.getInstance().getAdnData(adDataInfo.getPlatformId());
        if (adnData != null && adnData.getRequestRetryInterval() != null && !adnData.getRequestRetryInterval().isEmpty()) {
            return toSortedIntervalMap(adnData.getRequestRetryInterval());
        }

        GlobalConfig globalConfig = AdConfigManager.getInstance().getGlobalConfig();
        if (globalConfig != null && globalConfig.getRequestRetryInterval() != null && !globalConfig.getRequestRetryInterval().isEmpty()) {
            return toSortedIntervalMap(globalConfig.getRequestRetryInterval());
        }


        // The defaults map counts 2, 5, 8 and 10 to zero seconds, so without configuration
        // getFailLimitSeconds yields -1 below two failures and 0 from then on, and isLoadLimited
        // never blocks.
        if (defaultRetryIntervals == null || defaultRetryIntervals.isEmpty()) {
            if (defaultRetryIntervals == null)
                defaultRetryIntervals = new TreeMap<>();
            defaultRetryIntervals.put("2", 0);
            defaultRetryIntervals.put("5", 0);
            defaultRetryIntervals.put("8", 0);
            defaultRetryIntervals.put("10", 0);
        }
        return defaultRetryIntervals;
    }

    /**
     * Orders integer strings by value, so "10" sorts after "2"; a non-integer string throws
     * NumberFormatException.
     */
    public static int compareIntervalKeys(String k1, String k2) {
        return Integer.parseInt(k1) - Integer.parseInt(k2);
    }

    /**
     * 用于判断广告ID是不是要限制加载
     * 返回true说明有限制
     */
    public static boolean isLoadLimited(Context context, AdDataInfo adDataInfo) {

        long instanceId = adDataInfo.getInstanceId();
        int failCount = getFailCount(context, instanceId);

        if (AdLogger.isDebug()) {
            AdLogger.log("InstanceAdLoadLimitAssist" + "doCloudSmith" + " instanceId : " + instanceId + " 当前失败次数：" + failCount);
        }

        // No recorded failures means no wait, but the state is still updated so an earlier limited
        // flag gets reported as cleared.
        if (failCount == 0) {
            updateLimitState(context, adDataInfo, false);
            return false;
        }

        int limitSeconds = getFailLimitSeconds(failCount, adDataInfo);

        if (AdLogger.isDebug()) {
            AdLogger.log("InstanceAdLoadLimitAssist" + "doCloudSmith" + " instanceId : " + instanceId + " 失败限制时长：" + limitSeconds);
        }

        // A negative value comes from a failure count below the smallest table key or from an
        // error during lookup; zero comes from a configured zero wait.
        if (limitSeconds <= 0) {
            updateLimitState(context, adDataInfo, false);
            return false;
        }

        long limitMillis = limitSeconds * 1000L;
        long failTime = getFailTime(context, instanceId);
        if (AdLogger.isDebug()) {
            AdLogger.log("InstanceAdLoadLimitAssist" + "doCloudSmith" + " instanceId : " + instanceId + " 上一次失败时间：" + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.US).format(failTime));
            AdLogger.log("InstanceAdLoadLimitAssist" + "doCloudSmith" + " instanceId : " + instanceId + " 下一次可以加载的时间：" + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.US).format(failTime + limitMillis));
        }
        long nowTime = System.currentTimeMillis();
        // Elapsed time since the last failure. Example: a 60 s wait with the failure 30 s ago
        // gives 30000 ≤ 60000, so the instance stays blocked until 60 s have passed.
        long remains = nowTime - failTime;
        if (AdLogger.isDebug()) {
            AdLogger.log("InstanceAdLoadLimitAssist" + "doCloudSmith" + " instanceId : " + instanceId + " nowTime - failTime = " + remains);
        }
        // remains <= limitMillis 才符合触发限制条件
        if (remains <= limitMillis) {
            if (AdLogger.isDebug()) {
                AdLogger.log("InstanceAdLoadLimitAssist" + "doCloudSmith" + " instanceId : " + instanceId + "限制请求");
            }
            updateLimitState(context, adDataInfo, true);
            return true;
        } else {
            if (AdLogger.isDebug()) {
                AdLogger.log("InstanceAdLoadLimitAssist" + "doCloudSmith" + " instanceId : " + instanceId + "没有限制请求");
            }
            updateLimitState(context, adDataInfo, false);
            return false;
        }
    }

    /**
     * Reports the verdict as 1 for limited and 2 for not, and only then stores it as the last
     * state. With null controller data nothing is reported or stored, so the next check with the
     * same verdict still counts as a change.
     */
    public static void reportLimitResult(AdDataInfo instance, boolean result, Context context, ControllerData controllerData) {
        if (controllerData == null)
            return;
        AdReporter.reportAdRequestLimit(controllerData.getStrategyId(), controllerData.getCountry(), controllerData.getPlacementId(), instance, LimitType.REQUEST_RETRY_LIMITED, result ? 1 : 2);
        saveLastLimit(context, instance.getInstanceId(), result);
    }

    /**
     * 判断上一次是否达到限制，不一致时需要上报
     */
    public static void updateLimitState(Context context, AdDataInfo instance, boolean isLimit) {
        if (instance == null) {
            return;
        }
        boolean isLast = isLastLimited(context, instance.getInstanceId());
        // The stored flag is written only by reportLimitResult inside the controller callback, so
        // once that callback has run, a repeated verdict triggers no further report.
        if (isLast != isLimit) {
            AdConfigManager.getInstance().loadController(instance.getPlacementId(), controllerData -> reportLimitResult(instance, isLimit, context, controllerData));
        }
    }

    /**
     * 用于实例加载失败的次数记录，统计失败时间
     */
    public static void recordLoadFail(Context context, long instanceId, int failCountPerTime) {
        long failTime = System.currentTimeMillis();

        int failCount = 0;

        // A per-call count of zero resets the instance by storing 0 for both time and count, which
        // isLoadLimited treats as not limited. Otherwise the time becomes now and the count grows;
        // for example, a stored 3 plus 1 stores 4.
        if (failCountPerTime == 0) {
            saveFailTime(context, instanceId, 0);
        } else {
            saveFailTime(context, instanceId, failTime);
            failCount += getFailCount(context, instanceId);
            failCount += failCountPerTime;
        }

        if (AdLogger.isDebug()) {
            AdLogger.log("InstanceAdLoadLimitAssist" + "instanceId：" + instanceId + " 存入失败次数fail_count : " + failCount);
        }

        saveFailCount(context, instanceId, failCount);
    }

    /**
     * 获取上一次加载失败时间，默认值为0,
     * 用于判断是否需要继续等待
     *
     * @param instanceId 实例ID
     */
    public static long getFailTime(Context context, long instanceId) {
        String key = failTimeKey(instanceId);
        // 0 when no failure has been recorded or after a reset.
        return PrefsUtil.getLong(context, key, 0);
    }

    public static void saveFailTime(Context context, long instanceId, long failTime) {
        String key = failTimeKey(instanceId);
        PrefsUtil.putLong(context, key, failTime);
    }

    /**
     * 获取累计触发失败次数，默认从0开始,
     * 用于判断当前请求需要等待的时间
     *
     * @param instanceId 实例ID
     */
    public static int getFailCount(Context context, long instanceId) {
        String key = failCountKey(instanceId);
        // 0 when nothing is stored, which isLoadLimited treats as no limit.
        return PrefsUtil.getInt(context, key, 0);
    }

    public static void saveFailCount(Context context, long instanceId, int failCount) {
        String key = failCountKey(instanceId);
        PrefsUtil.putInt(context, key, failCount);
    }

    /**
     * Picks the wait for the largest table key not above failCount. Example with {2:10, 5:30,
     * 8:60}: a count of 6 gives 30, 9 gives 60, and 1 gives -1.
     */
    public static int getFailLimitSeconds(int failCount, AdDataInfo instance) {
        int second = -1;
        try {
            TreeMap<String, Integer> strategyMap = getRequestRetryIntervals(instance);
            // Keys are re-sorted as integers because the String-keyed TreeMap orders them as text,
            // placing "10" before "2".
            Set<Integer> countKeys = new TreeSet<>();
            for (Map.Entry<String, Integer> kv : strategyMap.entrySet()) {
                countKeys.add(Integer.parseInt(kv.getKey()));
            }
            Integer[] array = countKeys.toArray(new Integer[0]);
            // An empty table makes this index -1 and throws; the catch below leaves the result at
            // -1.
            int maxKey = array[array.length - 1];
            if (failCount >= maxKey) {
                second = strategyMap.get(String.valueOf(maxKey));
            } else {
                // The walk is ascending, so the last key not above failCount decides the result.
                for (int count : countKeys) {
                    if (failCount >= count)
                        second = strategyMap.get(String.valueOf(count));
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return second;

    }

    public static String failTimeKey(long instanceId) {
        return "key_ad_load_fail_time," + instanceId;
    }

    public static String failCountKey(long instanceId) {
        return "key_ad_load_fail_count," + instanceId;
    }

    /**
     * Copies the map after a numeric key sort, but the resulting TreeMap orders keys by string
     * comparison whatever the insertion order. A non-integer key throws from the sort, a null
     * value throws NullPointerException, and null input yields an empty map.
     */
    public static TreeMap<String, Integer> toSortedIntervalMap(Map<String, Integer> in) {
        TreeMap<String, Integer> out = new TreeMap<>();
        if (in != null) {
            List<String> keys = new ArrayList<>(in.keySet());
            Collections.sort(keys, (k1, k2) -> compareIntervalKeys(k1, k2));
            for (String k : keys) {
                Integer value = in.get(k);
                Objects.requireNonNull(value);
                out.put(k, value);
            }
        }
        return out;
    }

    /**
     * 根据实例ID获取上一次是否处于限制状态
     *
     * @param unitInstanceId 实例ID
     * @return 上一次广告状态
     */
    public static boolean isLastLimited(Context context, long unitInstanceId) {
        String key = lastLimitKey(unitInstanceId);
        // false when nothing is stored, so a first limited verdict counts as a change.
        return PrefsUtil.getBoolean(context, key, false);
    }

    public static String lastLimitKey(long instanceId) {
        // Differs from the frequency limiter's last-limit key, so the two flags are stored
        // separately.
        return "key_ad_load_fail_last_limit," + instanceId;
    }

    public static void saveLastLimit(Context context, long instanceId, boolean isLimit) {
        PrefsUtil.putBoolean(context, lastLimitKey(instanceId), isLimit);
    }
}
