/*
 * Holds one shared rewarded-interstitial pool and chooses its kind from strategyMode: waterfall
 * mode builds a RewardedInterstitialWaterfallCachePool, while any other value builds a
 * RewardedInterstitialMixCachePool and resets strategyMode to mix. updatePlacement reads the
 * placement's config and drops the pool when the mode changes, so getPool rebuilds the matching
 * kind, then applies the rewarded-interstitial pool size and flags.
 */
package ad.cache;

import com.garvotia.android.multi.ad.data.ControllerData;

import ad.config.AdConfigManager;

public class RewardedInterstitialCachePoolHolder {
    public static volatile AdStrategy<?> pool;
    public static int strategyMode;

    public static AdStrategy<?> getPool() {
        // Double-checked creation: the volatile pool is read without the lock, which is taken only
        // while the pool is missing.
        if (pool == null) {
            synchronized (RewardedInterstitialCachePoolHolder.class) {
                if (pool == null) {
                    if (strategyMode == ControllerData.STRATEGY_MODE_WATERFALL) {
                        pool = new RewardedInterstitialWaterfallCachePool();
                    } else {
                        strategyMode = ControllerData.STRATEGY_MODE_MIX;
                        pool = new RewardedInterstitialMixCachePool();
                    }
                }
            }
        }
        return pool;
    }

    public static void updatePlacement(String placementId) {
        synchronized (RewardedInterstitialCachePoolHolder.class) {
            ControllerData controllerData = AdConfigManager.getInstance().getControllerData(placementId);
            if (controllerData != null) {
                // A changed mode releases the old pool first; an unchanged mode keeps it and its
                // cached ads.
                if (controllerData.getStrategyMode() != strategyMode) release();
                strategyMode = controllerData.getStrategyMode();
            }
            getPool().updateConfig(placementId, AdConfigManager.getInstance().getRewardedInterstitialPoolSize(), AdConfigManager.getInstance().getRewardedInterstitialPoolFlags());
        }
    }

    public static void release() {
        if (pool != null) {
            pool.release();
            pool = null;
        }
    }
}
