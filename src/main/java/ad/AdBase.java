/*
 * Subclasses load an ad by id with extras or from a bid result, then show it on an activity.
 */
package ad;

import android.app.Activity;

import java.util.Map;

import ad.bidding.BidResult;

/** The interstitial adapters' base. */
public abstract class AdBase<T> extends PlatformAdItem<T> {

    public AdBase(AdConfig adConfig) {
        super(adConfig);
    }

    public abstract void load(String adId, Map<String, Object> extras);

    public abstract void loadWithBid(String adId, BidResult bidResult);

    public abstract boolean show(Activity activity);

    /**
     * The flag is dropped here, so both overloads show alike unless a subclass overrides this one.
     */
    public boolean show(Activity activity, boolean continuousShow) {
        return show(activity);
    }
}
