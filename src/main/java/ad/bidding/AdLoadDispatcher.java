/*
 * Splits a placement's ads by bid type into an S2S group (type 1) and a C2S group (type 2) and
 * sends each non-empty group to its bidder. The two callbacks go into the CompletionTracker, which
 * merges them and fires onComplete once every requested side has answered. Ads of any other bid
 * type are dropped.
 */
package ad.bidding;

import android.content.Context;
import android.util.LongSparseArray;

import com.garvotia.android.multi.ad.data.AdDataInfo;

import java.util.ArrayList;
import java.util.List;

import core.SdkContext;

/**
 * Ad request Distributor
 *
 * <pre>
 *     1. Distinguish S2S and C2S advertising
 *     2. Summarize two processing results
 *     3. Return integrated data
 * </pre>
 *
 */
public class AdLoadDispatcher {

    public static void dispatchBids(String placementId, List<AdDataInfo> adList, CompletionTracker tracker) {

        if (tracker == null) {
            return;
        }

        Context context = SdkContext.getInstance().getContext();

        List<AdDataInfo> s2sList = new ArrayList<>();
        List<AdDataInfo> c2sList = new ArrayList<>();

        for (AdDataInfo adData : adList) {
            if (adData.getBidType() == 1) {
                s2sList.add(adData);
            } else if (adData.getBidType() == 2) {
                c2sList.add(adData);
            }
        }

        // Nothing biddable, e.g. every ad of some other type, so the tracker completes at once
        // with an empty array.
        if (s2sList.isEmpty() && c2sList.isEmpty()) {
            tracker.onComplete(new LongSparseArray<>());
            return;
        }

        // Both requested flags must be set before either request goes out. Otherwise a quick S2S
        // answer would find C2S not yet marked as requested and complete the tracker early.
        tracker.setS2sRequested(!s2sList.isEmpty());
        tracker.setC2sRequested(!c2sList.isEmpty());

        // send S2S request (if any)
        if (!s2sList.isEmpty()) {
            S2sBidder.getInstance().requestBids(context, placementId, s2sList, new S2sBidder.S2sCallback() {
                @Override
                public void onBidsReceived(LongSparseArray<BidResult> bidResults) {
                    tracker.onS2SComplete(bidResults);
                }
            });
        }

        // send C2S request (if any)
        if (!c2sList.isEmpty()) {
            AdBidder.getInstance().requestBids(context, placementId, c2sList, new AdBidder.BidCallback() {
                @Override
                public void onBidsReceived(LongSparseArray<BidResult> bidResults) {
                    tracker.onC2SComplete(bidResults);
                }
            });
        }
    }
}
