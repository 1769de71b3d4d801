// Stand-in for the Mintegral SDK's MBInterstitialVideoHandler (the project only loads it): load answers on the
// main looper with onLoadSuccess and onVideoLoadSuccess, or onVideoLoadFail for an empty unit id.
package com.mbridge.msdk.interstitialvideo.out;

import android.content.Context;

import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.StandIn;

public class MBInterstitialVideoHandler {
    private final MBridgeIds ids;
    private InterstitialVideoListener listener;

    public MBInterstitialVideoHandler(Context context, String placementId, String unitId) {
        ids = new MBridgeIds(placementId, unitId);
    }

    public void setInterstitialVideoListener(InterstitialVideoListener listener) {
        this.listener = listener;
    }

    public void setRewardVideoListener(InterstitialVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        request(null);
    }

    void request(String bidToken) {
        StandIn.post(() -> {
            InterstitialVideoListener l = listener;
            if (l == null) {
                return;
            }
            String error = StandIn.loadError(ids.getUnitId(), bidToken);
            if (error == null) {
                l.onLoadSuccess(ids);
                l.onVideoLoadSuccess(ids);
            } else {
                l.onVideoLoadFail(ids, error);
            }
        });
    }
}
