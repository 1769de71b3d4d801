/*
 * Holds one value of a "consumption_config" map in AdnData or GlobalConfig: a double rate and an
 * int success threshold, each 0 when absent.
 */
package com.garvotia.android.multi.ad.data;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class ConsumptionConfig {
    @SerializedName("scene_impr_rate")
    private double sceneImprRate;
    @SerializedName("success_threshold")
    private int successThreshold;

    public double getSceneImprRate() {
        return sceneImprRate;
    }

    public int getSuccessThreshold() {
        return successThreshold;
    }

    public void setSceneImprRate(double sceneImprRate) {
        this.sceneImprRate = sceneImprRate;
    }

    public void setSuccessThreshold(int successThreshold) {
        this.successThreshold = successThreshold;
    }
}
