/*
 * Wraps Mintegral's new-interstitial handlers as an AdBase. load builds a plain handler and
 * loadWithBid builds a bid handler. Each is wrapped in a MintegralInterstitialHolder stored in
 * interstitialHolder, so show can call the right show method without knowing which path loaded it.
 * Both paths share the listener from createListener, which maps SDK callbacks onto the base class
 * notify methods, and both apply the same consent-based mute choice. destroy drops the holder and
 * finishes any Mintegral activity still on top.
 */
package adapter.mbridge;

import ad.AdConfig;
import ad.AdBase;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import com.mbridge.msdk.newinterstitial.out.MBBidNewInterstitialHandler;
import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler;
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

import java.util.Map;

import ad.bidding.BidResult;
import core.SdkContext;
import com.blankj.utilcode.util.ActivityUtils;
import logging.AdLogger;
import ad.report.AdReporter;
import ads.sdk.AdConfigProvider;

public class MintegralInterstitialAd extends AdBase<MintegralInterstitialHolder> {

    public MintegralInterstitialAd(AdConfig adConfig) {
        super(adConfig);
    }

    public MintegralInterstitialHolder interstitialHolder;

    @Override
    public void destroy() {
        if (interstitialHolder != null) {
            interstitialHolder = null;
        }
        // 关闭仍在前台的 Mintegral 广告页面
        Activity activity = ActivityUtils.getTopActivity();
        if (activity != null) {
            // The top activity is matched by a class name that contains the SDK package. It is
            // finished only if it is not already finishing, so a close is reported only when this
            // call ends the ad screen.
            if (activity.getClass().getName().contains("com.mbridge.msdk")) {
                if (!activity.isFinishing()) {
                    activity.finish();
                    notifyAdClosed();
                }
            }
        }
    }

    /**
     * 加载广告
     */
    @Override
    public void load(final String adId, Map<String, Object> params) {
        Context context = SdkContext.getInstance().getContext();
        MBNewInterstitialHandler interstitialHandler = new MBNewInterstitialHandler(context, "", adId);
        // Replaces any earlier holder, so show uses the handler from the latest load.
        interstitialHolder = new MintegralInterstitialHolder(interstitialHandler);

        // 注册广告回调
        interstitialHandler.setInterstitialVideoListener(createListener());

        // 设置视频静音
        if (AdConfigProvider.hasConsent()) {
            // The mute argument depends on AdConfigProvider.hasConsent: 1 with consent and 2
            // without. loadWithBid repeats this rule for the bid handler.
            interstitialHandler.playVideoMute(1);
        } else {
            interstitialHandler.playVideoMute(2);
        }

        interstitialHandler.load();
    }

    @Override
    public void loadWithBid(final String adId, BidResult bidResult) {
        Context context = SdkContext.getInstance().getContext();
        MBBidNewInterstitialHandler interstitialHandler = new MBBidNewInterstitialHandler(context, "", adId);
        interstitialHolder = new MintegralInterstitialHolder(interstitialHandler);

        // 注册广告回调
        interstitialHandler.setInterstitialVideoListener(createListener());

        // 设置视频静音
        if (AdConfigProvider.hasConsent()) {
            interstitialHandler.playVideoMute(1);
        } else {
            interstitialHandler.playVideoMute(2);
        }

        // The token from the bid result selects the ad that won the auction.
        interstitialHandler.loadFromBid(bidResult.getBidToken());
    }

    @Override
    public boolean show(@Nullable Activity activity) {
        // Without an earlier load there is nothing to show. This is reported as -2002 to both
        // AdReporter and the listener.
        if (interstitialHolder == null) {
            AdReporter.reportShowError(14, 2, -2002,
                0, tag + " | mInterstitialAd = null");
            notifyShowFailed(-2002, 0, tag + " | mInterstitialAd = null");
            return false;
        }
        // 展示广告
        interstitialHolder.show();
        // Returns true once show is requested. An SDK-side failure arrives later through
        // onShowFail.
        return true;
    }

    @Override
    public String getVersionName() {
        return null;
    }

    /**
     * A new listener is built for each load, and each one is tied to this instance's notify
     * methods.
     */
    public final NewInterstitialListener createListener() {
        return new NewInterstitialListener() {
            // 加载成功
            @Override
            public void onResourceLoadSuccess(MBridgeIds ids) {
                AdLogger.info(getTag(), "onInterstitialLoadSuccess: " + ids.toString());
                notifyLoaded();
            }

            // 加载失败
            @Override
            public void onResourceLoadFail(MBridgeIds ids, String s) {
                AdLogger.info(getTag(), "onInterstitialLoadFail: " + s + " " + ids.toString());
                // Load failures use code -1001 with the SDK's message.
                notifyLoadFailed(-1001, -1, s);
            }

            // 曝光
            @Override
            public void onAdShow(MBridgeIds ids) {
                AdLogger.info(getTag(), "onInterstitialShowSuccess: " + ids.toString());
                notifyAdShown(); // 曝光上报
                notifyImpression(); // 展示上报
            }

            // 展示失败
            @Override
            public void onShowFail(MBridgeIds ids, String s) {
                AdLogger.info(getTag(), "onInterstitialShowFail: " + s + " " + ids.toString());
                // Show failures use -2001 and include the unit id. This keeps them apart from the
                // -2002 used when show is called with no holder.
                notifyShowFailed(-2001, -1, getTag() + " | adId = " + ids.getUnitId() + " | " + s);
            }

            @Override
            public void onLoadCampaignSuccess(MBridgeIds ids) {
                // 不需要处理
            }

            @Override
            public void onVideoComplete(MBridgeIds ids) {
                // 不需要处理
            }

            // 点击
            @Override
            public void onAdClicked(MBridgeIds ids) {
                AdLogger.info(getTag(), "onInterstitialAdClick: " + ids.toString());
                notifyAdClicked();
            }

            @Override
            public void onEndcardShow(MBridgeIds ids) {
                // 不需要处理
            }

            // 关闭广告
            @Override
            public void onAdClose(MBridgeIds ids, RewardInfo rewardInfo) {
                AdLogger.info(getTag(), "onInterstitialClosed: " + ids.toString());
                // The close is forwarded whatever rewardInfo contains.
                notifyAdClosed();
            }

            @Override
            public void onAdCloseWithNIReward(MBridgeIds unitId, RewardInfo rewardInfo) {

            }
        };
    }

    public static final String tag = "g";

    public static String getTag() {
        return tag;
    }
}
