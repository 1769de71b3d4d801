/*
 * Holds the analytics settings for the process in one shared instance and caches device facts in
 * KvStore. Most settings follow one pattern: a public field, a getter that fills the field from
 * KvStore the first time it is null (zero for the app ID), and a setter that updates the field and
 * writes only non-empty values back. Memory and storage totals are measured once, formatted as
 * gigabytes and cached under their own keys. Changing the language to a different non-empty value
 * resets the session and may dispatch a fresh session event through AppAnalytics.
 */
package app.analysis;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.device.DebugConfig;
import app.device.KvStore;
import common.AppUtils;

import java.util.Locale;
import java.util.TimeZone;

import session.SessionUtils;

/**
 * 配置类
 */
public class AppConfig {

    /**
     * Single shared instance, also returned by getInstance; its fields are public, so any caller
     * can change them directly without going through the setters.
     */
    public static final AppConfig INSTANCE = new AppConfig();

    // 时区
    public String timeZoneId = "GMT-5";
    /**
     * Built eagerly from the default ID, so getTimeZone only rebuilds it through parseTimeZone if
     * a caller sets this field to null; "GMT-5" is a custom offset ID, a fixed five hours behind
     * GMT.
     */
    public TimeZone timeZone = TimeZone.getTimeZone(timeZoneId);

    // 语言
    public String language;
    // Url
    public String url;
    // CoreUrl
    public String coreUrl;
    // AppId
    public int appId;
    // AppKey
    public String appKey;
    // 用户ID
    public String userId;

    // 游戏ID
    public String gameId;
    // 渠道ID
    public String channel;

    /**
     * Static, so one value is shared by every caller; setReportInterval stores it only after
     * passing it through clampInterval.
     */
    public static int reportInterval = 5;

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    public static int getReportInterval() {
        return reportInterval;
    }

    /**
     * 设置上报时间间隔
     */
    public static void setReportInterval(int interval) {
        reportInterval = clampInterval(interval);

    }

    public static int clampInterval(int interval) {
        // Outside debug builds the interval is raised to at least 2: 1 becomes 2, zero or negative
        // values become 2, and 5 stays 5. Debug builds keep any value, including zero or
        // negatives.
        return DebugConfig.DEBUG ? interval : Math.max(2, interval);
    }


