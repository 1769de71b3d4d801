// Stand-in for Google Mobile Ads' NativeAd. Its only asset is the required headline, made from the ad unit id.
// The impression (recorded by NativeAdView once on screen) plays onAdImpression and the paid event.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.internal.StandIn;

/**
 * Unlike the SDK's abstract NativeAd, this is concrete with a public constructor, and body, call
 * to action and icon are always null rather than served assets.
 */
public class NativeAd {
    private final String headline;
    private final AdListener adListener;
    private final ResponseInfo responseInfo = new ResponseInfo();
    private OnPaidEventListener paidListener;
    private boolean impressed;
    private boolean destroyed;

    public NativeAd(String adUnitId, AdListener adListener) {
        this.headline = "Ad " + adUnitId;
        this.adListener = adListener;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return null;
    }

    public String getCallToAction() {
        return null;
    }

    public Image getIcon() {
        return null;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        paidListener = listener;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void destroy() {
        destroyed = true;
    }

    public boolean recordImpression(Bundle bundle) {
        if (impressed || destroyed) {
            return false;
        }
        impressed = true;
        StandIn.post(() -> {
            if (adListener != null) {
                adListener.onAdImpression();
            }
            if (paidListener != null) {
                paidListener.onPaidEvent(StandIn.impressionValue());
            }
        });
        return true;
    }

    public void performClick(Bundle bundle) {
        if (!destroyed && adListener != null) {
            adListener.onAdClicked();
            adListener.onAdOpened();
        }
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
