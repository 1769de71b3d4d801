package ad.manager;

import ad.cache.AbstractAdLoader;
import item.AdCacheItem;

/**
 * Picks the ad a manager shows among its candidates: ready one-shot entries and pool beans (null ones are skipped).
 * The highest eCPM wins; on a tie, the one offered first.
 */
public class AdPicker<I extends AdCacheItem, C extends AbstractAdLoader<?>> {

    private double bestEcpm = -1;
    private I bestItem;
    private C bestCache;

    /** @param candidates how many candidates the caller offers (four at every manager) */
    public AdPicker(int candidates) {
    }

    public void addItem(I item) {
        if (item != null && item.isReady() && item.getAdInfo() != null && item.getAdInfo().getWeightEcpm() > bestEcpm) {
            bestEcpm = item.getAdInfo().getWeightEcpm();
            bestItem = item;
            bestCache = null;
        }
    }

    public void add(C cache) {
        if (cache != null && cache.getEcpm() > bestEcpm) {
            bestEcpm = cache.getEcpm();
            bestCache = cache;
            bestItem = null;
        }
    }

    public AdPickResult<I, C> pick() {
        return new AdPickResult<>(bestEcpm, bestItem, bestCache);
    }
}
