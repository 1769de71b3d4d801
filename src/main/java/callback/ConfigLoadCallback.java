package callback;

import com.garvotia.android.multi.ad.data.AdDataInfo;

import java.util.concurrent.atomic.AtomicBoolean;

import ad.listener.AdCallback;
import ad.loader.AdLoader;

/**
 * One step of AdManager's config chain: when the placement's load ends (an ad, or none), the type's state callback
 * hears it and the next step runs, once.
 */
public class ConfigLoadCallback implements AdCallback {

    private final AdCallback state;
    private final Runnable next;
    private final AtomicBoolean done = new AtomicBoolean(false);

    public ConfigLoadCallback(AdCallback state, Runnable next) {
        this.state = state;
        this.next = next;
    }

    @Override
    public void onCacheLoaded(int adType, String placementId, AdDataInfo adInfo, AdLoader loader) {
        // A load and a failure end the step alike; the chain moves on either way.
        finish(adType, placementId);
    }

    @Override
    public void onCacheFailed(int adType, String placementId) {
        finish(adType, placementId);
    }

    private void finish(int adType, String placementId) {
        // compareAndSet lets the state update and the next step run at most once, even if both
        // callbacks fire, one repeats, or they race across threads.
        if (done.compareAndSet(false, true)) {
            state.updateState(adType, placementId);
            next.run();
        }
    }
}
