// Stand-in for the Mintegral SDK's Campaign (one native ad). The stand-in's campaign has only its app name,
// made from the unit id: no texts, images or icon to fetch, no AdChoices size.
package com.mbridge.msdk.out;

public class Campaign {
    private final String appName;

    Campaign(String appName) {
        this.appName = appName;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppDesc() {
        return null;
    }

    public String getAdCall() {
        return null;
    }

    public String getImageUrl() {
        return null;
    }

    public String getIconUrl() {
        return null;
    }

    public int getAdchoiceSizeWidth() {
        return 0;
    }

    public int getAdchoiceSizeHeight() {
        return 0;
    }
}
