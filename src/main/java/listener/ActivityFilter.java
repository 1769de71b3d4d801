package listener;

import android.app.Activity;

/** The host's activity filter handed to AdManager.Builder.setActivityFilter. */
public interface ActivityFilter {
    /**
     * true makes the activity the tracker's current one; with no filter set every activity is
     * tracked.
     */
    boolean isTracked(Activity activity);
}
