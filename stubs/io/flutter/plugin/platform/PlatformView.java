// Stand-in for io.flutter.plugin.platform.PlatformView (Flutter engine, not served on Maven Central).
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
    View getView();

    void dispose();
}
