package impl;

import android.app.Activity;

import api.AdApi;
import api.AdShowHostApi;

/** The show host API: keeps the activity the plugin is attached to (null once detached) and the Dart bridge. */
public class AdShowHostApiImpl implements AdShowHostApi {
    private final AdApi.AdFlutterApi bridge;
    private Activity activity;

    public AdShowHostApiImpl(AdApi.AdFlutterApi bridge) {
        this.bridge = bridge;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
