// Stand-in for Google Mobile Ads' banner AdView: a FrameLayout of the ad size. loadAd answers on the main looper
// (onAdLoaded, or onAdFailedToLoad for an empty ad unit id); a loaded ad shows as the label "Ad <ad unit id>"; once
// loaded and on screen it plays onAdImpression and the paid event; a click plays onAdClicked and onAdOpened.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.internal.StandIn;

public class AdView extends FrameLayout {
    private final ResponseInfo responseInfo = new ResponseInfo();
    private String adUnitId;
    private AdListener adListener;
    private OnPaidEventListener paidListener;
    private boolean loaded;
    private boolean impressed;

    public AdView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (loaded && adListener != null) {
                adListener.onAdClicked();
                adListener.onAdOpened();
            }
        });
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth(Math.round(adSize.getWidth() * density));
        setMinimumHeight(Math.round(adSize.getHeight() * density));
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        paidListener = listener;
    }

    public ResponseInfo getResponseInfo() {
        return loaded ? responseInfo : null;
    }

    public void loadAd(AdRequest request) {
        StandIn.post(() -> {
            LoadAdError error = StandIn.loadError(adUnitId);
            loaded = error == null;
            if (loaded) {
                TextView label = new TextView(getContext());
                label.setText("Ad " + adUnitId);
                addView(label);
            }
            if (adListener != null) {
                if (loaded) {
                    adListener.onAdLoaded();
                } else {
                    adListener.onAdFailedToLoad(error);
                }
            }
            impressWhenShown();
        });
    }

    public void destroy() {
        loaded = false;
        adListener = null;
        paidListener = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        impressWhenShown();
    }

    private void impressWhenShown() {
        if (!loaded || impressed || !isAttachedToWindow()) {
            return;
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
    }
}
