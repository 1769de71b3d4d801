// Stand-in for the Mintegral SDK's BidLossCode: why a won bid's ad was not used.
package com.mbridge.msdk.mbbid.out;

public class BidLossCode {
    private BidLossCode() {
    }

    public static BidLossCode bidPriceNotHighest() {
        return new BidLossCode();
    }

    public static BidLossCode bidTimeOut() {
        return new BidLossCode();
    }

    public static BidLossCode bidWinButNotShow() {
        return new BidLossCode();
    }
}
