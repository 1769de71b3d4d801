// Stands in for the listener interface of Xiaomi's GetApps install-referrer library (com.miui.referrer:homereferrer,
// not served). af-android-sdk implements it, and the JVM's verifier needs the type where Android's does not. The
// library's client is absent, as in the app: AF finds no GetAppsReferrerClient and skips the Xiaomi referrer.
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {
    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
