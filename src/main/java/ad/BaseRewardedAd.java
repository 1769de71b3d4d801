/*
 * Subclasses supply a load by id with extras, a load from a bid result, and a show on an activity
 * that returns a boolean.
 */
package ad;

import android.app.Activity;

import java.util.Map;

import ad.bidding.BidResult;

/** The rewarded adapters' base. */
public abstract class BaseRewardedAd<T> extends PlatformAdItem<T> {

    public BaseRewardedAd(AdConfig adConfig) {
        super(adConfig);
    }

    public abstract void load(String adId, Map<String, Object> extras);

    public abstract void loadWithBid(String adId, BidResult bidResult);

    public abstract boolean show(Activity activity);
}
