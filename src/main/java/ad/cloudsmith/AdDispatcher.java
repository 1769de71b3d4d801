/*
 * Coordinates an ad placement's load pipeline. loadAds filters the controller's ads through
 * CloudSmithManager and reports the input, kept and removed instance ids. It then hands the kept
 * list to bidList, which merges bid results into it before the caller's callback receives it. The
 * load and impression hooks forward per-instance outcomes to the request, load, rate and frequency
 * limiters; each hook catches any throwable and reports it under its own negative code instead of
 * letting it escape. deleteUnusedKeys prunes stored preference entries whose instance no longer
 * appears in the current strategy config.
 */
package ad.cloudsmith;

import android.content.Context;
import android.util.LongSparseArray;

import com.garvotia.android.multi.ad.data.AdDataInfo;
import com.garvotia.android.multi.ad.data.ControllerData;
import com.garvotia.android.multi.ad.data.GroupData;

import ad.config.AdConfigManager;
import ad.config.AdStrategyConfig;

import ad.bidding.AdLoadDispatcher;
import ad.bidding.BidResult;
import ad.bidding.CompletionTracker;

import ad.report.AdReporter;

import logging.AdLogger;
import core.SdkContext;
import network.NetworkUtils;
import prefs.PrefsUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AdDispatcher {
    private final static String TAG = "o";


    /**
     * Receives the ordered list of ads to load: with null controller data it is an immutable empty
     * list, otherwise it is the same list object that bidList rearranged.
     */
    public interface ResultCallback {
        void onResult(List<AdDataInfo> completeList);
    }

    /**
     * Null controller data ends the call at once with an empty list; a null callback is tolerated
     * on every path and simply receives nothing.
     */
    public static void loadAds(Context context,
                               ControllerData controllerData, ResultCallback callback) {
        AdLogger.log(TAG + "===============start===========================");
        if (null == controllerData) {
            if (null != callback) {
                callback.onResult(Collections.emptyList());
            }
            return;
        }
        // The filter appends the ids it removes to this builder, which later becomes the
        // remove_list field of the report.
        StringBuilder filterBuilder = new StringBuilder();
        List<AdDataInfo> completeList = CloudSmithManager.filterAdsByCloudSmith(context, controllerData, filterBuilder);
        String str = joinInstanceIds(completeList);
        AdLogger.log(TAG + "  " + "doCloudSmith 返回的完整结果 : " + str);

        AdLogger.log(TAG + "===============end===========================");
        // Strips the builder's final character, such as a trailing separator after the last
        // removed id; an empty builder yields an empty string.
        String filterIds = filterBuilder.length() > 0 ? filterBuilder.substring(0, filterBuilder.length() - 1) : "";
        // 上报广告日志
        try {
            // The report is sent only when the config manager has a store; any failure while
            // building or sending it is printed and ignored, so bidding still runs.
            if (AdConfigManager.getInstance().getStore() != null) {
                String placementIdStr = "placementId=" + controllerData.getPlacementId();
                // Gathers every ad of the controller as it was before filtering, for the in_list
                // field.
                List<AdDataInfo> allAds = CloudSmithManager.collectAllAds(controllerData);
                // Produces one line such as
                // placementId=P;in_list=1,2,3;final_list=1,3;remove_list=2, comparing all of the
                // controller's ads with those the filter kept.
                String log = placementIdStr + ";in_list=" + joinInstanceIds(allAds) + ";final_list=" + str + ";remove_list=" + filterIds;
                AdReporter.reportMessage(context, log);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        // Runs whether or not the report succeeded; the callback fires only from bidList's
        // completion handler.
        bidList(controllerData.getPlacementId(), completeList, callback);
    }

    /**
     * Bids the list's bid ads in place: those with a bid take it and are re-inserted by weighted ecpm, those without
     * one are dropped; then the callback gets the list.
     */
    public static void bidList(String placementId, List<AdDataInfo> completeList, ResultCallback callback) {
        // The tracker's result maps instance id to its bid. The handler mutates completeList
        // itself, so after this call the caller's list no longer holds its original order.
        AdLoadDispatcher.dispatchBids(placementId, completeList, new CompletionTracker() {
            @Override
            public void onComplete(LongSparseArray<BidResult> result) {
                AdLogger.log(TAG + " onBidComplete");
                List<AdDataInfo> bsList = new ArrayList<>();
                List<AdDataInfo> bsStatus = new ArrayList<>();
                // Ads with bid type 0 stay where they are; only bid-type ads are split into
                // winners, which have a result, and losers, which have none.
                for (AdDataInfo finalInfo : completeList) {
                    // 判断bid_type是竞价广告才进行价格区分
                    if (finalInfo.getBidType() != 0) {
                        if (result.get(finalInfo.getInstanceId()) != null) {
                            finalInfo.setBidInfo(result.get(finalInfo.getInstanceId()));
                            bsList.add(finalInfo);
                        } else {
                            bsStatus.add(finalInfo);
                        }
                    }
                }
                // Both groups leave the list, and losers never return, so a bid ad without a
                // result is not loaded. Removal goes by equals, so every equal entry of a winner
                // is removed too.
                completeList.removeAll(bsList);
                completeList.removeAll(bsStatus);
                // 出价排序：插入更大价格的竞价广告实例
                for (int i = 0, size = bsList.size(); i < size; i++) {
                    AdDataInfo adDataInfo = bsList.remove(0);
                    int index = completeList.size(); // 默认插入末尾
                    for (int j = 0; j < completeList.size(); j++) {
                        // The strict comparison puts the bid ad before the first entry with a
                        // lower weighted ecpm and after any equal ones. For example, weights [50,
                        // 30, 10] and a bid of 30 give index 2, yielding [50, 30, 30, 10]; a bid
                        // below all of them goes to the end.
                        if (adDataInfo.getWeightEcpm() > completeList.get(j).getWeightEcpm()) {
                            index = j;
                            break;
                        }
                    }
                    completeList.add(index, adDataInfo);
                }
                // The joined id string is built only when debug logging is on.
                if (AdLogger.isDebugEnabled()) {
                    AdLogger.log(TAG + "  " + "Bid后返回的完整结果 : " + joinInstanceIds(completeList));
                }
                if (null != callback) {
                    callback.onResult(completeList);
                }
            }
        });

    }


    /**
     * Joins ids with commas and strips the trailing one, so ids 7 and 9 give "7,9"; null or empty
     * input gives an empty string.
     */
    public static String joinInstanceIds(List<AdDataInfo> adInfo) {
        if (adInfo == null || adInfo.isEmpty()) return "";
        StringBuilder sb = new StringBuilder();
        for (Iterator<AdDataInfo> iterator = adInfo.iterator(); iterator.hasNext(); ) {
            AdDataInfo adDataInfo = iterator.next();
            sb.append(adDataInfo.getInstanceId());
            sb.append(",");
        }

        return sb.substring(0, sb.length() - 1);
    }


    /**
     * Notifies the request limiter that a load began; a null ad is ignored. A failure is reported
     * as -3004 with the ad's fields, and a failure of that report is only printed.
     */
    public static void onLoadStarted(String scene, AdDataInfo adDataInfo) {
        if (null == adDataInfo) {
            return;
        }
        try {
            Context context = SdkContext.getInstance().getContext();
            InstanceRequestLimit.notifyLoadStart(context, scene, adDataInfo);
        } catch (Throwable e) {
            try {
                AdReporter.reportException(-3004, e, scene,
                        adDataInfo.getAdType(), adDataInfo.getInstanceId(), adDataInfo.getPlatformId(), null);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }


    /**
     * A failure is recorded only while the network is available, so loads that fail with no
     * connection touch neither the instance's last-result record nor its load-fail counter. Errors
     * are reported as -3006 with an empty scene and ad type 0.
     */
    public static void onLoadFailed(long instanceId, UUID loaderUuid) {
        try {
            if (NetworkUtils.isNetworkAvailable()) {
                Context context = SdkContext.getInstance().getContext();
                // 记录实例最后一次请求失败
                CloudSmithManager.onInstanceLoadResult(context, instanceId, loaderUuid, false);
                InstanceLoadLimit.recordLoadFail(context, instanceId, 1);
            }
        } catch (Throwable throwable) {
            AdReporter.reportException(-3006, throwable, "",
                    0, instanceId, 0, null);
        }
    }

    /**
     * Records a success with the cloud-smith tracker, the rate limiter and the load limiter, in
     * that order; a throwable skips the remaining steps and is reported as -3005.
     */
    public static void onLoadSucceeded(long instanceId, int platformId, int adType, UUID loaderUuid) {

        try {
            Context context = SdkContext.getInstance().getContext();
            CloudSmithManager.onInstanceLoadResult(context, instanceId, loaderUuid, true);
            AdRateLimiter.recordLoadSuccess(context, platformId, adType, instanceId);
            // Passes 0 for the same instance where onLoadFailed passes 1.
            InstanceLoadLimit.recordLoadFail(context, instanceId, 0);
        } catch (Throwable throwable) {
            AdReporter.reportException(-3005, throwable, "",
                    adType, instanceId, platformId, null);
        }
    }

    /**
     * Counts one show in the rate limiter and in each frequency window of FrequencyLimiter that
     * applies to the ad; the error report under -3007 carries instance id 0 rather than the one
     * given.
     */
    public static void onImpression(int platformId, int adType, long instanceId, AdDataInfo adDataInfo) {
        try {
            Context context = SdkContext.getInstance().getContext();
            AdRateLimiter.recordShow(context, platformId, adType, instanceId);
            FrequencyLimiter.getInstance().recordHits(adDataInfo);
        } catch (Throwable throwable) {
            AdReporter.reportException(-3007, throwable, "",
                    adType, 0L, platformId, null);
        }
    }

    /**
     * Collects the ids of all ads in every group of every controller; with a null config or no
     * controllers the list stays empty.
     */
    public static void deleteUnusedKeys(Context context, AdStrategyConfig adStrategyConfig) {
        List<Long> validInstanceIds = new ArrayList<>();
        if (adStrategyConfig != null) {
            Map<String, ControllerData> controllers = adStrategyConfig.getControllers();
            if (controllers != null) {
                for (ControllerData controller : controllers.values()) {
                    List<GroupData> groups = controller.getGroups();
                    if (groups != null && !groups.isEmpty()) {
                        for (GroupData group : groups) {
                            List<AdDataInfo> adList = group.getAdList();
                            if (adList != null && !adList.isEmpty()) {
                                for (AdDataInfo adDataInfo : adList) {
                                    validInstanceIds.add(adDataInfo.getInstanceId());
                                }
                            }
                        }
                    }

                }
            }
        }
        // Keys are gathered first and removed only after the loop, so the entries being scanned
        // are not changed mid-iteration.
        List<String> obsoleteKeys = new ArrayList<>();

        Map<String, ?> allEntries = PrefsUtil.getPreferences(context).getAll();
        // Each stored key is offered to all four collectors, and each one appends the key when it
        // matches that collector's own format and refers to an entry no longer in use.
        for (String key : allEntries.keySet()) {
            CloudSmithManager.collectUnusedCloudSmithKeys(adStrategyConfig, key, obsoleteKeys);
            InstanceRequestLimit.collectUnusedRequestKeys(validInstanceIds, key, obsoleteKeys);
            InstanceLoadLimit.collectUnusedLoadFailKeys(validInstanceIds, key, obsoleteKeys);
            FrequencyLimiter.collectStaleKeys(validInstanceIds, key, obsoleteKeys);
        }

        if (!obsoleteKeys.isEmpty()) {
            AdLogger.log(TAG + "delUnusedInstanceRequestInfo 删除无用key size : " + obsoleteKeys.size());
            for (String obsoleteKey : obsoleteKeys) {
                PrefsUtil.remove(context, obsoleteKey);
            }
        }
    }
}
