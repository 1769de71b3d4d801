package listener;

import android.app.Activity;

/** The host's activity filter handed to AdManager.Builder.setListener (also known as track.AdTracker). */
public interface AdEventListener {
    boolean isTracked(Activity activity);
}
