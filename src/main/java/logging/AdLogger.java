package logging;

import app.device.DebugConfig;
import app.device.DebugLogger;

/**
 * The ad SDK's logger: DebugLogger's debug-gated output
 * under the names the SDK calls.
 */
public class AdLogger extends DebugLogger {

    /**
     * isDebug and isDebugEnabled both read DebugConfig.DEBUG.
     */
    public static boolean isDebug() {
        return DebugConfig.DEBUG;
    }

    public static boolean isDebugEnabled() {
        return isDebug();
    }

    /**
     * The untagged log and print, and the tagged log, logWithTag and debug, are all the same
     * debug-level call; info and error keep their levels.
     */
    public static void log(String msg) {
        logDebug(msg);
    }

    public static void print(String msg) {
        logDebug(msg);
    }

    public static void log(String tag, String msg) {
        logDebugTag(tag, msg);
    }

    public static void logWithTag(String tag, String msg) {
        logDebugTag(tag, msg);
    }

    public static void debug(String tag, String msg) {
        logDebugTag(tag, msg);
    }

    public static void info(String tag, String msg) {
        logInfo(tag, msg);
    }

    public static void error(String tag, String msg) {
        logError(tag, msg);
    }
}
