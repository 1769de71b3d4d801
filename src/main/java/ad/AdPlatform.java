package ad;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import ad.loader.PlatformAdapter;
import callback.AdInitError;
import callback.AdInitListener;

/**
 * An ad network registered with the SDK. Its SDK is
 * initialised once: callers that ask while it starts wait for the same answer; after a failure the next call tries again.
 */
public abstract class AdPlatform {

    /**
     * IDLE starts the SDK, STARTING only queues the caller, and READY answers at once.
     */
    private static final int IDLE = 0, STARTING = 1, READY = 2;

    private int state = IDLE;
    private final List<AdInitListener> waiting = new ArrayList<>();

    public abstract int getPlatformId();

    public abstract Class<? extends PlatformAdapter> getAdClass();

    public abstract void initSdk(@NonNull AdInitListener listener);

    public Class<? extends PlatformAdapter> getPlatformClass() {
        return getAdClass();
    }

    /**
     * The caller is queued under the lock, but no listener is ever called while this object's lock
     * is held.
     */
    public void init(@NonNull AdInitListener listener) {
        final boolean ready;
        synchronized (this) {
            ready = state == READY;
            if (!ready) {
                waiting.add(listener);
                // Another caller is already starting the SDK, so this one waits for that answer.
                if (state == STARTING) {
                    return;
                }
                state = STARTING;
            }
        }
        if (ready) {
            listener.onSuccess(getPlatformId());
            return;
        }
        // Only the caller that moved IDLE to STARTING gets here. Every queued caller, this one
        // included, is answered from finish.
        initSdk(new AdInitListener() {
            @Override
            public void onSuccess(int platformId) {
                for (AdInitListener l : finish(READY)) {
                    l.onSuccess(platformId);
                }
            }

            @Override
            public void onFailure(int platformId, @NonNull AdInitError error) {
                for (AdInitListener l : finish(IDLE)) {
                    l.onFailure(platformId, error);
                }
            }
        });
    }

    public void loadBid(@NonNull AdInitListener listener) {
        init(listener);
    }

    /**
     * Sets the state and takes the queue in one locked step. A failure returns to IDLE, so the
     * next init starts the SDK again.
     */
    private synchronized List<AdInitListener> finish(int newState) {
        state = newState;
        List<AdInitListener> answered = new ArrayList<>(waiting);
        waiting.clear();
        return answered;
    }

    public synchronized boolean isInitialized() {
        return state == READY;
    }

    public boolean isReady() {
        return isInitialized();
    }
}
