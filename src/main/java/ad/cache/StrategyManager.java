/*
 * Holds the single mix-banner pool and chooses its type from strategyMode: the waterfall mode
 * builds a MixBannerCache, and any other mode builds an ActivityMixBannerCache and records the mix
 * mode. refresh releases the pool when the controller's mode differs from the stored one, stores
 * the new mode and pushes the mix pool size and flags to the current or newly built pool.
 */
package ad.cache;

import com.garvotia.android.multi.ad.data.ControllerData;

import ad.config.AdConfigManager;

public class StrategyManager {
    public static volatile AdStrategy instance;
    /**
     * The last applied mode; it is set to the mix mode whenever a pool is built under a
     * non-waterfall mode.
     */
    public static int strategyMode;

    public static AdStrategy getInstance() {
        if (instance == null) {
            synchronized (StrategyManager.class) {
                if (instance == null) {
                    if (strategyMode == ControllerData.STRATEGY_MODE_WATERFALL) //瀑布流
                        instance = new MixBannerCache();
                    else {
                        strategyMode = ControllerData.STRATEGY_MODE_MIX;
                        instance = new ActivityMixBannerCache();
                    }
                }
            }
        }
        return instance;
    }

    public static void refresh(String controllerKey) {
        synchronized (StrategyManager.class) {
            // Without controller data the mode and pool stay as they are and only the config is
            // pushed.
            ControllerData data = AdConfigManager.getInstance().getControllerData(controllerKey);
            if (data != null) {
                // Only a change of mode throws away the loaded pool, so the next getInstance
                // builds the matching type.
                if (data.getStrategyMode() != strategyMode)
                    release();

                strategyMode = data.getStrategyMode();
            }
            getInstance().updateConfig(controllerKey, AdConfigManager.getInstance().getMixPoolSize(), AdConfigManager.getInstance().getMixPoolFlags());
        }
    }

    /**
     * The mode is kept, so the next getInstance builds the same kind of pool again.
     */
    public static void release() {
        if (instance != null) {
            instance.release();
            instance = null;
        }
    }

}
