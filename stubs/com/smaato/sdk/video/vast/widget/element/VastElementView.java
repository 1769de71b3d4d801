// Stand-in for the Smaato SDK's VastElementView: a WebView that shows a VAST element's markup at a size in pixels.
package com.smaato.sdk.video.vast.widget.element;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;

public class VastElementView extends WebView {
    public VastElementView(Context context) {
        super(context);
    }

    public void load(String markup) {
        loadDataWithBaseURL(null, markup, "text/html", "UTF-8", null);
    }

    public void setSize(int width, int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        setLayoutParams(params);
    }
}
