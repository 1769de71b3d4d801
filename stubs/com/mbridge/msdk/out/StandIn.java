// Stand-in helper (no SDK class) for the Mintegral SDK, which is not served: how the stand-in answers.
// Every answer comes later on the main looper; a load fails for an empty unit id or an empty bid token.
package com.mbridge.msdk.out;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public final class StandIn {
    private StandIn() {
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Why the load fails, or null when it fills; bidToken is null for a load without a bid. */
    public static String loadError(String unitId, String bidToken) {
        if (TextUtils.isEmpty(unitId)) {
            return "unitId is empty";
        }
        return bidToken != null && bidToken.isEmpty() ? "bid token is empty" : null;
    }
}
