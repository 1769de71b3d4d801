/*
 * Loads a rewarded interstitial ad for one platform, as an AdLoader built with 6 as its first
 * argument. doLoad checks placement readiness, gets the cached PlatformAdapter, asks it for a
 * BaseRewardedInterstitialAd wired to an AdConfig callback, and loads it by floor params or bid
 * info. Each SDK event goes to the matching AdLoader hook, and closing the ad reports the close
 * and then releases it.
 */
package ad.loader;

import androidx.annotation.Nullable;

import ad.BaseRewardedInterstitialAd;
import ad.AdConfig;
import ads.sdk.AdConfigProvider;
import tc.AdCallback;
import info.AdInfo;
import logging.AdLogger;
import util.ExceptionUtil;

public class ShowAdViewRewardedInterstitial extends AdLoader {
    public final String logTag = ShowAdViewRewardedInterstitial.class.getSimpleName();

    public boolean shown = false;

    /**
     * Assigned in doLoad and set to null by release once the ad's own release returns normally.
     */
    public BaseRewardedInterstitialAd<?> adRewardedInterstitial;

    public ShowAdViewRewardedInterstitial(int platformId, String placementId, AdCallback listener) {
        super(6, platformId, placementId, listener);
    }



    @Override
    public void release() {
        // Exceptions from the ad's release are printed and swallowed; a second call does nothing
        // because the field is already null.
        try {
            if (adRewardedInterstitial != null){
                adRewardedInterstitial.release();
                adRewardedInterstitial = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getMediationAdapterClassName() {
        if (adRewardedInterstitial == null){
            AdLogger.logDebug("ShowAdViewRewarded getMediationAdapterClassName adRewarded == null");
            return null;
        }
        try {
            // Any exception here is printed and turned into a null result.
            return adRewardedInterstitial.getMediationAdapterClassName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean isShown() {
        return shown;
    }

    @Override
    public void doLoad() {
        if (!AdConfigProvider.getInstance().isPlacementReady(platformId)) {
            onLoadFail(-1005,0,"load rewarded Interstitial, platform no init platformId = "+platformId);
            return;
        }

        AdConfig listener = new AdConfig() {
            @Override
            public void onBidInfo(@Nullable AdInfo adInfo) {
                reportEcpm(adInfo);
            }

            @Override
            public void onLoaded() {
                AdLogger.logInfo(logTag,"RewardedInterstitial Loaded : "+placement);
                notifyAndReportLoadSuccess();
            }

            @Override
            public void onLoadFailed(int errorCode, int thErrCode, String thErrInfo) {
                AdLogger.logError(logTag,"RewardedInterstitial Load Fail, errorCode = "+errorCode);
                onLoadFail(errorCode, thErrCode, thErrInfo);
            }

            // Reward events are ignored by this loader, so no reward reaches the AdCallback from
            // it.
            @Override
            public void onRewarded(int reward) {
            }

            @Override
            public void onAdClicked() {
                onClicked();
            }

            @Override
            public void onShowFailed(int errorCode, int thErrCode, String thErrInfo) {
                onShowFail(errorCode, thErrCode, thErrInfo);
            }

            @Override
            public void onClosed() {
                onAdClosed();
                // Runs after onAdClosed, so close handling happens before the ad is dropped.
                release();
            }

            @Override
            public void onAdShown() {
                onShown();
            }

            @Override
            public void onEcpm(double ecpm) {
                setEcpm(ecpm);
            }

            @Override
            public void onEcpmInfo(AdInfo adInfo) {
                onEcpmReceived(adInfo);
            }
        };

        PlatformAdapter adapter = AdPlatformCache.getPlatform(platformId);
        if (adapter == null) {
            onLoadFail(-1009,0,"load rewarded Interstitial, platform no find platformId = "+platformId);
            return;
        }
        // Throwable is caught, so any failure in creation or loading becomes load failure -1008
        // with the stack trace. This includes a null ad from the adapter. Without bid info the ad
        // loads with floor params; with it, loadWithBid is used instead.
        try {
            adRewardedInterstitial = adapter.createRewardedInterstitialAd(listener);
            if (getBidInfo() == null) {
                adRewardedInterstitial.load(placement, getFloorParams());
            } else {
                adRewardedInterstitial.loadWithBid(placement, getBidInfo());
            }
        } catch (Throwable e) {
            e.printStackTrace();
            onLoadFail(-1008, 0, "load rewarded Interstitial exception, platformId = " + platformId + "error : " + ExceptionUtil.getStackTraceString(e));
        }
    }
}
