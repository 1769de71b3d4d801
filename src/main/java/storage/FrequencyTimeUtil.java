package storage;

import android.content.Context;

import prefs.PrefsUtil;

/**
 * Times and values the ad SDK keeps between runs, in PrefsUtil's file: the cached strategy config (json, request time,
 * app version) and the block-end times (seconds) of the impression frequency limits.
 */
public class FrequencyTimeUtil {

    public static String getConfigJson(Context context) {
        return PrefsUtil.getString(context, "ad_config_json");
    }

    public static void setConfigJson(Context context, String json) {
        PrefsUtil.putString(context, "ad_config_json", json);
    }

    public static long getConfigRequestTime(Context context) {
        return PrefsUtil.getLong(context, "ad_config_request_time", 0);
    }

    public static void setConfigRequestTime(Context context, long time) {
        PrefsUtil.putLong(context, "ad_config_request_time", time);
    }

    public static int getConfigVersionCode(Context context) {
        return PrefsUtil.getInt(context, "ad_config_version_code", 0);
    }

    public static void setConfigVersionCode(Context context, int versionCode) {
        PrefsUtil.putInt(context, "ad_config_version_code", versionCode);
    }

    public static long getGlobalLimitEndTime(Context context) {
        return PrefsUtil.getLong(context, "show_frequency_global", 0);
    }

    public static void setGlobalLimitEndTime(Context context, long endTime) {
        PrefsUtil.putLong(context, "show_frequency_global", endTime);
    }

    public static long getAdTypeLimitEndTime(Context context, int adType) {
        return PrefsUtil.getLong(context, "show_frequency_ad_type," + adType, 0);
    }

    public static void setAdTypeLimitEndTime(Context context, int adType, long endTime) {
        PrefsUtil.putLong(context, "show_frequency_ad_type," + adType, endTime);
    }

    /** The key is the one FrequencyLimiter.collectStaleKeys removes for instances no longer in the config. */
    public static long getInstanceLimitEndTime(Context context, long instanceId) {
        return PrefsUtil.getLong(context, "show_frequency_instance," + instanceId, 0);
    }

    public static void setInstanceLimitEndTime(Context context, long instanceId, long endTime) {
        PrefsUtil.putLong(context, "show_frequency_instance," + instanceId, endTime);
    }

    public static long getPlatformLimitEndTime(Context context, int platformId) {
        return PrefsUtil.getLong(context, "show_frequency_platform," + platformId, 0);
    }

    public static void setPlatformLimitEndTime(Context context, int platformId, long endTime) {
        PrefsUtil.putLong(context, "show_frequency_platform," + platformId, endTime);
    }

    public static long getPlatformAdTypeLimitEndTime(Context context, int platformId, int adType) {
        return PrefsUtil.getLong(context, "show_frequency_platform_ad_type," + platformId + "," + adType, 0);
    }

    public static void setPlatformAdTypeLimitEndTime(Context context, int platformId, int adType, long endTime) {
        PrefsUtil.putLong(context, "show_frequency_platform_ad_type," + platformId + "," + adType, endTime);
    }
}
