package ad.bidding;

/**
 * Result of a single bid
 *
 */
public class BidResult {

    public BidEventListener listener;

    public double ecpm;

    public String adId;

    public String sourceId; 

    public final Object lock = new Object();

    public BidResult(double ecpm, String adId, String sourceId, BidEventListener listener) {
        this.ecpm = ecpm;
        this.adId = adId;
        this.sourceId = sourceId;
        this.listener = listener;
    }

    public BidEventListener getListener() {
        return listener;
    }

    public String getAdId() {
        return adId;
    }

    public double getEcpm() {
        return ecpm;
    }

    public String getSourceId() {
        return sourceId;
    }
}
