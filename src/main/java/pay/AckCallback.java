package pay;

/**
 * Result of consuming or acknowledging a purchase; onFail carries the error code.
 */
public interface AckCallback {
    /**
     * 确认或消费成功
     */
    void onSuccess();

    /**
     * 确认或消费失败
     *
     * @param code 错误码
     */
    void onFail(int code);
}
