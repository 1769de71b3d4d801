// Stand-in for the Mintegral SDK's MBBidInterstitialVideoHandler: loaded from a bid token
// (see MBInterstitialVideoHandler).
package com.mbridge.msdk.interstitialvideo.out;

import android.content.Context;

public class MBBidInterstitialVideoHandler extends MBInterstitialVideoHandler {
    public MBBidInterstitialVideoHandler(Context context, String placementId, String unitId) {
        super(context, placementId, unitId);
    }

    public void loadFromBid(String bidToken) {
        request(bidToken);
    }
}
