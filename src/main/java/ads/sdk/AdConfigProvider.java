/*
 * Builds the two request configurations from the app key, secret, channel and environment, then
 * sets up networking and has the AdManager produced by the caller's builder initialize its ad
 * platforms. One shared instance holds the channel and both configs. initConfig must run before
 * anything reads them: the build methods read the channel field it stores, and getPrimaryConfig
 * returns null until then. Placement readiness is answered by looking the platform up in
 * AdManager.
 */
package ads.sdk;

import ad.AdPlatform;

import android.app.Application;
import android.text.TextUtils;

import environment.AdEnvironment;
import request.AdRequestConfig;
import network.NetworkUtils;
import util.DeviceUtils;

/**
 * 配置中心
 */
public class AdConfigProvider {
    public String channel;
    public final String tag = AdConfigProvider.class.getSimpleName();
    public static boolean debugEnabled = false;
    public static boolean preloadEnabled = true;

    /**
     * Created eagerly; the public constructor still allows other instances, which would not share
     * this one's channel or configs.
     */
    public static final AdConfigProvider instance = new AdConfigProvider();
    public AdRequestConfig primaryConfig;
    public AdRequestConfig secondaryConfig;
    
    public AdConfigProvider() {
    }

    public static AdConfigProvider getInstance() {
        return instance;
    }

    public static boolean hasConsent() {
        return ConsentState.getInstance().isConsentGiven();
    }

    public AdRequestConfig getPrimaryConfig() {
        return primaryConfig;
    }

    /**
     * 初始化配置
     */
    public void initConfig(Application application, String appId, String token, String channel, AdEnvironment env, AdManager.Builder builder) {

        // Stored before the two build calls because both read this field and fall back to the
        // device default channel when it is null or empty.
        this.channel = channel;

        primaryConfig = buildPrimaryConfig(application, appId, token, env);
        secondaryConfig = buildSecondaryConfig(application, appId, token, env);

        NetworkUtils.initNetwork(application.getApplicationContext());

        // build() returns the AdManager singleton, so the platforms added to any Builder before
        // this call are the ones initialized here.
        builder.build().initSDK(application);
    }

    /**
     * 配置
     */
    public final AdRequestConfig buildSecondaryConfig(Application app, String name, String secret, AdEnvironment env) {
        AdRequestConfig config = new AdRequestConfig();

        config.setAppName(AppInfo.value);

        // DEV and TEST share one app id and RELEASE uses another; an environment matched by no
        // case leaves the app id unset, and a null env throws NullPointerException.
        switch (env) {
            case DEV:
            case TEST:
                config.setAppId("10027");
                break;
            case RELEASE:
                config.setAppId("20023");
                break;
        }

        config.setAppKey(name);

        if (TextUtils.isEmpty(channel)) {
            config.setChannel(DeviceUtils.getDefaultChannel());
        } else {
            config.setChannel(channel);
        }

        config.setSecret(secret);

        return config;
    }

    /**
     * 配置
     */
    public final AdRequestConfig buildPrimaryConfig(Application app, String name, String secret, AdEnvironment env) {
        AdRequestConfig config = new AdRequestConfig();

        // Differs from buildSecondaryConfig only here: the app name comes from
        // RequestBuilder.baseUrl, read at build time, so Builder.setBaseUrl must be called before
        // initConfig for it to land in this config.
        config.setAppName(RequestBuilder.baseUrl);

        switch (env) {
            case DEV:
            case TEST:
                config.setAppId("10027");
                break;
            case RELEASE:
                config.setAppId("20023");
                break;
        }

        config.setAppKey(name);

        if (TextUtils.isEmpty(channel)) {
            config.setChannel(DeviceUtils.getDefaultChannel());
        } else {
            config.setChannel(channel);
        }

        config.setSecret(secret);

        return config;
    }

    /**
     * 判断单元是否准备好
     */
    public boolean isPlacementReady(int platformId) {
        // Null when no platform with that id was added through AdManager.Builder, which counts as
        // not ready.
        AdPlatform platform = AdManager.getInstance().getPlacement(platformId);
        return platform != null && platform.isReady();
    }
}
