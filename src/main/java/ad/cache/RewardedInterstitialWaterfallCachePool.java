package ad.cache;

import android.content.Context;

import ad.config.AdConfigManager;
import ad.listener.AdCallback;
import ad.listener.AdLoadListener;
import ad.loader.AdLoader;
import com.garvotia.android.multi.ad.data.AdDataInfo;

/** The waterfall-mode pool of rewarded interstitial ads (ad type 6). */
public class RewardedInterstitialWaterfallCachePool extends CachePoolManager<RewardedInterstitialCacheBean> {

    @Override
    public RewardedInterstitialCacheBean createBean(Context context, long strategyId, String country, String placementId, AdDataInfo adInfo, AdLoadListener loadListener) {
        return new RewardedInterstitialCacheBean(context, strategyId, country, placementId, adInfo, requestId, loadListener);
    }

    @Override
    public AdCallback getListener() {
        // Events go to the same rewarded-interstitial callback as the mix pool.
        return AdConfigManager.getInstance().getRewardedInterstitialPoolCallback();
    }

    /**
     * This pool does nothing when its cache fills or empties.
     */
    @Override
    public void onCacheReady(Context context, AdLoader adLoader) {
    }

    @Override
    public void onCacheEmpty(Context context) {
    }
}
