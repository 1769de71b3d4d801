// Stand-in for Google Mobile Ads' NativeAdView: a FrameLayout that records its ad's impression once it is
// on screen (attached to a window) and passes clicks on the asset views to the ad.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    private NativeAd nativeAd;

    public NativeAdView(Context context) {
        super(context);
    }

    public void setHeadlineView(View view) {
        asset(view);
    }

    public void setBodyView(View view) {
        asset(view);
    }

    public void setCallToActionView(View view) {
        asset(view);
    }

    public void setIconView(View view) {
        asset(view);
    }

    public void setAdvertiserView(View view) {
        asset(view);
    }

    public void setMediaView(MediaView mediaView) {
        asset(mediaView);
    }

    private void asset(View view) {
        view.setOnClickListener(v -> {
            if (nativeAd != null) {
                nativeAd.performClick(null);
            }
        });
    }

    public void setNativeAd(NativeAd ad) {
        nativeAd = ad;
        if (isAttachedToWindow()) {
            ad.recordImpression(null);
        }
    }

    /** No AdChoices overlay is set on this view. */
    public View getAdChoicesView() {
        return null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (nativeAd != null) {
            nativeAd.recordImpression(null);
        }
    }
}
