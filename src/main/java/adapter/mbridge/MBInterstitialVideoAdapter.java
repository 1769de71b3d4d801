/*
 * Wraps a rewarded-interstitial video unit as a BaseRewardedInterstitialAd. load or loadWithBid
 * creates a plain or a bid-based handler for the source id, stores it in a
 * MintegralInterstitialVideoHolder, attaches a fresh listener and starts loading. Only the
 * listener callbacks move the ad's state: video loaded, load failure, show, show failure, click
 * and close are forwarded to the base class's notify methods, while the others only log. destroy
 * detaches the listener through the holder so that late callbacks no longer reach this object.
 */
package adapter.mbridge;

import ad.AdConfig;
import ad.BaseRewardedInterstitialAd;

import android.content.Context;

import ad.bidding.BidResult;

import com.mbridge.msdk.MBridgeConstans;
import com.mbridge.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mbridge.msdk.interstitialvideo.out.MBBidInterstitialVideoHandler;
import com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

import logging.AdLogger;
import core.SdkContext;

import java.util.Map;

public class MBInterstitialVideoAdapter extends BaseRewardedInterstitialAd<MintegralInterstitialVideoHolder> {
    public static final String TAG = "p";

    /**
     * Replaced on every load; it is null before the first load and after destroy.
     */
    public MintegralInterstitialVideoHolder interstitialHandle;


    public MBInterstitialVideoAdapter(AdConfig cfg) {
        super(cfg);
    }

    /**
     * Clearing the listener before dropping the reference keeps the handler from calling notify
     * methods on a destroyed ad. The null check makes a second call do nothing.
     */
    @Override
    public void destroy() {
        if (interstitialHandle != null) {
            interstitialHandle.setListener(null);
            interstitialHandle = null;
        }
    }

    @Override
    public void load(String sourceId, Map<String, Object> options) {
        AdLogger.debug(TAG, "load : " + sourceId);
        Context context = SdkContext.getInstance().getContext();
        MBInterstitialVideoHandler handle = new MBInterstitialVideoHandler(context, "", sourceId);
        // The holder is stored before load() starts, so destroy can reach the handler while a load
        // is still running.
        interstitialHandle = new MintegralInterstitialVideoHolder(handle);
        handle.setInterstitialVideoListener(createListener());
        handle.load();
    }

    @Override
    public String getAdType() {
        return null;
    }

    @Override
    public void loadWithBid(String sourceId, BidResult payload) {
        // payload must be non-null, because its bid token is read here for the log and again for
        // loadFromBid.
        AdLogger.debug(TAG, "loadWithBid : " + sourceId + " | payLoad : " + payload.getBidToken());
        Context context = SdkContext.getInstance().getContext();
        MBBidInterstitialVideoHandler handle = new MBBidInterstitialVideoHandler(context, "", sourceId);
        interstitialHandle = new MintegralInterstitialVideoHolder(handle);
        handle.setInterstitialVideoListener(createListener());
        handle.loadFromBid(payload.getBidToken());
    }

    /**
     * Each call builds a new anonymous listener bound to this adapter, so every handler reports to
     * the adapter that created it.
     */
    public final InterstitialVideoListener createListener() {
        return new InterstitialVideoListener() {
            @Override
            public void onLoadSuccess(MBridgeIds ids) {
                AdLogger.debug(TAG, "onLoadSuccess: " + Thread.currentThread() + " " + ids.toString());
            }

            // Loaded is signalled here, once the video itself is ready, and not in onLoadSuccess,
            // which only logs.
            @Override
            public void onVideoLoadSuccess(MBridgeIds ids) {
                AdLogger.debug(TAG, "onVideoLoadSuccess: " + Thread.currentThread() + " " + ids.toString());
                notifyLoaded();
            }

            @Override
            public void onVideoLoadFail(MBridgeIds ids, String msg) {
                AdLogger.debug(TAG, "onVideoLoadFail: " + msg + " " + ids.toString());
                // Load failures always report -1001 with sub-code -1 and the SDK's message.
                notifyLoadFailed(-1001, -1, msg);
            }

            @Override
            public void onShowFail(MBridgeIds ids, String errorMsg) {
                AdLogger.debug(TAG, "onShowFail: " + errorMsg + " " + ids.toString());
                // Show failures use -2001 and put TAG and the unit id into the message.
                notifyShowFailed(-2001, -1, TAG + " | adId = " + ids.getUnitId() + " | " + errorMsg);
            }

            @Override
            public void onAdShow(MBridgeIds ids) {
                AdLogger.debug(TAG, "onAdShow: " + ids.toString());
                // A single show counts both as shown and as one impression.
                notifyAdShown();
                notifyImpression();
            }

            @Override
            public void onAdClose(MBridgeIds ids, RewardInfo rewardInfo) {
                AdLogger.debug(TAG, "onAdClose: is" + "CompleteView：" + rewardInfo.isCompleteView() + " " + ids.toString());
                notifyAdClosed();
            }

            @Override
            public void onVideoComplete(MBridgeIds ids) {
                AdLogger.debug(TAG, "onVideoComplete: " + ids.toString());
            }

            @Override
            public void onEndcardShow(MBridgeIds ids) {
                AdLogger.debug(TAG, "onEndcardShow");
            }

            @Override
            public void onVideoAdClicked(MBridgeIds ids) {
                AdLogger.debug(TAG, "onVideoAdClicked:  " + ids.toString());
                notifyAdClicked();
            }

            // Only logs the completion flag and which reward-alert dialog outcome occurred; no
            // reward or close is notified from this callback.
            @Override
            public void onAdCloseWithIVReward(MBridgeIds ids, RewardInfo rewardInfo) {
                AdLogger.debug(TAG, "onAdCloseWithIVReward: " + ids.toString() + " " + rewardInfo.toString());
                AdLogger.debug(TAG, rewardInfo.isCompleteView() ? "Video playback/playable is complete." : "Video playback/playable is not complete.");
                int rewardAlertStatus = rewardInfo.getRewardAlertStatus();
                if (rewardAlertStatus == MBridgeConstans.IVREWARDALERT_STATUS_NOTSHOWN) {
                    AdLogger.debug(TAG, "The dialog is not show.");
                }

                if (rewardAlertStatus == MBridgeConstans.IVREWARDALERT_STATUS_CLICKCONTINUE) {
                    AdLogger.debug(TAG, "The dialog's continue button clicked.");
                }

                if (rewardAlertStatus == MBridgeConstans.IVREWARDALERT_STATUS_CLICKCANCEL) {
                    AdLogger.debug(TAG, "The dialog's cancel button clicked.");
                }
            }
        };
    }
}
