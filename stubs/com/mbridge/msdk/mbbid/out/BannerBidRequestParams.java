// Stand-in for the Mintegral SDK's BannerBidRequestParams: a banner bid request of a given size in pixels.
package com.mbridge.msdk.mbbid.out;

public class BannerBidRequestParams extends CommonBidRequestParams {
    /**
     * Mintegral sends the banner size with the bid, but this stub drops width and height.
     */
    public BannerBidRequestParams(String placementId, String unitId, int width, int height) {
        super(placementId, unitId);
    }
}
