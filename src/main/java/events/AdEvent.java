package events;

/** The event name each ad report is sent under. */
public enum AdEvent {
    AD_FILLED("ad_filled"),
    AD_IMMEDIATELY_SHOW("ad_immediately_show"),
    AD_INITIALIZE("ad_initialize"),
    AD_LOAD("ad_load"),
    AD_LOAD_RESULT("ad_load_result"),
    AD_REQUEST("ad_request"),
    HEARTBEAT("heartbeat"),
    INTERACT_LAUNCH("interact_launch"),
    MANAGER_AD_SHOW("manager_ad_show"),
    REGISTER("register"),
    S2S_BID("s2s_bid"),
    STOP_PRELOAD("stop_preload");

    private final String eventName;

    AdEvent(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }
}
