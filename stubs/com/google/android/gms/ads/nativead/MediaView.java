// Stand-in for Google Mobile Ads' MediaView: the native ad's media area (the stand-in ad has no media asset).
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }
}
