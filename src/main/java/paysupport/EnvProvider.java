/*
 * Immutable pair of the pay server URL and the request token; both are set once in the constructor
 * and read through getters.
 */
package paysupport;

/**
 * 支付服务端地址与请求 token
 */
public class EnvProvider {
    private final String serverUrl;
    private final String token;

    public EnvProvider(String serverUrl, String token) {
        this.serverUrl = serverUrl;
        this.token = token;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getToken() {
        return token;
    }
}
