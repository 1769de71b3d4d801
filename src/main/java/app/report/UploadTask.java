package app.report;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.IOException;

import org.json.JSONObject;

import app.analysis.AppConfig;
import app.event.EventBatch;
import app.event.EventController;
import common.AppUtils;
import logging.LogSwitch;
import network.NetworkUtils;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/** Posts one batch of cached events to the event url and hands the outcome ({"code":0} = sent) to EventController. */
public class UploadTask {
    public final EventBatch batch;
    /**
     * Only shows up in the log here.
     */
    public final int level;

    public UploadTask(EventBatch batch, int level) {
        this.batch = batch;
        this.level = level;
    }

    public void start(Context context) {
        try {
            NetworkUtils.post(context, batch.toJsonArray(), AppConfig.getInstance().getUrl(), AppUtils.getVersionCode(context), new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    finish(context, false);
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) {
                    boolean ok = false;
                    try {
                        // Only "code" 0 counts as sent. A missing body, non-JSON or a missing code
                        // all count as failed.
                        ok = new JSONObject(response.body().string()).getInt("code") == 0;
                    } catch (Throwable ignored) {
                    }
                    finish(context, ok);
                }
            });
        } catch (Throwable e) {
            // A throw while building or posting still hands the batch back as failed, so it is not
            // lost.
            finish(context, false);
        }
    }

    private void finish(Context context, boolean ok) {
        if (LogSwitch.ENABLED) {
            Log.d("UploadTask", "level " + level + ", " + batch.size() + " events sent: " + ok);
        }
        // EventController hears every outcome, sent or not.
        EventController.getInstance().onBatchUploaded(context, batch, ok);
    }
}
