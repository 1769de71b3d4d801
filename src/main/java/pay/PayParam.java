/*
 * Immutable purchase parameters built by PayParamBuilder. Equality and hashing depend only on
 * payType, resumePurchase and, except for restores, sku. Two requests for the same product or the
 * same restore type therefore compare equal.
 */
package pay;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PayParam {
    public final String payType;
    public final String sku;
    public final int resumePurchase;
    public final List<String> skuList;
    //生成payload接口
    public final PayloadBuilder payloadBuilder;
    public final String developerPayload;

    public PayParam(PayParamBuilder builder) {
        payType = PayParamBuilder.getPayType(builder);
        sku = PayParamBuilder.getSku(builder);
        // Collections.unmodifiableList is a read-only view of the builder's list, so later
        // additions to the builder's skuList still show here.
        skuList = Collections.unmodifiableList(PayParamBuilder.getSkuList(builder));
        resumePurchase = PayParamBuilder.getResumePurchase(builder);
        payloadBuilder = PayParamBuilder.getPayloadBuilder(builder);
        developerPayload = PayParamBuilder.getDeveloperPayload(builder);
    }


    /**
     * Any PayParam with the same hashCode counts as equal. The super.equals fallback is identity,
     * which the first branch already covered.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == this) {
            return true;
        } else if (obj instanceof PayParam && ((PayParam) obj).hashCode() == hashCode()) {
            return true;
        }
        return super.equals(obj);
    }

    /**
     * Example: payType "subs", resumePurchase 0, sku "gold" gives
     * "payType=subs,resume_purchase=0gold". With resumePurchase 1 the sku is left out, so restores
     * of the same payType match whatever their sku. skuList and the payload fields are ignored.
     */
    @Override
    public int hashCode() {
        StringBuilder s = new StringBuilder();
        if (resumePurchase == 1) {
            s.append("");
        } else {
            s.append(sku);
        }
        String key = "payType=" + payType + ",resume_purchase=" + resumePurchase + s;
        return key.hashCode();
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getPayType() {
        return payType;
    }

    public String getSku() {
        return sku;
    }

    public int getResumePurchase() {
        return resumePurchase;
    }

    public List<String> getSkuList() {
        return skuList;
    }

    public PayloadBuilder getPayloadBuilder() {
        return payloadBuilder;
    }

    public static class PayParamBuilder {

        /**
         * Defaults to subscriptions; setPayType keeps this default when given null.
         */
        public String payType = BillingClient.SkuType.SUBS;
        public String sku;
        /**
         * There is no setter, so callers add to this public list directly before build().
         */
        public final ArrayList<String> skuList = new ArrayList<>();
        public int resumePurchase = 0;
        public PayloadBuilder payloadBuilder;
        public String developerPayload;

        /**
         * An empty or null sku is allowed only when resumePurchase is 1, meaning a restore.
         */
        public PayParam build() {
            if (TextUtils.isEmpty(sku)) {
                //如果支付的sku为null,且不是订阅恢复
                if (resumePurchase != 1) {
                    throw new RuntimeException("PaySDK sku is Empty.");
                }
            }
            return new PayParam(this);
        }

        public static String getPayType(PayParamBuilder builder) {
            return builder.payType;
        }

        public static String getSku(PayParamBuilder builder) {
            return builder.sku;
        }

        public static ArrayList getSkuList(PayParamBuilder builder) {
            return builder.skuList;
        }

        public static int getResumePurchase(PayParamBuilder builder) {
            return builder.resumePurchase;
        }

        public static PayloadBuilder getPayloadBuilder(PayParamBuilder builder) {
            return builder.payloadBuilder;
        }

        public static String getDeveloperPayload(PayParamBuilder builder) {
            return builder.developerPayload;
        }


        public PayParamBuilder setSku(String sku) {
            this.sku = sku;
            return this;
        }

        public PayParamBuilder setPayType(String payType) {
            if (payType != null) {
                this.payType = payType;
            }
            return this;
        }

        public PayParamBuilder setResumePurchase(int resumePurchase) {
            this.resumePurchase = resumePurchase;
            return this;
        }
    }
}
