/*
 * Plugs one ad network into the PlatformAdapter loader. The loader asks this class for its bidder
 * SDK class and for one ad object per format, each built from the config or slot passed in. It
 * also hands over bid, win and loss template strings to fill. The three build methods share one
 * pattern: a null template returns null. Otherwise every ${AUCTION_PRICE} and ${MIN_BID_TO_WIN}
 * placeholder becomes the given price via Double.toString, and ${AUCTION_LOSS} becomes an integer
 * code.
 */
package adapter.mbridge;

import ad.AdConfig;
import ad.AdSlot;
import ad.AdBase;
import ad.AppOpenAdBase;
import ad.BannerAdBase;
import ad.BaseRewardedAd;
import ad.BaseRewardedInterstitialAd;
import ad.NativeAdBase;

import android.app.Application;

import ad.bidding.LossReason;

import com.garvotia.android.multi.ad.data.AdDataInfo;

import ad.loader.PlatformAdapter;
import ad.loader.PlatformSdk;

public class MBAdNetworkAdapter extends PlatformAdapter {
    @Override
    public void initSdk(Application application) {

    }

    @Override
    public String getPlatformSdkVersion(String internalVersion) {
        return null;
    }

    /**
     * The loss code depends on lossReason: LOST_TO_HIGHER_BIDDER gives 102, AD_LOAD_FAIL gives 9,
     * and any other value, null included, gives 2. For example, minPrice 1.5 turns both price
     * placeholders into "1.5".
     */
    @Override
    public String buildBidRequest(String bidReq, AdDataInfo adInfo, double minPrice, LossReason lossReason) {
        if (bidReq == null) return null;
        return bidReq.replace("${AUCTION_PRICE}", Double.toString(minPrice))
                .replace("${MIN_BID_TO_WIN}", Double.toString(minPrice))
                .replace("${AUCTION_LOSS}", Integer.toString(lossReason == LossReason.LOST_TO_HIGHER_BIDDER ? 102 : lossReason == LossReason.AD_LOAD_FAIL ? 9 : 2));
    }

    /**
     * For the winning side, both price placeholders take bidPrice and the loss placeholder is
     * always 0.
     */
    @Override
    public String buildBidToken(String token, AdDataInfo adInfo, double bidPrice) {
        if (token == null) return null;
        return token.replace("${AUCTION_PRICE}", Double.toString(bidPrice))
                .replace("${MIN_BID_TO_WIN}", Double.toString(bidPrice))
                .replace("${AUCTION_LOSS}", Integer.toString(0));
    }

    /**
     * Unlike buildBidRequest, the loss code here is fixed at 102 whatever caused the loss.
     */
    @Override
    public String buildLossNotice(String lossNotice, AdDataInfo adInfo, double minPrice) {
        if (lossNotice == null) return null;
        return lossNotice.replace("${AUCTION_PRICE}", Double.toString(minPrice))
                .replace("${MIN_BID_TO_WIN}", Double.toString(minPrice))
                .replace("${AUCTION_LOSS}", Integer.toString(102));
    }

    @Override
    public Class<? extends PlatformSdk> getSdkClass() {
        return MintegralBidder.class;
    }

    @Override
    public AdBase<?> createInterstitialAd(AdConfig cfg) {
        return new MintegralInterstitialAd(cfg);
    }

    @Override
    public NativeAdBase<?> createNativeAd(AdSlot adSlot) {
        return new MBNativeAdapter(adSlot);
    }

    @Override
    public BaseRewardedAd<?> createRewardAd(AdConfig cfg) {
        return new MBRewardVideoAdapter(cfg);
    }

    @Override
    public AppOpenAdBase<?> createAppOpenAd(AdConfig cfg) {
        return new MintegralSplashAd(cfg);
    }

    @Override
    public BannerAdBase<?> createBannerAd(AdConfig cfg) {
        return new MintegralBannerAd(cfg);
    }

    @Override
    public BaseRewardedInterstitialAd<?> createRewardedInterstitialAd(AdConfig cfg) {
        return new MBInterstitialVideoAdapter(cfg);
    }
}
