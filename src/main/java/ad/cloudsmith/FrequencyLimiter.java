/*
 * Caps how often ads are shown at five scopes: the whole app, one ad type, one instance, one
 * platform, and one platform with one ad type. recordHits, called on each impression, appends the
 * current time in seconds to in-memory lists for each scope that has a configured interval.
 * shouldLimit counts those lists within each interval's window. When a count exceeds its limit, a
 * block end time is persisted through FrequencyTimeUtil, and that scope stays blocked until then
 * regardless of the lists. Changes between limited and not limited are reported and stored as a
 * per-instance flag.
 */
package ad.cloudsmith;

import android.content.Context;

import com.garvotia.android.multi.ad.data.AdDataInfo;
import com.garvotia.android.multi.ad.data.AdnData;
import com.garvotia.android.multi.ad.data.ControllerData;
import com.garvotia.android.multi.ad.data.GlobalConfig;
import com.garvotia.android.multi.ad.data.ShowFrequencyInterval;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ad.config.AdConfigManager;
import logging.AdLogger;
import core.SdkContext;
import storage.FrequencyTimeUtil;
import prefs.PrefsUtil;
import ad.report.AdReporter;

public class FrequencyLimiter {
    /**
     * Every timestamp list is in seconds and in ascending order, since entries are only appended
     * with the current time; trimExpired relies on that order.
     */
    public final List<Long> globalTimes = new ArrayList<>();
    /**
     * Keyed by ad type; filled only when the global config has an interval for that type.
     */
    public final Map<Integer, List<Long>> adTypeTimes = new HashMap<>();
    /**
     * Keyed by instance id; filled only for ads that carry their own interval.
     */
    public final Map<Long, List<Long>> instanceTimes = new HashMap<>();
    /**
     * Keyed by platform id; filled only when that platform's config has a "global" interval.
     */
    public final Map<Integer, List<Long>> platformTimes = new HashMap<>();
    /**
     * Keyed by platform id, then by ad type.
     */
    public final Map<Integer, Map<Integer, List<Long>>> platformAdTypeTimes = new HashMap<>();
    /**
     * Set by recordHits from the ad just shown and read by the record helpers, so these fields
     * reflect the last shown ad. shouldLimit does not use them and looks up its own intervals.
     */
    public Map<String, ShowFrequencyInterval> adnIntervals;
    public Map<String, ShowFrequencyInterval> globalIntervals;
    public ShowFrequencyInterval instanceInterval;
    /**
     * Created lazily by getInstance; the counting state lives only in this object, so it starts
     * empty in each new process.
     */
    public static FrequencyLimiter instance = null;

    /**
     * Double-checked creation, so concurrent first callers share one instance.
     */
    public static FrequencyLimiter getInstance() {
        if (null == instance) {
            synchronized (FrequencyLimiter.class) {
                if (null == instance) {
                    instance = new FrequencyLimiter();
                }
            }
        }
        return instance;
    }

