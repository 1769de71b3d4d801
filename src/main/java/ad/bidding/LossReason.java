/*
 * Why a bid is reported as lost, each reason with a fixed numeric code.
 */
package ad.bidding;

/**
 * Bidding failure reasons
 *
 */
public enum LossReason {

    AD_LOAD_FAIL(1),

    TIMEOUT(2),

    LOST_TO_HIGHER_BIDDER(3),

    BID_WIN_NOT_SHOW(4);

    LossReason(int code) {
        this.code = code;
    }

    public final int code;
}
