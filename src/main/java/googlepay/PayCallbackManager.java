/*
 * Singleton that forwards purchased, restored and error results to whichever PayListener was set
 * last. When no listener is set, or after clear, each result is dropped without any call.
 */
package googlepay;

import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;

import pay.PayListener;
import pay.PayParam;
import paydata.PurchaseRecord;
import paydata.RestoreInfo;

/**
 * 把支付结果转给当前这次支付的监听
 */
public class PayCallbackManager implements PayListener {
    private static final PayCallbackManager INSTANCE = new PayCallbackManager();

    /**
     * Volatile so that a listener set on one thread is seen by the thread that delivers results.
     */
    private volatile PayListener listener;

    public static PayCallbackManager get() {
        return INSTANCE;
    }

    public void setListener(PayListener listener) {
        this.listener = listener;
    }

    public void clear() {
        listener = null;
    }

    @Override
    public void onPurchased(PayParam payParam, Purchase purchase) {
        // Read once into a local, so a clear() between the null check and the call cannot cause a
        // NullPointerException.
        PayListener l = listener;
        if (l != null) {
            l.onPurchased(payParam, purchase);
        }
    }

    @Override
    public void onRestored(PayParam payParam, boolean success, RestoreInfo restoreInfo, @NonNull PurchaseRecord record) {
        PayListener l = listener;
        if (l != null) {
            l.onRestored(payParam, success, restoreInfo, record);
        }
    }

    @Override
    public void onError(PayParam payParam, int statCode, int reasonCode, String msg) {
        PayListener l = listener;
        if (l != null) {
            l.onError(payParam, statCode, reasonCode, msg);
        }
    }
}
