// Stand-in for the Mintegral SDK's CommonBidRequestParams: the unit a bid is asked for (the placement is not kept).
package com.mbridge.msdk.mbbid.out;

public class CommonBidRequestParams {
    final String unitId;

    public CommonBidRequestParams(String placementId, String unitId) {
        this.unitId = unitId;
    }
}
