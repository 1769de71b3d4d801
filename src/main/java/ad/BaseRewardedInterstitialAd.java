package ad;

import java.util.Map;

import ad.bidding.BidResult;

/** The rewarded interstitial adapters' base (loaded only: nothing shows them). */
public abstract class BaseRewardedInterstitialAd<T> extends PlatformAdItem<T> {

    public BaseRewardedInterstitialAd(AdConfig adConfig) {
        super(adConfig);
    }

    public abstract void load(String adId, Map<String, Object> extras);

    public abstract void loadWithBid(String adId, BidResult bidResult);
}
