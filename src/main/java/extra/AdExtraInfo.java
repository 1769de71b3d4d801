/*
 * Mutable holder for the strategy data a config arrived with: country, strategy id and version,
 * request id and request mode. Each field has a plain getter and setter. Fields that are never set
 * keep Java defaults, which are null strings and zero numbers.
 */
package extra;

/** The strategy a config came with, passed along to the reports. requestMode 1 = read from the cache or assets. */
public class AdExtraInfo {

    private String country;
    private long strategyId;
    private long strategyVersion;
    private String requestId;
    /**
     * Stays 0 until set, and 0 is not the cache-or-assets mode 1.
     */
    private int requestMode;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public long getStrategyId() {
        return strategyId;
    }

    public void setStrategyId(long strategyId) {
        this.strategyId = strategyId;
    }

    public long getStrategyVersion() {
        return strategyVersion;
    }

    public void setStrategyVersion(long strategyVersion) {
        this.strategyVersion = strategyVersion;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public int getRequestMode() {
        return requestMode;
    }

    public void setRequestMode(int requestMode) {
        this.requestMode = requestMode;
    }
}
