/*
 * Builds ad waterfalls per placement and shifts which ad fills each position according to how
 * often its loads succeed, with all position state kept in preferences. Each position is keyed by
 * placement, platform and slot index, and stores the bound instance id plus success and failure
 * counts. doCloudSmith reads those bindings to pick one ad per slot from the groups that share a
 * platform, drops restricted ads, and sorts the result by weighted eCPM. After each load,
 * notifyLoadResult finds every slot bound to the loaded instance and updates its counters. It may
 * then promote or demote the slot to a neighbouring ad, which the next doCloudSmith call picks up.
 * The static changed flag records that a binding moved until consumeChanged clears it.
 */
package ad.cloudsmith;

import android.content.Context;

import ad.config.AdConfigManager;
import ad.config.AdStrategyConfig;
import ad.report.AdReporter;
import logging.AdLogger;
import prefs.PrefsUtil;
import util.Tuple3;

import com.garvotia.android.multi.ad.data.AdDataInfo;
import com.garvotia.android.multi.ad.data.ControllerData;
import com.garvotia.android.multi.ad.data.GroupData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CloudSmith {

    public static final String TAG = "f";
    /**
     * Set to true by promotePrevious and demoteNext whenever a slot is rebound; read and reset
     * only through consumeChanged.
     */
    public static boolean changed = false;

    /**
     * Returns the ads to try for a placement, best weighted eCPM first, and appends an
     * "instanceId:reason," entry to disabledInstances for each ad rejected by isRestricted. When
     * CloudSmith is off it returns every unrestricted ad. When it is on, each platform's groups
     * are reduced to one chosen ad per slot by buildSmithList.
     */
    public static List<AdDataInfo> doCloudSmith(Context context, ControllerData controllerData, StringBuilder disabledInstances) {

        // A null controller, null groups and empty groups each log a different message but all
        // yield an immutable empty list.
        if (controllerData == null || controllerData.getGroups() == null || controllerData.getGroups().isEmpty()) {
            if (controllerData == null) {
                AdLogger.log(TAG + "  doCloudSmith controllerData为null");
            } else if (controllerData.getGroups() == null) {
                AdLogger.log(TAG + "  doCloudSmith controllerData.getGroups() 为null : " + controllerData.getPlacementId());
            } else {
                AdLogger.log(TAG + "  doCloudSmith controllerData.getGroups() size为0 : " + controllerData.getPlacementId());
            }
            return Collections.emptyList();
        }

        List<AdDataInfo> sortedList = new ArrayList<>();

        // Without CloudSmith the stored slot bindings are ignored and only restriction filtering
        // applies.
        if (!isCloudSmithEnabled(controllerData)) {
            List<AdDataInfo> adList = getAllAds(controllerData);
            for (AdDataInfo data : adList) {
                if (isRestricted(context, controllerData.getPlacementId(), data, disabledInstances)) {
                    continue;
                }
                sortedList.add(data);
            }
            return sortByEcpm(sortedList);
        }

        String placementId = controllerData.getPlacementId();
        // The three maps are parallel: for each platform id, element k of each list describes the
        // same group, in the order the groups appear in the controller.
        Tuple3<Map<Integer, List<List<AdDataInfo>>>, Map<Integer, List<Integer>>, Map<Integer, List<Long>>> grouped = groupByPlatform(controllerData);
        Map<Integer, List<List<AdDataInfo>>> groupListMap = grouped.first();
        Map<Integer, List<Integer>> startMap = grouped.second();
        Map<Integer, List<Long>> groupIdListMap = grouped.third();

        for (Map.Entry<Integer, List<List<AdDataInfo>>> entry : groupListMap.entrySet()) {
            Integer platformId = entry.getKey();
            List<AdDataInfo> list = buildSmithList(context, placementId, platformId,
                    entry.getValue(),
                    startMap.get(platformId),
                    groupIdListMap.get(platformId),
                    disabledInstances);

            // buildSmithList returns null when a platform has no groups or start indexes, so such
            // platforms contribute nothing.
            if (list != null) {
                sortedList.addAll(list);
            }
        }

        // The final sort decides the order across platforms, so the iteration order of the HashMap
        // does not affect the result.
        return sortByEcpm(sortedList);
    }

    /**
     * 获取controllerData中所有的数据
     */
    public static List<AdDataInfo> getAllAds(ControllerData controllerData) {
        // Group order is preserved, and groups whose ad list is null or empty are skipped; with no
        // groups the result is an empty list.
        List<AdDataInfo> list = new ArrayList<>();
        if (controllerData.getGroups() != null && !controllerData.getGroups().isEmpty()) {
            for (GroupData groupData : controllerData.getGroups()) {
                if (groupData.getAdList() != null && !groupData.getAdList().isEmpty()) {
                    list.addAll(groupData.getAdList());
                }
            }
        }
        return list;
    }

    /**
     * 获取升级阀值
     */
    public static double getPromoteThresholdOrDefault(GroupData groupData) {
        // A missing cloudsmith config or a non-positive value falls back to 0.8, so a slot is
        // promoted only above 80 percent success.
        double threshold = 0;
        if (groupData.getCloudsmith() != null) {
            threshold = groupData.getCloudsmith().getPromoteThreshold();
        }
        if (threshold <= 0) {
            threshold = 0.8;
        }
        return threshold;
    }

    /**
     * 获取开始判定成功率的最小请求数值
     */
    public static int getMinRequestCount(GroupData groupData) {
        // Missing or non-positive values become 10, meaning a slot needs ten recorded loads before
        // its rate is judged at all.
        int base = 0;
        if (groupData.getCloudsmith() != null) {
            base = groupData.getCloudsmith().getRequestBaseThreshold();
        }
        if (base <= 0) {
            base = 10;
        }
        AdLogger.log(TAG + "getMinRequestCount : " + base + " | groupId : " + groupData.getGroupId());
        return base;
    }

    /**
     * 获取降级阀值
     */
    public static double getDemoteThresholdOrDefault(GroupData groupData) {
        // Falls back to 0.3 when unset or non-positive; demotion needs a rate strictly below it,
        // so exactly 0.30 does not demote.
        double failThreshold = 0;
        if (groupData.getCloudsmith() != null) {
            failThreshold = groupData.getCloudsmith().getDemoteThreshold();
        }
        if (failThreshold <= 0) {
            failThreshold = 0.3;
        }
        return failThreshold;
    }

    /**
     * Chooses the ads for one platform. All groups are flattened into processedList, and every
     * group except the last becomes a slot filled by its stored or default ad. Restricted choices
     * are advanced to the next flat position, a few neighbours are added as backups, and the final
     * ad of the last group is appended at the end. csGroupIndex and csListIndex are written onto
     * the ads here, and dispatchLoadResult relies on the same numbering.
     */
    public static List<AdDataInfo> buildSmithList(Context context,
                                                  String placementId,
                                                  Integer platformId,
                                                  List<List<AdDataInfo>> groupList,
                                                  List<Integer> startList,
                                                  List<Long> groupIdList,
                                                  StringBuilder disabledInstances
    ) {
        // Returns null rather than an empty list; doCloudSmith checks for that.
        if (startList.isEmpty() || groupList.isEmpty()) {
            return null;
        }

        List<AdDataInfo> list = new ArrayList<>();
        List<AdDataInfo> processedList = new ArrayList<>();
        List<Integer> indexList = new ArrayList<>();

        int sourceListSize = groupList.size();
        // With several groups the slot logic applies; a single group falls through to the else
        // branch and keeps all of its unrestricted ads.
        if (sourceListSize > 1) {
            int index = 0;
            for (int i = 0; i < groupList.size(); i++) {
                int start = startList.get(i);
                // indexList[i] is the flat position of group i's default ad. Example: sizes 3, 2,
                // 2 with starts 1, 0, 1 give flat offsets 0, 3, 5 and indexList 1, 3, 6.
                indexList.add(start + index);
                for (int j = 0; j < groupList.get(i).size(); j++) {
                    groupList.get(i).get(j).setCsGroupIndex(i);
                    groupList.get(i).get(j).setCsListIndex(index++);
                }
                processedList.addAll(groupList.get(i));
            }

            AdDataInfo dataInfo;

            // Slots exist only for groups 0 to n-2. The last group is not a slot; it supplies the
            // closing ad added after filtering.
            for (int i = 0; i < sourceListSize - 1; i++) {

                //优先用原有的InstanceId
                long storedInstanceId = getStoredInstanceId(context, placementId, platformId, i);

                dataInfo = null;
                // A stored id of -1 means the slot has never been bound; a stored id that is no
                // longer in the flat list also falls back to the default.
                if (storedInstanceId >= 0) {
                    for (AdDataInfo temp : processedList) {
                        if (temp.getInstanceId() == storedInstanceId) {
                            dataInfo = temp;
                            break;
                        }
                    }
                }
                // Binding the default ad resets both counters, so success-rate statistics always
                // refer to the ad now held by the slot.
                if (dataInfo == null) {
                    //初始化-InstanceId
                    dataInfo = processedList.get(indexList.get(i));
                    resetCounters(context, placementId, platformId, i, dataInfo.getInstanceId());
                }

                //查看被限制的instanceId
                while (isRestricted(context, placementId, dataInfo, disabledInstances)) {
                    // A restricted ad is replaced by the next flat position, which may lie in a
                    // later group. The walk stops before the last flat element; if nothing usable
                    // is found, the slot is dropped. In the 3, 2, 2 example, a slot may advance up
                    // to position 5 but never to 6.
                    if (dataInfo.getCsListIndex() + 1 < processedList.size() - 1) {
                        dataInfo = processedList.get(dataInfo.getCsListIndex() + 1);
                    } else {
                        dataInfo = null;
                        break;
                    }
                    continue;
                }
                // Two slots can land on the same ad after advancing, so duplicates are skipped.
                if (dataInfo != null && !list.contains(dataInfo)) {
                    list.add(dataInfo);
                }
            }


            // Platform 4 gets only the chosen slot ads, the filter and the closing ad, without the
            // backups added below.
            if (platformId != 4) {
                for (int i = 1; i < list.size(); i++) {
                    // Looks only at the first pair of chosen ads that are adjacent in the flat
                    // list. If the first of that pair is not in group 0, the last ad of the
                    // previous group is put at the front; the loop then stops whether or not
                    // anything was added.
                    if (list.get(i - 1).getCsListIndex() + 1 != list.get(i).getCsListIndex()) {
                        //非连续跳过
                    } else {
                        //连续增加一个值
                        int csGroupIndex = list.get(i - 1).getCsGroupIndex();
                        if (csGroupIndex != 0) {
                            List<AdDataInfo> adDataInfos = groupList.get(csGroupIndex - 1);
                            list.add(0, adDataInfos.get(adDataInfos.size() - 1));
                        }
                        break;
                    }
                }

                // Extra ads are added after the last chosen ad: its flat successor, unless that
                // successor is the closing ad. Then come the default ads of the remaining slot
                // groups. In the 3, 2, 2 example, slots at positions 1 and 3 gain position 4,
                // giving 1, 3, 4 and later 6.
                if (list.size() > 1) {
                    AdDataInfo last = list.get(list.size() - 1);
                    if (last != null) {
                        int listIndex = last.getCsListIndex();
                        if (listIndex < processedList.size() - 2) {
                            AdDataInfo temp = processedList.get(listIndex + 1);
                            if (temp != null && !list.contains(temp)) {
                                list.add(temp);
                            }
                        }

                        //增加group默认显示的广告
                        int groupIndex = last.getCsGroupIndex();
                        for (int i = groupIndex + 1; i < sourceListSize - 1; i++) {
                            AdDataInfo item = groupList.get(i).get(startList.get(i));
                            if (item != null && !list.contains(item)) {
                                list.add(item);
                            }
                        }
                    }
                }
            }

            // Re-filters the whole list because the backups added above were never checked. Any ad
            // that is still restricted appends its reason to disabledInstances again.
            Iterator<AdDataInfo> iterator = list.iterator();
            while (iterator.hasNext()) {
                AdDataInfo temp = iterator.next();
                if (isRestricted(context, placementId, temp, disabledInstances)) {
                    iterator.remove();
                }
            }

            // The last ad of the last group is appended without a restriction check and always
            // ends the multi-group list.
            list.add(processedList.get(processedList.size() - 1));

        } else {
            // With one group there are no slots, so every ad in it is a candidate and the stored
            // bindings are not read.
            list.addAll(groupList.get(0));
            Iterator<AdDataInfo> iterator = list.iterator();
            while (iterator.hasNext()) {
                AdDataInfo dataInfo1 = iterator.next();
                if (isRestricted(context, placementId, dataInfo1, disabledInstances)) {
                    iterator.remove();
                }
            }
        }

        return list;
    }

    /**
     * After a success at flat position indexInternal for slot index, walks the later slots in
     * order. It finds each slot's stored ad further along the flat list and tries to promote it by
     * one position. start advances past each match, so a later slot is matched only at positions
     * after the earlier ones. The last flat element is never considered.
     */
    public static void reorderForward(Context context, ControllerData controllerData, List<AdDataInfo> list,
                                      int indexInternal, int listSize, String placementId, Integer platformId
            , Integer index, long instanceIdSource, UUID adRequestId) {
        int start = indexInternal + 1;
        AdDataInfo dataInfo;
        // Slots run to listSize-2 because the last group is not a slot, matching buildSmithList.
        for (int i = index + 1; i < listSize - 1; i++) {
            long storedInstanceId = getStoredInstanceId(context, placementId, platformId, i);
            for (int j = start; j < list.size() - 1; j++) {
                dataInfo = list.get(j);
                if (storedInstanceId != dataInfo.getInstanceId()) {
                    continue;
                }
                start = j + 1;
                // The position returned is ignored; only the rebinding and the upgrade report
                // matter here.
                promotePrevious(context, controllerData, list, j, listSize, placementId, platformId, i
                        , storedInstanceId, adRequestId);
                break;
            }
        }
    }

    /**
     * Moves slot index up to the ad just before indexInternal in the flat list. It returns the new
     * position, or indexInternal when nothing moves. Position 0 cannot go higher. The move is also
     * refused when the ad above is already held by slot index-1, which keeps two neighbouring
     * slots off the same ad.
     */
    public static int promotePrevious(Context context, ControllerData controllerData,
                                      List<AdDataInfo> list, int indexInternal, int listSize
            , String placementId, Integer platformId, Integer index, long instanceIdSource
            , UUID adRequestId) {
        if (indexInternal != 0) {
            long storedInstanceId = getStoredInstanceId(context, placementId, platformId, index - 1);

            AdDataInfo dataInfo = list.get(indexInternal - 1);
            if (dataInfo != null && dataInfo.getInstanceId() != storedInstanceId) {
                AdDataInfo sourceInstanceInfo = list.get(indexInternal);
                if (sourceInstanceInfo != null) {
                    // Type 1 in the upgrade report marks a promotion; demoteNext sends 2 for the
                    // same report.
                    AdReporter.reportAdRequestUpgrade(
                            controllerData.getStrategyId(),
                            controllerData.getCountry(),
                            placementId,
                            sourceInstanceInfo,
                            adRequestId,
                            dataInfo,
                            1);
                }
                // Rebinding resets the counts, so the promoted ad must earn its own rate before it
                // can move again.
                resetCounters(context, placementId, platformId, index, dataInfo.getInstanceId());

                changed =  true;
                return (indexInternal - 1);
            }
        }
        return indexInternal;
    }

    /**
     * Moves slot index down to the next ad in the flat list. Nothing moves if that ad is the
     * closing ad of the last group, is null, or is already held by slot index+1.
     */
    public static void demoteNext(Context context, ControllerData controllerData,
                                   List<AdDataInfo> list, int indexInternal, int listSize, String placementId
            , Integer platformId, Integer index, long instanceIdSource, UUID adRequestId) {
        // The bound size()-2 keeps the final flat element, the closing ad appended by
        // buildSmithList, out of reach of demotion.
        if (indexInternal < list.size() - 2) {
            long storedInstanceId = getStoredInstanceId(context, placementId, platformId, index + 1);
            AdDataInfo dataInfo = list.get(indexInternal + 1);
            if (dataInfo == null || dataInfo.getInstanceId() == storedInstanceId) {
                return;
            }
            AdDataInfo sourceInstanceInfo = list.get(indexInternal);
            if (sourceInstanceInfo != null) {
                AdReporter.reportAdRequestUpgrade(
                        controllerData.getStrategyId(),
                        controllerData.getCountry(),
                        placementId,
                        sourceInstanceInfo,
                        adRequestId,
                        dataInfo,
                        2);
            }
            resetCounters(context, placementId, platformId, index, dataInfo.getInstanceId());

            changed =  true;
        }
    }

    /**
     * Applies four limits in a fixed order: platform rate, instance load failures, instance
     * request count, then show frequency. The first limit that applies appends
     * "instanceId:reason," to disabledInstances and returns true, so each call records at most one
     * reason.
     */
    public static boolean isRestricted(Context context, String placementId, AdDataInfo dataInfo
            , StringBuilder disabledInstances) {
        if (AdRateLimiter.isRateLimited(context, dataInfo)) {
            AdLogger.log(TAG + "  doCloudSmith 平台被限制 : " + dataInfo.getInstanceId());
            disabledInstances.append(dataInfo.getInstanceId());
            disabledInstances.append(":");
            disabledInstances.append("platform_req,");
            return true;
        }

        if (InstanceLoadLimit.isLoadLimited(context, dataInfo)) {
            AdLogger.log(TAG + "  doCloudSmith 单个instance请求失败的限制 : " + dataInfo.getInstanceId());
            disabledInstances.append(dataInfo.getInstanceId());
            disabledInstances.append(":");
            disabledInstances.append("ins_fail,");
            return true;
        }

        // 单个instance请求次数的限制
        if (!InstanceRequestLimit.canRequestInstance(
                context,
                placementId,
                dataInfo)) {
            AdLogger.log(TAG + "  doCloudSmith 单个instance请求次数的限制 : " + dataInfo.getInstanceId());
            disabledInstances.append(dataInfo.getInstanceId());
            disabledInstances.append(":");
            disabledInstances.append("ins_req,");
            return true;
        }

        // 展示频率过高的限制
        FrequencyLimiter instance = FrequencyLimiter.getInstance();
        // FrequencyLimiter is used as a shared instance here, while the other three checks are
        // static calls.
        if (instance.shouldLimit(dataInfo)) {
            AdLogger.log(TAG + "  doCloudSmith 展示频率过高的限制 : " + dataInfo.getInstanceId());
            disabledInstances.append(dataInfo.getInstanceId());
            disabledInstances.append(":");
            disabledInstances.append("ins_show_frequency,");
            return true;
        }
        return false;
    }

    /**
     * 统计结果总计
     */
    public static void notifyLoadResult(Context context, long instanceID, UUID adRequestId, boolean isSucceeded) {
        // Finds slots by scanning every stored preference rather than by computing a key. One load
        // result therefore updates every placement, platform and slot currently bound to this
        // instance id.
        AdLogger.log(TAG + "notifyLoadResult instanceId : " + instanceID + " | isSucceeded : " + isSucceeded);

        Map<String, ?> values = PrefsUtil.getPreferences(context).getAll();
        if (values == null) {
            return;
        }
        Set<String> keySet = values.keySet();
        String placementId;
        Integer platformId;
        Integer index;

        for (String s : keySet) {
            // Only four-part keys are slot bindings: prefix, placement, platform and index. A
            // placement id containing a comma splits into more parts and is skipped.
            if (s.startsWith("key_could_smith_instance_id")) {
                String[] split = s.split(",");
                if (split.length == 4) {
                    placementId = split[1];
                    long instanceIdOld = PrefsUtil.getLong(context, s, -1);
                    // Compares against the stored binding, so loads of an instance that no slot
                    // currently holds change no counters.
                    if (instanceID == instanceIdOld) {
                        platformId = Integer.parseInt(split[2]);
                        index = Integer.parseInt(split[3]);
                        dispatchLoadResult(context, isSucceeded, placementId, platformId, index, instanceID, adRequestId);
                    }
                }
            }
        }
    }

    /**
     * Reads and clears the flag in one step; a caller sees true once per batch of rebindings.
     */
    public static boolean consumeChanged() {
        if (changed) {
            changed = false;
            return true;
        }
        return false;
    }

    /**
     * Records one load result for a slot, then may rebind it. The work runs inside the callback
     * given to loadController, and a null controller or disabled CloudSmith ends it. The counter
     * for success or failure is incremented. Once enough results exist, the rate decides promotion
     * or demotion. On success, later slots are also offered promotion via reorderForward.
     */
    public static void dispatchLoadResult(Context context, boolean isSucceeded, String placementId,
                                          Integer platformId, Integer index, long instanceIdSource, UUID adRequestId) {
        AdConfigManager.getInstance().loadController(placementId, (controllerData) -> {

            if (controllerData == null) {
                return;
            }
            if (!isCloudSmithEnabled(controllerData)) {
                AdLogger.log(TAG + "notifyLoadResult 由于没有启用CloudSmith不进行结果统计和升降级");
                return;
            }

            // Rebuilds the platform's groups in controller order so that flat positions match the
            // ones buildSmithList assigned.
            Tuple3<List<List<AdDataInfo>>, List<Integer>, List<Long>> tuple3 = collectEligibleGroups(controllerData, platformId);
            List<List<AdDataInfo>> groupList = tuple3.first();
            List<Integer> startList = tuple3.second();
            List<Long> groupIdList = tuple3.third();

            List<AdDataInfo> cacheList = new ArrayList<>();
            int sourceListSize = groupList.size();
            int cacheIndex = 0;
            int startIndex = 0;
            // A platform with a single group has no slots, so its results are not counted.
            if (sourceListSize > 1) {
                int groupIndex = 0;
                for (int i = 0; i < groupList.size(); i++) {
                    for (int j = 0; j < groupList.get(i).size(); j++) {
                        AdDataInfo dataInfo = groupList.get(i).get(j);
                        dataInfo.setCsGroupIndex(i);
                        dataInfo.setCsListIndex(groupIndex);
                        // cacheIndex and startIndex start at 0. An instance missing from the list
                        // is therefore treated as if it sat at the first flat position, and if it
                        // appears twice the later occurrence wins.
                        if (dataInfo.getInstanceId() == instanceIdSource) {
                            cacheIndex = i;
                            startIndex = groupIndex;
                        }
                        groupIndex++;
                    }
                    cacheList.addAll(groupList.get(i));
                }

                // The group that holds the loaded ad supplies the request-count and threshold
                // settings; if no group matches its id, nothing is recorded.
                long sourceGroupId = groupIdList.get(cacheIndex);
                GroupData sourceGroupData = null;
                if (controllerData.getGroups() != null ) {
                    for (GroupData groupData : controllerData.getGroups()) {
                        if (groupData.getGroupId() == sourceGroupId) {
                            sourceGroupData = groupData;
                            break;
                        }
                    }
                }
                if (sourceGroupData != null) {
                    //完成或者开始判断是否发生了转移
                    int succeededCount = getSucceededCount(context, placementId, platformId, index);
                    int failedCount = getFailedCount(context, placementId, platformId, index);
                    if (isSucceeded) {
                        succeededCount++;
                        setSucceededCount(context, placementId, platformId, index, succeededCount);
                    } else {
                        failedCount++;
                        setFailedCount(context, placementId, platformId, index, failedCount);
                    }

                    // Counts keep growing until a rebind resets them, so once the minimum is
                    // reached every later result re-evaluates the rate.
                    int total = succeededCount + failedCount;
                    if (total >= getMinRequestCount(sourceGroupData)) {
                        try {
                            // The rate is rounded to two decimals, half up. Example: 9 of 11 gives
                            // 0.818, which becomes 0.82 and exceeds the default 0.8, so the slot
                            // is promoted. 3 of 10 gives 0.30, which is not below 0.3, so nothing
                            // moves.
                            double rate = new BigDecimal(succeededCount).divide(new BigDecimal(total), 2, BigDecimal.ROUND_HALF_UP).doubleValue();
                            AdLogger.log(TAG + "notifyLoadResult 成功率计算结果 rate: " + rate);
                            // Promotion updates startIndex so that reorderForward below starts
                            // scanning after the slot's new position.
                            if (rate > getPromoteThresholdOrDefault(sourceGroupData)) {
                                //升级
                                startIndex = promotePrevious(context, controllerData, cacheList, startIndex, sourceListSize, placementId, platformId
                                        , index, instanceIdSource, adRequestId);
                            } else if (rate < getDemoteThresholdOrDefault(sourceGroupData)) {
                                //降级
                                demoteNext(context, controllerData, cacheList, startIndex, sourceListSize, placementId, platformId
                                        , index, instanceIdSource, adRequestId);
                            }
                        } catch (Throwable err) {
                            err.printStackTrace();
                        }
                    }

                    // Runs whether or not the minimum count was reached, so a single success can
                    // pull later slots forward.
                    if (isSucceeded) {
                        reorderForward(context, controllerData, cacheList, startIndex, sourceListSize, placementId, platformId
                                , index, instanceIdSource, adRequestId);
                    }

                }
            }
        });
    }

    /**
     * Returns the same three parallel lists as groupByPlatform, but only for groups whose first ad
     * has the given platform id. Groups with a null or empty ad list are skipped. Without groups,
     * all three lists come back empty.
     */
    public static Tuple3<List<List<AdDataInfo>>, List<Integer>, List<Long>> collectEligibleGroups(
            ControllerData ad ,
            Integer platformId) {
        List<List<AdDataInfo>> groups = new ArrayList<>();
        List<Integer> startIndexes = new ArrayList<>();
        List<Long> groupIds = new ArrayList<>();

        if (ad.getGroups() == null || ad.getGroups().isEmpty()) {
            return new Tuple3<>(groups, startIndexes, groupIds);
        }

        for (GroupData group : ad.getGroups()) {
            List<AdDataInfo> adList = group.getAdList();
            if (adList == null || adList.isEmpty()) {
                continue;
            }
            AdDataInfo info = adList.get(0);
            // The platform of a group is taken from its first ad; later ads in the group are not
            // checked.
            if (platformId != info.getPlatformId()) {
                //相同父级平台进行比较
                continue;
            }

            // 默认值校准
            int defaultLevel = group.getCloudsmith() != null ? group.getCloudsmith().getDefaultLevel() - 1 : 0;
            // defaultLevel counts from 1, so level 3 selects index 2. A missing config, a level of
            // 0 or below, or a level past the end of the list falls back to index 0; level 7 on
            // five ads gives 6, which resets to 0.
            int start = defaultLevel < 0 ? 0 : defaultLevel;
            if (start >= adList.size()) {
                start = 0;
            }

            groups.add(adList);
            startIndexes.add(start);
            groupIds.add(group.getGroupId());
        }

        return new Tuple3<>(groups, startIndexes, groupIds);
    }

    /**
     * Sorts the given list in place, highest weighted eCPM first, and returns that same list; null
     * stays null.
     */
    public static List<AdDataInfo> sortByEcpm(List<AdDataInfo> dataInfos) {
        if (dataInfos == null) {
            return null;
        }
        // Null entries compare as eCPM 0. Collections.sort is stable, so ties keep their incoming
        // order: 1.5, 3.0a, 3.0b becomes 3.0a, 3.0b, 1.5.
        Collections.sort(dataInfos, new Comparator<AdDataInfo>() {
            @Override
            public int compare(AdDataInfo adDataInfo, AdDataInfo t1) {
                double ecpm1 = adDataInfo != null ? adDataInfo.getWeightEcpm() : 0;
                double ecpm2 = t1 != null ? t1.getWeightEcpm() : 0;
                double dif = ecpm2 - ecpm1;
                if (dif > 0) {
                    return 1;
                }
                if (dif < 0) {
                    return -1;
                }
                return 0;
            }
        });
        return dataInfos;
    }

    /**
     * Collects preference keys to delete. A four-part slot binding whose placement no longer has
     * that platform group is added together with its success and failure count keys. Three-part
     * keys are kept, and any other shape is added on its own.
     */
    public static void recordUnusedKey(AdStrategyConfig adStrategyConfig, String key, List<String> unusedKey) {
        if (key.startsWith("key_could_smith_instance_id")) {
            String[] split = key.split(",");
            // Platform and index must parse as integers to rebuild the count keys, because
            // Integer.parseInt throws on any other text.
            if (split.length == 4) {
                String placementId = split[1];
                String platformId = split[2];
                String index = split[3];
                if (!adStrategyConfig.hasPlatformGroup(placementId, platformId)) {
                    unusedKey.add(key);
                    unusedKey.add(succeededCountKey(placementId, Integer.parseInt(platformId), Integer.parseInt(index)));
                    unusedKey.add(failedCountKey(placementId, Integer.parseInt(platformId), Integer.parseInt(index)));
                }
            } else if (split.length != 3) { // 3 parts: CloudSmithManager's (waterfall) key
                AdLogger.log(TAG + "delUnusedCloudSmith 添加无用key : " + key);
                unusedKey.add(key);
            }

        }
    }

    /**
     * Only the exact value 1 turns CloudSmith on; any other value means plain eCPM ordering.
     */
    public static boolean isCloudSmithEnabled(ControllerData ad) {
        return ad.getCloudSmithEnable() == 1;
    }

    /**
     * Used whenever a slot's ad changes. It binds the new instance and zeroes both counts, so
     * earlier results never count toward the new ad.
     */
    public static void resetCounters(Context context, String placementId, Integer platformId, Integer index
            , long instanceId) {
        setStoredInstanceId(context, placementId, platformId, index, instanceId);
        setSucceededCount(context, placementId, platformId, index, 0);
        setFailedCount(context, placementId, platformId, index, 0);
    }

    /**
     * Splits every non-empty group by the platform of its first ad and keeps group order within
     * each platform. The start index is clamped as in collectEligibleGroups. The three maps always
     * receive a platform's key together, so their lists stay the same length.
     */
    public static Tuple3<Map<Integer, List<List<AdDataInfo>>>, Map<Integer, List<Integer>>, Map<Integer, List<Long>>>
    groupByPlatform(ControllerData ad) {
        Map<Integer, List<Integer>> startIndexesMap = new HashMap<>();
        Map<Integer, List<List<AdDataInfo>>> groupListMap = new HashMap<>();
        Map<Integer, List<Long>> groupIdListMap = new HashMap<>();

        if (ad.getGroups() == null || ad.getGroups().isEmpty()) {
            return new Tuple3<>(groupListMap, startIndexesMap, groupIdListMap);
        }

        for (GroupData group : ad.getGroups()) {
            List<AdDataInfo> adList = group.getAdList();
            if (adList == null || adList.isEmpty()) {
                continue;
            }
            AdDataInfo infoData = adList.get(0);
            int platformId = infoData.getPlatformId();

            int defaultLevel = group.getCloudsmith() != null ? group.getCloudsmith().getDefaultLevel() - 1 : 0;
            int start = defaultLevel < 0 ? 0 : defaultLevel;
            if (start >= adList.size() ) {
                start = 0;
            }

            // The first group of a platform creates all three lists, and later groups append to
            // them.
            if (!groupListMap.containsKey(platformId)) {
                List<List<AdDataInfo>> list = new ArrayList<>();
                groupListMap.put(platformId, list);
                list.add(adList);

                List<Integer> startIndexes = new ArrayList<>();
                startIndexesMap.put(platformId, startIndexes);
                startIndexes.add(start);

                List<Long> idList = new ArrayList<>();
                groupIdListMap.put(platformId, idList);
                idList.add(group.getGroupId());

            } else {
                List<List<AdDataInfo>> list = groupListMap.get(platformId);
                if (list != null) {
                    list.add(adList);
                }
                List<Integer> listStart = startIndexesMap.get(platformId);
                if (listStart != null) {
                    listStart.add(start);
                }
                List<Long> idList = groupIdListMap.get(platformId);
                if (idList != null) {
                    idList.add(group.getGroupId());
                }
            }
        }
        return new Tuple3<>(groupListMap, startIndexesMap, groupIdListMap);
    }

    /**
     * Keys have four comma-separated parts, prefix, placement, platform and index, which
     * recordUnusedKey relies on when splitting.
     */
    public static String failedCountKey(String placementId, Integer platformId, Integer index) {
        return "key_could_smith_ad_failed_count" + "," + placementId + "," + platformId + "," + index;
    }

    public static void setFailedCount(Context context, String placementId, Integer platformId, Integer index, int failedCount){
        PrefsUtil.putInt(context, failedCountKey(placementId, platformId, index), failedCount);
    }

    public static int getFailedCount(Context context, String placementId, Integer platformId, Integer index) {
        return PrefsUtil.getInt(context, failedCountKey(placementId, platformId, index), 0);
    }

    public static String succeededCountKey(String placementId, Integer platformId, Integer index) {
        return "key_could_smith_ad_succeeded_count" + "," + placementId + "," + platformId + "," + index;
    }

    public static void setSucceededCount(Context context, String placementId, Integer platformId, Integer index, int succeededCount){
        PrefsUtil.putInt(context, succeededCountKey(placementId, platformId, index), succeededCount);
    }

    public static int getSucceededCount(Context context, String placementId, Integer platformId, Integer index) {
        return PrefsUtil.getInt(context, succeededCountKey(placementId, platformId, index), 0);
    }

    /**
     * notifyLoadResult finds bindings by this prefix and splits the key on commas into exactly
     * four parts.
     */
    public static String instanceIdKey(String placementId, Integer platformId, Integer index) {
        return "key_could_smith_instance_id" + "," + placementId + "," + platformId + "," + index;
    }

    public static void setStoredInstanceId(Context context, String placementId, Integer platformId
            , Integer index, long instanceId){
        PrefsUtil.putLong(context, instanceIdKey(placementId, platformId, index), instanceId);
    }

    public static long getStoredInstanceId(Context context, String placementId, Integer platformId, Integer index) {
        // Returns -1 when the slot has never been bound; buildSmithList treats any negative value
        // as unbound.
        return PrefsUtil.getLong(context, instanceIdKey(placementId, platformId, index), -1);
    }

}
