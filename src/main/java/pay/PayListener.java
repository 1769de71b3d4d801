package pay;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import paydata.PurchaseRecord;
import paydata.RestoreInfo;

import com.android.billingclient.api.Purchase;

/**
 * Receives purchase outcomes. onError may get a null payParam. PayCall passes -100 for both codes
 * when no client is set up.
 */
public interface PayListener {
    /**
     * 支付成功
     *
     * @param purchase 支付信息
     * @param payParam 支付参数信息
     */
    void onPurchased(PayParam payParam, Purchase purchase);

    /**
     * 订阅恢复
     *
     * @param restoreInfo    恢复信息
     * @param record         购买记录
     * @param success        服务端确认是否成功
     */
    void onRestored(PayParam payParam, boolean success, RestoreInfo restoreInfo, @NonNull PurchaseRecord record);

    /**
     * 支付过程中出现错误
     *
     * @param statCode      错误码
     * @param msg           错误信息
     */
    void onError(@Nullable PayParam payParam, int statCode, int reasonCode, String msg);
}
