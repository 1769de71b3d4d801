// Stand-in for the Smaato SDK's UIUtils: dp to pixels at a display density, and a size that may be missing.
package com.smaato.sdk.core.util;

public final class UIUtils {
    private UIUtils() {
    }

    public static int dpToPx(float dp, float density) {
        return Math.round(dp * density);
    }

    /** A missing size counts as 0. */
    public static float getNormalizedSize(Float size) {
        return size == null ? 0f : size;
    }
}
