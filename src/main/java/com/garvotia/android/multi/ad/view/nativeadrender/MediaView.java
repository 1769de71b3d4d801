/*
 * A RelativeLayout subclass with only the XML-inflation constructor and no behaviour of its own.
 */
package com.garvotia.android.multi.ad.view.nativeadrender;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MediaView extends RelativeLayout {


    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
