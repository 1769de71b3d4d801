/*
 * Process-wide singleton that the pay code reads through public fields and getters. init keeps the
 * application context and builds the EnvProvider from string resources, but only if none was set
 * before.
 */
package paysupport;

import android.content.Context;

import kjv.bible.daily.verse.prayer.R;

/**
 * 支付 SDK 的运行环境：应用 Context、支付服务端配置（取自应用资源）、恢复回调、当前用户 uid
 */
public class AppContext {
    public static final AppContext instance = new AppContext();

    public Context context;
    public EnvProvider envProvider;
    public RestoreCallback restoreCallback;
    public volatile long appUid;

    public void init(Context context) {
        // Keeps the application context rather than the one passed in, so an activity passed here
        // is not held.
        this.context = context.getApplicationContext();
        if (envProvider == null) {
            envProvider = new EnvProvider(context.getString(R.string.pay_server_url), context.getString(R.string.pay_token));
        }
    }

    public EnvProvider getEnvProvider() {
        return envProvider;
    }

    public RestoreCallback getRestoreCallback() {
        return restoreCallback;
    }

    public String getToken() {
        return envProvider.getToken();
    }

    public void setAppUid(long appUid) {
        this.appUid = appUid;
    }
}
