/*
 * Enumerates the kinds of ad limit, each carrying a lowercase string equal to its name, available
 * through getValue or the public field; the retry and frequency limiters report with two of them.
 */
package ad.cloudsmith;

/**
 * 限制类型
 */
public enum LimitType {
    /**
     * 请求重试间隔
     */
    REQUEST_RETRY_LIMITED("request_retry_limited"),
    /**
     * 请求频次次数
     */
    REQUEST_FREQUENCY_LIMITED("request_frequency_limited"),
    /**
     * 消耗率
     */
    CONSUMPTION_RATE_LIMITED("consumption_rate_limited"),
    /**
     * 点击率超出
     */
    CLICKRATE_EXCEED_LIMITED("clickrate_exceed_limited"),
    /**
     * 曝光频次
     */
    IMPRESSION_FREQUENCY_LIMITED("impression_frequency_limited");

    public String value;

    LimitType(String value) {
        this.value = value;
    }

    /**
     * 获取限制类型的值
     *
     * @return 字符串
     */
    public String getValue() {
        return value;
    }
}
