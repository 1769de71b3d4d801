// Stand-in for the Mintegral SDK's MBBidRewardVideoHandler: the rewarded video loaded from a bid token
// (see MBRewardVideoHandler).
package com.mbridge.msdk.out;

public class MBBidRewardVideoHandler extends MBRewardVideoHandler {
    public MBBidRewardVideoHandler(String placementId, String unitId) {
        super(null, placementId, unitId);
    }

    public boolean isBidReady() {
        return isReady();
    }

    public void loadFromBid(String bidToken) {
        request(bidToken);
    }

    public void showFromBid() {
        show();
    }
}
