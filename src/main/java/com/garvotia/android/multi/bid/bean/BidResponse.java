/*
 * Top-level Gson shape of a bid reply: a success flag, a numeric code, country and ip strings, and
 * a nested BidDataResponse under "data". Missing keys leave false, 0 or null, so callers of
 * getData must allow for null.
 */
package com.garvotia.android.multi.bid.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class BidResponse {
    @SerializedName("success")
    private boolean success;

    @SerializedName("code")
    private int code;

    /**
     * The nested object whose results list carries the per-instance outcomes.
     */
    @SerializedName("data")
    private BidDataResponse data;

    @SerializedName("country")
    private String country;

    @SerializedName("ip")
    private String ip;


    public int getCode() {
        return code;
    }

    public String getCountry() {
        return country;
    }

    public BidDataResponse getData() {
        return data;
    }

    public String getIp() {
        return ip;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setData(BidDataResponse data) {
        this.data = data;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
