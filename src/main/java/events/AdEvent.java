/*
 * Maps each ad report to the string it is sent under. Every constant's string is the lower-case
 * form of its own name, for example S2S_BID sends "s2s_bid". Callers read the string through
 * getEventName.
 */
package events;

/** The event name each ad report is sent under. */
public enum AdEvent {
    AD_BANNER_REFRESH("ad_banner_refresh"),
    AD_CLICK("ad_click"),
    AD_COMPARATIVE_PRICE("ad_comparative_price"),
    AD_DELAY_FILLED("ad_delay_filled"),
    AD_EXCEPTION("ad_exception"),
    AD_FILLED("ad_filled"),
    AD_IMMEDIATELY_SHOW("ad_immediately_show"),
    AD_INITIALIZE("ad_initialize"),
    AD_LOAD("ad_load"),
    AD_LOAD_RESULT("ad_load_result"),
    AD_MESSAGE("ad_message"),
    AD_REQUEST("ad_request"),
    AD_REQUEST_ERR("ad_request_err"),
    AD_REQUEST_LIMIT("ad_request_limit"),
    AD_REQUEST_STATUS("ad_request_status"),
    AD_REQUEST_UPGRADE("ad_request_upgrade"),
    AD_REVENUE("ad_revenue"),
    AD_SHOULD_SHOW("ad_should_show"),
    AD_SHOW_ERR("ad_show_err"),
    AD_SHOW_FAILED("ad_show_failed"),
    CACHE_EXPIRE_EXCLUDE("cache_expire_exclude"),
    HEARTBEAT("heartbeat"),
    INTERACT_LAUNCH("interact_launch"),
    MANAGER_AD_SHOW("manager_ad_show"),
    REGISTER("register"),
    S2S_BID("s2s_bid"),
    STOP_PRELOAD("stop_preload");

    /**
     * Fixed per constant, so renaming a constant in code does not change what the reports carry.
     */
    private final String eventName;

    AdEvent(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }
}
