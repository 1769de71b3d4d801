// Stand-in for the Mintegral SDK's MBRewardVideoHandler. load answers on the main looper (onLoadSuccess and
// onVideoLoadSuccess; an empty unit id fails); show plays onAdShow, onVideoComplete and onAdClose with the
// video watched to the end (the reward), or onShowFail when nothing is ready.
package com.mbridge.msdk.out;

import android.content.Context;

public class MBRewardVideoHandler {
    private final MBridgeIds ids;
    private RewardVideoListener listener;
    private boolean ready;

    public MBRewardVideoHandler(Context context, String placementId, String unitId) {
        ids = new MBridgeIds(placementId, unitId);
    }

    public boolean isReady() {
        return ready;
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    /** 1 mutes the video, 2 plays its sound; the stand-in's ad has no sound. */
    public void playVideoMute(int mute) {
    }

    /** Reward plus adds the reward's name and amount to RewardInfo, which the project does not read. */
    public void setRewardPlus(boolean rewardPlus) {
    }

    public void load() {
        request(null);
    }

    public void show() {
        StandIn.post(() -> {
            RewardVideoListener l = listener;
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
            RewardVideoListener l = listener;
            String error = StandIn.loadError(ids.getUnitId(), bidToken);
            ready = error == null;
            if (l == null) {
                return;
            }
            if (ready) {
                l.onLoadSuccess(ids);
                l.onVideoLoadSuccess(ids);
            } else {
                l.onVideoLoadFail(ids, error);
            }
        });
    }
}
