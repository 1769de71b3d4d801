/*
 * Immutable query parameters whose identity is a precomputed hash of the product type and the
 * ordered sku list. QueryParamBuilder validates the input and builds the param, then sets that
 * hash. equals and hashCode both use only the stored value, so the hash must be set after
 * construction.
 */
package pay;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class QueryParam {
    public final String payType;
    public final List<String> skuList;
    /**
     * Stays 0 unless setHash is called; only build() sets it.
     */
    public int hash;

    public QueryParam(QueryParamBuilder builder) {
        payType = QueryParamBuilder.getPayType(builder);
        // The copy means later changes to the caller's list don't affect this param.
        skuList = new ArrayList<>(QueryParamBuilder.getSkuList(builder));
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == this) {
            return true;
        } else if (obj instanceof QueryParam) {
            QueryParam object = ((QueryParam) obj);
            // Equality rests on the hash alone, so lists with the same skus in a different order
            // usually compare unequal.
            if (hashCode() == object.hashCode()) {
                return true;
            }
        }
        return false;
    }

    public static class QueryParamBuilder {
        public String payType = BillingClient.SkuType.SUBS;
        public List<String> skuList;


        public QueryParamBuilder setSkuList(List<String> skuList) {
            // Null or empty input is ignored, and any earlier list is kept; a non-empty list is
            // wrapped as a read-only view.
            if (skuList != null && skuList.size() > 0) {
                this.skuList = Collections.unmodifiableList(skuList);
            }
            return this;
        }

        public QueryParam build() {
            int count = 0;
            if (skuList != null) {
                count = skuList.size();
            }
            // setPayType can still set "", which fails here along with a missing or empty sku
            // list.
            if (TextUtils.isEmpty(payType) || count == 0) {
                throw new RuntimeException("PaySDK Query Product payType = " + this.payType + ", count = " + count);
            }
            final QueryParam queryParam = new QueryParam(this);
            StringBuilder buffer = new StringBuilder();
            // Example: payType "subs" with skus ["a", "b"] hashes the string
            // "skuType=subs,sku=a,b,".
            buffer.append("skuType=").append(payType).append(",sku=");
            if (skuList != null) {
                for (int i = 0; i < skuList.size(); i++) {
                    buffer.append(skuList.get(i)).append(",");
                }
            }
            queryParam.setHash(buffer.toString().hashCode());
            buffer.setLength(0);
            return queryParam;
        }

        public static String getPayType(QueryParamBuilder builder) {
            return builder.payType;
        }

        public static List getSkuList(QueryParamBuilder builder) {
            return builder.skuList;
        }

        public QueryParamBuilder setPayType(String payType) {
            if (payType != null) {
                this.payType = payType;
            }
            return this;
        }
    }


    public String getPayType() {
        return payType;
    }

    public List<String> getSkuList() {
        return skuList;
    }

    public final void setHash(int hash) {
        this.hash = hash;
    }

    @Override
    public int hashCode() {
        return hash;
    }
}
