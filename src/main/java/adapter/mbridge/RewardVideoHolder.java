/*
 * Holds either a plain or a bid reward video handler, set by the matching constructor, and routes
 * readiness, listener and show calls to whichever one is present.
 */
package adapter.mbridge;

import com.mbridge.msdk.out.MBBidRewardVideoHandler;
import com.mbridge.msdk.out.MBRewardVideoHandler;
import com.mbridge.msdk.out.RewardVideoListener;

public class RewardVideoHolder {

    public MBRewardVideoHandler rewardHandler;

    public MBBidRewardVideoHandler bidRewardHandler;

    public RewardVideoHolder(MBRewardVideoHandler handler) {
        this.rewardHandler = handler;
    }

    public RewardVideoHolder(MBBidRewardVideoHandler handle) {
        this.bidRewardHandler = handle;
    }

    /**
     * Checks the plain handler first; with neither handler set, it answers false.
     */
    public boolean isReady() {
        if (rewardHandler != null) {
            return rewardHandler.isReady();
        } else if (bidRewardHandler != null) {
            return bidRewardHandler.isBidReady();
        }
        return false;
    }

    public void setListener(RewardVideoListener listener) {
        if (rewardHandler != null) {
            rewardHandler.setRewardVideoListener(listener);
        }
        if (bidRewardHandler != null) {
            bidRewardHandler.setRewardVideoListener(listener);
        }
    }

    /**
     * A bid handler is shown through showFromBid. With no handler set, nothing happens.
     */
    public void show() {
        if (rewardHandler != null) {
            rewardHandler.show();
        }
        if (bidRewardHandler != null) {
            bidRewardHandler.showFromBid();
        }
    }
}
