package com.garvotia.android.multi.ad.data;

import androidx.annotation.Keep;

import java.util.List;

import json.JsonName;

@Keep
public class AdRequestData {
    @JsonName("code")
    private int code;
    @JsonName("placements")
    private List<ControllerData> data;
    @JsonName("adns")
    private List<AdnData> adns;
    @JsonName("global")
    private GlobalConfig globalConfig;
    @JsonName("success")
    private boolean success;
    @JsonName("is_test")
    private boolean isTest;
    @JsonName("report_event_ids")
    private List<Integer> reportEventIds;
    @JsonName("strategy_version")
    private long strategyVersion;
    @JsonName("request_id")
    private String requestId;
    @JsonName("strategy_id")
    private long strategyId;
    @JsonName("country")
    private String country;
    @JsonName("uarx")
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
