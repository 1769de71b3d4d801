/*
 * Sends one-off and daily AppsFlyer events through ThirdPartyTracker once the SDK has delivered
 * conversion data and a user id is known. reportIfReady is the entry point and fires four reports:
 * sign-up once (AF_SIGN_UP), app launch once per calendar day (AF_APP_LAUNCH), day-2 retention
 * once (AF_DAY2_RETENTION), and an Android 6+ event once (AF_ANDROID_6_AND_ABOVE). Each report is
 * guarded by its own in-progress flag and its persisted KvStore marker. Sign-up stores the install
 * time that the day-2 check compares against. The static flags are shared across threads, because
 * launch, day-2 and Android 6 work runs in bolts tasks.
 */
package app.analysis;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.device.AppInfo;
import app.device.DebugConfig;
import app.device.DebugLogger;

import app.device.KvStore;
import common.AppUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import bolts.Task;

public class AppsFlyerReporter {

    /**
     * Set while a day-2 check is queued or running; cleared at the end of sendDay2Retention.
     */
    public static final AtomicBoolean day2Running = new AtomicBoolean(false);
    public static final AtomicBoolean androidSixRunning = new AtomicBoolean(false);
    /**
     * Cached true result of the persisted AF_SIGN_UP check.
     */
    public static final AtomicBoolean signUpReported = new AtomicBoolean(false);
    
    /**
     * Set only by the conversion-success callback. Until then, reportIfReady and the day-2 check
     * do nothing, and initAppsFlyerSdk re-runs the SDK init on every call.
     */
    public volatile static boolean initialized;
    /**
     * Memory copy of AF_DAY2_RETENTION, set after sending so later calls skip the background task.
     */
    public volatile static boolean day2Reported;
    public volatile static boolean signUpRunning = false;
    public volatile static boolean launchRunning = false;

