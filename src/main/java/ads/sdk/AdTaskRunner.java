package ads.sdk;

import android.os.Handler;
import android.os.Looper;

import tasks.TaskExecutor;

/** Runs the ad SDK's work on the main thread (post) or in the background (execute, on TaskExecutor's pool). */
public class AdTaskRunner {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void post(Runnable task) {
        MAIN.post(task);
    }

    public static void execute(Runnable task) {
        TaskExecutor.execute(task);
    }
}
