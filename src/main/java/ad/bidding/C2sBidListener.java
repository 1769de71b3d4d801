/*
 * Drives one ad's C2S bid inside a C2sBidTask and serves as the platform init callback. Once init
 * succeeds, it starts the platform's bid and arms the task's timeout for that ad. Init failure and
 * bid failure both reach the task as a failed bid, and a successful bid reaches it with its
 * result.
 */
package ad.bidding;

import androidx.annotation.NonNull;

import ad.loader.BidCallback;
import ad.loader.PlatformSdk;

import com.garvotia.android.multi.ad.data.AdDataInfo;

import logging.AdLogger;

import core.SdkContext;

import callback.AdInitError;
import callback.AdInitListener;

public class C2sBidListener implements AdInitListener {

    public final C2sBidTask task;

    public final AdDataInfo adData;

    public final PlatformSdk platform;

    public C2sBidListener(C2sBidTask task, AdDataInfo adData, PlatformSdk platform) {
        this.task = task;
        this.adData = adData;
        this.platform = platform;
    }

    @Override
    public void onSuccess(int i) {
        AdLogger.log(task.TAG, "executeC2SBid : " + task.placementId + " | " + adData.getAdId());
        platform.executeC2SBid(SdkContext.getInstance().getContext(), task.placementId, adData, new BidResultListener(this));
        task.scheduleTimeout(adData);
    }

    @Override
    public void onFailure(int i, @NonNull AdInitError adInitError) {
        // The init error's message becomes the failure reason in the task's log.
        task.onBidFailed(adData, adInitError.getMessage());
    }

    /**
     * Relays the platform's bid outcome back to the owning task, tagged with the outer listener's
     * ad.
     */
    public class BidResultListener implements BidCallback {

        public final C2sBidListener listener;

        public BidResultListener(C2sBidListener listener) {
            this.listener = listener;
        }

        @Override
        public void onBidSuccess(BidResult bidResult) {
            AdLogger.log(listener.task.TAG, "bidSuccess : " + listener.task.placementId + " | " + listener.adData.getAdId());
            listener.task.onBidSuccess(listener.adData, bidResult);
        }

        @Override
        public void onBidFail(String errorMsg) {
            listener.task.onBidFailed(listener.adData, errorMsg);
        }
    }
}
