// Stand-in for io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding (Flutter engine, not served on Maven Central).
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

public interface ActivityPluginBinding {
    Activity getActivity();
}
