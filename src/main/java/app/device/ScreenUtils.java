/*
 * Screen width and height in pixels, taken from the system Resources display metrics, so no
 * Context is needed.
 */
package app.device;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class ScreenUtils {

    public static DisplayMetrics getDisplayMetrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static int getScreenHeight() {
        return ScreenUtils.getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth() {
        return ScreenUtils.getDisplayMetrics().widthPixels;
    }
}
