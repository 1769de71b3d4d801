package ad.loader;

import ad.bidding.BidResult;

/**
 * Outcome of one C2S bid: a BidResult on success or a message on failure.
 */
public interface BidCallback {

    void onBidSuccess(BidResult result);

    void onBidFail(String message);
}
