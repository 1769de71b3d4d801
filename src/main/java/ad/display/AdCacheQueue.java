package ad.display;

import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicReference;

import ad.loader.ShowAdViewNative;

/** The native show requests, replayed by the native pools. */
public class AdCacheQueue extends DisplayQueue<AdCacheQueue.CacheEntry> {

    private static final AdCacheQueue INSTANCE = new AdCacheQueue();

    public static AdCacheQueue getInstance() {
        return INSTANCE;
    }

    /**
     * The container is held weakly, so a queued request does not keep the view alive. The callback
     * is held strongly.
     */
    public static class CacheEntry extends DisplayQueue.Request {
        /** The placement asked for, empty for any. */
        public final String placementId;
        /** The scene the ad is shown for. */
        public final String scene;
        /** The native layout (index). */
        public final int position;
        public final WeakReference<ViewGroup> containerRef;
        public final AtomicReference<AdDisplayCallback> listenerRef;

        CacheEntry(String placementId, String scene, int position, ViewGroup container, AdDisplayCallback listener) {
            this.placementId = placementId;
            this.scene = scene;
            this.position = position;
            this.containerRef = new WeakReference<>(container);
            this.listenerRef = new AtomicReference<>(listener);
        }
    }

    /** Queues the request; the placeholder ad is the caller's, only handed back to it. */
    public void display(ViewGroup container, ShowAdViewNative placeholder, String placementId, String scene, int nativeSize, AdDisplayCallback callback) {
        add(new CacheEntry(placementId, scene, nativeSize, container, callback));
    }
}
