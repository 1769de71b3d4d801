package session;

import app.analysis.ServerTimeSync;

/** When the app came to the foreground and how long it has been there in this process. */
public class SessionEvents {
    public static volatile boolean foreground;
    public static volatile long foregroundSince;
    public static volatile long foregroundTotal;

    public static void onForeground() {
        foreground = true;
        foregroundSince = ServerTimeSync.now();
    }

    public static void onBackground() {
        if (foreground) {
            foregroundTotal += ServerTimeSync.now() - foregroundSince;
        }
        foreground = false;
    }

    public static long foregroundTime(long now) {
        return foregroundTotal + (foreground ? now - foregroundSince : 0);
    }
}
