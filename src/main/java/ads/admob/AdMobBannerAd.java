package ads.admob;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Map;

import ad.AdConfig;
import ad.AppOpenAdBase;
import ad.bidding.BidResult;
import core.SdkContext;
import info.AdInfo;
import logging.AdLogger;

/** The AdMob app-open ad (AdMobProvider.createAppOpenAd). */
public class AdMobBannerAd extends AppOpenAdBase<AppOpenAd> {
    private final String tag = AdMobBannerAd.class.getSimpleName();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AppOpenAd appOpenAd;

    public AdMobBannerAd(AdConfig adConfig) {
        super(adConfig);
    }

    @Override
    public void load(int timeout, String adId, Map<String, Object> extras) {
        // AppOpenAd.load runs on the main looper, so load may be called from any thread.
        handler.post(() -> {
            Context context = SdkContext.getInstance().getContext();
            AppOpenAd.load(context, adId, AdUtils.newRequestBuilder(context).build(), new AppOpenAd.AppOpenAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull AppOpenAd ad) {
                    // The ad is stored before notifyLoaded, so a show started from the load
                    // notification finds it.
                    appOpenAd = ad;
                    ad.setOnPaidEventListener(value -> {
                        // Type 5 goes into this ad's revenue info; the banner passes 1.
                        AdInfo adInfo = AdUtils.buildPaidEventInfo(5, value, ad.getResponseInfo());
                        notifyPaidEvent(adInfo);
                        reportPaidEvent(adInfo);
                    });
                    ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdShowedFullScreenContent() {
                            notifyAdShown();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // -2001 marks a failure reported by AdMob while showing; the message
                            // reads "AdMobBannerAd | adId = <id> | <error>".
                            notifyShowFailed(-2001, adError.getCode(), tag + " | adId = " + adId + " | " + adError);
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            notifyAdClosed();
                        }

                        @Override
                        public void onAdClicked() {
                            notifyAdClicked();
                        }
                    });
                    notifyLoaded();
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    AdLogger.error(tag, "onAdFailedToLoad errorMsg = " + loadAdError);
                    notifyLoadFailed(-1001, loadAdError.getCode(), loadAdError.toString());
                }
            });
        });
    }

    @Override
    public void loadWithBid(int timeout, String adId, BidResult bidResult) {

    }

    @Override
    public boolean show(@Nullable Activity activity) {
        // With no loaded ad or no activity, the show fails with -2002 and third-party code 0
        // instead of throwing.
        if (appOpenAd == null || activity == null) {
            notifyShowFailed(-2002, 0, tag + " | " + (appOpenAd == null ? "appOpenAd = null" : "activity = null"));
            return false;
        }
        appOpenAd.show(activity);
        return true;
    }

    @Override
    public void destroy() {
        // Only the reference is dropped; a later show fails with "appOpenAd = null".
        appOpenAd = null;
    }

    @Override
    public String getMediationAdapterClassName() {
        // Null before a successful load, after destroy, or when AdMob gave no response info.
        return appOpenAd == null || appOpenAd.getResponseInfo() == null ? null
                : appOpenAd.getResponseInfo().getMediationAdapterClassName();
    }
}
