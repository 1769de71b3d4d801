/*
 * Gson model of AdRequestData's "global" object. It has AdnData's consumption, request frequency,
 * show frequency and retry settings, but no id, app key or weights. Consumption config and show
 * frequency are string-keyed maps, request frequency is a single object, and the retry interval
 * maps strings to integers. Missing keys leave null.
 */
package com.garvotia.android.multi.ad.data;

import androidx.annotation.Keep;

import java.util.Map;

import com.google.gson.annotations.SerializedName;

@Keep
public class GlobalConfig {
    @SerializedName("consumption_config")
    private Map<String, ConsumptionConfig> consumptionConfig;
    @SerializedName("request_frequency_interval")
    private RequestFrequencyInterval requestFrequencyInterval;
    /**
     * Each value is a ShowFrequencyInterval with interval, limit and block duration; AdDataInfo
     * holds a single one rather than a map.
     */
    @SerializedName("impression_frequency_interval")
    private Map<String, ShowFrequencyInterval> showFrequencyIntervalMap;
    /**
     * Values are boxed Integer, so unboxing get() on an absent key throws NullPointerException.
     */
    @SerializedName("request_retry_interval")
    private Map<String, Integer> requestRetryInterval;

    public Map<String, ConsumptionConfig> getConsumptionConfig() {
        return consumptionConfig;
    }

    public RequestFrequencyInterval getRequestFrequencyInterval() {
        return requestFrequencyInterval;
    }

    public Map<String, Integer> getRequestRetryInterval() {
        return requestRetryInterval;
    }

    public Map<String, ShowFrequencyInterval> getShowFrequencyIntervalMap() {
        return showFrequencyIntervalMap;
    }

    public void setConsumptionConfig(Map<String, ConsumptionConfig> consumptionConfig) {
        this.consumptionConfig = consumptionConfig;
    }

    public void setRequestFrequencyInterval(RequestFrequencyInterval requestFrequencyInterval) {
        this.requestFrequencyInterval = requestFrequencyInterval;
    }

    public void setRequestRetryInterval(Map<String, Integer> requestRetryInterval) {
        this.requestRetryInterval = requestRetryInterval;
    }


}
