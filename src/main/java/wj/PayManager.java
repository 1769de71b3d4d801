package wj;

import android.content.Context;

import googlepay.GooglePayClient;
import pay.PayClient;

public class PayManager {
    public static final PayManager instance = new PayManager();

    public volatile PayClient payClient;

    /**
     * 创建并初始化 Google Play 支付
     */
    public synchronized PayManager init(Context context) {
        if (payClient == null) {
            payClient = new GooglePayClient().init(context);
        }
        return this;
    }

    public PayClient getPayClient() {
        return payClient;
    }
}
