package core;

import android.app.Application;

import manager.ActivityTracker;

/** The ad SDK's start: its context is the application, and the host's activities are tracked from here on. */
public class AdCoreManager {

    private static final AdCoreManager INSTANCE = new AdCoreManager();

    public static AdCoreManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        SdkContext.getInstance().setApplication(application);
        application.registerActivityLifecycleCallbacks(ActivityTracker.getInstance());
    }
}
