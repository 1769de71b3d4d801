package ad.cloudsmith;

import android.content.Context;

import com.garvotia.android.multi.ad.data.AdDataInfo;
import com.garvotia.android.multi.ad.data.ControllerData;

import ad.config.AdConfigManager;
import ad.config.AdStrategyConfig;
import ad.report.AdReporter;
import core.SdkContext;
import logging.AdLogger;
import network.NetworkUtils;
import prefs.PrefsUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * The mixed-mode (strategy_mode 2) twin of AdDispatcher: the ad list comes from CloudSmith's per-platform levels, and
 * load results move those levels.
 */
public class AdRequestHelper {
    private final static String TAG = "AdRequestHelper";

    /**
     * The placement's ads CloudSmith picks, minus the limited ones, bid and sorted.
     */
    public static void requestListAsync(Context context, ControllerData controllerData, AdDispatcher.ResultCallback callback) {
        // Without controller data the callback gets an empty list at once, with no bidding.
        if (null == controllerData) {
            callback.onResult(Collections.emptyList());
            return;
        }
        StringBuilder filterBuilder = new StringBuilder();
        // filterBuilder collects the ids CloudSmith removed. The list is copied, so bidList can
        // change it.
        List<AdDataInfo> completeList = new ArrayList<>(CloudSmith.doCloudSmith(context, controllerData, filterBuilder));
        String str = AdDispatcher.joinInstanceIds(completeList);
        AdLogger.log(TAG + "  doCloudSmith 返回的完整结果 : " + str);
        // The report is sent only when a store exists. Any failure there is swallowed, so bidding
        // still runs.
        try {
            if (AdConfigManager.getInstance().getStore() != null) {
                // Drops the builder's last character, the separator after the final removed id.
                String filterIds = filterBuilder.length() > 0 ? filterBuilder.substring(0, filterBuilder.length() - 1) : "";
                String log = "placementId=" + controllerData.getPlacementId() + ";in_list=" + AdDispatcher.joinInstanceIds(CloudSmith.getAllAds(controllerData))
                        + ";final_list=" + str + ";remove_list=" + filterIds;
                AdReporter.reportMessage(context, log);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        AdDispatcher.bidList(controllerData.getPlacementId(), completeList, callback);
    }

    /**
     * Bids the given list in place, then hands it to the callback.
     */
    public static void requestList(Context context, ControllerData controllerData, List<AdDataInfo> adList, AdDispatcher.ResultCallback callback) {
        // Unlike requestListAsync, this skips CloudSmith's pick and the limit filter, and adList
        // is bid as given.
        AdDispatcher.bidList(controllerData.getPlacementId(), adList, callback);
    }

    public static void onLoadStarted(String scene, AdDataInfo adDataInfo) {
        AdDispatcher.onLoadStarted(scene, adDataInfo);
    }

    public static void onImpression(int platformId, int adType, long instanceId, AdDataInfo adDataInfo) {
        AdDispatcher.onImpression(platformId, adType, instanceId, adDataInfo);
    }

    /**
     * A load succeeded.
     */
    public static void onLoadSucceeded(long instanceId, int platformId, int adType, UUID loaderUuid) {
        // A success moves CloudSmith's level for this loader and is recorded with the rate limiter
        // and the instance limit. Errors are reported with code -3005 and are never thrown.
        try {
            Context context = SdkContext.getInstance().getContext();
            CloudSmith.notifyLoadResult(context, instanceId, loaderUuid, true);
            AdRateLimiter.recordLoadSuccess(context, platformId, adType, instanceId);
            // The same record call takes 0 here and 1 on failure.
            InstanceLoadLimit.recordLoadFail(context, instanceId, 0);
        } catch (Throwable throwable) {
            AdReporter.reportException(-3005, throwable, "", adType, instanceId, platformId, null);
        }
    }

    /**
     * A load failed.
     */
    public static void onLoadFailed(long instanceId, UUID loaderUuid) {
        try {
            // Failures while offline are not counted, so they move no level and no limit. Errors
            // are reported with code -3006.
            if (NetworkUtils.isNetworkAvailable()) {
                Context context = SdkContext.getInstance().getContext();
                CloudSmith.notifyLoadResult(context, instanceId, loaderUuid, false);
                InstanceLoadLimit.recordLoadFail(context, instanceId, 1);
            }
        } catch (Throwable throwable) {
            AdReporter.reportException(-3006, throwable, "", 0, instanceId, 0, null);
        }
    }

    /**
     * A new config: drops CloudSmith's level keys of platforms no longer in their placement.
     */
    public static void applyConfig(Context context, AdStrategyConfig adStrategyConfig) {
        // Every stored preference key is checked, not only CloudSmith's, and recordUnusedKey picks
        // the obsolete ones. Keys are gathered first and removed only after the scan.
        List<String> obsoleteKeys = new ArrayList<>();
        for (String key : PrefsUtil.getPreferences(context).getAll().keySet()) {
            CloudSmith.recordUnusedKey(adStrategyConfig, key, obsoleteKeys);
        }
        for (String obsoleteKey : obsoleteKeys) {
            PrefsUtil.remove(context, obsoleteKey);
        }
    }
}
