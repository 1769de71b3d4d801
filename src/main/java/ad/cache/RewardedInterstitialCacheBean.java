/*
 * Rewarded-interstitial loader for one candidate ad, built either through the base loading
 * constructor with a listener and request id or around an existing ShowAdViewRewardedInterstitial.
 * createAdItem creates the ad item from the candidate's platform id and ad id, together with the
 * expose listener from the base class.
 */
package ad.cache;

import android.content.Context;

import ad.listener.AdLoadListener;
import ad.loader.ShowAdViewRewardedInterstitial;
import logging.AdLogger;

import com.garvotia.android.multi.ad.data.AdDataInfo;

import java.util.UUID;

public class RewardedInterstitialCacheBean extends AbstractAdLoader<ShowAdViewRewardedInterstitial> {

    public RewardedInterstitialCacheBean(Context context, long strategyId, String country, String placementId, AdDataInfo adInfo, UUID requestId, AdLoadListener listener) {
        super(context, strategyId, country, placementId, adInfo, requestId, listener);
        AdLogger.log("RewardedInterstitialCacheBean 加载激励插页广告缓存 placementId = " + placementId);
    }

    public RewardedInterstitialCacheBean(long strategyId, String country, AdDataInfo adInfo, ShowAdViewRewardedInterstitial adItem) {
        super(strategyId, country, adInfo, adItem);
    }

    @Override
    public ShowAdViewRewardedInterstitial createAdItem(AdDataInfo adInfo) {
        return new ShowAdViewRewardedInterstitial(adInfo.getPlatformId(), adInfo.getAdId(), createExposeListener());
    }
}
