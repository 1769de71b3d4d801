/*
 * Loads and shows an interstitial ad for one platform, as an AdLoader built with 2 as its first
 * argument. doLoad checks placement readiness and builds an AdConfig callback that forwards SDK
 * events to AdLoader hooks. It then gets the cached PlatformAdapter, creates an AdBase and loads
 * it by floor params or by bid info. show checks readiness, load success and expiry before handing
 * the activity to the AdBase. Closing the ad releases it, so the loader cannot show again until it
 * is loaded again.
 */
package ad.loader;

import android.app.Activity;

import androidx.annotation.Nullable;

import ad.AdBase;
import ad.AdConfig;
import ad.report.AdReporter;
import ads.sdk.AdConfigProvider;
import tc.AdCallback;
import info.AdInfo;
import logging.AdLogger;
import util.ExceptionUtil;

public class ShowAdViewInterstitial extends AdLoader{
    public final String logTag = ShowAdViewInterstitial.class.getSimpleName();

    /**
     * Assigned in doLoad and set to null by release once the AdBase's own release returns
     * normally.
     */
    public AdBase<?> adInterstitial;

    /**
     * True only after the AdBase accepted a show call; isShown returns it.
     */
    public boolean rendered = false;

    /**
     * Set first thing in release and never reset, so it stays true even if releasing the AdBase
     * threw.
     */
    public boolean released = false;

    public ShowAdViewInterstitial(int platformId, String placementId, AdCallback listener) {
        super(2, platformId, placementId, listener);
    }

    public boolean show(@Nullable Activity activity, boolean continuousShow){
        // All three conditions go into one -2002 report; readiness is queried a second time to
        // build the message.
        if (!AdConfigProvider.getInstance().isPlacementReady(platformId) || !isLoadSuccess() || isExpired()){
            AdReporter.reportShowError(platformId, 2, -2002, 0, logTag
                    +" | isInited : "+ AdConfigProvider.getInstance().isPlacementReady(platformId)
                    +" | isLoaded : "+ isLoadSuccess()
                    +" | isAdExpired : "+ isExpired());
            return false;
        }

        // A null AdBase is reported as -2002, while a show the AdBase refuses is only logged; both
        // return false and leave rendered unchanged.
        if (adInterstitial == null || !adInterstitial.show(activity, continuousShow)){
            if (adInterstitial == null){
                AdReporter.reportShowError(platformId, 2, -2002, 0, logTag+"adInterstitial = null");
            }
            AdLogger.logInfo(logTag, "interstitial not loaded.");
            return false;
        }
        rendered = true;
        return true;
    }

    public boolean isReleased() {
        return released;
    }

    @Override
    public void release() {
        released = true;
        try {
            if (adInterstitial != null){
                adInterstitial.release();
                adInterstitial = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getMediationAdapterClassName() {
        if (adInterstitial == null){
            AdLogger.logDebug("ShowAdViewInterstitial getMediationAdapterClassName adInterstitial == null");
            return null;
        }
        try {
            // Any exception from the AdBase is printed and turned into a null result.
            return adInterstitial.getMediationAdapterClassName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean isShown(){
        return rendered;
    }

    @Override
    public void doLoad() {
        if (!AdConfigProvider.getInstance().isPlacementReady(platformId)) {
            onLoadFail(-1005, 0,"load interstitial, platform no init platformId = "+platformId);
            return;
        }

        // A new callback is built per load, and each SDK event is forwarded to the matching
        // AdLoader hook.
        AdConfig listener = new AdConfig() {

            @Override
            public void onBidInfo(@Nullable AdInfo adInfo) {
                reportEcpm(adInfo);
            }

            @Override
            public void onLoaded() {
                AdLogger.logInfo(logTag,"Interstitial Loaded : "+placement);
                notifyAndReportLoadSuccess();
            }

            @Override
            public void onLoadFailed(int errorCode, int thErrCode, String thErrInfo) {
                AdLogger.logError(logTag,"Interstitial Load Fail, errorCode = "+errorCode);
                onLoadFail(errorCode, thErrCode, thErrInfo);
            }

            // Reward events are ignored for interstitials.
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
                // onAdClosed runs before release, while the ad field is still set; afterwards the
                // AdBase is gone and show cannot reach it.
                onAdClosed();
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
            onLoadFail(-1009,0,"load interstitial, platform no find platformId = "+platformId);
            return;
        }
        // Throwable is caught, so any failure in creation or loading becomes load failure -1008
        // with the stack trace. This includes a null AdBase from the adapter, which makes the load
        // call throw NullPointerException.
        try {
            adInterstitial = adapter.createInterstitialAd(listener);
            if (getBidInfo() == null) {
                adInterstitial.load(placement, getFloorParams());
            } else {
                adInterstitial.loadWithBid(placement, getBidInfo());
            }
        } catch (Throwable e) {
            e.printStackTrace();
            onLoadFail(-1008, 0, "load interstitial exception, platformId = " + platformId + "error : " + ExceptionUtil.getStackTraceString(e));
        }
    }

}
