// Stand-in for the Mintegral SDK's RewardInfo: whether the video was watched to the end (no reward alert is shown).
package com.mbridge.msdk.out;

import com.mbridge.msdk.MBridgeConstans;

public class RewardInfo {
    private final boolean completeView;

    public RewardInfo(boolean completeView) {
        this.completeView = completeView;
    }

    public boolean isCompleteView() {
        return completeView;
    }

    public int getRewardAlertStatus() {
        return MBridgeConstans.IVREWARDALERT_STATUS_NOTSHOWN;
    }

    @Override
    public String toString() {
        return "RewardInfo{isCompleteView=" + completeView + "}";
    }
}
