/*
 * Holds one shared rewarded ad pool and picks its kind from strategyMode: waterfall mode builds a
 * RewardedWaterfallCachePool, while any other value builds a RewardedMixCachePool and resets
 * strategyMode to mix. updatePlacement reads the placement's config and releases the pool when the
 * strategy mode changes, so the next getPool builds the matching kind. It then pushes the rewarded
 * pool size and flags into the pool. Pool creation and swapping in getPool and updatePlacement run
 * under the class lock.
 */
package ad.cache;

import com.garvotia.android.multi.ad.data.ControllerData;

import ad.config.AdConfigManager;

public class RewardedCachePoolHolder {
    public static volatile AdStrategy<?> pool;
    public static int strategyMode;

    public static AdStrategy<?> getPool() {
        // Double-checked: the volatile field is read without the lock first, and the lock is taken
        // only when the pool must be built.
        if (pool == null) {
            synchronized (RewardedCachePoolHolder.class) {
                if (pool == null) {
                    if (strategyMode == ControllerData.STRATEGY_MODE_WATERFALL) {
                        pool = new RewardedWaterfallCachePool();
                    } else {
                        strategyMode = ControllerData.STRATEGY_MODE_MIX;
                        pool = new RewardedMixCachePool();
                    }
                }
            }
        }
        return pool;
    }

    public static void updatePlacement(String placementId) {
        synchronized (RewardedCachePoolHolder.class) {
            ControllerData controllerData = AdConfigManager.getInstance().getControllerData(placementId);
            if (controllerData != null) {
                // Released only on a real mode change; the same mode keeps the existing pool and
                // its cached ads.
                if (controllerData.getStrategyMode() != strategyMode) release();
                strategyMode = controllerData.getStrategyMode();
            }
            getPool().updateConfig(placementId, AdConfigManager.getInstance().getRewardedPoolSize(), AdConfigManager.getInstance().getRewardedPoolFlags());
        }
    }

    public static void release() {
        if (pool != null) {
            pool.release();
            pool = null;
        }
    }
}
