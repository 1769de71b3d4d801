package core;

import android.content.Context;
import android.os.Bundle;

import info.AdInfo;

/**
 * What the host app gives the ad SDK: user ids, and where the SDK's
 * analytics events go.
 */
public interface AdStore {

    String getDuid(Context context);

    String getGaid(Context context);

    void onStateChanged(Context context, int state);

    void onUserIdChanged(String userId);

    void onInfoLoaded(Context context, AdInfo adInfo);

    void onEvent(String name, Bundle params);

    /**
     * logEvent and track both end in onEvent, so an implementation sees every event by overriding
     * onEvent alone.
     */
    default void logEvent(String name, Bundle params) {
        onEvent(name, params);
    }

    default void track(String name, Bundle params) {
        onEvent(name, params);
    }
}
