package app.report;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.concurrent.atomic.AtomicBoolean;

import app.analysis.AppConfig;
import app.analysis.BaseEvent;
import app.event.EventController;
import logging.LogSwitch;
import session.SessionUtils;

/**
 * The start (register) event, sent on its own with retries. From the moment it is built until the server has it,
 * EventController holds back the batch uploads; when it has gone, the held events follow.
 */
public class SessionStartEvent extends BaseEvent {
    /**
     * Process-wide flag. True from the moment the payload is built until onSuccess.
     */
    public static final AtomicBoolean pending = new AtomicBoolean(false);

    public static boolean isPending(Context context) {
        return pending.get();
    }

    @Override
    public boolean canSend(Context context) {
        // Without a device id the start event is not sent.
        return !isDeviceIdEmpty(context);
    }

    @Override
    public JsonArray buildPayload(Context context) {
        // Set before the request goes out, so batches built while it is in flight are held back.
        // recordResult leaves it set.
        pending.set(true);
        JsonObject params = SessionUtils.eventParams(context, "session_start");
        params.addProperty("brand", Build.BRAND);
        params.addProperty("model", Build.MODEL);
        params.addProperty("memory", AppConfig.getMemorySize(context));
        params.addProperty("storage", AppConfig.getStorageSize(context));
        return SessionUtils.payloadOf(params);
    }

    @Override
    public String getBaseUrl(Context context) {
        String coreUrl = AppConfig.getInstance().getCoreUrl();
        // An empty core url falls back to the base event url.
        return TextUtils.isEmpty(coreUrl) ? super.getBaseUrl(context) : coreUrl;
    }

    @Override
    public void recordResult(Context context, String reason) {
        if (LogSwitch.ENABLED) {
            Log.e("SessionStartEvent", "not sent: " + reason);
        }
    }

    @Override
    public void onSuccess(Context context) {
        // Cleared before scheduling, so the scheduled upload of the held events is not held back
        // again.
        pending.set(false);
        EventController.getInstance().scheduleUpload(context, 500, -5);
    }
}
