package payutil;

import com.android.billingclient.api.Purchase;

import kjv.bible.daily.paysdk.core.model.AckModel;

public class AckModelFactory {
    /**
     * @param status 1 补单，0 正常购买
     */
    public static AckModel create(Purchase purchase, int status, String skuType, String payload) {
        AckModel model = new AckModel();
        model.product_id = purchase.getSkus().get(0);
        model.purchase_token = purchase.getPurchaseToken();
        model.order_id = purchase.getOrderId();
        model.package_name = purchase.getPackageName();
        model.payload = payload;
        model.status = status;
        model._payType = skuType;
        return model;
    }
}
