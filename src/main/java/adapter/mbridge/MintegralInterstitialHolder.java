/*
 * Holds whichever Mintegral new-interstitial handler a load created, plain or bid, so callers can
 * show it through one method. Each constructor fills only its own field.
 */
package adapter.mbridge;

import com.mbridge.msdk.newinterstitial.out.MBBidNewInterstitialHandler;
import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler;

public class MintegralInterstitialHolder {
    public MBNewInterstitialHandler interstitialHandler;
    public MBBidNewInterstitialHandler bidInterstitialHandler;

    public MintegralInterstitialHolder(MBNewInterstitialHandler interstitialHandler) {
        this.interstitialHandler = interstitialHandler;
    }

    public MintegralInterstitialHolder(MBBidNewInterstitialHandler bidInterstitialHandler) {
        this.bidInterstitialHandler = bidInterstitialHandler;
    }

    /**
     * Calls show on the plain handler and showFromBid on the bid handler, skipping any field that
     * is null.
     */
    public void show() {
        if (interstitialHandler != null) {
            interstitialHandler.show();
        }
        if (bidInterstitialHandler != null) {
            bidInterstitialHandler.showFromBid();
        }
    }

}
