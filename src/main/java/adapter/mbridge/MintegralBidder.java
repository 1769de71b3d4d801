/*
 * Runs a client-side Mintegral bid for one ad slot and turns the SDK's answer into a BidResult for
 * the caller's BidCallback. executeC2SBid picks request parameters by ad type, attaches a
 * listener, and starts the bid. On success it builds a BidResult whose BidEventListener later
 * reports the auction outcome back to Mintegral as a win notice or a loss notice. Any Throwable
 * while setting up or starting the bid becomes onBidFail with a fixed message. initialize does
 * nothing, and getBuyerUid defers to BidManager.
 */
package adapter.mbridge;

import android.content.Context;

import androidx.annotation.NonNull;

import ad.loader.PlatformSdk;
import ad.loader.BidCallback;
import ad.bidding.BidEventListener;
import ad.bidding.BidResult;
import ad.bidding.LossReason;

import com.mbridge.msdk.mbbid.out.BannerBidRequestParams;
import com.mbridge.msdk.mbbid.out.BidListennning;
import com.mbridge.msdk.mbbid.out.BidLossCode;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.mbbid.out.BidResponsed;
import com.mbridge.msdk.mbbid.out.SplashBidRequestParams;
import com.garvotia.android.multi.ad.data.AdDataInfo;

import logging.AdLogger;
import com.blankj.utilcode.util.SizeUtils;

public class MintegralBidder extends PlatformSdk {

    public final String tag = MintegralBidder.class.getSimpleName();

    @Override
    public void initialize(Context context) {
        // 不需要处理
    }


    @Override
    public void executeC2SBid(Context context, String adSlotId, AdDataInfo adDataInfo, BidCallback adCallback) {
        AdLogger.log(this.tag + " executeC2SBid | placementId : " + adSlotId + " | adId : " + adDataInfo.getAdId());
        try {
            BidManager bidManager;
            // Type 1 asks for a 320x50 dp banner and type 8 for a 300x250 dp one, both converted
            // to pixels for the request. Type 5 uses splash parameters, and every other type sends
            // a request with only the unit id.
            if (adDataInfo.getAdType() == 1) { // 横幅大小
                bidManager = new BidManager(new BannerBidRequestParams("", adDataInfo.getAdId(),
                    SizeUtils.dp2px(320f), SizeUtils.dp2px(50.0f)));
            } else if (adDataInfo.getAdType() == 8) { // 中矩形大小
                bidManager = new BidManager(new BannerBidRequestParams("", adDataInfo.getAdId(),
                    SizeUtils.dp2px(300f), SizeUtils.dp2px(250.0f)));
            } else if (adDataInfo.getAdType() == 5) {
                bidManager = new BidManager(new SplashBidRequestParams("", adDataInfo.getAdId(),
                    true, 2,
                    30, 30));
            } else {
                bidManager = new BidManager("", adDataInfo.getAdId());
            }
            bidManager.setBidListener(new BidListennning() {
                @Override
                public void onSuccessed(final BidResponsed responsed) {
                    AdLogger.log(getLogTag() + " onSuccessed | placementId : " + adSlotId + " | adId : " + adDataInfo.getAdId());
                    // A null response returns without calling adCallback, so the caller gets
                    // neither success nor failure for this bid.
                    if (responsed == null) {
                        return;
                    }
                    double cpm;
                    // The price arrives as a string. Anything that does not parse, including null,
                    // becomes a CPM of 0. For example, "1.25" gives 1.25, while "abc" throws and
                    // gives 0.
                    try {
                        cpm = Double.parseDouble(responsed.getPrice());
                    } catch (Exception e) {
                        cpm = 0;
                    }

                    // The bid token carried here is what the ad classes' loadWithBid passes to the
                    // SDK's token-based load. The listener keeps responsed and context so that
                    // notices can be sent after the auction ends.
                    final BidResult bidResult = new BidResult(cpm, responsed.getCur(), responsed.getBidToken(), new BidEventListener() {
                        @Override
                        public void onBidWon(AdDataInfo adInfo, double windPrice) {
                            // On a win, the response sends its win notice using the context that
                            // was passed to executeC2SBid.
                            AdLogger.log(getLogTag() + " notifyWin | placementId : " + adSlotId + " | adId : " + adInfo.getAdId());
                            // 竞胜发送
                            responsed.sendWinNotice(context);
                        }

                        @Override
                        public void onBidLost(AdDataInfo adInfo, double losePrice, LossReason bidLoseReason) {
                            AdLogger.log(getLogTag() + " notifyLose | placementId : " + adSlotId + " | adId : " + adInfo.getAdId()
                                + " | bidLoseReason : " + bidLoseReason.name());
                            // 失败发送
                            BidLossCode bidLossCode;
                            // Maps the auction's loss reason onto Mintegral loss codes. Losing to
                            // a higher bidder and timing out have direct codes, and every other
                            // reason is reported as won but not shown.
                            if (bidLoseReason == LossReason.LOST_TO_HIGHER_BIDDER) { //价格过低
                                bidLossCode = BidLossCode.bidPriceNotHighest();
                            } else if (bidLoseReason == LossReason.TIMEOUT) { //超时
                                bidLossCode = BidLossCode.bidTimeOut();
                            } else {
                                bidLossCode = BidLossCode.bidWinButNotShow();
                            }
                            responsed.sendLossNotice(context, bidLossCode);
                        }
                    });
                    // adCallback may be null. In that case the result is built but reaches no one.
                    if (adCallback != null) {
                        adCallback.onBidSuccess(bidResult);
                    }
                }

                @Override
                public void onFailed(String msg) {
                    AdLogger.log(getLogTag() + " onFailed | placementId : " + adSlotId + " | adId : " + adDataInfo.getAdId()
                        + " | msg : " + msg);
                    if (adCallback != null) {
                        adCallback.onBidFail(msg);
                    }
                }

            });
            // Starts the request. Results come back through the listener set above.
            bidManager.bid();
        } catch (Throwable e) {
            // Catches Throwable, not just Exception, so Errors thrown from the SDK also end as a
            // bid failure.
            if (adCallback != null) {
                adCallback.onBidFail("Mintegral bid failed");
            }
        }
    }

    @Override
    public String getBuyerUid(@NonNull Context context) {
        // A static SDK call that does not depend on any bid having run.
        return BidManager.getBuyerUid(context);
    }

    public String getLogTag() {
        return tag;
    }
}
