package util;

import android.util.Log;

/** A throwable's stack trace as text. */
public class ExceptionUtil {

    public static String getStackTrace(Throwable t) {
        return Log.getStackTraceString(t);
    }

    public static String getStackTraceString(Throwable t) {
        return getStackTrace(t);
    }

    public static String stackTraceOf(Throwable t) {
        return getStackTrace(t);
    }
}
