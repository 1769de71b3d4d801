/*
 * Holds one interstitial strategy in a static field and builds it lazily from strategyMode:
 * waterfall builds ActivityInterstitialCache, and any other mode is rewritten to mix and builds
 * InterstitialMixCachePool. updateStrategy refreshes the mode from the placement's controller data
 * under the class lock before applying the interstitial pool size and flags.
 */
package ad.cache;

import com.garvotia.android.multi.ad.data.ControllerData;

import ad.config.AdConfigManager;

public class StrategyHolder {

    public static int strategyMode;
    public static volatile AdStrategy strategy;

    public static AdStrategy getStrategy() {
        if (strategy == null) {
            synchronized (StrategyHolder.class) {
                if (strategy == null) {
                    if (strategyMode == ControllerData.STRATEGY_MODE_WATERFALL) {
                        strategy = new ActivityInterstitialCache();
                    } else {
                        strategyMode = ControllerData.STRATEGY_MODE_MIX;
                        strategy = new InterstitialMixCachePool();
                    }
                }
            }
        }
        return strategy;
    }

    public static void updateStrategy(String placementId) {
        synchronized (StrategyHolder.class) {
            ControllerData controllerData = AdConfigManager.getInstance().getControllerData(placementId);
            if (controllerData != null) {
                // A mode change releases and nulls the current strategy, so the getStrategy call
                // below builds the type for the new mode before the config is applied.
                if (controllerData.getStrategyMode() != strategyMode) {
                    releaseStrategy();
                }
                strategyMode = controllerData.getStrategyMode();
            }
            getStrategy().updateConfig(placementId, AdConfigManager.getInstance().getInterstitialPoolSize(), AdConfigManager.getInstance().getInterstitialPoolFlags());
        }
    }

    public static void releaseStrategy() {
        if (strategy != null) {
            strategy.release();
            strategy = null;
        }
    }
}
