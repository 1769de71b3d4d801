package com.garvotia.android.multi.ad.data;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/** At most limit load requests of an instance within interval seconds. */
@Keep
public class RequestFrequencyInterval {
    /**
     * Filled by Gson; a missing key leaves 0. With interval 60 and limit 3, at most 3 requests per
     * minute.
     */
    @SerializedName("interval")
    private int interval;
    @SerializedName("limit")
    private int limit;

    public int getInterval() {
        return interval;
    }

    public int getLimit() {
        return limit;
    }
}
