package com.garvotia.android.multi.ad.data;

import androidx.annotation.Keep;

import json.JsonName;

@Keep
public class ShowFrequencyInterval {
    @JsonName("interval")
    private int interval;
    @JsonName("limit")
    private int limit;
    @JsonName("block_duration")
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
