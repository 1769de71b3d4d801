package session;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import app.analysis.ServerTimeSync;
import app.event.BaseDisabledProvider;

/** A heartbeat, batched: one at start-up, then at the interval AppAnalytics.scheduleHeartbeat sets. */
public class HeartbeatEvent extends BaseDisabledProvider {
    public final boolean startup;

    public HeartbeatEvent(boolean startup) {
        this.startup = startup;
    }

    public static HeartbeatEvent create(Context context) {
        return create(context, false);
    }

    public static HeartbeatEvent create(Context context, boolean startup) {
        return new HeartbeatEvent(startup);
    }

    @Override
    public boolean canSend(Context context) {
        return true;
    }

    @Override
    public JsonArray buildPayload(Context context) {
        JsonObject params = SessionUtils.eventParams(context, "heartbeat");
        params.addProperty("startup", startup);
        params.addProperty("foreground_time", SessionEvents.foregroundTime(ServerTimeSync.now()));
        return SessionUtils.payloadOf(params);
    }
}