    /**
     * Walks the scopes from app-wide down to platform with ad type. For each scope it first honors
     * a stored block end time, then counts recent shows against the configured limit, and it
     * returns true at the first scope that blocks. A null ad counts as limited. Every other exit
     * records the outcome through updateLimitState.
     */
    public boolean shouldLimit(AdDataInfo adInfo) {
        if (null == adInfo) {
            return true;
        }
        Context context = SdkContext.getInstance().getContext();
        //当前广告的信息
        int platformId = adInfo.getPlatformId();
        int adType = adInfo.getAdType();
        long instanceId = adInfo.getInstanceId();
        //实例上的展示频率间隔
        ShowFrequencyInterval instanceInterval = adInfo.getShowFrequencyInterval();
        //广告平台上的展示频率间隔
        AdnData adnData = AdConfigManager.getInstance().getAdnData(platformId);
        //全局上的展示频率间隔
        GlobalConfig globalConfig = AdConfigManager.getInstance().getGlobalConfig();


        Map<String, ShowFrequencyInterval> adnIntervals = adnData != null ? adnData.getShowFrequencyIntervalMap() : null;
        Map<String, ShowFrequencyInterval> globalIntervals = globalConfig != null ? globalConfig.getShowFrequencyIntervalMap() : null;
        // Times are whole seconds, matching the stored block end times and the interval windows.
        long currentTime = System.currentTimeMillis() / 1000;
        // A stored end time still in the future blocks without any counting.
        if (currentTime < FrequencyTimeUtil.getGlobalLimitEndTime(context)) {
            updateLimitState(adInfo, true);
            AdLogger.logWithTag("1917", "展示频率#全应用#限制时间未到，被限制，" + adInfo.toEasyString());
            return true;
        }
        if (globalIntervals != null && globalIntervals.containsKey("global")) {
            ShowFrequencyInterval interval = globalIntervals.get("global");
            if (interval != null) {
                if (!globalTimes.isEmpty()) {
                    trimExpired(globalTimes, currentTime, interval.getInterval());
                }

                AdLogger.logWithTag("1917", "展示频率#全应用#" + "，" + interval.getInterval() + "秒内，" + globalTimes.size() + "次 #" + adInfo.toEasyString());
                // Limits only when the count exceeds the limit. With a limit of 3, four shows
                // within the interval block until now plus the block duration (4 > 3), while three
                // shows pass.
                if (globalTimes.size() > interval.getLimit()) {
                    // Persisting the end time means later checks stop at the earlier end-time test
                    // without recounting.
                    FrequencyTimeUtil.setGlobalLimitEndTime(context, currentTime + interval.getBlockDuration());
                    updateLimitState(adInfo, true);
                    AdLogger.logWithTag("1917", "展示频率#全应用#被限制，" + adInfo.toEasyString() + "，限制时长：" + interval.getBlockDuration());
                    return true;
                }
            }
        }
        if (currentTime < FrequencyTimeUtil.getAdTypeLimitEndTime(context, adType)) {
            updateLimitState(adInfo, true);
            AdLogger.logWithTag("1917", "展示频率#广告类型#限制时间未到，被限制，" + adInfo.toEasyString());
            return true;
        }
        // Ad type intervals share the global map under the type as a decimal string, so type 2
        // uses key "2".
        if (globalIntervals != null && globalIntervals.containsKey(adType + "")) {
            ShowFrequencyInterval interval = globalIntervals.get(adType + "");

            if (interval != null) {
                List<Long> times = adTypeTimes.get(adType);
                // With no recorded show for this type, the count check is skipped.
                if (times != null) {
                    trimExpired(times, currentTime, interval.getInterval());
                    AdLogger.logWithTag("1917", "展示频率#广告类型#" + "，" + interval.getInterval() + "秒内，" + times.size() + "次 #" + adInfo.toEasyString());
                    if (times.size() > interval.getLimit()) {
                        FrequencyTimeUtil.setAdTypeLimitEndTime(context, adType, currentTime + interval.getBlockDuration());
                        updateLimitState(adInfo, true);
                        AdLogger.logWithTag("1917", "展示频率#广告类型#被限制，" + adInfo.toEasyString() + "，限制时长：" + interval.getBlockDuration());
                        return true;
                    }
                }
            }
        }
        if (currentTime < FrequencyTimeUtil.getInstanceLimitEndTime(context, instanceId)) {
            updateLimitState(adInfo, true);
            AdLogger.logWithTag("1917", "展示频率#实例#限制时间未到，被限制，" + adInfo.toEasyString());
            return true;
        }
        // Checked only when the ad carries its own interval; counts come from the shows recorded
        // for this instance id.
        if (instanceInterval != null) {
            List<Long> times = instanceTimes.get(instanceId);
            if (times != null) {
                trimExpired(times, currentTime, instanceInterval.getInterval());
                AdLogger.logWithTag("1917", "展示频率#实例#" + "，" + instanceInterval.getInterval() + "秒内，" + times.size() + "次 #" + adInfo.toEasyString());
                if (times.size() > instanceInterval.getLimit()) {
                    FrequencyTimeUtil.setInstanceLimitEndTime(context, instanceId, currentTime + instanceInterval.getBlockDuration());
                    updateLimitState(adInfo, true);
                    AdLogger.logWithTag("1917", "展示频率#实例#被限制，" + adInfo.toEasyString() + "，限制时长：" + instanceInterval.getBlockDuration());
                    return true;
                }
            }
        }
        if (currentTime < FrequencyTimeUtil.getPlatformLimitEndTime(context, platformId)) {
            updateLimitState(adInfo, true);
            AdLogger.logWithTag("1917", "展示频率#平台#限制时间未到，被限制，" + adInfo.toEasyString());
            return true;
        }
        // The platform scope uses the platform's own map under "global", and the
        // platform-with-ad-type scope below reads the same map under the ad type's string.
        if (adnIntervals != null && adnIntervals.containsKey("global")) {
            ShowFrequencyInterval interval = adnIntervals.get("global");
            if (interval != null) {
                List<Long> times = platformTimes.get(platformId);
                if (times != null) {
                    trimExpired(times, currentTime, interval.getInterval());
                    AdLogger.logWithTag("1917", "展示频率#平台#" + "，" + interval.getInterval() + "秒内，" + times.size() + "次 #" + adInfo.toEasyString());
                    if (times.size() > interval.getLimit()) {
                        FrequencyTimeUtil.setPlatformLimitEndTime(context, platformId, currentTime + interval.getBlockDuration());
                        updateLimitState(adInfo, true);
                        AdLogger.logWithTag("1917", "展示频率#平台#被限制，" + adInfo.toEasyString() + "，限制时长：" + interval.getBlockDuration());
                        return true;
                    }
                }
            }
        }
        if (currentTime < FrequencyTimeUtil.getPlatformAdTypeLimitEndTime(context, platformId, adType)) {
            updateLimitState(adInfo, true);
            AdLogger.logWithTag("1917", "展示频率#平台+广告类型#限制时间未到，被限制，" + adInfo.toEasyString());
            return true;
        }
        if (adnIntervals != null && adnIntervals.containsKey(adType + "")) {
            ShowFrequencyInterval interval = adnIntervals.get(adType + "");
            if (interval != null) {
                // Both levels must exist; a platform with no recorded show of this type is not
                // limited here.
                Map<Integer, List<Long>> typeTimesMap = platformAdTypeTimes.get(platformId);
                if (typeTimesMap != null) {
                    List<Long> times = typeTimesMap.get(adType);
                    if (times != null) {
                        trimExpired(times, currentTime, interval.getInterval());
                        AdLogger.logWithTag("1917", "展示频率#平台+广告类型#" + "，" + interval.getInterval() + "秒内，" + times.size() + "次 #" + adInfo.toEasyString());
                        if (times.size() > interval.getLimit()) {
                            FrequencyTimeUtil.setPlatformAdTypeLimitEndTime(context, platformId, adType, currentTime + interval.getBlockDuration());
                            updateLimitState(adInfo, true);
                            AdLogger.logWithTag("1917", "展示频率#平台+广告类型#被限制，" + adInfo.toEasyString() + "，限制时长：" + interval.getBlockDuration());
                            return true;
                        }
                    }
                }
            }

        }

        // Reached only when no scope blocks; it is reported as a release if the stored flag says
        // limited.
        updateLimitState(adInfo, false);
        return false;
    }

