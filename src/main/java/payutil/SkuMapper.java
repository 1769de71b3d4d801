package payutil;

import com.android.billingclient.api.BillingClient;

public class SkuMapper {
    public static String toSkuType(String payType) {
        if (BillingClient.SkuType.SUBS.equals(payType) || BillingClient.SkuType.INAPP.equals(payType)) {
            return payType;
        }
        return null;
    }

    public static String resolveSku(String sku) {
        return sku;
    }

    public static String cacheKey(String skuType, String sku) {
        return skuType + ":" + sku;
    }
}
