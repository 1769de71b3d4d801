// Stand-in for the Mintegral SDK's SplashBidRequestParams: a splash bid request (skippable, orientation, logo size).
package com.mbridge.msdk.mbbid.out;

public class SplashBidRequestParams extends CommonBidRequestParams {
    public SplashBidRequestParams(String placementId, String unitId, boolean canSkip, int orientation,
                                  int logoHeight, int logoWidth) {
        // Mintegral sends skip, orientation and logo size with the bid, but this stub keeps only
        // the unit.
        super(placementId, unitId);
    }
}