    /**
     * Refreshes the shared interval fields from the ad's own, platform and global config before
     * the helpers run, because each helper reads those fields. All five helpers then use one
     * shared timestamp.
     */
    public void recordHits(AdDataInfo adInfo) {
        if (null == adInfo) {
            return;
        }
        int platformId = adInfo.getPlatformId();
        int adType = adInfo.getAdType();
        long instanceId = adInfo.getInstanceId();
        // Must be set before recordInstanceHit, which reads this field rather than a parameter.
        instanceInterval = adInfo.getShowFrequencyInterval();
        AdnData adnData = AdConfigManager.getInstance().getAdnData(platformId);
        GlobalConfig globalConfig = AdConfigManager.getInstance().getGlobalConfig();

        adnIntervals = adnData != null ? adnData.getShowFrequencyIntervalMap() : null;
        globalIntervals = globalConfig != null ? globalConfig.getShowFrequencyIntervalMap() : null;
        long currentTime = System.currentTimeMillis() / 1000;

        recordGlobalHit(currentTime, platformId, adType, instanceId);
        recordAdTypeHit(currentTime, platformId, adType, instanceId);
        recordInstanceHit(currentTime, platformId, adType, instanceId);
        recordPlatformHit(currentTime, platformId, adType, instanceId);
        recordPlatformAdTypeHit(currentTime, platformId, adType, instanceId);
    }

