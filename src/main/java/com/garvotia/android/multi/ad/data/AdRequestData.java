/*
 * Top-level Gson model of the strategy response. "placements" yields ControllerData entries, each
 * with GroupData groups of AdDataInfo instances; "adns" yields AdnData entries identified by
 * adn_id; "global" yields a GlobalConfig. Request frequency, retry interval and show frequency
 * settings recur at the global, AdnData and instance levels. strategyId and country are parsed
 * here, while ControllerData has transient fields of the same names that this class does not fill.
 */
package com.garvotia.android.multi.ad.data;

import androidx.annotation.Keep;

import java.util.List;

import com.google.gson.annotations.SerializedName;

@Keep
public class AdRequestData {
    @SerializedName("code")
    private int code;
    /**
     * The JSON key "placements" maps to the field named data, so getData and setData are the
     * accessors for the placement list; it is null when the key is absent.
     */
    @SerializedName("placements")
    private List<ControllerData> data;
    @SerializedName("adns")
    private List<AdnData> adns;
    @SerializedName("global")
    private GlobalConfig globalConfig;
    @SerializedName("success")
    private boolean success;
    /**
     * Gson fills the field isTest by reflection; the accessors are isTest() and setTest().
     */
    @SerializedName("is_test")
    private boolean isTest;
    @SerializedName("report_event_ids")
    private List<Integer> reportEventIds;
    /**
     * strategyVersion and strategyId are separate longs, both 0 when absent.
     */
    @SerializedName("strategy_version")
    private long strategyVersion;
    @SerializedName("request_id")
    private String requestId;
    @SerializedName("strategy_id")
    private long strategyId;
    @SerializedName("country")
    private String country;
    /**
     * A list of Double parsed from "uarx" and returned as is; nothing in this class reads its
     * values.
     */
    @SerializedName("uarx")
    private List<Double> uarx;

    public List<AdnData> getAdns() {
        return adns;
    }

    public int getCode() {
        return code;
    }

    public String getCountry() {
        return country;
    }

    public List<ControllerData> getData() {
        return data;
    }

    public GlobalConfig getGlobalConfig() {
        return globalConfig;
    }

    public List<Integer> getReportEventIds() {
        return reportEventIds;
    }

    public String getRequestId() {
        return requestId;
    }

    public long getStrategyId() {
        return strategyId;
    }

    public long getStrategyVersion() {
        return strategyVersion;
    }

    public List<Double> getUarx() {
        return uarx;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isTest() {
        return isTest;
    }

    public void setAdns(List<AdnData> adns) {
        this.adns = adns;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setData(List<ControllerData> data) {
        this.data = data;
    }

    public void setGlobalConfig(GlobalConfig globalConfig) {
        this.globalConfig = globalConfig;
    }

    public void setReportEventIds(List<Integer> reportEventIds) {
        this.reportEventIds = reportEventIds;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setStrategyId(long strategyId) {
        this.strategyId = strategyId;
    }

    public void setStrategyVersion(long strategyVersion) {
        this.strategyVersion = strategyVersion;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setTest(boolean test) {
        isTest = test;
    }

    public void setUarx(List<Double> uarx) {
        this.uarx = uarx;
    }

    /**
     * Leaves out globalConfig, reportEventIds, strategyVersion and requestId; lists print through
     * their elements' own toString.
     */
    @Override
    public String toString() {
        return "AdRequestData{" +
                "code=" + code +
                ", data=" + data +
                ", adns=" + adns +
                ", success=" + success +
                ", isTest=" + isTest +
                ", strategyId=" + strategyId +
                ", country='" + country +
                ", uarx=" + uarx + '\'' +
                '}';
    }
}
