/*
 * Loads and shows an AdMob interstitial for the SDK's AdBase contract, reporting each stage
 * through the base class notify methods and logging timing and error analytics events. load posts
 * an InterstitialLoadTask to the main thread; the task records the request event and start time,
 * then starts the AdMob load with an InterstitialLoadCallback. On success that callback stores the
 * ad in the interstitialAd field, attaches paid-event and full-screen callbacks, and only then
 * calls notifyLoaded, so show can play the stored ad. The nested classes are static and reach this
 * object through the owner reference held by the task.
 */
package ads.admob;

import ad.AdBase;
import ad.AdConfig;
import ad.config.AdConfigManager;
import logging.AdLogger;
import util.ExceptionUtil;
import ad.bidding.BidResult;
import core.SdkContext;
import network.NetworkTypeUtils;
import info.AdInfo;
import network.NetworkUtils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Map;

public class AdMobInterstitial extends AdBase<InterstitialAd> {
    /**
     * Simple class name, used as the log tag and as the prefix of show-failure messages.
     */
    private final String tag = AdMobInterstitial.class.getSimpleName();
    /**
     * Set only by a successful load and cleared only by destroy; show does not clear it, so a
     * second show call reuses the same ad object.
     */
    private InterstitialAd interstitialAd;
    /**
     * Bound to the main looper, so every load task runs on the UI thread whatever thread calls
     * load.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Written by logLoadRequest and read by logLoadSuccess and logLoadFailure to compute the load
     * duration, so those two assume a request was logged first for the same load.
     */
    private long loadStartTime;

    private void logLoadRequest(Context context, String adId) {
        // Stays empty if adId is null and substring throws; with no '/' lastIndexOf gives -1, so
        // the whole id is kept, and for "a/b/123" the result is "123".
        String logedId = ""; // part of the ad unit id after the last '/'
        try {
            logedId = adId.substring(adId.lastIndexOf("/") + 1);
        } catch (Exception e) {
        }

        // Starts the clock for the duration reported by the success and failure events.
        loadStartTime = System.currentTimeMillis();
        String mccmnc = NetworkUtils.getMccMnc(context);
        String eventName = "admob_load_request_" + logedId;
        Bundle bundle = new Bundle();
        bundle.putString("nt", NetworkTypeUtils.getNetworkType(context));
        bundle.putString("mccmnc", NetworkUtils.getMccMnc(context));
        // One event goes out for every request, named by the id suffix and carrying network type
        // and mccmnc.
        AdConfigManager.getInstance().getStore().logEvent(eventName, bundle);

        // A second, separate event is logged only when mccmnc is non-empty and begins with "510";
        // other or empty values get just the first event.
        if (!TextUtils.isEmpty(mccmnc) && mccmnc.startsWith("510")) {
            eventName = "admob_load_request_id_" + logedId;
            AdConfigManager.getInstance().getStore().logEvent(eventName, bundle);
        }
    }

    private void logLoadSuccess(Context context, String adId) {
        String logadId = ""; // part of the ad unit id after the last '/'
        try {
            logadId = adId.substring(adId.lastIndexOf("/") + 1);
        } catch (Exception e) {
        }

        // Milliseconds since the last logLoadRequest; if none was logged, loadStartTime is 0, this
        // becomes the full epoch time and the event lands in the last bucket.
        long duration = System.currentTimeMillis() - loadStartTime;

        String eventName = "admob_load_success_" + logadId;
        Bundle bundle = new Bundle();
        bundle.putString("nt", NetworkTypeUtils.getNetworkType(context));
        bundle.putLong("duration", duration);
        bundle.putString("mccmnc", NetworkUtils.getMccMnc(context));
        AdConfigManager.getInstance().getStore().logEvent(eventName, bundle);

        // Besides the base event, exactly one bucket event is logged, with exclusive upper bounds:
        // 7200 ms fails < 6000 and passes < 10000, giving "admob_load_success_610_" plus the id
        // suffix, while exactly 30000 ms falls through to the "_30_" event.
        if (duration < 6000) {
            eventName = "admob_load_success_06_" + logadId;
            AdConfigManager.getInstance().getStore().logEvent(eventName, bundle);
        } else if (duration < 10000) {
            eventName = "admob_load_success_610_" + logadId;
            AdConfigManager.getInstance().getStore().logEvent(eventName, bundle);
        } else if (duration < 15000) {
            eventName = "admob_load_success_1015_" + logadId;
            AdConfigManager.getInstance().getStore().logEvent(eventName, bundle);
        } else if (duration < 25000) {
            eventName = "admob_load_success_1525_" + logadId;
            AdConfigManager.getInstance().getStore().logEvent(eventName, bundle);
        } else if (duration < 30000) {
            eventName = "admob_load_success_2530_" + logadId;
            AdConfigManager.getInstance().getStore().logEvent(eventName, bundle);
        } else {
            eventName = "admob_load_success_30_" + logadId;
            AdConfigManager.getInstance().getStore().logEvent(eventName, bundle);
        }
    }