    /**
     * Counts only while a global interval exists, so shows made with none configured are never
     * recorded and a later config starts from zero.
     */
    public final void recordGlobalHit(long currentTime, int platformId, int adType, long instanceId) {
        if (globalIntervals != null && globalIntervals.containsKey("global")) {
            ShowFrequencyInterval interval = globalIntervals.get("global");
            if (interval == null) return;
            if (!globalTimes.isEmpty()) {
                trimExpired(globalTimes, currentTime, interval.getInterval());
            }
            globalTimes.add(currentTime);
        }
    }

    /**
     * Creates the list on the first show of this type; otherwise it drops entries older than the
     * window before appending, so each list grows only with shows inside about one interval.
     */
    public final void recordAdTypeHit(long currentTime, int platformId, int adType, long instanceId) {
        if (globalIntervals != null && globalIntervals.containsKey(adType + "")) {
            ShowFrequencyInterval interval = globalIntervals.get(adType + "");
            if (interval == null) return;
            List<Long> times = adTypeTimes.get(adType);
            if (times == null) {
                times = new ArrayList<>();
                times.add(currentTime);
                adTypeTimes.put(adType, times);
            } else {
                trimExpired(times, currentTime, interval.getInterval());
                times.add(currentTime);
            }
        }
    }

    /**
     * Reads the instanceInterval field set by recordHits; for an ad without its own interval, its
     * list is left untouched.
     */
    public final void recordInstanceHit(long currentTime, int platformId, int adType, long instanceId) {
        if (instanceInterval != null) {
            List<Long> times = instanceTimes.get(instanceId);
            if (times == null) {
                times = new ArrayList<>();
                times.add(currentTime);
                instanceTimes.put(instanceId, times);
            } else {
                trimExpired(times, currentTime, instanceInterval.getInterval());
                times.add(currentTime);
            }
        }
    }

    /**
     * Keyed by platform and gated on the platform map's "global" entry, mirroring the platform
     * check in shouldLimit.
     */
    public final void recordPlatformHit(long currentTime, int platformId, int adType, long instanceId) {
        if (adnIntervals != null && adnIntervals.containsKey("global")) {
            ShowFrequencyInterval interval = adnIntervals.get("global");
            if (interval == null) return;
            List<Long> times = platformTimes.get(platformId);

            if (times == null) {
                times = new ArrayList<>();
                times.add(currentTime);
                platformTimes.put(platformId, times);
            } else {
                trimExpired(times, currentTime, interval.getInterval());
                times.add(currentTime);
            }
        }
    }

    /**
     * Creates both the inner map and the list on a platform's first use, or only the list for a
     * new ad type on a known platform.
     */
    public final void recordPlatformAdTypeHit(long currentTime, int platformId, int adType, long instanceId) {
        if (adnIntervals != null && adnIntervals.containsKey(adType + "")) {
            ShowFrequencyInterval interval = adnIntervals.get(adType + "");
            if (interval == null) return;
            Map<Integer, List<Long>> typeTimesMap = platformAdTypeTimes.get(platformId);
            if (typeTimesMap == null) {
                typeTimesMap = new HashMap<>();
                List<Long> times = new ArrayList<>();
                times.add(currentTime);
                typeTimesMap.put(adType, times);
                platformAdTypeTimes.put(platformId, typeTimesMap);
            } else {
                List<Long> times = typeTimesMap.get(adType);
                if (times == null) {
                    times = new ArrayList<>();
                    times.add(currentTime);
                    typeTimesMap.put(adType, times);
                } else {
                    trimExpired(times, currentTime, interval.getInterval());
                    times.add(currentTime);
                }
            }
        }
    }

