/*
 * Configuration for one entry of AdRequestData's "adns" array, identified by adn_id, the same JSON
 * key AdDataInfo parses into platformId. Every map here is keyed by string and parsed from a JSON
 * object, and this class does not interpret the keys. Absent keys leave maps and objects null and
 * adnId 0.
 */
package com.garvotia.android.multi.ad.data;

import androidx.annotation.Keep;

import java.util.Map;

import com.google.gson.annotations.SerializedName;

@Keep
public class AdnData {
    @SerializedName("adn_id")
    private int adnId;
    /**
     * Kept as the raw string from "app_key" and not checked here.
     */
    @SerializedName("app_key")
    private String appKey;
    /**
     * Double weights per string key. AdDataInfo.getWeightEcpm treats a weight at or below 0 as no
     * weighting, so a 0 from this map would not zero an ecpm once stored in AdDataInfo.
     */
    @SerializedName("cpm_value_weights")
    private Map<String, Double> cpmValueWeights;
    @SerializedName("consumption_config")
    private Map<String, ConsumptionConfig> consumptionConfig;
    /**
     * One interval for the whole entry, whereas impression frequency below is a map with a
     * ShowFrequencyInterval for each key.
     */
    @SerializedName("request_frequency_interval")
    private RequestFrequencyInterval requestFrequencyInterval;
    /**
     * Gson writes this map straight into the field by reflection; getShowFrequencyIntervalMap
     * returns it unchanged.
     */
    @SerializedName("impression_frequency_interval")
    private Map<String, ShowFrequencyInterval> showFrequencyIntervalMap;
    @SerializedName("request_retry_interval")
    private Map<String, Integer> requestRetryInterval;

    public int getAdnId() {
        return adnId;
    }

    public String getAppKey() {
        return appKey;
    }

    public Map<String, ConsumptionConfig> getConsumptionConfig() {
        return consumptionConfig;
    }

    public Map<String, Double> getCpmValueWeights() {
        return cpmValueWeights;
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

    public void setAdnId(int adnId) {
        this.adnId = adnId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setConsumptionConfig(Map<String, ConsumptionConfig> consumptionConfig) {
        this.consumptionConfig = consumptionConfig;
    }

    public void setCpmValueWeights(Map<String, Double> cpmValueWeights) {
        this.cpmValueWeights = cpmValueWeights;
    }

    public void setRequestFrequencyInterval(RequestFrequencyInterval requestFrequencyInterval) {
        this.requestFrequencyInterval = requestFrequencyInterval;
    }

    public void setRequestRetryInterval(Map<String, Integer> requestRetryInterval) {
        this.requestRetryInterval = requestRetryInterval;
    }
}
