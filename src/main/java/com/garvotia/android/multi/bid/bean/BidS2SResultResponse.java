/*
 * Gson mapping for one entry of the results list: a long instance id, an event id, a status and an
 * error code as ints, plus an optional data block. Absent numeric keys read as 0, so a zero status
 * or error code does not show that the key was sent.
 */
package com.garvotia.android.multi.bid.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class BidS2SResultResponse {
    /**
     * Declared long, so ids beyond the int range parse without overflow.
     */
    @SerializedName("instance_id")
    private long instanceId;

    @SerializedName("eventid")
    private int eventId;

    @SerializedName("status")
    private int status;

    @SerializedName("errorcode")
    private int errorCode;

    /**
     * Null when the JSON has no data object, so callers of getData must check it before reaching
     * the bid.
     */
    @SerializedName("data")
    private BidS2SResultDataResponse data;

    public BidS2SResultDataResponse getData() {
        return data;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getEventId() {
        return eventId;
    }

    public long getInstanceId() {
        return instanceId;
    }

    public int getStatus() {
        return status;
    }

    public void setData(BidS2SResultDataResponse data) {
        this.data = data;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public void setInstanceId(long instanceId) {
        this.instanceId = instanceId;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
