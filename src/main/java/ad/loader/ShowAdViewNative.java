/*
 * Loads a native ad for one platform and draws it into a caller's container, as an AdLoader built
 * with 3 as its first argument. doLoad checks placement readiness, gets the cached
 * PlatformAdapter, creates a NativeAdBase wired to the AdSlot from createListener, and loads it by
 * floor params or bid info. render posts the drawing to the main thread through mainHandler.
 * release marks the loader destroyed and drops the ad. Closing the ad does not release it, so the
 * caller must call release.
 */
package ad.loader;

import ad.NativeAdBase;
import ad.AdSlot;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import ad.report.AdReporter;
import ads.sdk.AdConfigProvider;
import tc.AdCallback;
import info.AdInfo;
import render.NativeAdRenderer;
import logging.AdLogger;
import util.ExceptionUtil;

public class ShowAdViewNative extends AdLoader {
    public static final String LOG_TAG = "j";

    public NativeAdBase<?> adNative;

    public boolean rendered = false;

    public boolean destroyed = false;

    /**
     * Bound to the main looper so render may be called from any thread while view work happens on
     * the UI thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public ShowAdViewNative(int platformId, String placementId, AdCallback listener) {
        super(3, platformId, placementId, listener);
    }

    /**
     * Renders the loaded native ad into the container on the main thread.
     */
    public ShowAdViewNative render(final ViewGroup container, final int index) {
        // Set before the null check, so isShown reports true even when no ad existed and a -2002
        // error was reported instead.
        rendered = true;
        if (adNative != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Runs later on the main thread, after render has returned; renderer
                    // exceptions are caught and dropped without a report.
                    try {
                        NativeAdRenderer.render(adNative, container, index);
                    } catch (Exception e) {
                    }
                }
            });
        } else{
            AdReporter.reportShowError(platformId, 3, -2002, 0, LOG_TAG+" | adsNative == null");
        }
        return this;
    }


    public boolean isDestroyed() {
        return destroyed;
    }

    @Override
    public void release() {
        // Marked before the try so it holds even if the ad's release throws; the field is nulled
        // only on a normal return.
        destroyed = true;
        try {
            if (adNative != null) {
                adNative.release();
                adNative = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getMediationAdapterClassName() {
        if (adNative == null){
            return null;
        }
        try {
            return adNative.getMediationAdapterClassName();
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
        AdLogger.logDebug("ShowAdViewNative loadThirdAd");
        if (!AdConfigProvider.getInstance().isPlacementReady(platformId)) {
            onLoadFail(-1005, 0, "load native, platform no init platformId = " + platformId);
            return;
        }
        PlatformAdapter adapter = AdPlatformCache.getPlatform(platformId);
        if (adapter == null) {
            onLoadFail(-1009, 0, "load native, platform no find platformId = " + platformId);
            return;
        }
        // A null ad from the adapter is reported as -1009, the same code as a missing adapter,
        // before any load is tried.
        adNative = adapter.createNativeAd(createListener());
        if (adNative == null) {
            onLoadFail(-1009, 0, "load native, platform no find platformId = " + platformId);
            return;
        }
        // Only the load calls are guarded; a Throwable from them becomes load failure -1008 with
        // the stack trace.
        try {
            if (getBidInfo() == null) {
                adNative.load(placement, getFloorParams());
            } else {
                adNative.loadWithBid(placement, getBidInfo());
            }
        } catch (Throwable e) {
            e.printStackTrace();
            onLoadFail(-1008, 0, "load native exception, platformId = " + platformId + "error : " + ExceptionUtil.getStackTraceString(e));
        }
    }


    /**
     * Builds a fresh callback per call, and doLoad passes it to the adapter. Besides the shared
     * events, it forwards impressions to onAdImpression.
     */
    public final AdSlot createListener() {
        return new AdSlot() {
            @Override
            public void onLoaded() {
                AdLogger.logInfo(LOG_TAG, "Native Loaded : " + placement);
                notifyAndReportLoadSuccess();
            }

            @Override
            public void onLoadFailed(int errorCode, int thErrCode, String thErrInfo) {
                AdLogger.logError(LOG_TAG, "Native Load Fail, errorCode = " + errorCode);
                onLoadFail(errorCode, thErrCode, thErrInfo);
            }

            // Reward events are ignored for native ads.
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
            public void onBidInfo(@Nullable AdInfo bidInfo) {
                reportEcpm(bidInfo);
            }

            @Override
            public void onImpression() {
                onAdImpression();
            }

            @Override
            public void onClosed() {
                onAdClosed();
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
    }
}
