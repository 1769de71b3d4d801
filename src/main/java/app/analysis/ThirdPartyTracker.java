/*
 * Thin wrapper over AppsFlyer and Firebase Analytics, used by AppsFlyerReporter. initAppsFlyer
 * configures and starts the AppsFlyer SDK with a key built by decodeKey, forwards its conversion
 * callbacks to a ConversionListener, and sets a customer user id holding the game id as JSON.
 * logEvent passes events straight to AppsFlyer. fetchFirebaseInstanceId turns Firebase's task into
 * a plain value-or-error callback.
 */
package app.analysis;

import android.content.Context;

import androidx.annotation.NonNull;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

import org.json.JSONObject;

public class ThirdPartyTracker {

    /**
     * Has the same four callbacks as AppsFlyer's conversion listener; initAppsFlyer forwards each
     * one unchanged.
     */
    public interface ConversionListener {
        void onConversionDataSuccess(Map<String, Object> data);

        void onConversionDataFail(String error);

        void onAppOpenAttribution(Map<String, String> data);

        void onAttributionFailure(String error);
    }


    /**
     * Receives the instance id or null, together with the task's exception, which is null on
     * success.
     */
    public interface TaskCallback {
        void onResult(String value, Throwable error);
    }

    /**
     * Fetches the Firebase Analytics app instance id.
     */
    public static void fetchFirebaseInstanceId(@NonNull Context context, @NonNull TaskCallback callback) {
        if (callback == null) {
            return;
        }
        // The listener fires when the Firebase task completes, whether it succeeded or failed.
        FirebaseAnalytics.getInstance(context).getAppInstanceId().addOnCompleteListener(task-> onFirebaseTaskComplete(callback, task));
    }

    /**
     * If the task failed, or if reading or casting its result throws, the value stays null. The
     * callback still runs with whatever exception the task holds.
     */
    public static void onFirebaseTaskComplete(TaskCallback task, Task rawTask) {
        String result = null;
        try {
            if (rawTask.isSuccessful()) {
                result = (String) rawTask.getResult();
            }
        } catch (Throwable ignored) {

        }
        task.onResult(result, rawTask.getException());
    }

    /**
     * Uses the application context when available and turns on SDK debug logging from the debug
     * flag. It then calls init, sets the customer id, and calls start, in that order.
     */
    public static void initAppsFlyer(Context context, String gameId, boolean debug, ConversionListener listener) {
        if (context == null) {
            return;
        }
        Context ctx = context.getApplicationContext();
        if (ctx == null) {
            ctx = context;
        }
        AppsFlyerLib.getInstance().setDebugLog(debug);
        // With a null listener, no conversion callbacks are registered.
        AppsFlyerLib.getInstance().init(decodeKey("H<PhWfF4]+R^Bsh0[k_)7V", "f99937cecb8f44f2a8b913"), listener == null ? null :
                new AppsFlyerConversionListener() {

                    @Override
                    public void onConversionDataSuccess(Map<String, Object> data) {
                        listener.onConversionDataSuccess(data);
                    }

                    @Override
                    public void onConversionDataFail(String error) {
                        listener.onConversionDataFail(error);
                    }

                    @Override
                    public void onAppOpenAttribution(Map<String, String> data) {
                        listener.onAppOpenAttribution(data);
                    }

                    @Override
                    public void onAttributionFailure(String error) {
                        listener.onAttributionFailure(error);
                    }
                }, ctx);

        try {
            JSONObject customer = new JSONObject();
            // The customer user id is a JSON object with a single "g_id" field. If building it
            // fails, no id is set.
            customer.put("g_id", gameId);
            AppsFlyerLib.getInstance().setCustomerUserId(customer.toString());
        } catch (Exception ignore) {
        }

        AppsFlyerLib.getInstance().start(ctx);
    }

    public static void logEvent(Context context, String eventName, Map<String, Object> parameters) {
        AppsFlyerLib.getInstance().logEvent(context, eventName, parameters);
    }

    /**
     * Shifts each character up by the hex value of the salt character at the same index, so 'a'
     * with salt '3' gives 'd'. The salt must be at least as long as the input, or charAt throws. A
     * non-hex salt character has digit -1 and shifts the character down by one.
     */
    public static String decodeKey(String encryptedKey, String salt) {
        int keyLength = encryptedKey.length();
        StringBuilder builder = new StringBuilder(keyLength);
        for (int idx = 0; idx < keyLength; ++idx) {
            int charCode = encryptedKey.charAt(idx);
            int saltDigit = Character.digit(salt.charAt(idx), 16);
            builder.append((char) (charCode + saltDigit));
        }
        return builder.toString();
    }
}
