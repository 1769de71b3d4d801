package pay;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * Gets the QueryParam of the call, whether the query succeeded, and the product details.
 */
public interface QueryListener {
    /**
     * 查询结果回调
     *
     * @param result     查询结果
     * @param list       商品列表结果
     */
    void onQueryResult(QueryParam queryParam, boolean result, List<SkuDetails> list);
}
