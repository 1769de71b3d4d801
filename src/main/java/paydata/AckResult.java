/*
 * Holds only the untyped detail the server returned; nothing here parses it.
 */
package paydata;

/**
 * 服务端确认订单后返回的数据
 */
public class AckResult {
    public Object detail;
}
