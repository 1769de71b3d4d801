// Stand-in for the Mintegral SDK's MBNewInterstitialHandler. load answers on the main looper (campaign, then
// resource loaded; an empty unit id fails); show plays onAdShow, onVideoComplete, onAdClose, or onShowFail when
// nothing is loaded.
package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;

import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.StandIn;

public class MBNewInterstitialHandler {
    private final MBridgeIds ids;
    private NewInterstitialListener listener;
    private boolean ready;

    public MBNewInterstitialHandler(Context context, String placementId, String unitId) {
        ids = new MBridgeIds(placementId, unitId);
    }

    public void setInterstitialVideoListener(NewInterstitialListener listener) {
        this.listener = listener;
    }

    /** 1 mutes the video, 2 plays its sound; the stand-in's ad has no sound. */
    public void playVideoMute(int mute) {
    }

    public void load() {
        request(null);
    }

    public void show() {
        StandIn.post(() -> {
            NewInterstitialListener l = listener;
            if (l == null) {
                return;
            }
            if (!ready) {
                l.onShowFail(ids, "no ad is ready to show");
                return;
            }
            ready = false;
            l.onAdShow(ids);
            l.onVideoComplete(ids);
            l.onAdClose(ids, new RewardInfo(true));
        });
    }

    void request(String bidToken) {
        StandIn.post(() -> {
            NewInterstitialListener l = listener;
            String error = StandIn.loadError(ids.getUnitId(), bidToken);
            ready = error == null;
            if (l == null) {
                return;
            }
            if (ready) {
                l.onLoadCampaignSuccess(ids);
                l.onResourceLoadSuccess(ids);
            } else {
                l.onResourceLoadFail(ids, error);
            }
        });
    }
}
