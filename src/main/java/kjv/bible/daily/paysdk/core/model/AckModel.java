/*
 * Plain public fields with no behaviour; callers fill them in before the acknowledgement request.
 */
package kjv.bible.daily.paysdk.core.model;

/**
 * 向支付服务端确认订单的请求体
 */
public class AckModel {
    public String product_id;
    public String purchase_token;
    public String order_id;
    public String package_name;
    public String payload;
    public int status;
    public String _payType;
}
