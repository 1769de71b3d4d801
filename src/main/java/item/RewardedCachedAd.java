package item;

import ad.listener.AdCallback;

/** The rewarded managers' one-shot ad (shown through the host's own calls, not by the manager). */
public class RewardedCachedAd extends AdCacheItem {

    public RewardedCachedAd(String placementId, AdCallback listener) {
        super(placementId, listener);
    }
}
