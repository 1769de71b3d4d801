/*
 * Wraps one AdMob rewarded interstitial ad in the shared base class. load posts to the main thread
 * and requests an ad for the given unit. On success it keeps the ad in rewardedInterstitialAd and
 * registers paid-event and full-screen callbacks that turn SDK events into the base class's notify
 * calls. The reference is cleared when the SDK reports the ad shown or when destroy runs, so a
 * fresh load is needed per display. Load failures use code -1001 and show failures -2001, each
 * alongside the SDK's own code.
 */
package ads.admob;

import ad.AdConfig;
import ad.BaseRewardedInterstitialAd;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

import java.util.Map;

import ad.bidding.BidResult;

import info.AdInfo;

import logging.AdLogger;

import core.SdkContext;

public class AdMobRewardedInterstitialAd extends BaseRewardedInterstitialAd<RewardedInterstitialAd> {
    /**
     * Non-null only between a successful load and the first show or destroy;
     * getMediationAdapterClassName reads it.
     */
    public RewardedInterstitialAd rewardedInterstitialAd;
    public final String logTag = AdMobRewardedInterstitialAd.class.getSimpleName();
    /**
     * Main-looper handler that load posts to, so callers on any thread still start the SDK request
     * on the main thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public AdMobRewardedInterstitialAd(AdConfig adConfig) {
        super(adConfig);
    }

    /**
     * 移除广告引用
     */
    @Override
    public void destroy() {
        // Dropping the reference is all destroy does; the SDK object keeps its registered
        // callbacks.
        if (rewardedInterstitialAd != null) {
            rewardedInterstitialAd = null;
        }
    }

    /**
     * 获取当前展示的广告的名称
     *
     * @return 广告的名称
     */
    @Override
    public String getMediationAdapterClassName() {
        // Null here covers both an ad never loaded and one already shown, since the show callback
        // clears the field.
        if (this.rewardedInterstitialAd == null) {
            AdLogger.log("AdMobRewardedInterstitialAd getMediationAdapterClassName rewardedInterstitialAd == null");
            return null;
        }
        if (this.rewardedInterstitialAd.getResponseInfo() == null) {
            AdLogger.log("AdMobRewardedInterstitialAd getMediationAdapterClassName rewardedInterstitialAd.getResponseInfo() == null");
            return null;
        }
        // An exception while reading the response info is printed and turned into a null result.
        try {
            String tempMediation = this.rewardedInterstitialAd.getResponseInfo().getMediationAdapterClassName();
            AdLogger.log("AdMobRewardedInterstitialAd getMediationAdapterClassName rewardedInterstitialAd.getResponseInfo().getMediationAdapterClassName() : " + tempMediation);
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
     * 加载广告
     */
    @Override
    public void load(final String adUnit, Map<String, Object> paramMap) {
        // Asynchronous: the method returns before the SDK answers, and listeners hear the result
        // via notifyLoaded or notifyLoadFailed.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Uses the SdkContext singleton's context; the request itself comes from
                // AdUtils.newRequestBuilder.
                Context context = SdkContext.getInstance().getContext();
                RewardedInterstitialAd.load(context,
                        adUnit, AdUtils.newRequestBuilder(context).build(),
                        new RewardedInterstitialAdLoadCallback() {
                            private void onPaidEvent(RewardedInterstitialAd ad, AdValue adValue) {
                                AdLogger.info(logTag, "The ad was onPaidEvent.");
                                // The first argument is 6 here, against 4 in the rewarded wrapper.
                                // Listeners get the AdInfo through notifyPaidEvent, and it is also
                                // passed to reportPaidEvent.
                                AdInfo adInfo = AdUtils.buildPaidEventInfo(6, adValue,
                                        ad.getResponseInfo());
                                notifyPaidEvent(adInfo);
                                reportPaidEvent(adInfo);
                            }

                            /**
                             * 广告可用时调用。
                             */
                            @Override
                            public void onAdLoaded(@NonNull RewardedInterstitialAd ad) {
                                super.onAdLoaded(ad);
                                // The field is filled before callbacks are set and before
                                // notifyLoaded fires, so a listener reacting to the load sees a
                                // ready ad.
                                rewardedInterstitialAd = ad;
                                // Capturing the ad parameter keeps paid events working after the
                                // field is nulled on show.
                                rewardedInterstitialAd.setOnPaidEventListener(adValue -> this.onPaidEvent(ad, adValue));
                                rewardedInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdClicked() {
                                        super.onAdClicked();
                                        AdMobRewardedInterstitialAd.this.notifyAdClicked();
                                    }

                                    /** 广告关闭时调用。 */
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Called when fullscreen content is dismissed.
                                        AdLogger.debug(logTag, "The ad was dismissed.");
                                        // Closing only notifies; the field was already cleared
                                        // when the ad appeared.
                                        AdMobRewardedInterstitialAd.this.notifyAdClosed();
                                    }

                                    /** 当ad无法显示时调用。 */
                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        AdLogger.debug(logTag, "The ad failed to show.");
                                        // -2001 tags an SDK-side show failure, distinct from the
                                        // load failure code -1001; the message carries the ad unit
                                        // from the load call and the SDK error text.
                                        AdMobRewardedInterstitialAd.this.notifyShowFailed(-2001, adError.getCode(), logTag + " | adId = " + adUnit + " | " + adError.toString());
                                    }

                                    /** 当广告显示时调用。 */
                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Cleared as the ad appears so the same loaded ad cannot
                                        // be shown again; getMediationAdapterClassName returns
                                        // null from now on.
                                        rewardedInterstitialAd = null;
                                        AdLogger.info(logTag, "The ad was shown.");
                                        AdMobRewardedInterstitialAd.this.notifyAdShown();
                                    }
                                });
                                // Guarded so that a failure while logging the mediation adapter
                                // cannot skip notifyLoaded.
                                try{
                                    if (rewardedInterstitialAd.getResponseInfo() == null) {
                                        AdLogger.info(logTag, "onAdLoaded success. Mediation:" + "null");
                                    } else {
                                        AdLogger.info(logTag, "onAdLoaded success. Mediation:" + rewardedInterstitialAd.getResponseInfo().getMediationAdapterClassName());
                                    }
                                }catch (Exception e){
                                    AdLogger.info(logTag, "onAdLoaded success Exception. " + e.getMessage());
                                    e.printStackTrace();
                                }
                                // Fires last, after the ad is stored and its callbacks are
                                // attached.
                                notifyLoaded();
                            }

                            /**
                             * 当广告无法加载时调用。
                             */
                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                                super.onAdFailedToLoad(adError);
                                AdLogger.debug(logTag, "onAdFailedToLoad errorMsg = " + adError.toString());
                                // The SDK code travels in the second argument. The message begins
                                // "AdMob no msg", which lowercased contains the "admob no msg"
                                // fragment from AdErrorMessages.networkErrors.
                                AdMobRewardedInterstitialAd.this.notifyLoadFailed(-1001, adError.getCode(), "AdMob no msg,  onAdFailedToLoad errorMsg = " + adError.toString());
                            }
                        });
            }
        });

    }
}
