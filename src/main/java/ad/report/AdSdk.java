package ad.report;

import android.text.TextUtils;

import environment.AdEnvironment;

/**
 * The ad event reporting: where the reports go (the host's adEventUrl) and whether reporting has started.
 */
public class AdSdk {

    public static String defaultUrl = "";

    private static final AdSdk INSTANCE = new AdSdk();

    private volatile String url;
    private volatile boolean ready;

    public static AdSdk getInstance() {
        return INSTANCE;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return TextUtils.isEmpty(url) ? defaultUrl : url;
    }

    /**
     * Starts reporting; onReady runs once it has started.
     */
    public void init(String appId, String channel, String version, AdEnvironment env, Runnable onReady) {
        ready = true;
        if (onReady != null) {
            onReady.run();
        }
    }

    public boolean isReady() {
        return ready;
    }
}
