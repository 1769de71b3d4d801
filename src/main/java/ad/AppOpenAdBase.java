package ad;

import android.app.Activity;

import java.util.Map;

import ad.bidding.BidResult;

/** The app-open (splash) adapters' base. */
public abstract class AppOpenAdBase<T> extends PlatformAdItem<T> {

    public AppOpenAdBase(AdConfig adConfig) {
        super(adConfig);
    }

    public abstract void load(int timeout, String adId, Map<String, Object> extras);

    /**
     * Takes the ad won in bidding instead of loading it by ad id alone.
     */
    public abstract void loadWithBid(int timeout, String adId, BidResult bidResult);

    public abstract boolean show(Activity activity);
}
