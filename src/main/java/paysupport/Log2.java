package paysupport;

import android.util.Log;

public class Log2 {
    public static void log(String msg) {
        Log.d("PaySDK", msg);
    }
}
