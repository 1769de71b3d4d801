package ad.bidding;

import com.garvotia.android.multi.ad.data.AdDataInfo;

/**
 * Callback for bid win and loss notifications
 *
 */
public interface BidEventListener {
    void onBidWon(AdDataInfo adData, double ecpm);

    /**
     * Gives the ecpm reported for the lost bid and why it lost.
     */
    void onBidLost(AdDataInfo adData, double ecpm, LossReason reason);
}
