/*
 * Helpers for the current process name, the package's version code and name, and the application
 * context. Version data is read from the PackageManager and held in the two static fields, where 0
 * and the empty string mean "not loaded yet", so once loaded, later calls skip the package query.
 */
package app.device;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

public class AppInfo {

    /**
     * Cached version code; while it is still 0, getVersionCode queries the package again on every
     * call until a nonzero value is stored.
     */
    public static int versionCode = 0;
    public static String versionName = "";

    public static String getProcessName(Context context) {
        // 从9.0开始可以取到的API
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                String processName = Application.getProcessName();
                if (!TextUtils.isEmpty(processName)) {
                    return processName;
                }
            } catch (Throwable ignore) {
            }
        }
        try {
            int pid = android.os.Process.myPid();
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Matches running processes against this process's pid; if none matches, or the
            // service or list lookup throws, null is returned.
            for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
                if (process != null && process.pid == pid) {
                    return process.processName;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static int getVersionCode(Context context) {
        if (versionCode == 0) {
            initVersionInfo(context);
        }
        return versionCode;
    }

    public static void initVersionInfo(Context context) {
        if (context != null) {
            PackageInfo packageInfo = null;

            try {
                if (versionCode == 0) {
                    PackageManager packageManager = context.getPackageManager();

                    packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);

                    if (packageInfo.versionCode != 0) {
                        versionCode = packageInfo.versionCode;
                    }
                }

                // packageInfo is reused when it was just fetched for the version code; it is still
                // null when the code was already cached, so it is fetched here.
                if (TextUtils.isEmpty(versionName)) {
                    if (packageInfo == null) {
                        PackageManager packageManager = context.getPackageManager();
                        packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                    }

                    if (!TextUtils.isEmpty(packageInfo.versionName)) {
                        versionName = packageInfo.versionName;
                    }
                }
            } catch (Throwable ignore) {

            }
        }
    }


    /**
     * Prefers the application context and falls back to the given one, so a null input returns
     * null.
     */
    public static Context getApplicationContext(Context context) {
        Context applicationContext = null;
        if (context != null) {
            applicationContext = context.getApplicationContext();
        }

        if (applicationContext != null) {
            context = applicationContext;

        }
        return context;
    }
}
