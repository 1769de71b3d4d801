package ad;

import android.view.ViewGroup;

import java.util.Map;

import ad.bidding.BidResult;

/** The banner adapters' base; bannerSize is the slot's size (1001 banner, 1002 medium rectangle). */
public abstract class BannerAdBase<T> extends PlatformAdItem<T> {

    public BannerAdBase(AdConfig adConfig) {
        super(adConfig);
    }

    public abstract void load(String adId, int bannerSize, Map<String, Object> extras);

    /**
     * Takes the same bannerSize codes as load, but the ad comes from a bid's result.
     */
    public abstract void loadWithBid(String adId, int bannerSize, BidResult bidResult);

    public abstract boolean showIn(ViewGroup container);
}
