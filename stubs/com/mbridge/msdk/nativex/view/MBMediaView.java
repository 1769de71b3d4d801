// Stand-in for the Mintegral SDK's MBMediaView: the campaign's media area (the stand-in's campaign has no media).
package com.mbridge.msdk.nativex.view;

import android.content.Context;
import android.widget.FrameLayout;

import com.mbridge.msdk.out.Campaign;

public class MBMediaView extends FrameLayout {
    public MBMediaView(Context context) {
        super(context);
    }

    public void setNativeAd(Campaign campaign) {
        // the stand-in's campaign has nothing to show here
    }
}
