/*
 * Decides whether the app is in the foreground by counting started activities, and forwards each
 * start, stop and destroy to AppAnalytics.reportActivityState as states 1, 2 and 3. Starting a
 * non-excluded activity while in the background marks the app as foreground and signals
 * SessionEvents. The app is marked as background when the count reaches zero and the last
 * lifecycle change was a pause.
 */
package app.analysis;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import session.SessionEvents;

public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {
    public static final ForegroundTracker INSTANCE = new ForegroundTracker();
    /**
     * Started minus stopped activities, clamped at zero.
     */
    public int activeCount = 0;
    /**
     * True while the latest pause/resume callback was a pause.
     */
    public boolean paused = true;
    public boolean foreground = false;

    public static ForegroundTracker getInstance() {
        return INSTANCE;
    }

    /**
     * Unregistering first means repeated calls, such as one from each startAutoReport, leave a
     * single registration. A context that does not resolve to an Application fails the cast, and
     * the exception is caught.
     */
    public void register(Context context) {
        try {
            Context c = context instanceof Application ? context : context.getApplicationContext();
            Application app = (Application) c;
            app.unregisterActivityLifecycleCallbacks(this);
            app.registerActivityLifecycleCallbacks(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Excluded activities are counted too, so while one stays started the app cannot move to
        // the background.
        activeCount++;
        String name = AppAnalytics.getActivityName(activity);
        if (!AppAnalytics.getInstance().isActivityExcluded(name)) {
            boolean cameForeground = !foreground;
            foreground = true;
            if (cameForeground) {
                SessionEvents.onForeground();
            }
        }
        AppAnalytics.getInstance().reportActivityState(activity, 1);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        paused = false;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        paused = true;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        activeCount--;
        if (activeCount < 0) {
            activeCount = 0;
        }
        // Example: A and B are started (count 2). Stopping A leaves 1, so nothing changes. Pausing
        // and then stopping B reaches 0 while paused, so the app moves to the background.
        if (activeCount == 0 && foreground && paused) {
            foreground = false;
            SessionEvents.onBackground();
        }
        AppAnalytics.getInstance().reportActivityState(activity, 2);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        AppAnalytics.getInstance().reportActivityState(activity, 3);
    }

    public boolean isForeground() {
        return foreground;
    }
}
