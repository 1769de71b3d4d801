// Stand-in helper (no SDK class) for Google Mobile Ads, which is not served: how the stand-in answers.
// Every answer comes later on the main looper; an empty ad unit id fails the load; each impression is paid.
package com.google.android.gms.ads.internal;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.LoadAdError;

public final class StandIn {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_AD_REUSED = 1;
    public static final String DOMAIN = "com.google.android.gms.ads";

    private StandIn() {
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** The load's failure, or null when the ad unit can be filled. */
    public static LoadAdError loadError(String adUnitId) {
        return TextUtils.isEmpty(adUnitId)
                ? new LoadAdError(ERROR_CODE_INVALID_REQUEST, "Invalid request: the ad unit ID is empty.", DOMAIN) : null;
    }

    /** What one impression pays: precision PRECISE (3), 1000 micros, USD. */
    public static AdValue impressionValue() {
        return new AdValue(3, "USD", 1000);
    }
}
