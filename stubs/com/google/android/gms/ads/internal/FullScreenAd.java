// Stand-in helper (no SDK class) for Google Mobile Ads: what the full-screen formats share. A load is answered
// on the main looper (an empty ad unit fails); show plays shown, paid, the reward if any, then dismissed.
package com.google.android.gms.ads.internal;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;

import java.util.function.Supplier;

/**
 * Unlike the SDK's ads, play opens no activity and waits on no user, so dismissal follows showing
 * at once, and the Activity passed to show is ignored.
 */
public abstract class FullScreenAd {
    private final ResponseInfo responseInfo = new ResponseInfo();
    private FullScreenContentCallback contentCallback;
    private OnPaidEventListener paidListener;
    private boolean shown;

    protected static <T> void load(String adUnitId, AdLoadCallback<T> callback, Supplier<T> create) {
        StandIn.post(() -> {
            LoadAdError error = StandIn.loadError(adUnitId);
            if (error != null) {
                callback.onAdFailedToLoad(error);
            } else {
                callback.onAdLoaded(create.get());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        contentCallback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        paidListener = listener;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    protected void play(OnUserEarnedRewardListener rewardListener) {
        StandIn.post(() -> {
            FullScreenContentCallback callback = contentCallback;
            if (shown) {
                if (callback != null) {
                    callback.onAdFailedToShowFullScreenContent(
                            new AdError(StandIn.ERROR_CODE_AD_REUSED, "The ad has already been shown.", StandIn.DOMAIN));
                }
                return;
            }
            shown = true;
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
            }
            if (paidListener != null) {
                paidListener.onPaidEvent(StandIn.impressionValue());
            }
            if (rewardListener != null) {
                // The reward is granted with nothing watched.
                rewardListener.onUserEarnedReward(() -> 1);
            }
            if (callback != null) {
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
