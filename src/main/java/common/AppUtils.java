/*
 * Static helpers over the app's device, process and storage information. The id and version
 * lookups pass straight to AppInfo and DeviceIdManager.
 */
package common;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.Closeable;
import java.util.concurrent.Callable;

import app.device.AppInfo;
import app.device.DeviceIdManager;
import bolts.Task;

public class AppUtils {

    public static void runAsync(Callable<?> work) {
        // The returned Bolts task is dropped, so the caller cannot wait on it or see its
        // exception.
        Task.callInBackground(work);
    }

    public static int getVersionCode(Context context) {
        return AppInfo.getVersionCode(context);
    }

    public static boolean isMainProcess(Context context) {
        // This is true only when the current process name equals the package name, which the main
        // process carries by default.
        return context.getPackageName().equals(AppInfo.getProcessName(context));
    }

    public static String getDeviceId(Context context) {
        return DeviceIdManager.getDuid(context);
    }

    public static String getGuid(Context context) {
        return DeviceIdManager.getGaid(context);
    }

    public static long getTotalMemory(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        // totalMem is in bytes, like the storage total below.
        return info.totalMem;
    }

    public static long getTotalStorage() {
        // This counts the data partition's total size, not its free space.
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
