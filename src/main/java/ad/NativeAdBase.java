package ad;

import java.util.Map;

import ad.bidding.BidResult;
import nativead.NativeAdContainer;

/** The native adapters' base: the loaded ad is rendered into a NativeAdContainer. */
public abstract class NativeAdBase<T> extends PlatformAdItem<T> {

    public NativeAdBase(AdSlot adSlot) {
        super(adSlot);
    }

    public abstract void load(String adId, Map<String, Object> extras);

    public abstract void loadWithBid(String adId, BidResult bidResult);

    public abstract boolean render(NativeAdContainer container);
}
