/*
 * Rewarded-video loader for one candidate ad: one constructor loads through the base class with a
 * listener and request id, the other wraps an existing ShowAdViewRewarded. createAdItem builds the
 * video item from the candidate's platform id and ad id with the base expose listener, and show
 * records the scene, displays the ad and reports the outcome.
 */
package ad.cache;

import android.app.Activity;
import android.content.Context;

import ad.listener.AdLoadListener;
import ad.loader.ShowAdViewRewarded;
import logging.AdLogger;
import ad.report.AdReporter;
import com.garvotia.android.multi.ad.data.AdDataInfo;

import java.util.UUID;

public class RewardedCacheBean extends AbstractAdLoader<ShowAdViewRewarded> {

    public RewardedCacheBean(Context context, long strategyId, String country, String placementId, AdDataInfo adInfo, UUID requestId, AdLoadListener listener) {
        super(context, strategyId, country, placementId, adInfo, requestId, listener);
        AdLogger.log("RewardedCacheBean 加载激励广告缓存 placementId = " + placementId);
    }

    public boolean show(Activity activity, String scene) {
        // The scene is set as the item's report key before display, and the item's show result is
        // both reported with that scene and returned to the caller.
        getAdItem().reportKey = scene;
        boolean canPlay = getAdItem().show(activity);
        AdReporter.reportManagerAdShow(strategyId, this.country, placementId, 4, requestUuid, adInfo, scene, canPlay);
        return canPlay;
    }

    public RewardedCacheBean(long strategyId, String country, AdDataInfo adInfo, ShowAdViewRewarded adItem) {
        super(strategyId, country, adInfo, adItem);
    }

    @Override
    public ShowAdViewRewarded createAdItem(AdDataInfo adInfo) {
        return new ShowAdViewRewarded(adInfo.getPlatformId(), adInfo.getAdId(), createExposeListener());
    }
}
