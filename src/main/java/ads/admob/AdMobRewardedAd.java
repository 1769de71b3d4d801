/*
 * Wraps one AdMob rewarded ad in the shared rewarded-ad base class. load hops to the main thread
 * and asks the SDK for an ad. On success it keeps the ad in rewardedAd and attaches paid-event and
 * full-screen callbacks that forward each event to the base class's notify methods. show then
 * plays the held ad and passes the earned reward amount on; as soon as the SDK reports the ad
 * shown the reference is cleared, so each load allows one show. Failures are reported as -1001 for
 * loading, -2001 when the SDK cannot show and -2002 when show is called without an ad or activity.
 */
package ads.admob;

import ad.AdConfig;
import ad.BaseRewardedAd;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.Map;

import ad.bidding.BidResult;

import info.AdInfo;

import logging.AdLogger;

import core.SdkContext;

public class AdMobRewardedAd extends BaseRewardedAd<RewardedAd> {
    /**
     * Set in onAdLoaded and cleared by destroy or once the ad is shown; null means no ad is ready
     * to show.
     */
    public RewardedAd rewardedAd;
    public final String logTag = AdMobRewardedAd.class.getSimpleName();
    /**
     * Bound to the main looper so load can be called from any thread while the SDK request itself
     * starts on the main thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public AdMobRewardedAd(AdConfig adConfig) {
        super(adConfig);
    }

    /**
     * 移除广告引用
     */
    @Override
    public void destroy() {
        // Only drops the reference; callbacks already registered on the SDK object are left in
        // place.
        if (rewardedAd != null) {
            rewardedAd = null;
        }
    }

