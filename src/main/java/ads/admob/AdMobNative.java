/*
 * Loads AdMob native ads for the SDK's NativeAdBase contract and renders the current one into a
 * NativeAdContainer. load stores the id and posts a NativeLoadTask to the main thread; each ad the
 * AdLoader delivers goes to onNativeAdLoaded, and NativeLoadListener forwards load failures and
 * impression, click, open and close events to this object. Only the first ad is kept in nativeAd
 * and used by render; later ones are queued.
 */
package ads.admob;

import ad.AdSlot;
import ad.NativeAdBase;
import nativead.NativeAdContainer;
import logging.AdLogger;
import ad.bidding.BidResult;
import core.SdkContext;
import info.AdInfo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;

public class AdMobNative extends NativeAdBase<NativeAd> {
    private final String tag = AdMobNative.class.getSimpleName();
    private NativeAd nativeAd;
    private String adId;
    /**
     * Holds ads that arrive while nativeAd is already set, paired by position with a random UUID
     * in uuids; both lists grow together.
     */
    private final LinkedList<NativeAd> nativeAds = new LinkedList<>();
    private final LinkedList<UUID> uuids = new LinkedList<>();
    private Handler handler = new Handler(Looper.getMainLooper());

    public AdMobNative(AdSlot adSlot) {
        super(adSlot);
    }

    @Override
    public boolean render(NativeAdContainer nativeContainer) {
        if (nativeContainer != null && nativeContainer.getContext() != null) {
            // A fresh renderer is built on each call around the current nativeAd; its bindAd
            // returns false if that ad is null or binding throws.
            return (new NativeAdRenderer(this.nativeAd)).bindAd(nativeContainer);
        } else {
            // A null container and a container with no context both fail with -2002, with the adId
            // in the message.
            if (nativeContainer == null) {
                notifyShowFailed(-2002, 0, tag + " | adId = " + adId + " | nativeAdView = null");
            } else {
                notifyShowFailed(-2002, 0, tag + " | adId = " + adId + " | nativeAdView.getContext() = null");
            }
            return false;
        }
    }

    @Override
    public void load(String adId, Map<String, Object> extras) {
        // Kept for the failure messages in render; the task gets its own copy of the id.
        this.adId = adId;
        handler.post(new NativeLoadTask(this, adId));
    }

    private static class NativeLoadTask implements Runnable {
        private final AdMobNative owner;
        private final String adId;

        private NativeLoadTask(AdMobNative owner, String adId) {
            this.owner = owner;
            this.adId = adId;
        }

        @Override
        public void run() {
            Context context = SdkContext.getInstance().getContext();
            (new AdLoader.Builder(context, adId)).forNativeAd((ad) -> {
                onNativeAdLoaded(ad);
            }).withAdListener(new NativeLoadListener(this)).build().loadAd(new AdRequest.Builder().build());
        }

        private void onNativeAdLoaded(NativeAd nativeAd) {
            AdLogger.info(owner.tag, "NativeAd Loaded");

            // The first ad fills nativeAd and any later one is appended to nativeAds with a new
            // UUID in uuids; notifyLoaded still fires for each ad.
            if (owner.nativeAd == null) {
                owner.nativeAd = nativeAd;
            } else {
                owner.nativeAds.add(nativeAd);
                owner.uuids.add(UUID.randomUUID());
            }

            nativeAd.setOnPaidEventListener(value -> {
                // Native paid events are tagged with ad type 3, then passed to listeners and
                // reported.
                AdInfo adInfo = AdUtils.buildPaidEventInfo(3, value, nativeAd.getResponseInfo());
                owner.notifyPaidEvent(adInfo);
                owner.reportPaidEvent(adInfo);
            });
            owner.notifyLoaded();
        }
    }

    private static class NativeLoadListener extends AdListener {
        /**
         * Set by onAdClicked and cleared by impression, open and close, so a click is counted once
         * even when AdMob reports both a click and an open for it.
         */
        private boolean clicked = false;
        private final NativeLoadTask task;

        private NativeLoadListener(NativeLoadTask task) {
            this.task = task;
        }

        @Override
        public void onAdImpression() {
            clicked = false;
            task.owner.notifyAdShown();
        }

        @Override
        public void onAdClicked() {
            clicked = true;
            task.owner.notifyAdClicked();
        }

        @Override
        public void onAdOpened() {
            // An open with no click seen since the last reset counts as a click: click then open
            // gives one notifyAdClicked, and an open alone also gives one.
            if (!clicked) {
                task.owner.notifyAdClicked();
            }

            clicked = false;
            task.owner.notifyAdOpened();
        }

        @Override
        public void onAdClosed() {
            clicked = false;
            task.owner.notifyAdClosed();
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            AdLogger.error(task.owner.tag, "NativeAd onAdFailedToLoad errorMsg = " + loadAdError.toString() + ", adId:" + task.adId);
            // Load failures use code -1001 with the AdMob error code; no analytics event is logged
            // here.
            task.owner.notifyLoadFailed(-1001, loadAdError.getCode(), loadAdError.toString());
        }
    }

    @Override
    public void loadWithBid(String method, BidResult bidResult) {

    }

    @Override
    public void destroy() {
        try {
            // Only the primary ad is destroyed and cleared; ads in nativeAds are not touched here.
            if (this.nativeAd != null) {
                this.nativeAd.destroy();
                this.nativeAd = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getMediationAdapterClassName() {
        if (nativeAd == null) {
            return null;
        } else {
            try {
                // Gives null when there is no response info or reading the name throws.
                return nativeAd.getResponseInfo() != null ? nativeAd.getResponseInfo().getMediationAdapterClassName() : null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
