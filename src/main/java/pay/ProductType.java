package pay;

/**
 * Kind of product passed to PayClient.consume along with the purchase record.
 */
public enum ProductType {
    //消费型
    INAPP_CONSUME,
    //非消费
    INAPP_NON_CONSUME,
    //订阅
    SUBS
}
