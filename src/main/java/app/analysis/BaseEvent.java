/*
 * Base for events that upload themselves over HTTP. Subclasses decide whether they may be sent,
 * build a JSON array payload, and record outcomes. send builds the payload once, passing it
 * through AppAnalytics' transform, checks connectivity, and posts it with a channel value. A
 * response whose JSON "code" is 0 counts as success. Failures go through onFailed, which records
 * the reason and may schedule another trySend after a growing delay, using the payload and retry
 * counter kept on the instance.
 */
package app.analysis;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import app.device.DebugConfig;
import app.device.DebugLogger;
import app.device.HashUtils;

import logging.LogSwitch;

import network.NetworkUtils;

import java.io.IOException;
import java.util.Random;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import common.AppUtils;

import bolts.Task;

public abstract class BaseEvent {


    /**
     * Seeded with the start time; supplies the jitter for the minute-scale retry delays.
     */
    public static final Random random = new Random(System.currentTimeMillis());
    /**
     * Built on the first send and reused, so retries resend the same data.
     */
    public JsonArray payload;
    /**
     * -1 means the app version code is used as the channel.
     */
    public int forcedChannel = -1;
    /**
     * Index passed to retryDelay. It is incremented for each failure that reaches scheduleRetry
     * without a network error, and nothing here resets it.
     */
    public int retryCount = 0;

    /**
     * Checked by trySend; returning false means nothing is sent.
     */
    public abstract boolean canSend(Context context);

    /**
     * A null return is treated as the "DataNull" failure.
     */
    public abstract JsonArray buildPayload(Context context);

    public abstract void recordResult(Context context, String reason);

    public abstract void onSuccess(Context context);

    public boolean shouldRetry() {
        return true;
    }

    /**
     * "DataNull" failures never retry because there is nothing to send. Network errors are
     * recorded, but scheduleRetry ignores them.
     */
    public void onFailed(Context context, String reason, boolean networkError) {
        recordResult(context, reason);
        if (shouldRetry() && payload != null && !"DataNull".equals(reason)) {
            scheduleRetry(context, networkError);
        }
    }

    public String getBaseUrl(Context context) {
        return AppConfig.getInstance().getUrl();
    }

    /**
     * Both codes default to 0 when the configuration is unavailable. Configuration.MNC_ZERO marks
     * a real zero MNC, and it is written as 0, the same value as an undefined MNC. Each call also
     * adds a fresh 16-character nonce.
     */
    public static void addNetworkParams(Context context, JsonObject params) {
        int mcc = 0;
        int mnc = 0;
        try {
            Configuration config = context.getResources().getConfiguration();
            mcc = config.mcc;
            int rawMnc = config.mnc;
            if (rawMnc != Configuration.MNC_ZERO) {
                mnc = rawMnc;
            }
        } catch (Throwable ex) {
            // no-op
        }
        params.addProperty("mcc", mcc);
        params.addProperty("mnc", mnc);
        params.addProperty("nonce_id", HashUtils.randomString(16));
    }

    public final int getChannel(Context context) {
        return forcedChannel == -1 ? AppUtils.getVersionCode(context) : forcedChannel;
    }

    public boolean isDeviceIdEmpty(Context context) {
        return TextUtils.isEmpty(AppUtils.getDeviceId(context));
    }

    public boolean isUserIdEmpty(Context context) {
        return TextUtils.isEmpty(AppConfig.getInstance().getUserId());
    }

    /**
     * Returns true when a send was started, not when the upload succeeded. Exceptions from canSend
     * or send are swallowed.
     */
    public final boolean trySend(Context context) {
        try {
            if (canSend(context)) {
                send(context);
                return true;
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return false;
    }

    public final void send(final Context context) {
        try {

            if (payload == null) {
                payload = AppAnalytics.getInstance().interceptEvent(this, buildPayload(context));
            }
            if (payload == null) {
                boolean netError = !NetworkUtils.isNetworkAvailable(context);
                onFailed(context, "DataNull", netError);
                return;
            }
            // A null context skips the connectivity check.
            if (context != null && !NetworkUtils.isNetworkAvailable(context)) {
                onFailed(context, "NetWorkError", true);
                return;
            }
            // Captured for the log line written in the response callback.
            final int count = payload.size();
            NetworkUtils.post(context, payload, getBaseUrl(context), getChannel(context), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (LogSwitch.ENABLED) {
                        Log.e("BaseEvent", "onFailure: " + e.getMessage());
                    }
                    onFailed(context, e.getMessage(), false);
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    ResponseBody body = response.body();
                    try {
                        String content = body.string();
                        JSONObject json = new JSONObject(content);
                        int code = json.getInt("code");
                        if (DebugConfig.DEBUG) {
                            DebugLogger.logDebugTag("BaseEvent", "onResponse content = " + content);
                        }
                        if (code == 0) {
                            onSuccess(context);
                        } else {
                            onFailed(context, "ResponseError", false);
                        }
                        if (LogSwitch.ENABLED) {
                            Log.e("BaseEvent", "onResponse " + (code == 0 ? "success" : "Failure") + ":" + count);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        onFailed(context, "ResponseError", false);
                        if (LogSwitch.ENABLED) {
                            Log.e("BaseEvent", "onResponse onFailure By catch");
                        }
                    }
                }
            });


        } catch (Throwable e) {
            e.printStackTrace();
            onFailed(context, e.getMessage(), false);
        }
    }

    /**
     * Retries are scheduled only for failures that are not network errors. A -1 delay ends
     * retrying.
     */
    public void scheduleRetry(final Context context, boolean networkError) {
        if (!networkError) {
            int interval = retryDelay(retryCount++);
            if (interval > -1) {
                Task.delay(interval).continueWith(t-> retryInternal(context, t), Task.BACKGROUND_EXECUTOR);
            }
        }
    }

    /**
     * If the device is still offline when the delay ends, this attempt is dropped and no further
     * retry is scheduled.
     */
    private Object retryInternal(Context context, Task<Void> t) throws Exception {
        if (NetworkUtils.isNetworkAvailable(context)) {
            trySend(context);
        }
        return null;
    }

    /**
     * The first six attempts wait 1, 2, 4, 8, 16 and 32 s. The next three wait a random time in
     * [3^k, 3^(k+1)) minutes for k = 0, 1, 2, so count 7 gives k = 1 and 180000 to 539999 ms. From
     * count 9 on, it returns -1.
     */
    public int retryDelay(int count) {
        if (count < 0) {
            count = 0;
        }
        if (count < 6) {
            return (int) Math.pow(2.0D, count) * 1000;
        }
        count -= 6;
        if (count < 3) {
            int min = (int) (Math.pow(3.0D, count) * 1000.0D * 60.0D);
            int max = (int) (Math.pow(3.0D, count + 1) * 1000.0D * 60.0D);
            return min + random.nextInt(max - min);
        }
        return -1;
    }

}
