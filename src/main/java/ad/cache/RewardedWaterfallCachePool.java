/*
 * Rewarded pool for the waterfall strategy: CachePoolManager drives loading, while this class
 * supplies one RewardedCacheBean per candidate and routes listener events to the rewarded pool
 * callback from AdConfigManager.
 */
package ad.cache;

import android.content.Context;

import ad.config.AdConfigManager;
import ad.listener.AdCallback;
import ad.listener.AdLoadListener;
import ad.loader.AdLoader;
import com.garvotia.android.multi.ad.data.AdDataInfo;

public class RewardedWaterfallCachePool extends CachePoolManager<RewardedCacheBean> {

    @Override
    public RewardedCacheBean createBean(Context context, long strategyId, String country, String placementId, AdDataInfo adInfo, AdLoadListener loadListener) {
        // requestId is fixed for the life of this pool, so every bean it creates carries the same
        // id.
        return new RewardedCacheBean(context, strategyId, country, placementId, adInfo, requestId, loadListener);
    }

    @Override
    public AdCallback getListener() {
        return AdConfigManager.getInstance().getRewardedPoolCallback();
    }

    @Override
    public void onCacheReady(Context context, AdLoader adLoader) {

    }

    @Override
    public void onCacheEmpty(Context context) {

    }
}