    /**
     * Logs a failure event carrying duration, network, mccmnc and the raw message, then sorts the
     * message into one category event.
     */
    private void logLoadFailure(Context context, String adId, String mErrorMsg) {
        String logadId = ""; // part of the ad unit id after the last '/'
        try {
            logadId = adId.substring(adId.lastIndexOf("/") + 1);
        } catch (Exception e) {
        }

        long duration = System.currentTimeMillis() - loadStartTime;
        String mccmnc = NetworkUtils.getMccMnc(context);

        String eventName = "admob_load_failed_" + logadId;
        Bundle bundle = new Bundle();
        bundle.putString("nt", NetworkTypeUtils.getNetworkType(context));
        bundle.putLong("duration", duration);
        bundle.putString("mccmnc", mccmnc);
        bundle.putString("error", mErrorMsg);
        AdConfigManager.getInstance().getStore().logEvent(eventName, bundle);

        // With an empty or null message only the base event is sent; the category event and the
        // "510" mccmnc event are skipped as well.
        if (TextUtils.isEmpty(mErrorMsg)) {
            return;
        }
        // Checks run in order on a lower-cased copy and the first match wins: "Network error. No
        // fill." contains both "no fill" and "network" but is logged as nofill, and "internal" or
        // "java" are tested only after the more specific phrases fail.
        if (mErrorMsg.toLowerCase().contains("no ads meet ecpm floor")) {
            eventName = "admob_load_failed_ecpm_" + logadId;
            AdConfigManager.getInstance().getStore().logEvent(eventName, bundle);
        } else if (mErrorMsg.toLowerCase().contains("ad load time out")) {
            eventName = "admob_load_failed_timeout_" + logadId;
            AdConfigManager.getInstance().getStore().logEvent(eventName, bundle);
        } else if (mErrorMsg.toLowerCase().contains("error while connecting to ad server")) {
            eventName = "admob_load_failed_errserver_" + logadId;
            AdConfigManager.getInstance().getStore().logEvent(eventName, bundle);
        } else if (mErrorMsg.toLowerCase().contains("no fill")) {
            eventName = "admob_load_failed_nofill_" + logadId;
            AdConfigManager.getInstance().getStore().logEvent(eventName, bundle);
        } else if (mErrorMsg.toLowerCase().contains("network")) {
            eventName = "admob_load_failed_network_" + logadId;
            AdConfigManager.getInstance().getStore().logEvent(eventName, bundle);
        } else if (mErrorMsg.toLowerCase().contains("internal")) {
            eventName = "admob_load_failed_internalerror_" + logadId;
            AdConfigManager.getInstance().getStore().logEvent(eventName, bundle);
        } else if (mErrorMsg.toLowerCase().contains("java")) {
            eventName = "admob_load_failed_javanet_" + logadId;
            AdConfigManager.getInstance().getStore().logEvent(eventName, bundle);
        } else {
            // Unmatched messages still get the "other" category, so every non-empty message yields
            // exactly one category event.
            eventName = "admob_load_failed_other_" + logadId;
            AdConfigManager.getInstance().getStore().logEvent(eventName, bundle);
        }

        // Same mccmnc rule as in logLoadRequest, reached only for non-empty messages.
        if (!TextUtils.isEmpty(mccmnc) && mccmnc.startsWith("510")) {
            eventName = "admob_load_failed_id_" + logadId;
            AdConfigManager.getInstance().getStore().logEvent(eventName, bundle);
        }
    }

    public AdMobInterstitial(AdConfig adConfig) {
        super(adConfig);
    }

    @Override
    public void load(String adId, Map<String, Object> extras) {
        // Returns at once; the actual load, its logging and any error report happen later on the
        // main thread through the handler.
        handler.post(new InterstitialLoadTask(this, adId));
    }

    /**
     * Runnable that performs one load for its owner and adId; the load callback keeps a reference
     * to it to reach both.
     */
    private static class InterstitialLoadTask implements Runnable {
        private final AdMobInterstitial owner;
        private final String adId;

        private InterstitialLoadTask(AdMobInterstitial owner, String adId) {
            this.owner = owner;
            this.adId = adId;
        }

        @Override
        public void run() {
            try {
                Context context = SdkContext.getInstance().getContext();
                // Logged before the request is built, so the measured duration also covers
                // building the request.
                owner.logLoadRequest(context, adId);

                AdRequest adRequest = AdUtils.newRequestBuilder(context).build();
                // The result arrives asynchronously in InterstitialLoadCallback, which gets this
                // task and the same context for its own logging.
                InterstitialAd.load(context, adId, adRequest, new InterstitialLoadCallback(this, context));
            } catch (Exception e) {
                // An exception while starting the load, such as from getting the context or
                // building the request, is reported with code -1008, sub-code 0 and the stack
                // trace in the message; no failure analytics event is logged on this path.
                owner.notifyLoadFailed(-1008, 0, "load interstitial exception, platformId = " + 4 + "error : " + ExceptionUtil.getStackTrace(e));
            }
        }
    }

    /**
     * Forwards the full-screen lifecycle events of a loaded ad to the owner, reached through
     * callback.task.owner.
     */
    private static class InterstitialFullScreenCallback extends FullScreenContentCallback {
        private final InterstitialLoadCallback callback;

