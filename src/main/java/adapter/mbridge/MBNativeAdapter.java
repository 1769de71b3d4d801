/*
 * Loads native ads through a plain or bid-based handler and renders the first returned campaign
 * into a NativeAdContainer. load and loadWithBid pass the work to AdTaskRunner, whose task builds
 * the handler, wraps it in a MintegralNativeHolder, attaches an ad listener and a tracking
 * listener and starts the request. After onAdLoaded stores the campaign list and notifies the base
 * class, render can give the holder and list to NativeViewBinder. destroy releases the holder.
 * Only load, click, impression and finished-redirect callbacks are forwarded to the base class.
 */
package adapter.mbridge;

import ad.AdSlot;
import ad.NativeAdBase;

import android.content.Context;

import ad.bidding.BidResult;

import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.Frame;
import com.mbridge.msdk.out.MBBidNativeHandler;
import com.mbridge.msdk.out.MBNativeHandler;
import com.mbridge.msdk.out.NativeListener;

import logging.AdLogger;
import nativead.NativeAdContainer;
import ad.report.AdReporter;
import core.SdkContext;
import ads.sdk.AdTaskRunner;

import java.util.List;
import java.util.Map;

public class MBNativeAdapter extends NativeAdBase<MintegralNativeHolder> {

    public final String logTag = MBNativeAdapter.class.getSimpleName();

    /**
     * Set inside the runner task, not on the calling thread. render treats null as not loaded.
     */
    public MintegralNativeHolder nativeHandle;

    /**
     * Filled only by onAdLoaded and passed as-is to the binder, which displays the first entry.
     */
    public List<Campaign> campaigns;

    public MBNativeAdapter(AdSlot adSlot) {
        super(adSlot);
    }

    @Override
    public void destroy() {
        if (nativeHandle != null) {
            nativeHandle.release();
            nativeHandle = null;
            AdLogger.debug(logTag, "destroy");
        }
    }

    @Override
    public String getAdType() {
        return "";
    }

    @Override
    public void load(String unitId, Map<String, Object> options) {
        // The context is read on the calling thread and captured by the task, while loadWithBid
        // reads it inside the task.
        Context context = SdkContext.getInstance().getContext();
        AdTaskRunner.execute(() -> loadNative(unitId, context));
    }

    @Override
    public void loadWithBid(String unitId, BidResult payload) {
        AdLogger.debug(logTag, "loadWithBid : " + unitId + " | payLoad : " + payload.getBidToken());
        AdTaskRunner.execute(() -> loadNativeWithBid(unitId, payload));
    }

    private void loadNative(String unitId, Context context) {
        // Both load paths build the same property map from unitId. They differ only in handler
        // type and in how the request starts.
        Map<String, Object> properties = MBNativeHandler.getNativeProperties("", unitId);
        MBNativeHandler nativeHandler = new MBNativeHandler(properties, context);
        nativeHandle = new MintegralNativeHolder(nativeHandler);
        nativeHandler.setAdListener(createAdListener());
        nativeHandler.setTrackingListener(createTrackingListener());
        nativeHandler.load();
    }

    private void loadNativeWithBid(String unitId, BidResult payload) {
        Context context = SdkContext.getInstance().getContext();
        Map<String, Object> properties = MBNativeHandler.getNativeProperties("", unitId);
        MBBidNativeHandler nativeHandler = new MBBidNativeHandler(properties, context);
        nativeHandle = new MintegralNativeHolder(nativeHandler);
        nativeHandler.setAdListener(createAdListener());
        nativeHandler.setTrackingListener(createTrackingListener());
        // The bid handler starts from the token through bidLoad instead of load().
        nativeHandler.bidLoad(payload.getBidToken());
    }

    /**
     * Returns true only when the binder fills the view. Preconditions are checked in the order
     * view, context, holder, so a null view is never asked for its context, and only the first
     * failing check is reported.
     */
    @Override
    public boolean render(NativeAdContainer nativeAdView) {
        if (nativeAdView != null && nativeAdView.getContext() != null && nativeHandle != null) {
            return new NativeViewBinder(nativeHandle, this, campaigns).fillView(nativeAdView);
        } else {
            if (nativeAdView == null) {
                AdReporter.reportShowError(14,
                        3,
                        -2002,
                        0,
                        logTag + " | nativeAdView == null");
            } else if (nativeAdView.getContext() == null) {
                AdReporter.reportShowError(14,
                        3,
                        -2002,
                        0,
                        logTag + " | nativeAdView.getContext() == null");
            } else {
                AdReporter.reportShowError(14,
                        3,
                        -2002,
                        0,
                        logTag + " | mNativeHandle == null");
            }
            return false;
        }
    }

    public final NativeListener.NativeAdListener createAdListener() {
        return new NativeListener.NativeAdListener() {
            @Override
            public void onAdLoaded(List<Campaign> campaigns, int i) {
                AdLogger.debug(logTag, "onAdLoaded");
                // The list is kept for render; the int argument is ignored.
                MBNativeAdapter.this.campaigns = campaigns;
                notifyLoaded();
            }

            @Override
            public void onAdLoadError(String s) {
                AdLogger.debug(logTag, "onAdLoadError:" + s);
                notifyLoadFailed(-1001, -1, s);
            }

            @Override
            public void onAdClick(Campaign campaign) {
                AdLogger.debug(logTag, "onAdClick");
                notifyAdClicked();
            }

            // The SDK's impression log counts both as shown and as an impression; the int is only
            // logged.
            @Override
            public void onLoggingImpression(int i) {
                AdLogger.debug(logTag, "onLoggingImpression: " + i);
                notifyAdShown();
                notifyImpression();
            }

            @Override
            public void onAdFramesLoaded(List<Frame> list) {
                AdLogger.debug(logTag, "onAdFramesLoaded: ");
            }
        };
    }

    public final NativeListener.NativeTrackingListener createTrackingListener() {
        return new NativeListener.NativeTrackingListener() {
            @Override
            public void onDismissLoading(Campaign campaign) {
                AdLogger.debug(logTag, "onDismissLoading: ");
            }

            @Override
            public void onDownloadFinish(Campaign campaign) {
                AdLogger.debug(logTag, "finish---");
            }

            @Override
            public void onDownloadProgress(int i) {
                AdLogger.debug(logTag, "progress----" + i);
            }

            @Override
            public void onDownloadStart(Campaign campaign) {
                AdLogger.debug(logTag, "start---");
            }

            @Override
            public void onShowLoading(Campaign campaign) {
                AdLogger.debug(logTag, "onShowLoading: ");
            }

            // Returning false leaves the SDK's default loading dialog in place.
            @Override
            public boolean onInterceptDefaultLoadingDialog() {
                return false;
            }

            @Override
            public void onFinishRedirection(Campaign campaign, String s) {
                AdLogger.debug(logTag, "onFinishRedirection---" + s);
                // Only a finished redirection is forwarded; start and failure only log.
                notifyRedirected();
            }

            @Override
            public void onRedirectionFailed(Campaign campaign, String s) {
                AdLogger.debug(logTag, "onRedirectionFailed---");
            }

            @Override
            public void onStartRedirection(Campaign campaign, String s) {
                AdLogger.debug(logTag, "onStartRedirection---");
            }
        };
    }
}
