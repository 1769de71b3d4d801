package session;

import android.content.Context;
import android.os.Build;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import app.event.BaseDisabledProvider;

/** Batched when the app's version code or the system version differs from the one seen before. */
public class VersionChangeEvent extends BaseDisabledProvider {

    @Override
    public boolean canSend(Context context) {
        return true;
    }

    @Override
    public JsonArray buildPayload(Context context) {
        JsonObject params = SessionUtils.eventParams(context, "version_change");
        params.addProperty("os_release", Build.VERSION.RELEASE);
        return SessionUtils.payloadOf(params);
    }
}
