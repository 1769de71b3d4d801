/*
 * Runs rewarded video units as a BaseRewardedAd. load takes a plain handler from
 * RewardVideoManager, keyed by unit id, while loadWithBid creates a bid handler. Both wrap the
 * handler in a RewardVideoHolder, set the mute mode from consent, attach a fresh listener, turn on
 * reward-plus and start loading. show plays the ad only when the holder reports ready; otherwise
 * it reports the failure both to AdReporter and to the base class. The reward is decided in
 * onAdClose from the completion flag. destroy releases the manager's handler for adUnitId and
 * detaches the listener.
 */
package adapter.mbridge;

import ad.AdConfig;
import ad.BaseRewardedAd;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import ad.bidding.BidResult;

import com.mbridge.msdk.out.MBBidRewardVideoHandler;
import com.mbridge.msdk.out.MBRewardVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.RewardVideoListener;

import ads.sdk.AdConfigProvider;
import logging.AdLogger;
import ad.report.AdReporter;
import reward.RewardVideoManager;
import core.SdkContext;

import java.util.Map;

public class MBRewardVideoAdapter extends BaseRewardedAd<RewardVideoHolder> {
    public static final String TAG = "q";
    /**
     * Set by each load path. It is null before loading and after destroy, and show treats null as
     * a failure.
     */
    public RewardVideoHolder rewardHolder;

    /**
     * Kept so that destroy can release the same manager entry. It is still null if destroy runs
     * before any load.
     */
    public String adUnitId;


    public MBRewardVideoAdapter(AdConfig cfg) {
        super(cfg);
    }

    @Override
    public void destroy() {
        // The whole teardown sits in a catch-all, so anything thrown during release is only logged
        // and never escapes destroy.
        try {
            RewardVideoManager.getInstance().release(adUnitId);

            if (rewardHolder != null) {
                rewardHolder.setListener(null);
                rewardHolder = null;
            }
        } catch (Throwable e) {
            AdLogger.debug(TAG, "destroy: " + e.getMessage());
        }
    }

    @Override
    public void load(String sourceId, Map<String, Object> options) {
        AdLogger.debug(TAG, "load : " + sourceId);
        this.adUnitId = sourceId;
        Context context = SdkContext.getInstance().getContext();
        // The handler comes from the shared manager rather than being created here, which is why
        // destroy releases it by unit id.
        MBRewardVideoHandler rewardVideoHandler = RewardVideoManager.getInstance().getHandler(context, "", adUnitId);
        rewardHolder = new RewardVideoHolder(rewardVideoHandler);
        // The mute mode passed is 1 when consent is given and 2 otherwise.
        rewardVideoHandler.playVideoMute(AdConfigProvider.hasConsent() ? 1 : 2);
        rewardVideoHandler.setRewardVideoListener(createListener());
        rewardVideoHandler.setRewardPlus(true);
        rewardVideoHandler.load();
    }

    @Override
    public String getAdType() {
        return null;
    }

    @Override
    public void loadWithBid(String sourceId, BidResult payload) {
        AdLogger.debug(TAG, "loadWithBid : " + sourceId + " | payLoad : " + payload.getBidToken());
        this.adUnitId = sourceId;
        SdkContext.getInstance().getContext();
        // Unlike load, the bid handler is created directly here from the unit id and is not
        // obtained from RewardVideoManager.
        MBBidRewardVideoHandler rewardVideoHandler = new MBBidRewardVideoHandler("", adUnitId);
        rewardHolder = new RewardVideoHolder(rewardVideoHandler);
        rewardVideoHandler.playVideoMute(AdConfigProvider.hasConsent() ? 1 : 2);
        rewardVideoHandler.setRewardVideoListener(createListener());
        rewardVideoHandler.setRewardPlus(true);
        rewardVideoHandler.loadFromBid(payload.getBidToken());
    }

