// Stand-in for the Mintegral SDK's MBBidNativeHandler: the native ad loaded from a bid token (see MBNativeHandler).
package com.mbridge.msdk.out;

import android.content.Context;

import java.util.Map;

public class MBBidNativeHandler extends MBNativeHandler {
    public MBBidNativeHandler(Map<String, Object> properties, Context context) {
        super(properties, context);
    }

    public void bidLoad(String bidToken) {
        request(bidToken);
    }

    public void bidRelease() {
        release();
    }
}
