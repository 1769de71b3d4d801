/*
 * Holds either a plain or a bid Mintegral interstitial-video handler, one per constructor. A
 * caller can attach one listener without checking which kind it holds.
 */
package adapter.mbridge;

import com.mbridge.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mbridge.msdk.interstitialvideo.out.MBBidInterstitialVideoHandler;
import com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler;

public class MintegralInterstitialVideoHolder {
    public MBInterstitialVideoHandler videoHandler;
    public MBBidInterstitialVideoHandler bidVideoHandler;

    public MintegralInterstitialVideoHolder(MBInterstitialVideoHandler videoHandler) {
        this.videoHandler = videoHandler;
    }

    public MintegralInterstitialVideoHolder(MBBidInterstitialVideoHandler bidVideoHandler) {
        this.bidVideoHandler = bidVideoHandler;
    }

    /**
     * Registers the listener on each non-null handler. Both kinds use the SDK's
     * setRewardVideoListener method for this.
     */
    public void setListener(InterstitialVideoListener listener) {
        if (videoHandler != null) {
            videoHandler.setRewardVideoListener(listener);
        }
        if (bidVideoHandler != null) {
            bidVideoHandler.setRewardVideoListener(listener);
        }
    }
}
