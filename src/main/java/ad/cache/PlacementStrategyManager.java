package ad.cache;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.garvotia.android.multi.ad.data.ControllerData;

import ad.config.AdConfigManager;

public class PlacementStrategyManager {
    public static volatile SparseArray<AdStrategy<BannerCache>> instances;
    public static final SparseIntArray strategyModes = new SparseIntArray(); // each slot (1001, 1002) has its own


    public static AdStrategy<BannerCache> getInstance(int placementId) {
        synchronized (PlacementStrategyManager.class) {
            if (instances == null)
                instances = new SparseArray<>();

            AdStrategy<BannerCache> tempStrategy;
            if (instances.get(placementId) == null) {
                if (strategyModes.get(placementId) == ControllerData.STRATEGY_MODE_WATERFALL) { //瀑布流
                    tempStrategy = new PlacementBannerCache();
                    ((PlacementBannerCache) tempStrategy).placementId2 = placementId;
                } else {
                    strategyModes.put(placementId, ControllerData.STRATEGY_MODE_MIX);
                    tempStrategy = new ActivityPlacementBannerCache();
                    ((ActivityPlacementBannerCache) tempStrategy).placementId3 = placementId;
                }
                instances.put(placementId, tempStrategy);
            } else
                tempStrategy = instances.get(placementId);
            return tempStrategy;
        }
    }

    public static void refresh(String controllerKey, int placementId) {
        synchronized (PlacementStrategyManager.class) {
            ControllerData data = AdConfigManager.getInstance().getControllerData(controllerKey);
            if (data != null) {
                if (data.getStrategyMode() != strategyModes.get(placementId))
                    release(placementId);

                strategyModes.put(placementId, data.getStrategyMode());
            }
            getInstance(placementId).updateConfig(controllerKey, AdConfigManager.getInstance().getSlotType(placementId), AdConfigManager.getInstance().getSlotSize(placementId));
        }
    }

    public static void release() {
        if (instances != null) {
            if (instances != null && instances.size() > 0) {
                for (int i = 0; i < instances.size(); i++) {
                    if (instances.valueAt(i) != null)
                        instances.valueAt(i).release();
                }
            }
            instances = null;
        }
    }

    /** Releases one slot's pool (its mode changed); the other slot keeps its own. */
    public static void release(int placementId) {
        if (instances != null && instances.get(placementId) != null) {
            instances.get(placementId).release();
            instances.remove(placementId);
        }
    }

    public static SparseArray<AdStrategy<BannerCache>> getInstances() {
        return instances;
    }
}
