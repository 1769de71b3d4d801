/*
 * Gson model of a response envelope holding a numeric code, a success flag and an AdBlockData
 * payload. Keys missing from the JSON leave Java defaults, so data can be null and code 0.
 */
package com.garvotia.android.multi.ad.data;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class AdBlockRsp {
    @SerializedName("code")
    private int code;
    @SerializedName("success")
    private boolean success;
    @SerializedName("data")
    private AdBlockData data;
    /**
     * Has no SerializedName, so Gson matches the JSON key by the field name "timestamp"; the boxed
     * Long stays null when the key is absent.
     */
    private Long timestamp;

    public int getCode() {
        return code;
    }

    public AdBlockData getData() {
        return data;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(AdBlockData data) {
        this.data = data;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }
}
