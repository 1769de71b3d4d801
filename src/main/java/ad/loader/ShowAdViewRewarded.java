/*
 * Loads and shows a rewarded ad for one platform, as an AdLoader built with 4 as its first
 * argument. doLoad checks placement readiness, gets the cached PlatformAdapter, creates a
 * BaseRewardedAd wired to an AdConfig callback and loads it by floor params or bid info. show
 * checks readiness, load success and expiry before handing the activity to the ad. The reward
 * callback is passed straight to the AdCallback, and closing the ad releases it.
 */
package ad.loader;

import android.app.Activity;

import androidx.annotation.Nullable;

import ad.BaseRewardedAd;
import ad.AdConfig;
import ad.report.AdReporter;
import ads.sdk.AdConfigProvider;
import tc.AdCallback;
import info.AdInfo;
import logging.AdLogger;
import util.ExceptionUtil;

public class ShowAdViewRewarded extends AdLoader{
    public final String logTag = ShowAdViewRewarded.class.getSimpleName();

    /**
     * Set at the start of every show call, before any check and whatever the outcome, so a failed
     * show still counts as shown for isShown.
     */
    public boolean shown = false;

    public BaseRewardedAd<?> adRewarded;

    public ShowAdViewRewarded(int platformId, String placementId, AdCallback listener) {
        super(4, platformId, placementId, listener);
    }

    public boolean show(@Nullable Activity activity){
        shown = true;
        // All three conditions are written into one -2002 report; readiness is queried again to
        // build the message.
        if (!AdConfigProvider.getInstance().isPlacementReady(platformId) || !isLoadSuccess() || isExpired()){
            AdReporter.reportShowError(platformId, 4, -2002, 0, logTag
                    +" | isInited : "+ AdConfigProvider.getInstance().isPlacementReady(platformId)
                    +" | isLoaded : "+ isLoadSuccess()
                    +" | isAdExpired : "+ isExpired());
            return false;
        }
        // A null ad is reported as -2002, while a show the ad refuses is only logged; both return
        // false.
        if (adRewarded == null || !adRewarded.show(activity)){
            if (adRewarded == null){
                AdReporter.reportShowError(platformId, 4, -2002, 0, logTag+"adRewarded = null");
            }
            AdLogger.logInfo(logTag, "Rewarded not loaded.");
            return false;
        }
        return true;
    }

    @Override
    public void release() {
        // No flag is kept here. After the first call the field is null, so repeated calls do
        // nothing, and exceptions from the ad's release are printed and swallowed.
        try {
            if (adRewarded != null){
                adRewarded.release();
                adRewarded = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getMediationAdapterClassName() {
        if (adRewarded == null){
            AdLogger.logDebug("ShowAdViewRewarded getMediationAdapterClassName adRewarded == null");
            return null;
        }
        try {
            return adRewarded.getMediationAdapterClassName();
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
            onLoadFail(-1005,0,"load rewarded, platform no init platformId = "+platformId);
            return;
        }

        AdConfig listener = new AdConfig() {
            @Override
            public void onBidInfo(@Nullable AdInfo adInfo) {
                reportEcpm(adInfo);
            }

            @Override
            public void onLoaded() {
                AdLogger.logInfo(logTag,"Rewarded Loaded : "+placement);
                notifyAndReportLoadSuccess();
            }

            @Override
            public void onLoadFailed(int errorCode, int thErrCode, String thErrInfo) {
                AdLogger.logError(logTag,"Rewarded Load Fail, errorCode = "+errorCode);
                onLoadFail(errorCode, thErrCode, thErrInfo);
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
            public void onRewarded(int reward) {
                // Reads the AdCallback inherited from AdLoader at reward time. When it is null the
                // reward is dropped; otherwise it receives adType, platform, placement, amount and
                // this loader.
                AdCallback callback = ShowAdViewRewarded.this.listener;
                if (callback != null){
                    callback.onAdRewardEvent(adType, platformId, placement, reward, ShowAdViewRewarded.this);
                }
            }

            @Override
            public void onClosed() {
                onAdClosed();
                // onAdClosed runs before release, while the ad field is still set.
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
            onLoadFail(-1009,0,"load rewarded, platform no find platformId = "+platformId);
            return;
        }
        // Throwable is caught, so a failing adapter ends as load failure -1008. This includes a
        // null BaseRewardedAd, which makes the load call throw NullPointerException.
        try {
            adRewarded = adapter.createRewardAd(listener);
            if (getBidInfo() == null) {
                adRewarded.load(placement, getFloorParams());
            } else {
                adRewarded.loadWithBid(placement, getBidInfo());
            }
        } catch (Throwable e) {
            e.printStackTrace();
            onLoadFail(-1008, 0, "load rewarded exception, platformId = " + platformId + "error : " + ExceptionUtil.getStackTraceString(e));
        }
    }
}
