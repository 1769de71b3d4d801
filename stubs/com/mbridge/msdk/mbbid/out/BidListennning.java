// Stand-in for the Mintegral SDK's BidListennning (the SDK's own spelling).
package com.mbridge.msdk.mbbid.out;

public interface BidListennning {
    void onSuccessed(BidResponsed response);

    void onFailed(String msg);
}
