package ad.manager;

import android.app.Activity;

import androidx.appcompat.view.WindowCallbackWrapper;

/** Set on the activity's window when an interstitial shows; it passes every window event to the activity's callback. */
public class AdWindowCallback extends WindowCallbackWrapper {

    public AdWindowCallback(Activity activity) {
        super(activity.getWindow().getCallback());
    }
}
