package ad.loader;

import android.app.Activity;

import androidx.annotation.Nullable;

import ad.AdConfig;
import ad.AppOpenAdBase;

import ads.sdk.AdConfigProvider;
import ads.sdk.AdTaskRunner;

import ad.report.AdReporter;

import logging.AdLogger;
import util.ExceptionUtil;

import tc.AdCallback;

import info.AdInfo;

/**
 * AppOpen 广告载体
 */
public class AppOpenLoader extends AdLoader {
    public final String tag = AppOpenLoader.class.getSimpleName();
    public AppOpenAdBase<?> appOpenAd;
    public final int timeout2;
    public boolean requested = false;

    /**
     * Ad type code 5 is fixed for app open, and timeout2 is passed to both load paths in doLoad.
     */
    public AppOpenLoader(int platformId, String placementRefId, int timeout2, AdCallback listener) {
        super(5, platformId, placementRefId, listener);
        this.timeout2 = timeout2;
    }

    private void showAd(Activity activity) {
        // A false from appOpenAd.show only logs here; the -2002 report is sent only when the ad
        // object is null.
        if (appOpenAd == null || !appOpenAd.show(activity)) {
            if (appOpenAd == null) {
                AdReporter.reportShowError(platformId, 5, -2002, 0, tag + "adAppOpen = null");
            }
            AdLogger.info(tag, "AppOpen not loaded.");
        }
    }

    public boolean show(@Nullable Activity activity) {
        // Set before any check, so isShown() reports true even when this call refuses to show.
        this.requested = true;
        // Refuses if the platform is not ready, nothing has loaded, or the ad has expired, and
        // reports -2002 with all three flags.
        if (!AdConfigProvider.getInstance().isPlacementReady(platformId) || !isLoadSuccess() || isExpired()) {
            AdReporter.reportShowError(platformId, 5, -2002, 0, tag + " | isInited : " + AdConfigProvider.getInstance().isPlacementReady(platformId) + " | isLoaded : " + isLoadSuccess() + " | isAdExpired : " + isExpired());
            return false;
        }
        // Showing is queued on AdTaskRunner, so true means only that the show was queued, not that
        // the ad was displayed.
        AdTaskRunner.post(() -> showAd(activity));
        return true;
    }

    @Override
    public void release() {
        try {
            if (appOpenAd != null) {
                appOpenAd.release();
                appOpenAd = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getMediationAdapterClassName() {
        if (appOpenAd == null) {
            AdLogger.log("ShowAdViewAppOpen getMediationAdapterClassName adAppOpen == null");
            return null;
        }
        try {
            return appOpenAd.getMediationAdapterClassName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void doLoad() {
        if (!AdConfigProvider.getInstance().isPlacementReady(platformId)) {
            this.onLoadFail(-1005, 0,
                    "load AppOpen, platform no init platformId = " + platformId);
            return;
        }

        AdConfig listener = new AdConfig() {
            @Override
            public void onLoadFailed(int code, int thirdCode, String message) {
                AdLogger.debug(tag, "AppOpen Load Fail, errorCode = " + code);
                AppOpenLoader.this.onLoadFail(code, thirdCode, message);
            }

            @Override
            public void onAdShown() {
                AppOpenLoader.this.onShown();
            }

            @Override
            public void onLoaded() {
                AdLogger.info(tag, "AppOpen Loaded");
                AppOpenLoader.this.notifyAndReportLoadSuccess();
            }

            @Override
            public void onClosed() {
                // The ad is released after the close is passed on, so a later show() finds
                // appOpenAd null.
                AppOpenLoader.this.onAdClosed();
                AppOpenLoader.this.release();
            }

            @Override
            public void onRewarded(int event) {
            }

            @Override
            public void onAdClicked() {
                AppOpenLoader.this.onClicked();
            }

            @Override
            public void onShowFailed(int code, int thirdCode, String message) {
                AppOpenLoader.this.onShowFail(code, thirdCode, message);
            }

            @Override
            public void onBidInfo(@Nullable AdInfo adInfo) {
                AppOpenLoader.this.reportEcpm(adInfo);
            }

            @Override
            public void onEcpm(double ecpm) {
                AppOpenLoader.this.setEcpm(ecpm);
            }

            @Override
            public void onEcpmInfo(AdInfo adInfo) {
                AppOpenLoader.this.onEcpmReceived(adInfo);
            }
        };

        PlatformAdapter adapter = AdPlatformCache.getPlatform(platformId);
        if (adapter == null) {
            this.onLoadFail(-1009, 0, "load AppOpen, platform no find platformId = " + platformId);
            return;
        }

        try {
            appOpenAd = adapter.createAppOpenAd(listener);
            // With bid info present the ad loads against that bid; otherwise it loads with the
            // floor parameters.
            if (getBidInfo() == null) {
                appOpenAd.load(timeout2, placement, getFloorParams());
            } else {
                appOpenAd.loadWithBid(timeout2, placement, getBidInfo());
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            this.onLoadFail(-1008,
                    0, "load AppOpen exception, platformId = " + platformId
                            + "error : " + ExceptionUtil.stackTraceOf(throwable));
        }
    }

    @Override
    public boolean isShown() {
        // Reflects a show request, not a confirmed impression.
        return requested;
    }
}
