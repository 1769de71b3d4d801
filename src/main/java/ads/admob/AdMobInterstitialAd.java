package ads.admob;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.util.Map;

import ad.AdConfig;
import ad.BannerAdBase;
import ad.bidding.BidResult;
import core.SdkContext;
import info.AdInfo;
import logging.AdLogger;

/** The AdMob banner (AdMobProvider.createBannerAd): bannerSize 1002 is the medium rectangle, else a 320x50 banner. */
public class AdMobInterstitialAd extends BannerAdBase<AdView> {
    private final String tag = AdMobInterstitialAd.class.getSimpleName();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdView adView;

    public AdMobInterstitialAd(AdConfig adConfig) {
        super(adConfig);
    }

    @Override
    public void load(String adId, int bannerSize, Map<String, Object> extras) {
        // The AdView is built and loaded on the main looper, so load may be called from any
        // thread.
        handler.post(() -> {
            Context context = SdkContext.getInstance().getContext();
            AdView view = new AdView(context);
            // The view is held from here, before its load ends; showIn only checks that it is
            // non-null.
            adView = view;
            view.setAdUnitId(adId);
            // 1002 gives the 300x50... no: 1002 gives the 300x250 medium rectangle; any other
            // value, 0 included, gives the 320x50 banner.
            view.setAdSize(bannerSize == 1002 ? AdSize.MEDIUM_RECTANGLE : AdSize.BANNER);
            view.setOnPaidEventListener(value -> {
                // Type 1 goes into the banner's revenue info; the app-open ad passes 5.
                AdInfo adInfo = AdUtils.buildPaidEventInfo(1, value, view.getResponseInfo());
                notifyPaidEvent(adInfo);
                reportPaidEvent(adInfo);
            });
            view.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    notifyLoaded();
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    AdLogger.error(tag, "onAdFailedToLoad errorMsg = " + loadAdError);
                    notifyLoadFailed(-1001, loadAdError.getCode(), loadAdError.toString());
                }

                @Override
                public void onAdImpression() {
                    // The impression, not the load, counts as the banner being shown.
                    notifyAdShown();
                }

                @Override
                public void onAdClicked() {
                    notifyAdClicked();
                }

                @Override
                public void onAdClosed() {
                    notifyAdClosed();
                }
            });
            view.loadAd(AdUtils.newRequestBuilder(context).build());
        });
    }

    @Override
    public void loadWithBid(String adId, int bannerSize, BidResult bidResult) {

    }

    @Override
    public boolean showIn(ViewGroup container) {
        if (adView == null) {
            notifyShowFailed(-2002, 0, tag + " | adView = null");
            return false;
        }
        // A view that still has a parent cannot be added to another one, so it is detached first.
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        // Only this banner is left in the container.
        container.removeAllViews();
        container.addView(adView);
        return true;
    }

    @Override
    public void destroy() {
        // Repeated calls do nothing once the view is released.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }

    @Override
    public String getMediationAdapterClassName() {
        return adView == null || adView.getResponseInfo() == null ? null : adView.getResponseInfo().getMediationAdapterClassName();
    }
}
