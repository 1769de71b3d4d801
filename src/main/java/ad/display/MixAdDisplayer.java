package ad.display;

import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicReference;

import ad.loader.BannerLoader;

/** The mixed banner/native show requests, replayed by the mix pools. */
public class MixAdDisplayer extends DisplayQueue<MixAdDisplayer.DisplayItem> {

    private static final MixAdDisplayer INSTANCE = new MixAdDisplayer();

    public static MixAdDisplayer getInstance() {
        return INSTANCE;
    }

    /**
     * Holds the container weakly and the callback strongly. A replayed request may find its
     * container gone.
     */
    public static class DisplayItem extends DisplayQueue.Request {
        /** The scene the ad is shown for. */
        public final String scene;
        /** The placement asked for, empty for any. */
        public final String placementId;
        public final WeakReference<ViewGroup> containerRef;
        public final AtomicReference<AdDisplayCallback> callbackRef;
        /**
         * slot and size mean what the queue's user puts in them. For banners they are the banner
         * size and style.
         */
        public final int slot;
        public final int size;

        DisplayItem(String scene, String placementId, ViewGroup container, AdDisplayCallback callback, int slot, int size) {
            this.scene = scene;
            this.placementId = placementId;
            this.containerRef = new WeakReference<>(container);
            this.callbackRef = new AtomicReference<>(callback);
            this.slot = slot;
            this.size = size;
        }
    }

    /** Queues the request; the placeholder ad is the caller's, only handed back to it. */
    public void display(ViewGroup container, BannerLoader placeholder, String placementId, String scene, int slot, int size, AdDisplayCallback callback) {
        add(new DisplayItem(scene, placementId, container, callback, slot, size));
    }
}
