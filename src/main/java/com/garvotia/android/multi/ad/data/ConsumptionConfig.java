package com.garvotia.android.multi.ad.data;

import androidx.annotation.Keep;

import json.JsonName;

@Keep
public class ConsumptionConfig {
    @JsonName("scene_impr_rate")
    private double sceneImprRate;
    @JsonName("success_threshold")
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
