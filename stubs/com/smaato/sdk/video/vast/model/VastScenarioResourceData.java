// Stand-in for the Smaato SDK's VastScenarioResourceData: a VAST creative's static (image URI), iframe (URI)
// and HTML resources.
package com.smaato.sdk.video.vast.model;

import java.util.List;

public class VastScenarioResourceData {
    public final List<String> staticResources;
    public final List<String> iFrameResources;
    public final List<String> htmlResources;

    public VastScenarioResourceData(List<String> staticResources, List<String> iFrameResources,
                                    List<String> htmlResources) {
        this.staticResources = staticResources;
        this.iFrameResources = iFrameResources;
        this.htmlResources = htmlResources;
    }

    @Override
    public String toString() {
        return "VastScenarioResourceData{staticResources=" + staticResources + ", iFrameResources="
                + iFrameResources + ", htmlResources=" + htmlResources + "}";
    }
}
