package paysupport;

import android.util.Log;

public class PayLog {
    /**
     * Always logs at debug level under the tag "PaySDK", with no debug check.
     */
    public static void log(String msg) {
        Log.d("PaySDK", msg);
    }
}
