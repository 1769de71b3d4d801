package app.device;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class ScreenUtils {

    public static DisplayMetrics getDisplayMetrics2() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static int getScreenHeight() {
        return ScreenUtils.getDisplayMetrics2().heightPixels;
    }

    public static int getScreenWidth() {
        return ScreenUtils.getDisplayMetrics2().widthPixels;
    }
}