    /**
     * Removes entries from the head while they are older than the window and stops at the first
     * one that is not, relying on ascending order. For example, times [100, 150, 190] with current
     * time 200 and window 60 drop 100 (age 140) and stop at 150 (age 50), leaving [150, 190]. An
     * entry exactly windowSeconds old is kept.
     */
    public final void trimExpired(List<Long> times, long currentTime, int windowSeconds) {
        Iterator<Long> iterator = times.iterator();
        while (iterator.hasNext()) {
            Long t = iterator.next();
            if (currentTime - t > windowSeconds) {
                iterator.remove();
            } else {
                break;
            }
        }
    }

    /**
     * Yields keys of the form key_ad_show_frequency_last_limit,<instanceId>, the format
     * collectStaleKeys parses back.
     */
    public static String buildLimitKey(long instanceId) {
        return "key_ad_show_frequency_last_limit" + "," + instanceId;
    }

    public static boolean isLimitFlagSet(Context context, long instanceId) {
        return PrefsUtil.getBoolean(context, buildLimitKey(instanceId));
    }

    public static void setLimitFlag(Context context, long instanceId, boolean isLimited) {
        PrefsUtil.putBoolean(context, buildLimitKey(instanceId), isLimited);
    }

    /**
     * Does nothing when the stored flag already equals the new state, so only transitions are
     * reported; a transition first loads the ad's placement controller and reports from its
     * callback.
     */
    public static void updateLimitState(AdDataInfo adInfo, boolean currentlyLimited) {
        if (adInfo == null) return;

        Context context = SdkContext.getInstance().getContext();
        boolean recordedState = isLimitFlagSet(context, adInfo.getInstanceId());

        if (recordedState != currentlyLimited) {
            AdConfigManager.getInstance().loadController(
                    adInfo.getPlacementId(),
                    controllerData -> onControllerLoaded(adInfo, currentlyLimited, context, controllerData)
            );
        }
    }

    /**
     * Reports 1 on becoming limited and 2 on being released, then stores the new state. With a
     * null controller neither happens, so the same transition is tried again on the next check.
     */
    public static void onControllerLoaded(AdDataInfo adInfo, boolean currentlyLimited, Context context, ControllerData controllerData) {
        if (controllerData == null) return;

        AdReporter.reportAdRequestLimit(
                controllerData.getStrategyId(),
                controllerData.getCountry(),
                controllerData.getPlacementId(),
                adInfo,
                LimitType.IMPRESSION_FREQUENCY_LIMITED,
                currentlyLimited ? 1 : 2
        );

        setLimitFlag(context, adInfo.getInstanceId(), currentlyLimited);
    }

    /**
     * Splits keys on commas and expects exactly two parts, with a numeric instance id in the
     * second as produced by buildLimitKey; a non-numeric id makes Long.parseLong throw to the
     * caller. A key whose id is in the valid list is kept; otherwise it is rebuilt from the same
     * prefix and id and listed for removal.
     */
    public static void collectStaleKeys(List<Long> validInstanceIds,
                                         String key, List<String> obsoleteKeys) {
        if (key.startsWith("show_frequency_instance")) {
            String[] parts = key.split(",");
            if (parts.length == 2) {
                long instanceId = Long.parseLong(parts[1]);
                if (!validInstanceIds.contains(instanceId)) {
                    obsoleteKeys.add("show_frequency_instance" + "," + parts[1]);
                }
            }
        }
        if (key.startsWith("key_ad_show_frequency_last_limit")) {
            String[] parts = key.split(",");
            if (parts.length == 2) {
                long instanceId = Long.parseLong(parts[1]);
                if (!validInstanceIds.contains(instanceId)) {
                    obsoleteKeys.add("key_ad_show_frequency_last_limit" + "," + parts[1]);
                }
            }
        }
    }
}
