package tc;

/** A loader callback that also hears a banner's later loads and impressions. */
public interface AdCacheLoadListener extends AdCallback {

    /**
     * Heard on a banner's later loads and impressions, after the first load.
     */
    void onAdUpdated(int platformId, String placementId);
}
