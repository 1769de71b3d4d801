/*
 * Thin wrappers over android.util.Log that write only when DebugConfig.DEBUG is set and the
 * message is non-empty; logDebug uses the fixed tag "iLog", while the others take the caller's
 * tag.
 */
package app.device;

import android.text.TextUtils;
import android.util.Log;

public class DebugLogger {

    public static void logDebug(String msg) {
        if (DebugConfig.DEBUG && !TextUtils.isEmpty(msg)) {
            Log.d("iLog", msg);
        }
    }

    public static void logDebugTag(String tag, String msg) {
        if (DebugConfig.DEBUG && !TextUtils.isEmpty(msg)) {
            Log.d(tag, msg);
        }
    }

    public static void logError(String tag, String msg) {
        if (DebugConfig.DEBUG && !TextUtils.isEmpty(msg)) {
            Log.e(tag, msg);
        }
    }

    public static void logInfo(String tag, String msg) {
        if (DebugConfig.DEBUG && !TextUtils.isEmpty(msg)) {
            Log.i(tag, msg);
        }
    }
}
