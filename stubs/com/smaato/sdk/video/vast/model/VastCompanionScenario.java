// Stand-in for the Smaato SDK's VastCompanionScenario: a VAST companion ad's size in dp (either may be missing)
// and its resources.
package com.smaato.sdk.video.vast.model;

public class VastCompanionScenario {
    public final Float width;
    public final Float height;
    public final VastScenarioResourceData resourceData;

    public VastCompanionScenario(Float width, Float height, VastScenarioResourceData resourceData) {
        this.width = width;
        this.height = height;
        this.resourceData = resourceData;
    }
}