    /**
     * 获取当前展示的广告的名称
     *
     * @return 广告的名称
     */
    @Override
    public String getMediationAdapterClassName() {
        // Also returns null after a show, because onAdShowedFullScreenContent clears rewardedAd.
        if (this.rewardedAd == null) {
            AdLogger.log("AdMobRewardedAd getMediationAdapterClassName mRewardedAd == null");
            return null;
        }
        if (this.rewardedAd.getResponseInfo() == null) {
            AdLogger.log("AdMobRewardedAd getMediationAdapterClassName mRewardedAd.getResponseInfo() == null");
            return null;
        }
        try {
            String tempMediation = this.rewardedAd.getResponseInfo().getMediationAdapterClassName();
            AdLogger.log("AdMobRewardedAd getMediationAdapterClassName mRewardedAd.getResponseInfo().getMediationAdapterClassName() : " + tempMediation);
            return tempMediation;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void loadWithBid(String adUnit, BidResult bidResult) {

    }

    /**
     * 展示广告
     */
    @Override
    public boolean show(@Nullable final Activity activity) {
        // Returning true only means the SDK was asked to show; a later SDK failure arrives through
        // onAdFailedToShowFullScreenContent with code -2001.
        if (this.rewardedAd != null && activity != null) {
            this.rewardedAd.show(activity, item -> AdMobRewardedAd.this.onUserEarnedReward(item));
            return true;
        }
        // -2002 marks a local precondition failure, and 0 is passed as the SDK code because no SDK
        // call was made. When both are null the ad check comes first, so the message names
        // mRewardedAd.
        int errorCode = -2002;
        if (this.rewardedAd == null) {
            notifyShowFailed(errorCode, 0, this.logTag + " | mRewardedAd = null");
        } else {
            notifyShowFailed(errorCode, 0, this.logTag + " | activity = null");
        }
        return false;
    }

    /**
     * Only the amount is forwarded; the reward type in RewardItem is not passed on.
     */
    private void onUserEarnedReward(RewardItem rewardItem) {
        notifyRewarded(rewardItem.getAmount());
    }

    /**
     * 加载广告
     */
    @Override
    public void load(final String adUnit, Map<String, Object> paramMap) {
        // Returns at once; the outcome reaches listeners later through notifyLoaded or
        // notifyLoadFailed from the SDK callback.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The context comes from the SdkContext singleton rather than from any caller
                // argument.
                Context context = SdkContext.getInstance().getContext();
                RewardedAd.load(context,
                        adUnit, AdUtils.newRequestBuilder(context).build(),
                        new RewardedAdLoadCallback() {
                            private void onPaidEvent(RewardedAd ad, AdValue adValue) {
                                AdLogger.info(logTag, "The ad was onPaidEvent.");
                                // Passes 4 as the first argument, where the rewarded interstitial
                                // wrapper passes 6; the same AdInfo goes both to listeners and to
                                // reportPaidEvent.
                                AdInfo adInfo = AdUtils.buildPaidEventInfo(4, adValue,
                                        ad.getResponseInfo());
                                notifyPaidEvent(adInfo);
                                reportPaidEvent(adInfo);
                            }

                            /**
                             * 广告可用时调用。
                             */
                            @Override
                            public void onAdLoaded(@NonNull RewardedAd ad) {
                                super.onAdLoaded(ad);
                                // Stored before the callbacks are attached and before
                                // notifyLoaded, so a listener that calls show on hearing of the
                                // load finds the ad ready.
                                rewardedAd = ad;
                                // The lambda uses the ad parameter, not the field, so revenue
                                // events that arrive after the field is cleared on show still
                                // carry response info.
                                rewardedAd.setOnPaidEventListener(adValue -> this.onPaidEvent(ad, adValue));
                                rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdClicked() {
                                        super.onAdClicked();
                                        AdMobRewardedAd.this.notifyAdClicked();
                                    }

                                    /** 广告关闭时调用。 */
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Called when fullscreen content is dismissed.
                                        AdLogger.debug(logTag, "The ad was dismissed.");
                                        // No reference to clear here, since it was already dropped
                                        // when the ad was shown.
                                        AdMobRewardedAd.this.notifyAdClosed();
                                    }

                                    /** 当ad无法显示时调用。 */
                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        AdLogger.debug(logTag, "The ad failed to show.");
                                        // The ad unit captured from load goes into the message so
                                        // a show failure can be tied to its unit.
                                        AdMobRewardedAd.this.notifyShowFailed(-2001, adError.getCode(), logTag + " | adId = " + adUnit + " | " + adError.toString());
                                    }

                                    /** 当广告显示时调用。 */
                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Clearing at show time stops the same ad being shown
                                        // twice; a second show call reports -2002 with
                                        // "mRewardedAd = null".
                                        rewardedAd = null;
                                        AdLogger.info(logTag, "The ad was shown.");
                                        AdMobRewardedAd.this.notifyAdShown();
                                    }
                                });
                                // Logging is wrapped so that an exception from the response info
                                // cannot keep notifyLoaded from running.
                                try{
                                    if (rewardedAd.getResponseInfo() == null) {
                                        AdLogger.info(logTag, "onAdLoaded success. Mediation:" + "null");
                                    } else {
                                        AdLogger.info(logTag, "onAdLoaded success. Mediation:" + rewardedAd.getResponseInfo().getMediationAdapterClassName());
                                    }
                                }catch (Exception e){
                                    AdLogger.info(logTag, "onAdLoaded success Exception. " + e.getMessage());
                                    e.printStackTrace();
                                }
                                notifyLoaded();
                            }

                            /**
                             * 当广告无法加载时调用。
                             */
                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                                super.onAdFailedToLoad(adError);
                                AdLogger.debug(logTag, "onAdFailedToLoad errorMsg = " + adError.toString());
                                // The message starts with "AdMob no msg", which once lowercased
                                // contains the "admob no msg" fragment from
                                // AdErrorMessages.networkErrors. findNetworkError would therefore
                                // return that fragment or an earlier-listed one.
                                AdMobRewardedAd.this.notifyLoadFailed(-1001, adError.getCode(), "AdMob no msg,  onAdFailedToLoad errorMsg = " + adError.toString());
                            }
                        });
            }
        });
    }
}
