// Stand-in for the Mintegral SDK's BidManager (C2S header bidding): bid answers on the main looper with a bid of
// 1.00 USD and a fresh token for the unit, or onFailed for an empty unit id.
package com.mbridge.msdk.mbbid.out;

import android.content.Context;
import android.text.TextUtils;

import com.mbridge.msdk.out.StandIn;

import java.util.UUID;

public class BidManager {
    private final CommonBidRequestParams params;
    private BidListennning listener;

    public BidManager(String placementId, String unitId) {
        this(new CommonBidRequestParams(placementId, unitId));
    }

    public BidManager(CommonBidRequestParams params) {
        this.params = params;
    }

    /** The buyer id comes from Mintegral's server, which the stand-in has not. */
    public static String getBuyerUid(Context context) {
        return "";
    }

    public void setBidListener(BidListennning listener) {
        this.listener = listener;
    }

    public void bid() {
        StandIn.post(() -> {
            if (listener == null) {
                return;
            }
            if (TextUtils.isEmpty(params.unitId)) {
                listener.onFailed("unitId is empty");
            } else {
                listener.onSuccessed(new BidResponsed("1.00", "USD", UUID.randomUUID().toString()));
            }
        });
    }
}
