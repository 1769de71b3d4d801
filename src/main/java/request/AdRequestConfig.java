package request;

/**
 * What the ad SDK signs its server requests with. The primary config keeps the
 * ad config server's address (adUrl) in appName.
 */
public class AdRequestConfig {

    private String appName;
    private String appId;
    private String appKey;
    private String channel;
    private String secret;
    private String token;

    /**
     * The base URL is appName itself: the primary config keeps adUrl there, so setAppName sets
     * both.
     */
    public String getBaseUrl() {
        return appName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        // The secret and the token are not in this text.
        return "AdRequestConfig{appName=" + appName + ", appId=" + appId + ", appKey=" + appKey + ", channel=" + channel + "}";
    }
}