    public static String getMemorySize(Context context) {
        // The cached string survives across launches, so total memory is measured only while
        // nothing is stored under this key.
        String memory = KvStore.getString("event_memory");
        if (TextUtils.isEmpty(memory)) {
            try {
                long totalSize = AppUtils.getTotalMemory(context);
                // A zero total or a thrown exception stores nothing, so the method returns the
                // value it read and measures again on the next call.
                if (totalSize != 0) {
                    memory = formatGigabytes(totalSize);
                    KvStore.putString("event_memory", memory);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return memory;
    }

    /**
     * Same caching scheme as getMemorySize, keyed on event_storage; the storage total comes from
     * AppUtils without using the context.
     */
    public static String getStorageSize(Context context) {
        String storage = KvStore.getString("event_storage");
        if (TextUtils.isEmpty(storage)) {
            try {
                long totalSize = AppUtils.getTotalStorage();
                if (totalSize != 0) {
                    storage = formatGigabytes(totalSize);
                    KvStore.putString("event_storage", storage);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return storage;
    }

    public static TimeZone parseTimeZone(String zoneId) {
        if (DebugConfig.DEBUG) {
            Log.e("Config", "zoneId = " + zoneId);
        }
        // Null or empty IDs give null; TimeZone.getTimeZone does not reject unknown IDs but
        // returns GMT for them.
        if (TextUtils.isEmpty(zoneId)) {
            return null;
        } else {
            try {
                return TimeZone.getTimeZone(zoneId);
            } catch (Throwable t) {
                return null;
            }
        }
    }

    //AppId
    public int getAppId() {
        // Zero means unset here, so a stored ID is loaded on first use; because setAppId never
        // persists zero, an ID of zero is looked up in the store again on each call.
        if (appId == 0) {
            appId = KvStore.getInt("event_app_id", 0);
        }
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
        if (appId != 0) {
            KvStore.putInt("event_app_id", appId);
        }
    }

    //AppKey
    public String getAppKey() {
        // The empty default makes the field non-null, so the store is read only once per process;
        // the same holds for the other string getters below.
        if (appKey == null) {
            appKey = KvStore.getString("event_app_key", "");
        }
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
        // Null or empty values change only the field and leave the stored key as it was, so the
        // older stored value is what the getter loads once the field is null again, for example in
        // a new process.
        if (!TextUtils.isEmpty(appKey)) {
            KvStore.putString("event_app_key", appKey);
        }
    }

    public String getGameId() {
        if (gameId == null) {
            gameId = KvStore.getString("event_game_id", "");
        }
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
        if (!TextUtils.isEmpty(gameId)) {
            KvStore.putString("event_game_id", gameId);
        }
    }
    //渠道ID

    public String getChannel() {
        if (channel == null) {
            channel = KvStore.getString("event_channel", "");
        }
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
        if (!TextUtils.isEmpty(channel)) {
            KvStore.putString("event_channel", channel);
        }
    }

    public String getUserId() {
        if (userId == null) {
            userId = KvStore.getString("event_userId", "");
        }
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
        if (!TextUtils.isEmpty(userId)) {
            KvStore.putString("event_userId", userId);
        }
    }

    //URL
    public String getUrl() {
        if (url == null) {
            url = KvStore.getString("event_url", "");
        }
        return url;
    }

    /**
     * 设置event上报地址
     */
    public void setUrl(String url) {
        this.url = url;
        if (!TextUtils.isEmpty(url)) {
            KvStore.putString("event_url", url);
        } else {
            // The field is still set to the empty or null URL even though it is not stored and
            // only an error is logged.
            Log.e("AppAnalysis", "URL can't be null!");
        }
    }

    //CoreUrl
    public String getCoreUrl() {
        if (coreUrl == null) {
            coreUrl = KvStore.getString("event_core_url", "");
        }
        return coreUrl;
    }

    /**
     * 设置core上报地址
     */
    public void setCoreUrl(String coreUrl) {
        this.coreUrl = coreUrl;
        if (!TextUtils.isEmpty(coreUrl)) {
            KvStore.putString("event_core_url", coreUrl);
        }
    }

    //语言
    public String getLanguage(Context context) {
        if (language == null) {
            language = KvStore.getString("event_language", "");
        }
        return language;
    }

    public void setLanguage(Context context, String language) {
        this.language = language;
        if (!TextUtils.isEmpty(language)) {
            // The old value must be read before the put below, because onLanguageChanged compares
            // it with the new language to decide whether a session reset is needed.
            String preLanguage = KvStore.getString("event_language");
            KvStore.putString("event_language", language);
            onLanguageChanged(context, preLanguage);
        }
    }

    public TimeZone getTimeZone() {
        if (timeZone == null) {
            timeZone = parseTimeZone(timeZoneId);
        }
        return timeZone;
    }

    public final void onLanguageChanged(Context context, String preLanguage) {
        // Nothing happens when no earlier language was stored or the language is unchanged; for
        // example en to en does nothing, while en to fr resets the session.
        if (!TextUtils.isEmpty(preLanguage) && !preLanguage.equals(language)) {
            SessionUtils.resetSession(context);
            // The launch-time key is built from getUserId, so only the current user's entry is
            // cleared.
            KvStore.remove("event_launch_time_" + getUserId());
            // The new session event is dispatched only while automatic reporting is not disabled.
            if (!AppAnalytics.autoReportDisabled) {
                AppAnalytics.getInstance().dispatch(SessionUtils.createEvent(context));
            }
        }
    }

    public static String formatGigabytes(long bytes) {
        // Divides by 1024 cubed, so 1610612736 bytes gives 1.5 and formats as "1.50";
        // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale.
        double gigabytes = bytes / (1024.0 * 1024.0 * 1024.0);
        try {
            return String.format(Locale.ENGLISH, "%.2f", gigabytes);
        } catch (Throwable t) {
            return "";
        }
    }
}