    /**
     * Counts whole calendar days from t2 to t1 in the default time zone, positive when t1 is
     * later. Example: t1 on day 2 of a year and t2 on day 365 of the previous non-leap year. The
     * loop adds 365 to day1, giving 367 - 365 = 2.
     */
    public static int daysBetween(long t1, long t2) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(t1);
        int day1 = calendar.get(Calendar.DAY_OF_YEAR);
        int year1 = calendar.get(Calendar.YEAR);
        calendar.setTimeInMillis(t2);
        int year2 = calendar.get(Calendar.YEAR);
        int day2 = calendar.get(Calendar.DAY_OF_YEAR);
        // Adds the length of each earlier year so the count stays right across year boundaries
        while (year2 < year1) {
            day1 += calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
            year2++;
            calendar.set(Calendar.YEAR, year2);
        }
        return day1 - day2;
    }

    /**
     * Shared fields for every AppsFlyer event sent here; uid is passed through unchanged.
     */
    public static Map<String, Object> buildParams(Context context, String uid) {
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put("deviceid", AppUtils.getDeviceId(context));
        eventValues.put("guid", AppUtils.getGuid(context));
        eventValues.put("userid", uid);
        return eventValues;
    }

    public static int todayKey() {
        return dayKey(System.currentTimeMillis());
    }

    /**
     * Packs the local date as an integer of the form year·10000 + month·100 + day, so month 3, day
     * 2 of year Y gives Y*10000 + 302. Equal keys mean the same day.
     */
    public static int dayKey(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return year * 10000 + month * 100 + day;
    }


    /**
     * Repeats the SDK init on each call until conversion data succeeds. Success marks the SDK
     * ready and retries the reports for the stored user id at once. The failure callbacks are
     * empty, so initialized stays false after a failure.
     */
    public static void initAppsFlyerSdk(final Context context, String gameId) {
        if (initialized || AppAnalytics.autoReportDisabled)
            return;
        ThirdPartyTracker.initAppsFlyer(context, gameId, DebugConfig.DEBUG, new ThirdPartyTracker.ConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> data) {
                initialized = true;
                DebugLogger.logDebugTag("AppsFlyerReport", "onConversionDataSuccess");

                reportStoredUser(context);
            }

            @Override
            public void onConversionDataFail(String error) {

            }

            @Override
            public void onAppOpenAttribution(Map<String, String> data) {

            }

            @Override
            public void onAttributionFailure(String error) {

            }
        });
    }

    /**
     * Skips when auto reporting is disabled, the context is null, uid is empty or "0", the SDK is
     * not ready, or the device id is empty. Each of the four reports checks its own markers, so
     * repeated calls skip events already sent.
     */
    public static void reportIfReady(Context context, String uid) {
        if (DebugConfig.DEBUG) {
            DebugLogger.logDebugTag("AppsFlyerReport", "AFReport: isInited = " + initialized
                    + ", userid = " + uid);
        }
        if (AppAnalytics.autoReportDisabled || context == null || TextUtils.isEmpty(uid)
                || "0".equals(uid)) {
            return;
        }
        if (!initialized || TextUtils.isEmpty(AppUtils.getDeviceId(context)))
            return;

        if (DebugConfig.DEBUG) {
            DebugLogger.logDebugTag("AppsFlyerReport", "AFReport Prepared");
        }
        reportSignUp(context, uid);
        reportAppLaunch(context, uid);
        reportDay2Retention(context, uid);
        reportAndroid6(context, uid);
    }

    public static void reportAppLaunch(Context context, String uid) {
        reportAppLaunchIfNeeded(context, uid);
    }

    public static void reportStoredUser(Context context) {
        if (context != null)
            reportIfReady(context, AppConfig.getInstance().getUserId());
    }

    /**
     * launchRunning stays set until sendAppLaunch finishes, which blocks overlapping launches. The
     * day key is captured here and stored only after sending.
     */
    public static void reportAppLaunchIfNeeded(final Context context, final String uid) {
        if (launchRunning || TextUtils.isEmpty(uid) || "0".equals(uid))
            return;
        int lastLaunch = KvStore.getInt("AF_APP_LAUNCH", 0);
        int today = todayKey();
        if (lastLaunch == today)
            return;
        launchRunning = true;
        // The Firebase app instance id is fetched first so it can be attached. The callback runs
        // whether or not the fetch succeeded.
        ThirdPartyTracker.fetchFirebaseInstanceId(context, (aiid, error)->scheduleAppLaunch(context, uid, today, aiid, error)
                );
    }

    /**
     * Moves the send onto a bolts background thread.
     */
    public static void scheduleAppLaunch(final Context context, final String uid, final int today, final String aiid, final Throwable error) {
        Task<?> task = Task.callInBackground(()->sendAppLaunch(aiid, error, context, uid, today));
        if (task.getError() != null) {
            launchRunning = false;
        }
    }

    /**
     * Sends even if the instance-id fetch failed, adding ga4f_aiid only when present.
     * AF_APP_LAUNCH is written only after logEvent returns, so if logEvent throws the day stays
     * unmarked and a later call retries. launchRunning is cleared on every path.
     */
    public static Void sendAppLaunch(String aiid, Throwable error, Context context, String uid, int today) throws Exception {
        try {
            DebugLogger.logDebugTag("AppsFlyerReport", "ga4f_aiid:  " + aiid);
            if (error != null) {
                DebugLogger.logDebugTag("AppsFlyerReport", "get aiid fail :  " + error);
            }
            Map<String, Object> eventValues = buildParams(context, uid);
            if (!TextUtils.isEmpty(aiid)) {
                eventValues.put("ga4f_aiid", aiid);
            }
            ThirdPartyTracker.logEvent(context, "APP_LAUNCH", eventValues);
            DebugLogger.logDebugTag("AppsFlyerReport", "APP_LAUNCH");
            KvStore.putInt("AF_APP_LAUNCH", today);
            
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
        launchRunning = false;
        return null;
    }

    /**
     * The first time AF_SIGN_UP holds a non-zero day key, the result is cached in signUpReported.
     * The context argument is not used.
     */
    public static boolean isSignUpReported(Context context) {
        if (!signUpReported.get() && KvStore.getInt("AF_SIGN_UP", 0) != 0) {
            signUpReported.set(true);
        }
        return signUpReported.get();
    }

    public static void reportSignUp(Context context, String uid) {
        DebugLogger.logDebugTag("AppsFlyerReport", "SIGN_UP: " + uid);
        reportSignUpInternal(context, uid);
    }

    /**
     * Runs on the caller's thread. After logging, it stores the sign-up day, the install time that
     * day-2 retention reads, and the cached flag. If logEvent throws, none of these are written,
     * and finally clears signUpRunning so a later call can retry.
     */
    public static void reportSignUpInternal(final Context context, final String uid) {
        if (signUpRunning || TextUtils.isEmpty(uid) || "0".equals(uid) || isSignUpReported(context)) {
            return;
        }
        signUpRunning = true;
        Context appCtx = AppInfo.getApplicationContext(context);
        try {
            Map<String, Object> eventValues = buildParams(appCtx, uid);

            eventValues.put("version", AppInfo.getVersionCode(appCtx));
            ThirdPartyTracker.logEvent(appCtx, "SIGN_UP", eventValues);
            KvStore.putInt("AF_SIGN_UP", todayKey());
            KvStore.putLong("AF_install_date", System.currentTimeMillis());
            signUpReported.set(true);
            DebugLogger.logDebugTag("AppsFlyerReport", "SIGN_UP");

        } catch (Throwable ignored) {
            ignored.printStackTrace();
        } finally {
            signUpRunning = false;
        }
    }

    public static void reportDay2Retention(final Context context, final String uid) {
        if (day2Reported || day2Running.get() || TextUtils.isEmpty(uid) || "0".equals(uid))
            return;
        day2Running.set(true);
        // day2Running prevents a second background check from being queued while one is pending.
        Task<?> task = Task.callInBackground(()->sendDay2Retention(context, uid));
        if (task.getError() != null) {
            day2Running.set(false);
        }
    }

    /**
     * Sends only when the install day is exactly one calendar day before today. Sign-up at 23:00
     * followed by a check at 00:30 counts; a first check two or more days later never sends, and
     * later calls keep re-checking. With no stored install date the value is 0, so daysSince is
     * far above 1.
     */
    public static Object sendDay2Retention(Context context, String uid) throws Exception {
        try {
            boolean alreadyReported = KvStore.getBoolean("AF_DAY2_RETENTION", false);
            DebugLogger.logDebugTag("AppsFlyerReport", "day2Retention isInited " + initialized);
            if (!initialized || alreadyReported) {
                day2Running.set(false);
                return null;
            }
            long installDate = KvStore.getLong("AF_install_date", 0L);
            int daysSince = daysBetween(System.currentTimeMillis(), installDate);
            if (daysSince == 1) {
                ThirdPartyTracker.logEvent(context, "DAY2_RETENTION", buildParams(context, uid));
                DebugLogger.logDebugTag("AppsFlyerReport", "DAY2_RETENTION");
                KvStore.putBoolean("AF_DAY2_RETENTION", true);
                day2Reported = true;
                DebugLogger.logError("AppsFlyerReport", "AppsFlyerLib trackEvent EVENT_DAY2_RETENTION");
            }
        } catch (Exception e) {
            DebugLogger.logDebugTag("AppsFlyerReport", "day2Retention Exception " + e.getMessage());
        }
        day2Running.set(false);
        return null;
    }

    /**
     * Runs only on API 23 (M) and above. If AF_ANDROID_6_AND_ABOVE is already set, the in-progress
     * flag is cleared at once. Otherwise the event is sent 2000 ms later on the background
     * executor, which clears the flag itself.
     */
    public static void reportAndroid6(final Context context, final String uid) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;
        if (androidSixRunning.get() || TextUtils.isEmpty(uid) || "0".equals(uid))
            return;
        androidSixRunning.set(true);
        if (!KvStore.getBoolean("AF_ANDROID_6_AND_ABOVE", false)) {
            Task<?> task = Task.delay(2000L).continueWith(t-> sendAndroid6Event(context, uid, t), Task.BACKGROUND_EXECUTOR);
            if (task.getError() == null) {
                return;
            }
        }
        androidSixRunning.set(false);
    }

    /**
     * Failures are swallowed without setting the store flag, so the next reportIfReady tries
     * again. The in-progress flag is cleared on both outcomes.
     */
    public static Object sendAndroid6Event(Context context, String uid, Task<Void> t) throws Exception {
        try {
            Map<String, Object> eventValues = buildParams(context, uid);
            eventValues.put("version", AppInfo.getVersionCode(context));
            ThirdPartyTracker.logEvent(context, "ANDROID_6_AND_ABOVE", eventValues);
            KvStore.putBoolean("AF_ANDROID_6_AND_ABOVE", true);
            DebugLogger.logDebugTag("AppsFlyerReport", "ANDROID_6_AND_ABOVE");
        } catch (Throwable ignored) {
        }
        androidSixRunning.set(false);
        return null;
    }

}