    /**
     * Returns true only when a holder exists and is ready. Without a holder, the AdReporter
     * message depends on activity: a non-null activity gives the handler-null message and a null
     * activity gives the activity-null message. The base class always receives the handler-null
     * message.
     */
    @Override
    public boolean show(@Nullable Activity activity) {
        RewardVideoHolder holder = rewardHolder;
        if (holder == null) {
            if (activity != null) {
                AdReporter.reportShowError(14,
                        4,
                        -2002,
                        0,
                        TAG + " | mMBRewardVideoHandler = null");
            } else {
                AdReporter.reportShowError(14,
                        4,
                        -2002,
                        0,
                        TAG + " | activity = null");
            }
            notifyShowFailed(-2002, 0, TAG + " | mMBRewardVideoHandler = null");
            return false;
        } else {
            if (holder.isReady()) {
                rewardHolder.show();
                return true;
            } else {
                AdReporter.reportShowError(14,
                        4,
                        -2002,
                        0,
                        TAG + " | rewardVideoNotReady = null");
                notifyShowFailed(-2002, 0, TAG + " | rewardVideoNotReady");
            }
            return false;
        }
    }

    /**
     * Each call yields a new listener bound to this adapter.
     */
    public final RewardVideoListener createListener() {
        return new RewardVideoListener() {
            //Video advertising loading success
            @Override
            public void onVideoLoadSuccess(MBridgeIds ids) {
                AdLogger.debug(TAG, "onVideoLoadSuccess: " + (TextUtils.isEmpty(ids.getPlacementId()) ? "" : ids.getPlacementId()) + "  " + ids.getUnitId());
                notifyLoaded();
            }

            //Video advertising loading failed
            @Override
            public void onVideoLoadFail(MBridgeIds ids, String errorMsg) {
                AdLogger.debug(TAG, "onVideoLoadFail: " + errorMsg + "  " + ids.toString());
                notifyLoadFailed(-1001, -1, errorMsg);
            }

            //Video advertising show failed
            @Override
            public void onShowFail(MBridgeIds ids, String errorMsg) {
                AdLogger.debug(TAG, "onShowFail: " + errorMsg + "  " + ids.toString());
                // A show failure from the SDK is reported twice: to AdReporter with -2002, and to
                // the base class with -2001 plus the unit id.
                AdReporter.reportShowError(14,
                        4,
                        -2002,
                        0,
                        TAG + " | " + errorMsg + " = null");

                notifyShowFailed(-2001, -1, TAG + " | adId = " + ids.getUnitId() + " | " + errorMsg);
            }

            //Video advertising shown
            @Override
            public void onAdShow(MBridgeIds ids) {
                AdLogger.debug(TAG, "onAdShow: " + ids.toString());
                notifyAdShown();
                notifyImpression();
            }

            //Video advertising click
            @Override
            public void onVideoAdClicked(MBridgeIds ids) {
                AdLogger.debug(TAG, "onVideoAdClicked : " + (TextUtils.isEmpty(ids.getPlacementId()) ? "" : ids.getPlacementId()) + "  " + ids.getUnitId());
                notifyAdClicked();
            }

            //Video advertising playback completed
            @Override
            public void onVideoComplete(MBridgeIds ids) {
                AdLogger.debug(TAG, "onVideoComplete : " + (TextUtils.isEmpty(ids.getPlacementId()) ? "" : ids.getPlacementId()) + "  " + ids.getUnitId());
            }

            @Override
            public void onLoadSuccess(MBridgeIds ids) {
                AdLogger.debug(TAG, "onLoadSuccess: " + (TextUtils.isEmpty(ids.getPlacementId()) ? "" : ids.getPlacementId()) + "  " + ids.getUnitId());
            }

            @Override
            public void onEndcardShow(MBridgeIds ids) {
                AdLogger.debug(TAG, "onEndcardShow : " + (TextUtils.isEmpty(ids.getPlacementId()) ? "" : ids.getPlacementId()) + "  " + ids.getUnitId());
            }

            @Override
            public void onAdClose(MBridgeIds ids, RewardInfo rewardInfo) {
                // The reward amount is 1 only for a non-null rewardInfo with a complete view, and
                // 0 otherwise. The reward is notified before the close.
                if (rewardInfo != null && rewardInfo.isCompleteView()) {
                    notifyRewarded(1);
                } else {
                    notifyRewarded(0);
                }
                notifyAdClosed();
                // This log reads rewardInfo without the null check used above, so it is wrapped to
                // keep a null rewardInfo from escaping the callback.
                try {
                    AdLogger.debug(TAG, "onAdClose : " + ids.toString() + "  " + rewardInfo.toString());
                } catch (Throwable e) {
                    AdLogger.debug(TAG, "onAdClose: " + e.toString());
                }
            }
        };
    }
}
