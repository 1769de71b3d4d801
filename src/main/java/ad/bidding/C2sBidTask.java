/*
 * Collects C2S bids for a list of ads and delivers them once. run keeps type-2 ads whose platform
 * has an SDK, records that count, and starts each platform's bid through a C2sBidListener. Each ad
 * then ends in onBidSuccess, onBidFailed or a 10-second main-looper timeout, and each path records
 * the ad's instance id in bidStatus under the callbackSent lock. When every ad is recorded,
 * sendCallback hands bidResults to the callback. A bid that arrives after delivery is reported to
 * its own listener as lost by timeout.
 */
package ad.bidding;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.LongSparseArray;

import ad.loader.AdPlatformCache;
import ad.loader.PlatformAdapter;
import ad.loader.PlatformSdk;

import com.garvotia.android.multi.ad.data.AdDataInfo;

import logging.AdLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import ads.sdk.AdManager;

public class C2sBidTask implements Runnable {

    /**
     * Posted per ad on the main looper; when it fires, the ad counts as a failed bid.
     */
    public class TimeoutTask implements Runnable {
        public final AdDataInfo adData;

        public TimeoutTask(AdDataInfo adData) {
            this.adData = adData;
        }

        @Override
        public void run() {
            onBidFailed(adData, "C2S Bid Failed: timeout");
        }
    }

    public final String TAG = C2sBidTask.class.getSimpleName();

    public final List<AdDataInfo> adList;

    public final String placementId;

    public final LongSparseArray<BidResult> bidResults = new LongSparseArray<>();

    public final AdBidder.BidCallback callback;

    /**
     * Maps instance id to outcome: true means a result was stored, false means the bid failed. Its
     * size is how many ads have finished.
     */
    public final ConcurrentHashMap<Long, Boolean> bidStatus = new ConcurrentHashMap<>();

    public final ConcurrentHashMap<Long, TimeoutTask> timeoutTasks = new ConcurrentHashMap<>();

    /**
     * Set in run to the number of ads whose bids were started.
     */
    public int pendingCount = 0;

    public final AtomicBoolean callbackSent = new AtomicBoolean(false);

    public final Handler handler = new Handler(Looper.getMainLooper());

    public C2sBidTask(Context context, String placementId, List<AdDataInfo> adList, AdBidder.BidCallback callback) {
        this.placementId = placementId;
        this.adList = adList;
        this.callback = callback;
    }

    /**
     * Example: three bids are started, two succeed and one times out. bidStatus then holds three
     * ids, and the results go out with two entries.
     */
    public final boolean allBidsDone() {
        return pendingCount == bidStatus.size();
    }

    public final void onBidFailed(AdDataInfo adData, String error) {
        synchronized (callbackSent) {
            AdLogger.log(TAG, "bidFailed | placementId : " + placementId + " | InstanceId : " + adData.getInstanceId() + " | AdId : " + adData.getAdId() + " | error : " + error);
            bidStatus.put(adData.getInstanceId(), false);
            // Cancelling stops a still-pending timeout from firing and reporting the same ad
            // again.
            cancelTimeout(adData);
            if (allBidsDone()) {
                sendCallback();
            }
        }
    }

    public final void onBidSuccess(AdDataInfo adData, BidResult bidResult) {
        synchronized (callbackSent) {
            // a bid arriving after the results were delivered is reported as lost by timeout
            if (callbackSent.get()) {
                if (bidResult.getListener() != null) {
                    bidResult.getListener().onBidLost(adData, adData.getRealEcpm(), LossReason.TIMEOUT);
                }
                return;
            }
            bidStatus.put(adData.getInstanceId(), true);
            bidResults.put(adData.getInstanceId(), bidResult);
            cancelTimeout(adData);
            if (allBidsDone()) {
                sendCallback();
            }
        }
    }

    public final void sendCallback() {
        // compareAndSet lets delivery happen at most once, even if several outcome paths reach
        // here.
        if (callbackSent.compareAndSet(false, true)) {
            if (callback != null) {
                callback.onBidsReceived(bidResults);
            }
        }
    }

    public final void scheduleTimeout(AdDataInfo adData) {
        // Reuses the existing runnable for the same instance id, so removeCallbacks in
        // cancelTimeout finds the one that was posted.
        TimeoutTask timeoutTask = timeoutTasks.get(adData.getInstanceId());
        if (timeoutTask == null) {
            timeoutTask = new TimeoutTask(adData);
            timeoutTasks.put(adData.getInstanceId(), timeoutTask);
        }
        handler.postDelayed(timeoutTask, 10 * 1000L);
    }

    public final void cancelTimeout(AdDataInfo adData) {
        TimeoutTask timeoutTask = timeoutTasks.get(adData.getInstanceId());
        if (timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
            timeoutTasks.remove(adData.getInstanceId());
        }
    }

    @Override
    public void run() {
        if (adList == null || adList.isEmpty()) {
            if (callback != null) {
                callback.onBidsReceived(null);
            }
            return;
        }

        // Keyed by AdDataInfo, so ads that are equal under its equals collapse into one entry.
        Map<AdDataInfo, PlatformSdk> c2sAdList = new HashMap<>();
        for (AdDataInfo adData : adList) {
            if (adData.getBidType() == 2) {
                PlatformAdapter adapter = AdPlatformCache.getPlatform(adData.getPlatformId());
                if (adapter != null) {
                    PlatformSdk sdk = adapter.getSdk();
                    if (sdk != null) {
                        c2sAdList.put(adData, sdk);
                    }
                }
            }
        }

        pendingCount = c2sAdList.size();
        // No ad had a usable platform SDK, so the callback gets null, as it does for an empty
        // list.
        if (pendingCount == 0) {
            if (callback != null) {
                callback.onBidsReceived(null);
            }
            return;
        }

        for (Map.Entry<AdDataInfo, PlatformSdk> entry : c2sAdList.entrySet()) {
             AdDataInfo adData = entry.getKey();
             PlatformSdk platform = entry.getValue();
             // Each bid waits for the platform's placement to load. The listener then starts the
             // bid or reports the init failure.
             AdManager.getInstance().getPlacement(adData.getPlatformId()).loadBid(new C2sBidListener(this, adData, platform));
        }
    }
}
