package session;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import app.analysis.AppConfig;
import app.analysis.BaseEvent;
import app.analysis.ServerTimeSync;
import app.device.HashUtils;
import app.device.KvStore;
import common.AppUtils;

/**
 * The user's session: it starts with the app (or anew when the language changes) and its start time is kept per
 * user under event_launch_time_<uid>. Also the fields every analytics event carries.
 */
public class SessionUtils {
    public static volatile String sessionId;

    public static String launchKey() {
        return "event_launch_time_" + AppConfig.getInstance().getUserId();
    }

    public static boolean isNewSession(Context context) {
        return sessionId == null || KvStore.getLong(launchKey(), 0L) == 0L;
    }

    public static void markSessionStarted() {
        sessionId = HashUtils.randomString(16);
        KvStore.putLong(launchKey(), ServerTimeSync.now());
    }

    public static void resetSession(Context context) {
        sessionId = null;
    }

    /** The session event: which session, since when, and whether the app is in the foreground and for how long. */
    public static SessionEvent createSessionEvent(Context context) {
        if (isNewSession(context)) {
            markSessionStarted();
        }
        return new SessionEvent();
    }

    public static SessionEvent createEvent(Context context) {
        return createSessionEvent(context);
    }

    public static JsonObject eventParams(Context context, String event) {
        AppConfig config = AppConfig.getInstance();
        JsonObject params = new JsonObject();
        params.addProperty("event", event);
        params.addProperty("timestamp", ServerTimeSync.now());
        params.addProperty("session_id", sessionId);
        params.addProperty("app_id", config.getAppId());
        params.addProperty("game_id", config.getGameId());
        params.addProperty("channel", config.getChannel());
        params.addProperty("lang", config.getLanguage(context));
        params.addProperty("time_zone", config.getTimeZone().getID());
        String uid = config.getUserId();
        if (!TextUtils.isEmpty(uid)) {
            params.addProperty("uid", uid);
        }
        params.addProperty("device_id", AppUtils.getDeviceId(context));
        params.addProperty("gaid", AppUtils.getGuid(context));
        params.addProperty("version", AppUtils.getVersionCode(context));
        params.addProperty("os_version", Build.VERSION.SDK_INT);
        BaseEvent.addNetworkParams(context, params);
        return params;
    }

    public static JsonArray payloadOf(JsonObject params) {
        JsonArray payload = new JsonArray();
        payload.add(params);
        return payload;
    }
}
