// Stand-in for the Mintegral SDK's MBSplashLoadListener.
package com.mbridge.msdk.out;

public interface MBSplashLoadListener {
    void onLoadFailed(MBridgeIds ids, String msg, int requestType);

    void onLoadSuccessed(MBridgeIds ids, int requestType);

    void isSupportZoomOut(MBridgeIds ids, boolean support);
}
