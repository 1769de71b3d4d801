/*
 * Keeps one banner pool per slot and picks the pool type from that slot's strategy mode: the
 * waterfall mode gives a PlacementBannerCache, and any other mode gives an
 * ActivityPlacementBannerCache with the mix mode recorded. refresh reads the controller data. When
 * the mode has changed it releases the old pool, stores the new mode and pushes the slot's size
 * and flags to the resulting pool. Pools and modes live in two static maps keyed by slot.
 */
package ad.cache;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.garvotia.android.multi.ad.data.ControllerData;

import ad.config.AdConfigManager;

public class PlacementStrategyManager {
    /**
     * Built lazily under the class lock; set to null by release().
     */
    public static volatile SparseArray<AdStrategy<BannerCache>> instances;
    public static final SparseIntArray strategyModes = new SparseIntArray(); // each slot (1001, 1002) has its own


    /**
     * A slot whose stored mode is not the waterfall mode gets a mix pool, and the mix mode is
     * written back for that slot. An existing pool is returned whatever the current stored mode.
     */
    public static AdStrategy<BannerCache> getInstance(int slotId) {
        synchronized (PlacementStrategyManager.class) {
            if (instances == null)
                instances = new SparseArray<>();

            AdStrategy<BannerCache> tempStrategy;
            if (instances.get(slotId) == null) {
                if (strategyModes.get(slotId) == ControllerData.STRATEGY_MODE_WATERFALL) { //瀑布流
                    tempStrategy = new PlacementBannerCache();
                    ((PlacementBannerCache) tempStrategy).slotId = slotId;
                } else {
                    strategyModes.put(slotId, ControllerData.STRATEGY_MODE_MIX);
                    tempStrategy = new ActivityPlacementBannerCache();
                    ((ActivityPlacementBannerCache) tempStrategy).slotId = slotId;
                }
                instances.put(slotId, tempStrategy);
            } else
                tempStrategy = instances.get(slotId);
            return tempStrategy;
        }
    }

    public static void refresh(String controllerKey, int slotId) {
        synchronized (PlacementStrategyManager.class) {
            ControllerData data = AdConfigManager.getInstance().getControllerData(controllerKey);
            if (data != null) {
                // A pool is released only when the mode actually changes; the same mode keeps the
                // loaded pool and only updates its config.
                if (data.getStrategyMode() != strategyModes.get(slotId))
                    release(slotId);

                // Storing the mode before getInstance runs makes the rebuilt pool match it.
                // Without controller data the old mode and pool stay.
                strategyModes.put(slotId, data.getStrategyMode());
            }
            // Size and flags are per slot, so each slot's pool is configured on its own.
            getInstance(slotId).updateConfig(controllerKey, AdConfigManager.getInstance().getSlotPoolSize(slotId), AdConfigManager.getInstance().getSlotPoolFlags(slotId));
        }
    }

    /**
     * Releases every slot's pool and drops the map. strategyModes is kept, so the next getInstance
     * rebuilds each slot in its last mode.
     */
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
    public static void release(int slotId) {
        if (instances != null && instances.get(slotId) != null) {
            instances.get(slotId).release();
            instances.remove(slotId);
        }
    }

    /**
     * Returns the live map itself, which is null before first use and after release().
     */
    public static SparseArray<AdStrategy<BannerCache>> getInstances() {
        return instances;
    }
}
