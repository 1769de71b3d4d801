package util;

import android.content.Context;

import java.util.Locale;

import app.device.AppInfo;
import app.device.DebugConfig;
import app.device.DeviceIdManager;
import app.device.HashUtils;
import app.device.ScreenUtils;

/** The device and app facts the ad SDK's requests carry, read through app.device. */
public class DeviceUtils {

    public static final boolean debug = DebugConfig.DEBUG;

    /** The app's id: its package name. */
    public static String getAppId(Context context) {
        return context.getPackageName();
    }

    /** The channel when the host names none: the store the app ships to. */
    public static String getDefaultChannel() {
        return "google";
    }

    public static String getLang() {
        return Locale.getDefault().getLanguage();
    }

    public static int getAppVersionCode(Context context) {
        return AppInfo.getVersionCode(context);
    }

    public static String getAppVersionName(Context context) {
        AppInfo.initVersionInfo(context);
        return AppInfo.versionName;
    }

    public static int getScreenWidth() {
        return ScreenUtils.getScreenWidth();
    }

    public static int getScreenHeight() {
        return ScreenUtils.getScreenHeight();
    }

    public static String getGaid(Context context) {
        return DeviceIdManager.getGaid(context);
    }

    public static String getDeviceId(Context context) {
        return DeviceIdManager.getDuid(context);
    }

    public static String generateNonce(int length) {
        return HashUtils.randomString(length);
    }

    /** The request signature's digest: MD5 in hex. */
    public static String hash(String source) {
        return HashUtils.md5(source);
    }
}
