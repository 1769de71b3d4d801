// Stand-in for the Mintegral SDK's MBBidNewInterstitialHandler: the interstitial loaded from a bid token
// (see MBNewInterstitialHandler).
package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;

public class MBBidNewInterstitialHandler extends MBNewInterstitialHandler {
    public MBBidNewInterstitialHandler(Context context, String placementId, String unitId) {
        super(context, placementId, unitId);
    }

    public void loadFromBid(String bidToken) {
        request(bidToken);
    }

    public void showFromBid() {
        show();
    }
}
