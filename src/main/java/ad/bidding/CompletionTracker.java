/*
 * Merges the S2S and C2S bid results of one dispatch into one array and calls the subclass's
 * onComplete once each requested side has reported. Each completion method merges its results,
 * marks its side done and checks isComplete under the instance lock. Because of that lock, the
 * second of two near-simultaneous completions always sees the first one's done flag.
 */
package ad.bidding;

import android.util.LongSparseArray;

import logging.AdLogger;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Aggregates the results of the S2S and C2S bid requests
 *
 */
public abstract class CompletionTracker {

    public final String TAG = CompletionTracker.class.getSimpleName();

    public final AtomicBoolean s2sRequested = new AtomicBoolean(false);

    public final AtomicBoolean c2sRequested = new AtomicBoolean(false);

    public final AtomicBoolean s2sDone = new AtomicBoolean(false);

    public final AtomicBoolean c2sDone = new AtomicBoolean(false);

    /**
     * Keyed by instance id; if both sides return the same id, the later arrival overwrites the
     * earlier one.
     */
    public final LongSparseArray<BidResult> results = new LongSparseArray<>();

    public abstract void onComplete(LongSparseArray<BidResult> result);

    public void setS2sRequested(boolean requested) {
        s2sRequested.set(requested);
    }

    public void setC2sRequested(boolean requested) {
        c2sRequested.set(requested);
    }

    public synchronized void onS2SComplete(LongSparseArray<BidResult> result) {
        AdLogger.log(TAG + " onS2SComplete");
        if (result != null && result.size() > 0) {
            for (int i = 0; i < result.size(); i++) {
                results.put(result.keyAt(i), result.valueAt(i));
            }
        }
        s2sDone.set(true);
        if (isComplete()) {
            onComplete(results);
        }
    }

    public synchronized void onC2SComplete(LongSparseArray<BidResult> result) {
        AdLogger.log(TAG + " onC2SComplete");
        if (result != null && result.size() > 0) {
            for (int i = 0; i < result.size(); i++) {
                results.put(result.keyAt(i), result.valueAt(i));
            }
        }
        c2sDone.set(true);
        if (isComplete()) {
            onComplete(results);
        }
    }

    public final synchronized boolean isComplete() {
        // A side that was never requested counts as done. For example, with only C2S requested,
        // onC2SComplete alone triggers onComplete.
        boolean s2sOk = !s2sRequested.get() || s2sDone.get();
        boolean c2sOk = !c2sRequested.get() || c2sDone.get();
        return s2sOk && c2sOk;
    }
}
