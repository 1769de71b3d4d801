/*
 * Holds final server-side fields plus a Google Play Purchase that can be attached later through
 * setPurchase; the Purchase is null until then.
 */
package paydata;

import com.android.billingclient.api.Purchase;

/**
 * 服务端确认过的订单：商品类型、购买 token、sku 及 Google Play 的订单
 */
public class PurchaseRecord {
    private final String payType;
    private final String purchaseToken;
    private final String productId;
    private Purchase purchase;

    public PurchaseRecord(String payType, String purchaseToken, String productId) {
        this.payType = payType;
        this.purchaseToken = purchaseToken;
        this.productId = productId;
    }

    public Purchase getPurchase() {
        return purchase;
    }

    public void setPurchase(Purchase purchase) {
        this.purchase = purchase;
    }

    /**
     * Named sku but returns productId; there is no separate sku field.
     */
    public String getSku() {
        return productId;
    }

    @Override
    public String toString() {
        return "PurchaseRecord{payType=" + payType + ", sku=" + productId + ", token=" + purchaseToken + "}";
    }
}
