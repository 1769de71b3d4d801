package core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.lang.ref.WeakReference;

/** The context the ad SDK loads with: the application, set (with the current activity) before the first load. */
public class SdkContext {

    private static final SdkContext INSTANCE = new SdkContext();

    private volatile Application application;
    private volatile WeakReference<Activity> activity = new WeakReference<>(null);

    public static SdkContext getInstance() {
        return INSTANCE;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public void setActivity(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public Context getContext() {
        return application != null ? application : activity.get();
    }
}
