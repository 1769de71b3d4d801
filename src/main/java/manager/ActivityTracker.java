package manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

import ad.config.AdConfigManager;
import listener.ActivityFilter;

/**
 * The host's current activity (registered by AdCoreManager.init): the last one created, started or resumed that the
 * host's filter (AdManager.Builder.setActivityFilter) tracks, until it is destroyed.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    private static final ActivityTracker INSTANCE = new ActivityTracker();

    /**
     * Weak, so a finished activity is never held here; volatile, so a reader on any thread sees
     * the latest one.
     */
    private volatile WeakReference<Activity> current = new WeakReference<>(null);

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }

    @Nullable
    public Activity getCurrentActivity() {
        return current.get();
    }

    /**
     * The filter is read on every callback, so one set after registration applies from the next
     * call.
     */
    private void track(Activity activity) {
        ActivityFilter filter = AdConfigManager.getInstance().getTracker();
        if (filter == null || filter.isTracked(activity)) {
            current = new WeakReference<>(activity);
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        track(activity);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        track(activity);
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        track(activity);
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // Cleared only when the destroyed activity is the current one; paused or stopped
        // activities stay current.
        if (current.get() == activity) {
            current = new WeakReference<>(null);
        }
    }
}
