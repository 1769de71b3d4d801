/*
 * Holds one shared ad strategy chosen by the controller data's strategy mode: waterfall mode gives
 * WaterfallAdStrategy, and any other mode gives MixAdStrategy. getStrategy creates it lazily with
 * double-checked locking on the volatile field. updateStrategy drops the current strategy when a
 * placement's mode differs, so the next getStrategy builds the matching kind.
 */
package ad.cache;

import com.garvotia.android.multi.ad.data.ControllerData;

import ad.config.AdConfigManager;

/**
 * 广告策略模式管理器
 *
 */
public class AdStrategyManager {
    
    private static volatile AdStrategy strategy;
    /**
     * The last mode applied; getStrategy rewrites any non-waterfall value to mix.
     */
    private static int strategyMode;
    
    public static AdStrategy getStrategy() {
        if (strategy == null) {
            synchronized (AdStrategyManager.class) {
                if (strategy == null) {
                    if (strategyMode == ControllerData.STRATEGY_MODE_WATERFALL) {
                        strategy = new WaterfallAdStrategy();
                    } else {
                        strategyMode = ControllerData.STRATEGY_MODE_MIX;
                        strategy = new MixAdStrategy();
                    }
                }
            }
        }
        return strategy;
    }
    
    public static void updateStrategy(final String placementId) {
        synchronized (AdStrategyManager.class) {
            ControllerData data = AdConfigManager.getInstance().getControllerData(placementId);
            if (data != null) {
                if (data.getStrategyMode() != strategyMode) {
                    releaseStrategy();
                }
                strategyMode = data.getStrategyMode();
            }
            // Runs even without controller data and pushes the native pool size and flags into the
            // current or newly built strategy.
            getStrategy().updateConfig(placementId, AdConfigManager.getInstance().getNativePoolSize(),
                                       AdConfigManager.getInstance().getNativePoolFlags());
        }
    }
    
    /**
     * Not synchronized itself; updateStrategy calls it while holding the class lock.
     */
    public static void releaseStrategy(){
        if(strategy != null){
            strategy.release();
            strategy = null;
        }
    }
}
