package session;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import app.analysis.ServerTimeSync;
import app.device.KvStore;
import app.event.BaseDisabledProvider;

/** A session event, batched: sent at a session's start and at each activity start, stop and destroy. */
public class SessionEvent extends BaseDisabledProvider {

    @Override
    public boolean canSend(Context context) {
        return true;
    }

    @Override
    public JsonArray buildPayload(Context context) {
        JsonObject params = SessionUtils.eventParams(context, "session");
        params.addProperty("launch_time", KvStore.getLong(SessionUtils.launchKey(), 0L));
        params.addProperty("foreground", SessionEvents.foreground);
        params.addProperty("foreground_time", SessionEvents.foregroundTime(ServerTimeSync.now()));
        return SessionUtils.payloadOf(params);
    }
}
