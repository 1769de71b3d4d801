/*
 * Gson model of a group's "cloudsmith" object in GroupData, holding two double thresholds, an int
 * default level and an int request base threshold. Absent keys leave 0 or 0.0, which callers
 * cannot tell apart from an explicit zero.
 */
package com.garvotia.android.multi.ad.data;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class CloudSmithData {
    /**
     * Both thresholds are doubles, so fractional JSON values keep their fraction.
     */
    @SerializedName("demote_threshold")
    private double demoteThreshold;
    @SerializedName("promote_threshold")
    private double promoteThreshold;
    @SerializedName("default_level")
    private int defaultLevel;
    /**
     * An int count threshold, unlike the two double thresholds above.
     */
    @SerializedName("request_base_threshold")
    private int requestBaseThreshold;

    public int getDefaultLevel() {
        return defaultLevel;
    }

    public double getDemoteThreshold() {
        return demoteThreshold;
    }

    public double getPromoteThreshold() {
        return promoteThreshold;
    }

    public int getRequestBaseThreshold() {
        return requestBaseThreshold;
    }

    public void setDefaultLevel(int defaultLevel) {
        this.defaultLevel = defaultLevel;
    }

    public void setDemoteThreshold(double demoteThreshold) {
        this.demoteThreshold = demoteThreshold;
    }

    public void setPromoteThreshold(double promoteThreshold) {
        this.promoteThreshold = promoteThreshold;
    }

    public void setRequestBaseThreshold(int requestBaseThreshold) {
        this.requestBaseThreshold = requestBaseThreshold;
    }
}
