package listener;

import android.app.Activity;

/** The host's activity filter handed to AdManager.Builder.setActivityFilter (also known as track.AdTracker). */
public interface ActivityFilter {
    boolean isTracked(Activity activity);
}
