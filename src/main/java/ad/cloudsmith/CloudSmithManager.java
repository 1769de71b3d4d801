/*
 * Picks which ad instance each group of a placement should load, and moves that choice up or down
 * the group's ad list based on load outcomes. For each placement and group, shared preferences
 * hold the current instance id plus success and failure counters. filterAdsByCloudSmith builds the
 * load list: it takes each group's stored instance or default level and steps past instances that
 * isAdFiltered rejects. Load results arrive through onInstanceLoadResult, which finds the groups
 * whose stored instance matches and hands off, after a controller load, to handleLoadResult. That
 * method updates the counters and, once enough results exist, promotes or demotes the instance and
 * resets the counters.
 */
package ad.cloudsmith;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.garvotia.android.multi.ad.data.AdDataInfo;
import com.garvotia.android.multi.ad.data.ControllerData;
import com.garvotia.android.multi.ad.data.GroupData;

import ad.config.AdConfigManager;
import ad.config.AdStrategyConfig;
import ad.report.AdReporter;
import logging.AdLogger;
import prefs.PrefsUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CloudSmithManager {
    /**
     * Prefix placed in front of every log message in this class.
     */
    public static final String TAG = "d";
    /**
     * Set true whenever a promotion or demotion stores a new instance; nothing in this class
     * clears it.
     */
    public static boolean levelAdjusted = false;

    /**
     * Promotion moves to the ad just before the current one in the group's list. The loop keeps
     * the last matching index if an instance id appears twice. At index 0, or when the id is not
     * in the list, nothing is stored and the counters are not reset, so the next result is judged
     * on the same growing counts.
     */
    public static void promoteUserLevel(Context context, ControllerData controllerData, String placementId, GroupData groupData, long instanceId, UUID uuid) {
        if (groupData.getAdList() != null) {
            int currentIndex = -1;
            AdDataInfo currentAd = null;
            for (int i = 0; i < groupData.getAdList().size(); i++) {
                if (groupData.getAdList().get(i).getInstanceId() == instanceId) {
                    currentAd = groupData.getAdList().get(i);
                    currentIndex = i;
                }
            }
            if (currentIndex > 0 && currentAd != null) {
                AdDataInfo targetAd = groupData.getAdList().get(currentIndex - 1);
                long targetInstanceId = targetAd.getInstanceId();
                // Storing the new instance also zeroes both counters, which starts a fresh sample
                // for it.
                resetInstance(context, placementId, groupData.getGroupId(), targetInstanceId);
                // Reports type 1 for a promotion, with both the previous ad and the new one.
                AdReporter.reportAdRequestUpgrade(controllerData.getStrategyId(), controllerData.getCountry(), placementId, currentAd, uuid, targetAd, 1);
                levelAdjusted = true;
                AdLogger.log(TAG + "userLevelUp \u7528\u6237\u7ea7\u522b\u63d0\u5347\u6210\u529f placementId: " + placementId + " | groupId : " + groupData.getGroupId() + " | currentInstanceId : " + targetInstanceId);
            } else {
                AdLogger.log(TAG + "userLevelUp \u7528\u6237\u7ea7\u522b\u63d0\u5347\u5931\u8d25 placementId: " + placementId + " | groupId : " + groupData.getGroupId() + " | currentInstanceId : " + instanceId);
            }
        }
    }

    /**
     * Adds to keys the preference entries that belong to no current group. Only keys with the
     * instance-id prefix are examined. A three-part key whose group the config lacks is added
     * together with its success and failure counter keys. A three-part key for a known group is
     * kept, as is a four-part key; a key with any other number of parts is added on its own.
     */
    public static void collectUnusedCloudSmithKeys(AdStrategyConfig adStrategyConfig, String key, List<String> keys) {
        long parseLong;
        String succeededCountKey;
        if (!key.startsWith("key_could_smith_instance_id")) {
            return;
        }
        String[] split = key.split(",");
        if (split.length == 3) {
            String placementId = split[1];
            String groupId = split[2];
            if (!adStrategyConfig.hasGroup(placementId, groupId)) {
                keys.add(key);
                // A group id that is not a number throws NumberFormatException here.
                parseLong = Long.parseLong(groupId);
                succeededCountKey = succeededCountKey(placementId, parseLong);
                keys.add(succeededCountKey);
                String failedCountKey = failedCountKey(placementId, parseLong);
                keys.add(failedCountKey);
                AdLogger.log(TAG + "delUnusedCloudSmith \u6dfb\u52a0\u65e0\u7528key : " + key + " | " + succeededCountKey + " | " + failedCountKey);
                return;
            }
            return;
        }
        if (split.length == 4) { // CloudSmith's (mixed mode) key
            return;
        }
        AdLogger.log(TAG + "delUnusedCloudSmith \u6dfb\u52a0\u65e0\u7528key : " + key);
        keys.add(key);
    }

    /**
     * Returns the ads to load for a controller. With CloudSmith on, each group contributes its
     * selected ad first, then every other ad that isAdFiltered accepts follows, except ads with
     * platform id 4. With CloudSmith off, every unfiltered ad is returned in group order. A null
     * controller, or a missing or empty group list, gives an empty immutable list. Each rejection
     * appends an entry to reasons.
     */
    public static List<AdDataInfo> filterAdsByCloudSmith(Context context, ControllerData controllerData, StringBuilder reasons) {
        if (controllerData != null && controllerData.getGroups() != null && !controllerData.getGroups().isEmpty()) {
            ArrayList arrayList = new ArrayList();
            List<AdDataInfo> collectAllAds = collectAllAds(controllerData);
            if (isCloudSmithEnabled(controllerData)) {
                AdLogger.log(TAG + "  doCloudSmith \u5f53\u524d\u5e7f\u544a\u914d\u7f6e : " + describeAds(collectAllAds));
                for (GroupData groupData : controllerData.getGroups()) {
                    Pair<AdDataInfo, List<AdDataInfo>> selectGroupAds = selectGroupAds(context, controllerData.getPlacementId(), groupData, reasons);
                    if (selectGroupAds != null) {
                        if (selectGroupAds.first != null) {
                            arrayList.add(selectGroupAds.first);
                        }
                        // Ads that selectGroupAds found filtered are dropped from the pool so they
                        // are not checked again; ads of the group it never visited stay in the
                        // pool.
                        List<AdDataInfo> list = selectGroupAds.second;
                        if (list != null && !list.isEmpty()) {
                            collectAllAds.removeAll(selectGroupAds.second);
                        }
                    }
                }
                // Removing the chosen ads keeps them from being added twice; removal relies on
                // AdDataInfo equality.
                collectAllAds.removeAll(arrayList);
                for (AdDataInfo adDataInfo : collectAllAds) {
                    // Each isAdFiltered call can also report and store a rate-limit change through
                    // AdRateLimiter.
                    if (!isAdFiltered(context, controllerData.getPlacementId(), adDataInfo, reasons) && adDataInfo.getPlatformId() != 4) {
                        arrayList.add(adDataInfo);
                    }
                }
                // When only one ad made it through, the remaining pool is scanned again without
                // the platform id 4 exclusion, so such ads can fill in as a backup.
                if (arrayList.size() == 1) {
                    for (AdDataInfo remainingAd : collectAllAds) {
                        if (!arrayList.contains(remainingAd) && !isAdFiltered(context, controllerData.getPlacementId(), remainingAd, reasons)) {
                            arrayList.add(remainingAd);
                        }
                    }
                }
                AdLogger.log(TAG + "doCloudSmith \u7ed3\u679c : " + describeAds(arrayList));
                return arrayList;
            }
            ArrayList unfilteredAds = new ArrayList();
            for (AdDataInfo candidate : collectAllAds) {
                if (!isAdFiltered(context, controllerData.getPlacementId(), candidate, reasons)) {
                    unfilteredAds.add(candidate);
                }
            }
            AdLogger.log(TAG + "  doCloudSmith \u6ca1\u6709\u5f00\u542fCloudSmith : " + describeAds(unfilteredAds));
            return unfilteredAds;
        }
        if (controllerData == null) {
            AdLogger.log(TAG + "  doCloudSmith controllerData\u4e3anull");
        } else if (controllerData.getGroups() == null) {
            AdLogger.log(TAG + "  doCloudSmith controllerData.getGroups() \u4e3anull : " + controllerData.getPlacementId());
        } else {
            AdLogger.log(TAG + "  doCloudSmith controllerData.getGroups() size\u4e3a0 : " + controllerData.getPlacementId());
        }
        return Collections.emptyList();
    }

    /**
     * Flattens every group's ad list in group order; a group with a null or empty list adds
     * nothing. The result is a new mutable list, so callers can remove from it.
     */
    public static List<AdDataInfo> collectAllAds(ControllerData controllerData) {
        ArrayList arrayList = new ArrayList();
        if (controllerData.getGroups() != null && !controllerData.getGroups().isEmpty()) {
            for (GroupData groupData : controllerData.getGroups()) {
                if (groupData.getAdList() != null && !groupData.getAdList().isEmpty()) {
                    arrayList.addAll(groupData.getAdList());
                }
            }
        }
        return arrayList;
    }

    // Starting at the default level and wrapping around, skips filtered ads until an unfiltered one is found.
    public static Pair<AdDataInfo, List<AdDataInfo>> selectGroupAds(Context context, String placementId, GroupData groupData, StringBuilder reasons) {
        List<AdDataInfo> currentAds;
        int position;
        int startIndex;
        if (groupData != null && groupData.getAdList() != null && !groupData.getAdList().isEmpty()) {
            List<AdDataInfo> allAds = groupData.getAdList();
            // A value of -1 means no instance has been stored for this group.
            long savedInstanceId = getSavedInstanceId(context, placementId, groupData.getGroupId());
            AdDataInfo adDataInfo = null;
            if (savedInstanceId >= 0) {
                Iterator<AdDataInfo> it = allAds.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    AdDataInfo next = it.next();
                    if (next.getInstanceId() == savedInstanceId) {
                        adDataInfo = next;
                        break;
                    }
                }
            }
            // A stored id that is no longer in the list, or no stored id at all, falls back to the
            // default level, which also stores that instance and resets its counters. Without a
            // cloudsmith config no fallback happens, and the pair carries a null ad and an empty
            // list.
            if (adDataInfo == null && groupData.getCloudsmith() != null) {
                adDataInfo = getDefaultAd(context, placementId, groupData);
            }
            ArrayList arrayList = new ArrayList();
            // An unfiltered chosen ad is returned as is, with an empty list.
            if (adDataInfo != null && isAdFiltered(context, placementId, adDataInfo, reasons)) {
                // The rejected ad goes first in the list; that position is checked below to detect
                // that nothing replaced it.
                arrayList.add(adDataInfo);
                int size = allAds.size();
                // The default level is 1-based: zero or a negative level clamps to index 0, and a
                // level past the end of the list starts at 0.
                int defaultIndex = groupData.getCloudsmith() != null ? groupData.getCloudsmith().getDefaultLevel() - 1 : 0;
                if (defaultIndex < 0) {
                    defaultIndex = 0;
                }
                if (defaultIndex < size) {
                    startIndex = defaultIndex;
                } else {
                    startIndex = 0;
                }
                // Visits every position once, wrapping around; for example, size 4 with default
                // level 3 starts at index 2 and visits 2, 3, 0, 1. The rejected ad itself is
                // skipped by instance id.
                int endIndex = startIndex + size;
                for (int index = startIndex; index < endIndex; index++) {
                    if (index >= size) {
                        currentAds = allAds;
                        position = index - size;
                    } else {
                        currentAds = allAds;
                        position = index;
                    }
                    AdDataInfo candidate = currentAds.get(position);
                    if (candidate.getInstanceId() != adDataInfo.getInstanceId()) {
                        if (!isAdFiltered(context, placementId, candidate, reasons)) {
                            // The replacement is returned but not stored, so the stored instance
                            // and its counters stay unchanged.
                            adDataInfo = candidate;
                            break;
                        }
                        arrayList.add(candidate);
                    }
                    allAds = currentAds;
                }
                if (adDataInfo == arrayList.get(0)) { // every ad of the group is filtered
                    adDataInfo = null;
                }
            }
            // The second element lists every ad found filtered during this call, including the
            // rejected start ad.
            return new Pair<>(adDataInfo, arrayList);
        }
        return null;
    }

    /**
     * Only the value 1 turns CloudSmith on.
     */
    public static boolean isCloudSmithEnabled(ControllerData controllerData) {
        return controllerData.getCloudSmithEnable() == 1;
    }

    public static String describeAds(List<AdDataInfo> list) {
        return AdDispatcher.joinInstanceIds(list);
    }

    /**
     * Returns the ad at the group's 1-based default level, using index 0 when the level is
     * missing, zero or negative, and stores it as the group's instance with counters reset.
     * Returns null, storing nothing, for a null context, an empty placement id, a missing group or
     * ad list, or a level beyond the end of the list.
     */
    @Nullable
    public static AdDataInfo getDefaultAd(Context context, String placementId, GroupData groupData) {
        List<AdDataInfo> adList;
        AdDataInfo adDataInfo = null;
        if (context != null && !TextUtils.isEmpty(placementId) && groupData != null && (adList = groupData.getAdList()) != null && !adList.isEmpty()) {
            int defaultLevel = groupData.getCloudsmith() != null ? groupData.getCloudsmith().getDefaultLevel() - 1 : 0;
            if (defaultLevel < 0) {
                defaultLevel = 0;
            }
            if (defaultLevel < adList.size()) {
                adDataInfo = adList.get(defaultLevel);
                resetInstance(context, placementId, groupData.getGroupId(), adDataInfo.getInstanceId());
            }
        }
        return adDataInfo;
    }

    /**
     * Success rate a sample must exceed to promote; 0.8 when the group has no config or the value
     * is at or below zero.
     */
    public static double getPromoteThresholdOrDefault(GroupData groupData) {
        double threshold;
        if (groupData.getCloudsmith() != null) {
            threshold = groupData.getCloudsmith().getPromoteThreshold();
        } else {
            threshold = 0.0d;
        }
        if (threshold <= 0.0d) {
            return 0.8d;
        }
        return threshold;
    }

    /**
     * Results needed since the last reset before a rate is judged; 10 when unset or not positive,
     * so the minimum is always positive.
     */
    public static int getMinRequestCount(GroupData groupData) {
        int requestBaseThreshold;
        if (groupData.getCloudsmith() != null) {
            requestBaseThreshold = groupData.getCloudsmith().getRequestBaseThreshold();
        } else {
            requestBaseThreshold = 0;
        }
        if (requestBaseThreshold <= 0) {
            requestBaseThreshold = 10;
        }
        AdLogger.log(TAG + "getMinRequestCount : " + requestBaseThreshold + " | groupId : " + groupData.getGroupId());
        return requestBaseThreshold;
    }

    /**
     * Success rate below which the instance is demoted; 0.3 when unset or not positive.
     */
    public static double getDemoteThresholdOrDefault(GroupData groupData) {
        double threshold;
        if (groupData.getCloudsmith() != null) {
            threshold = groupData.getCloudsmith().getDemoteThreshold();
        } else {
            threshold = 0.0d;
        }
        if (threshold <= 0.0d) {
            return 0.3d;
        }
        return threshold;
    }

    /**
     * Key holding the group's current instance id. onInstanceLoadResult and
     * collectUnusedCloudSmithKeys expect exactly three comma-separated parts, so a placement id
     * that contains a comma is not matched by them.
     */
    public static String instanceIdKey(String placementId, long groupId) {
        return "key_could_smith_instance_id," + placementId + "," + groupId;
    }

    public static long getSavedInstanceId(Context context, String placementId, long groupId) {
        String instanceIdKey = instanceIdKey(placementId, groupId);
        long savedInstanceId = PrefsUtil.getLong(context, instanceIdKey, -1L);
        AdLogger.log(TAG + "\u83b7\u53d6\u7528\u6237\u52a0\u8f7d\u5e7f\u544a\u5b9e\u4f8bID key : " + instanceIdKey + " | instanceId : " + savedInstanceId);
        return savedInstanceId;
    }

    public static String failedCountKey(String placementId, long groupId) {
        return "key_could_smith_ad_failed_count," + placementId + "," + groupId;
    }

    public static String succeededCountKey(String placementId, long groupId) {
        return "key_could_smith_ad_succeeded_count," + placementId + "," + groupId;
    }

    public static int getFailedCount(Context context, String placementId, long groupId) {
        return PrefsUtil.getInt(context, failedCountKey(placementId, groupId), 0);
    }

    public static int getSucceededCount(Context context, String placementId, long groupId) {
        return PrefsUtil.getInt(context, succeededCountKey(placementId, groupId), 0);
    }

    /**
     * Runs four checks in order and stops at the first one that rejects, appending
     * "instanceId:reason," to reasons. The order is the daily show-rate limit, the instance
     * failure limit, the request-count limit, then show frequency. The rate check can itself
     * report and store a limit change.
     */
    public static boolean isAdFiltered(Context context, String placementId, AdDataInfo adDataInfo, StringBuilder reasons) {
        if (AdRateLimiter.isRateLimited(context, adDataInfo)) {
            AdLogger.log(TAG + "  doCloudSmith \u5e73\u53f0\u88ab\u9650\u5236 : " + adDataInfo.getInstanceId());
            reasons.append(adDataInfo.getInstanceId()).append(":").append("platform_req,");
            return true;
        }
        if (InstanceLoadLimit.isLoadLimited(context, adDataInfo)) {
            AdLogger.log(TAG + "  doCloudSmith \u5355\u4e2ainstance\u8bf7\u6c42\u5931\u8d25\u7684\u9650\u5236 : " + adDataInfo.getInstanceId());
            reasons.append(adDataInfo.getInstanceId()).append(":").append("ins_fail,");
            return true;
        }
        if (!InstanceRequestLimit.canRequestInstance(context, placementId, adDataInfo)) {
            AdLogger.log(TAG + "  doCloudSmith \u5355\u4e2ainstance\u8bf7\u6c42\u6b21\u6570\u7684\u9650\u5236 : " + adDataInfo.getInstanceId());
            reasons.append(adDataInfo.getInstanceId()).append(":").append("ins_req,");
            return true;
        }
        if (FrequencyLimiter.getInstance().shouldLimit(adDataInfo)) {
            AdLogger.log(TAG + "  doCloudSmith \u5c55\u793a\u9891\u7387\u8fc7\u9ad8\u7684\u9650\u5236 : " + adDataInfo.getInstanceId());
            reasons.append(adDataInfo.getInstanceId()).append(":").append("ins_show_frequency,");
            return true;
        }
        return false;
    }

    public static void saveFailedCount(Context context, String placementId, long groupId, int count) {
        PrefsUtil.putInt(context, failedCountKey(placementId, groupId), count);
    }

    public static void saveSucceededCount(Context context, String placementId, long groupId, int count) {
        PrefsUtil.putInt(context, succeededCountKey(placementId, groupId), count);
    }

    public static void saveInstanceId(Context context, String placementId, long groupId, long instanceId) {
        String instanceIdKey = instanceIdKey(placementId, groupId);
        AdLogger.log(TAG + "\u8bbe\u7f6e\u7528\u6237\u52a0\u8f7d\u5e7f\u544a\u5b9e\u4f8bID key : " + instanceIdKey + " | instanceId: " + instanceId);
        PrefsUtil.putLong(context, instanceIdKey, instanceId);
    }

    /**
     * Promotion, demotion and default selection store instances through here, so the counters are
     * zeroed each time the group's instance changes.
     */
    public static void resetInstance(Context context, String placementId, long groupId, long instanceId) {
        saveInstanceId(context, placementId, groupId, instanceId);
        saveSucceededCount(context, placementId, groupId, 0);
        saveFailedCount(context, placementId, groupId, 0);
    }

    /**
     * Demotion moves to the ad just after the current one in the group's list and reports type 2.
     * When the current ad is last or not found, it falls back to the default level without a
     * report. If even that yields no ad, nothing is stored.
     */
    public static void demoteUserLevel(Context context, ControllerData controllerData, String placementId, GroupData groupData, long instanceId, UUID uuid) {
        AdDataInfo adDataInfo;
        if (groupData.getAdList() != null) {
            int currentIndex = -1;
            AdDataInfo currentAd = null;
            for (int i = 0; i < groupData.getAdList().size(); i++) {
                if (groupData.getAdList().get(i).getInstanceId() == instanceId) {
                    currentAd = groupData.getAdList().get(i);
                    currentIndex = i;
                }
            }
            if (currentIndex >= 0 && currentIndex < groupData.getAdList().size() - 1) {
                AdDataInfo nextAd = groupData.getAdList().get(currentIndex + 1);
                if (nextAd != null && currentAd != null) {
                    AdReporter.reportAdRequestUpgrade(controllerData.getStrategyId(), controllerData.getCountry(), placementId, currentAd, uuid, nextAd, 2);
                }
                adDataInfo = nextAd;
            } else {
                adDataInfo = getDefaultAd(context, placementId, groupData);
            }
            if (adDataInfo != null) {
                long targetInstanceId = adDataInfo.getInstanceId();
                resetInstance(context, placementId, groupData.getGroupId(), targetInstanceId);
                levelAdjusted = true;
                AdLogger.log(TAG + "userLevelUp \u7528\u6237\u7ea7\u522b\u964d\u4f4e\u6210\u529f placementId: " + placementId + " | groupId : " + groupData.getGroupId() + " | currentInstanceId : " + targetInstanceId);
                return;
            }
            AdLogger.log(TAG + "userLevelUp \u7528\u6237\u7ea7\u522b\u964d\u4f4e\u5931\u8d25 placementId: " + placementId + " | groupId : " + groupData.getGroupId() + " | currentInstanceId : " + instanceId);
        }
    }

    /**
     * Counts one result for the group and judges the success rate once successes plus failures
     * reach the minimum. The rate is rounded half up to two places. For example, 9 successes and 1
     * failure give 0.90, above the default 0.8, so the instance is promoted; 2 successes and 8
     * failures give 0.20, below 0.3, and demote it. A rate between the thresholds, or equal to
     * either one, changes nothing and the counters keep growing. Results for a disabled controller
     * or an unknown group are dropped without counting.
     */
    public static void handleLoadResult(long groupId, Context context, String placementId, boolean succeeded, long instanceId, UUID uuid, ControllerData controllerData) {
        if (controllerData == null) {
            return;
        }
        if (!isCloudSmithEnabled(controllerData)) {
            AdLogger.log(TAG + "notifyLoadResult \u7531\u4e8e\u6ca1\u6709\u542f\u7528CloudSmith\u4e0d\u8fdb\u884c\u7ed3\u679c\u7edf\u8ba1\u548c\u5347\u964d\u7ea7");
            return;
        }
        GroupData groupData = null;
        if (controllerData.getGroups() != null) {
            Iterator<GroupData> it = controllerData.getGroups().iterator();
            while (true) {
                if (it.hasNext()) {
                    GroupData next = it.next();
                    if (next.getGroupId() == groupId) {
                        groupData = next;
                        break;
                    }
                } else {
                    break;
                }
            }
        }
        if (groupData == null) {
            return;
        }
        int succeededCount = getSucceededCount(context, placementId, groupId);
        int failedCount = getFailedCount(context, placementId, groupId);
        if (succeeded) {
            succeededCount++;
            saveSucceededCount(context, placementId, groupId, succeededCount);
        } else {
            failedCount++;
            saveFailedCount(context, placementId, groupId, failedCount);
        }
        AdLogger.log(TAG + "notifyLoadResult \u89e6\u53d1\u4fee\u6539\u6210\u529f\u6216\u5931\u8d25\u6b21\u6570 placementId: " + placementId + " | groupId : " + groupId + " | succeededCount : " + succeededCount + " | failedCount : " + failedCount);
        int totalCount = succeededCount + failedCount;
        if (totalCount < getMinRequestCount(groupData)) {
            return;
        }
        try {
            // totalCount is at least the positive minimum here, so the divisor is never zero.
            double doubleValue = new BigDecimal(succeededCount).divide(new BigDecimal(totalCount), 2, BigDecimal.ROUND_HALF_UP).doubleValue();
            AdLogger.log(TAG + "notifyLoadResult \u6210\u529f\u7387\u8ba1\u7b97\u7ed3\u679c rate: " + doubleValue);
            if (doubleValue > getPromoteThresholdOrDefault(groupData)) {
                promoteUserLevel(context, controllerData, placementId, groupData, instanceId, uuid);
            } else if (doubleValue < getDemoteThresholdOrDefault(groupData)) {
                demoteUserLevel(context, controllerData, placementId, groupData, instanceId, uuid);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Fetches the placement's controller and passes the result on in the callback.
     */
    public static void dispatchLoadResult(Context context, boolean succeeded, String placementId, long groupId, long instanceId, UUID uuid) {
        AdConfigManager.getInstance().loadController(placementId, controllerData -> handleLoadResult(groupId, context, placementId, succeeded, instanceId, uuid, controllerData));
    }

    /**
     * Scans every stored preference for instance-id keys and dispatches the result to each
     * placement and group whose stored instance equals this one, so one result can count for
     * several groups. Keys without exactly three parts are ignored.
     */
    public static void onInstanceLoadResult(Context context, long instanceId, UUID uuid, boolean succeeded) {
        AdLogger.log(TAG + "notifyLoadResult instanceId : " + instanceId + " | isSucceeded : " + succeeded);
        Map<String, ?> all = PrefsUtil.getPreferences(context).getAll();
        if (all != null) {
            for (String key : all.keySet()) {
                if (key.startsWith("key_could_smith_instance_id")) {
                    String[] split = key.split(",");
                    if (split.length == 3) {
                        String placementId = split[1];
                        String groupId = split[2];
                        if (instanceId == PrefsUtil.getLong(context, key, -1L)) {
                            dispatchLoadResult(context, succeeded, placementId, Long.parseLong(groupId), instanceId, uuid);
                        }
                    }
                }
            }
        }
    }
}
