package ad.manager;

import ad.cache.AbstractAdLoader;
import item.AdCacheItem;

/** AdPicker's choice: a one-shot entry or a pool bean, with its eCPM (-1 when there was none). */
public class AdPickResult<I extends AdCacheItem, C extends AbstractAdLoader<?>> {

    private final double ecpm;
    private final I cacheItem;
    private final C cache;

    public AdPickResult(double ecpm, I cacheItem, C cache) {
        this.ecpm = ecpm;
        this.cacheItem = cacheItem;
        this.cache = cache;
    }

    public double getEcpm() {
        return ecpm;
    }

    public I getCacheItem() {
        return cacheItem;
    }

    public C getCache() {
        return cache;
    }
}
