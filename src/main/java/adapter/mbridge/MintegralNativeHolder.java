/*
 * Holds either a plain or a bid Mintegral native handler, one per constructor. View registration
 * and release are routed to whichever handler is present.
 */
package adapter.mbridge;

import android.view.View;

import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.MBBidNativeHandler;
import com.mbridge.msdk.out.MBNativeHandler;

public class MintegralNativeHolder {
    public MBNativeHandler nativeHandler;
    public MBBidNativeHandler bidNativeHandler;

    public MintegralNativeHolder(MBNativeHandler nativeHandler) {
        this.nativeHandler = nativeHandler;
    }

    public MintegralNativeHolder(MBBidNativeHandler bidNativeHandler) {
        this.bidNativeHandler = bidNativeHandler;
    }

    /**
     * Binds the view to the campaign through each non-null handler.
     */
    public void registerView(View v, Campaign campaign) {
        if (nativeHandler != null) {
            nativeHandler.registerView(v, campaign);
        }
        if (bidNativeHandler != null) {
            bidNativeHandler.registerView(v, campaign);
        }
    }

    /**
     * The bid handler is freed with bidRelease rather than release. Both fields are nulled
     * afterwards, so a second call, or a later registerView, does nothing.
     */
    public void release() {
        if (nativeHandler != null) {
            nativeHandler.release();
            nativeHandler = null;
        }
        if (bidNativeHandler != null) {
            bidNativeHandler.bidRelease();
            bidNativeHandler = null;
        }
    }
}
