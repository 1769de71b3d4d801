// Stand-in for the Smaato SDK's VastScenarioResourceDataConverter: the markup that shows a creative's first
// resource at a size in pixels (a static image first, then an iframe, then HTML); null when it has none.
package com.smaato.sdk.video.vast.utils;

import com.smaato.sdk.video.vast.model.VastScenarioResourceData;

import java.util.List;

public class VastScenarioResourceDataConverter {
    public String getUriFromResources(VastScenarioResourceData data, int width, int height) {
        if (data == null) {
            return null;
        }
        if (hasAny(data.staticResources)) {
            return String.format("<html><body style=\"margin:0\"><img src=\"%s\" width=\"%d\" height=\"%d\"/></body></html>",
                    data.staticResources.get(0), width, height);
        }
        if (hasAny(data.iFrameResources)) {
            return String.format("<html><body style=\"margin:0\"><iframe src=\"%s\" width=\"%d\" height=\"%d\" frameborder=\"0\"></iframe></body></html>",
                    data.iFrameResources.get(0), width, height);
        }
        return hasAny(data.htmlResources) ? data.htmlResources.get(0) : null;
    }

    private static boolean hasAny(List<String> resources) {
        return resources != null && !resources.isEmpty();
    }
}
