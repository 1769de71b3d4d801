/*
 * Generic envelope holding the status code and a payload typed by T.
 */
package paydata;

/**
 * 支付服务端的应答：code 0 为成功
 */
public class ApiResponse<T> {
    public int code;
    public T data;
}
