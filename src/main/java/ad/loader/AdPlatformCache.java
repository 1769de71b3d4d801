/*
 * Maps a platform id to a PlatformAdapter instance. createPlatform asks AdManager for the
 * AdPlatform registered under the id and instantiates its class through the public no-argument
 * constructor. getPlatform memoizes that result per id in the shared static cache, holding the
 * cache's lock across both the lookup and the creation.
 */
package ad.loader;

import android.util.SparseArray;

import ad.AdPlatform;
import ads.sdk.AdManager;

/**
 * Creates platform adapters by reflection and caches one per platform id.
 */
public class AdPlatformCache {

    public static final SparseArray<PlatformAdapter> platformCache = new SparseArray<>();

    public static PlatformAdapter createPlatform(int platformId) {
        AdPlatform platform = AdManager.getInstance().getPlacement(platformId);
        if(platform == null) {
            return null;
        }

        Class platformClazz = platform.getPlatformClass();

        if(platformClazz == null) {
            return null;
        }

        try {
            return (PlatformAdapter) platformClazz.newInstance();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static PlatformAdapter getPlatform(int platformId) {

        synchronized (platformCache){
            PlatformAdapter adapter = platformCache.get(platformId);
            if (adapter == null){
                adapter = createPlatform(platformId);
                // Null results are not stored, so a missing or failing platform is looked up and
                // created again on every call.
                if (adapter != null) {
                    platformCache.put(platformId, adapter);
                }
            }
            return adapter;
        }
    }

}
