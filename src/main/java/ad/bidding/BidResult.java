/*
 * Holds one bid's price (eCPM), currency and token, plus the listener that is told when the bid
 * later wins or loses. C2sBidTask uses that listener to report late bids as lost by timeout.
 */
package ad.bidding;

/**
 * Result of a single bid
 *
 */
public class BidResult {

    public BidEventListener listener;

    public double ecpm;

    public String currency;

    public String bidToken; 

    public final Object lock = new Object();

    public BidResult(double ecpm, String currency, String bidToken, BidEventListener listener) {
        this.ecpm = ecpm;
        this.currency = currency;
        this.bidToken = bidToken;
        this.listener = listener;
    }

    public BidEventListener getListener() {
        return listener;
    }

    public String getCurrency() {
        return currency;
    }

    public double getEcpm() {
        return ecpm;
    }

    public String getBidToken() {
        return bidToken;
    }
}
