/*
 * Runs C2S bids through one shared instance. A null or empty list gets a null result at once. Any
 * other list goes to a C2sBidTask on TaskExecutor, which reports the collected results to the
 * callback later.
 */
package ad.bidding;

import android.content.Context;
import android.util.LongSparseArray;

import com.garvotia.android.multi.ad.data.AdDataInfo;

import tasks.TaskExecutor;

import java.util.List;

/**
 * Ad request Bid Management
 *
 */
public class AdBidder {

    /**
     * Volatile so the double-checked lock in getInstance never hands out a half-built instance.
     */
    public volatile static AdBidder instance;

    public static AdBidder getInstance() {
        if (instance == null) {
            synchronized (AdBidder.class) {
                if (instance == null) {
                    instance = new AdBidder();
                }
            }
        }
        return instance;
    }

    public interface BidCallback {
        void onBidsReceived(LongSparseArray<BidResult> bidResults);
    }

    public void requestBids(Context context, String placementId, List<AdDataInfo> adList, BidCallback callback) {
        if (adList == null || adList.isEmpty()) {
            callback.onBidsReceived(null);
            return;
        }

        TaskExecutor.execute(new C2sBidTask(context, placementId, adList, callback));
    }
}
