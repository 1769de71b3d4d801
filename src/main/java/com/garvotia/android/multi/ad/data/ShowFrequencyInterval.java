/*
 * Three ints from an "impression_frequency_interval" object: interval, limit and block duration.
 * AdDataInfo holds one directly, while AdnData and GlobalConfig hold them as values of
 * string-keyed maps. Each defaults to 0 when absent, and this class sets no units.
 */
package com.garvotia.android.multi.ad.data;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class ShowFrequencyInterval {
    @SerializedName("interval")
    private int interval;
    @SerializedName("limit")
    private int limit;
    @SerializedName("block_duration")
    private int blockDuration;

    public int getBlockDuration() {
        return blockDuration;
    }

    public int getInterval() {
        return interval;
    }

    public int getLimit() {
        return limit;
    }

    public void setBlockDuration(int blockDuration) {
        this.blockDuration = blockDuration;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
