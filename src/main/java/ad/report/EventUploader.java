/*
 * Each report is handed to TaskExecutor, then filled with the carrier codes and posted as JSON to
 * AdSdk's url. Nothing is posted when that url is empty, and every failure is only logged, so a
 * report is lost rather than retried.
 */
package ad.report;

import android.content.Context;
import android.text.TextUtils;

import ad.report2.AdReport;
import core.SdkContext;
import logging.AdLogger;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import tasks.TaskExecutor;
import network.NetworkUtils;

/**
 * Posts each ad report's JSON to the ad event server (AdSdk's url), off the main thread.
 */
public class EventUploader {

    public static void uploadEvents(AdReport report) {
        TaskExecutor.execute(() -> upload(report));
    }

    private static void upload(AdReport report) {
        String url = AdSdk.getInstance().getUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            Context context = SdkContext.getInstance().getContext();
            String mccMnc = context == null ? "" : NetworkUtils.getMccmnc(context);
            // A code such as "310260" splits into mcc 310 and mnc 260, and three characters or
            // fewer leave both unset. A non-numeric code throws, and the catch below drops the
            // report.
            if (mccMnc.length() > 3) {
                report.setMcc(Integer.parseInt(mccMnc.substring(0, 3)));
                report.setMnc(Integer.parseInt(mccMnc.substring(3)));
            }
            String json = report.toJson().toString();
            Request request = new Request.Builder().url(url)
                    .post(RequestBody.create(json, NetworkUtils.JSON)).build();
            // The try-with-resources closes the response whatever its status code.
            try (Response response = NetworkUtils.client.newCall(request).execute()) {
                AdLogger.log("EventUploader " + response.code() + " " + json);
            }
        } catch (Throwable t) {
            AdLogger.log("EventUploader failed: " + t.getMessage());
        }
    }
}
