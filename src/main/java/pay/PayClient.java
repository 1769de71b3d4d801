/*
 * Billing client contract that PayCall and QueryCall call from background tasks: pay and query
 * each take the call object and return the client. Beside them are init, connection setup,
 * consume-or-acknowledge reported through AckCallback, and clear.
 */
package pay;

import android.content.Context;

import paydata.PurchaseRecord;

import paysupport.ResultHandler;

public interface PayClient {
    /**
     * 初始化
     */
    PayClient init(Context context);

    /**
     * GP建立连接
     *
     * @param onConnectListener 连接监听
     * @param reConnected       是否重连
     */
    void startConnection(ResultHandler onConnectListener, boolean reConnected);

    /**
     * 查询订阅
     */
    PayClient query(QueryCall queryCall);

    /**
     * 订阅
     */
    PayClient pay(PayCall payCall);

    /**
     * 消费or确认
     */
    void consume(ProductType productType, PurchaseRecord purchaseRecord, AckCallback callback);

    /**
     * 清除数据
     */
    void clear();

}