        private InterstitialFullScreenCallback(InterstitialLoadCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onAdShowedFullScreenContent() {
            AdLogger.info(callback.task.owner.tag, "The ad was shown.");
            callback.task.owner.notifyAdShown();
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            AdLogger.error(callback.task.owner.tag, "The ad failed to show.");
            // Failures after show has been called arrive here with code -2001 and the AdMob error
            // code, unlike the -2002 pre-check failures in show.
            callback.task.owner.notifyShowFailed(-2001, adError.getCode(), callback.task.owner.tag + " | adId = " + callback.task.adId + " | " + adError.toString());
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            AdLogger.error(callback.task.owner.tag, "The ad was dismissed.");
            callback.task.owner.notifyAdClosed();
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            callback.task.owner.notifyAdClicked();
        }
    }

    /**
     * Receives the AdMob load result; it is also the link through which the full-screen callback
     * finds the task and the owner.
     */
    private static class InterstitialLoadCallback extends InterstitialAdLoadCallback {
        private final InterstitialLoadTask task;
        private final Context context;

        private InterstitialLoadCallback(InterstitialLoadTask task, Context context) {
            this.task = task;
            this.context = context;
        }

        @Override
        public void onAdLoaded(@NonNull final InterstitialAd interstitialAd) {
            super.onAdLoaded(interstitialAd);
            // The success event is logged first, so its duration reflects the time until the ad
            // arrived.
            task.owner.logLoadSuccess(context, task.adId);

            // Stored before notifyLoaded at the end, so a show call made from within notifyLoaded
            // finds the ad.
            task.owner.interstitialAd = interstitialAd;
            interstitialAd.setOnPaidEventListener((value) -> {
                AdLogger.info(task.owner.tag, "The ad was onPaidEvent.");
                // Paid events are tagged with ad type 2, and the resulting AdInfo is both passed
                // to listeners and reported.
                AdInfo adInfo = AdUtils.buildPaidEventInfo(2, value, interstitialAd.getResponseInfo());
                task.owner.notifyPaidEvent(adInfo);
                task.owner.reportPaidEvent(adInfo);
            });
            interstitialAd.setFullScreenContentCallback(new InterstitialFullScreenCallback(this));

            // Logging only; a failure while reading the response info is caught here so it cannot
            // skip notifyLoaded.
            try {
                if (task.owner.interstitialAd.getResponseInfo() == null) {
                    AdLogger.info(task.owner.tag, "onAdLoaded success. Mediation:null");
                } else {
                    AdLogger.info(task.owner.tag, "onAdLoaded success. Mediation:" + task.owner.interstitialAd.getResponseInfo().getMediationAdapterClassName());
                }
            } catch (Exception e) {
                AdLogger.info(task.owner.tag, "onAdLoaded success Exception. " + e.getMessage());
                e.printStackTrace();
            }
            task.owner.notifyLoaded();
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            // The failure event is logged first with the raw message so it gets its category, then
            // the failure is passed on with code -1001 and the AdMob error code.
            task.owner.logLoadFailure(context, task.adId, loadAdError.getMessage());
            AdLogger.error(task.owner.tag, "onAdFailedToLoad errorMsg = " + loadAdError.toString());
            task.owner.notifyLoadFailed(-1001, loadAdError.getCode(), loadAdError.toString());
        }
    }

    @Override
    public void loadWithBid(String method, BidResult bidResult) {

    }

    @Override
    public boolean show(@Nullable Activity activity) {
        // The ad is checked before the activity, so with both missing the message names the ad;
        // either case reports code -2002 and returns false without calling AdMob.
        if (interstitialAd == null || activity == null) {
            if (interstitialAd == null) {
                notifyShowFailed(-2002, 0, tag + " | " + "mInterstitialAd = null");
            } else {
                notifyShowFailed(-2002, 0, tag + " | " + "activity = null");
            }
            return false;
        } else {
            // A true result means only that the show was started; the outcome arrives later
            // through InterstitialFullScreenCallback.
            interstitialAd.show(activity);
            return true;
        }
    }

    @Override
    public void destroy() {
        if (interstitialAd != null) {
            // Only drops the reference; after this, show reports -2002 until a new load succeeds.
            interstitialAd = null;
        }
    }

    @Override
    public String getMediationAdapterClassName() {
        // Returns null when there is no ad, no response info, or reading the name throws;
        // otherwise the adapter class name from the response info.
        if (interstitialAd == null) {
            AdLogger.log("AdMobInterstitial getMediationAdapterClassName mInterstitialAd == null");
            return null;
        } else if (interstitialAd.getResponseInfo() == null) {
            AdLogger.log("AdMobInterstitial getMediationAdapterClassName mInterstitialAd.getResponseInfo() == null");
            return null;
        } else {
            try {
                String adapterClassName = interstitialAd.getResponseInfo().getMediationAdapterClassName();
                AdLogger.log("AdMobInterstitial getMediationAdapterClassName mInterstitialAd.getResponseInfo().getMediationAdapterClassName() : " + adapterClassName);
                return adapterClassName;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
