// Stand-in for the Mintegral SDK's MBridgeSDK (Mintegral is not served): init checks the app id and key
// (nothing else to set up: the stand-in's ads are made locally).
package com.mbridge.msdk;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class MBridgeSDK {
    private static final String APP_ID = "ID_MBRIDGE_APPID";
    private static final String APP_KEY = "ID_MBRIDGE_APPKEY";

    public Map<String, String> getMBConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put(APP_ID, appId);
        map.put(APP_KEY, appKey);
        return map;
    }

    /** The stand-in collects no user data, so the consent settings change nothing here. */
    public void setConsentStatus(Context context, int status) {
    }

    public void setUserPrivateInfoType(Context context, String key, int status) {
    }

    public void init(Map<String, String> config, Context context) {
        if (TextUtils.isEmpty(config.get(APP_ID)) || TextUtils.isEmpty(config.get(APP_KEY))) {
            throw new IllegalArgumentException("appId or appKey is empty");
        }
    }
}
