package ad.display;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicReference;

import ad.loader.ShowAdViewInterstitial;

/** The interstitial show requests, replayed by the interstitial pools. */
public class InterstitialDisplayer extends DisplayQueue<InterstitialDisplayer.DisplayItem> {

    private static final InterstitialDisplayer INSTANCE = new InterstitialDisplayer();

    public static InterstitialDisplayer getInstance() {
        return INSTANCE;
    }

    /**
     * Holds the activity weakly, so a queued request does not keep it alive. The callback is held
     * strongly until the item is dropped.
     */
    public static class DisplayItem extends DisplayQueue.Request {
        /** The scene the ad is shown for. */
        public final String scene;
        /** The placement asked for, empty for any. */
        public final String placementId;
        /**
         * Passed on to the show call when the request is replayed.
         */
        public final boolean fromCache;
        public final WeakReference<Activity> activityRef;
        public final AtomicReference<AdDisplayCallback> callbackRef;

        DisplayItem(String scene, String placementId, boolean fromCache, Activity activity, AdDisplayCallback callback) {
            this.scene = scene;
            this.placementId = placementId;
            this.fromCache = fromCache;
            this.activityRef = new WeakReference<>(activity);
            this.callbackRef = new AtomicReference<>(callback);
        }
    }

    /** Queues the request; the placeholder ad is the caller's, only handed back to it. */
    public void show(Activity activity, ShowAdViewInterstitial placeholder, String placementId, String scene, boolean fromCache, AdDisplayCallback callback) {
        add(new DisplayItem(scene, placementId, fromCache, activity, callback));
    }
}
