/*
 * Sets up analytics, starts automatic reporting and routes every dispatched event. init stores the
 * application context and settings, then startAutoReport registers a device-id listener and the
 * foreground tracker. When device ids arrive, reportInitialized sends startup, session and
 * heartbeat events, starts AppsFlyer, and checks for version changes 1.5 s later. Events passed to
 * dispatch or dispatchEvent go through an optional interceptor that can drop them or replace their
 * payload. The static autoReportDisabled flag comes from the persisted first-interaction flag and
 * gates activity, heartbeat and attribution reporting.
 */
package app.analysis;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import app.device.AppInfo;
import app.device.DeviceIdManager;
import app.device.DebugLogger;
import app.device.DebugConfig;

import app.device.KvStore;
import common.AppUtils;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;

import app.event.BaseDisabledProvider;
import app.event.EventController;

import logging.LogSwitch;

import bolts.Task;
import tasks.TaskExecutor;

import session.HeartbeatEvent;
import app.report.SessionStartEvent;
import session.SessionUtils;
import session.VersionChangeEvent;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import androidx.collection.ArraySet;

public class AppAnalytics {

    public static final AppAnalytics INSTANCE = new AppAnalytics();
    /**
     * Static gate read here and by AppsFlyerReporter. loadFirstInteractBooted sets it when no
     * first interaction has been persisted, and checkFirstInteract clears it.
     */
    public static boolean autoReportDisabled = false;
    /**
     * In-memory copy of the persisted "first_interact_booted" key, so later checkFirstInteract
     * calls skip the store read.
     */
    public static boolean firstInteractBooted = false;

    /**
     * Activity class names, as returned by getActivityName, that never produce session events or
     * move the app to the foreground. setActivityNames replaces the whole set.
     */
    public final Set<String> activityNames = new ArraySet<>();
    public Context context;
    /**
     * Optional hook: intercept can veto an event, and transform can substitute its payload.
     */
    public EventFilter interceptor;
    /**
     * Kept so scheduleHeartbeat does not start a second timer while this one is still running.
     */
    public ScheduledFuture<?> heartbeatTimer;

    /**
     * Returns true only on the call that finds no persisted flag. That call persists the flag,
     * re-enables auto reporting and starts it. Later calls, including after a restart, return
     * false and change nothing.
     */
    public static boolean checkFirstInteract(Context context) {
        boolean trigger = false;
        if (!firstInteractBooted) {
            if (!KvStore.getBoolean("first_interact_booted", false)) {
                firstInteractBooted = true;
                KvStore.putBoolean("first_interact_booted", true);
                trigger = true;
                // The gate must be cleared first; otherwise startAutoReport would take its
                // disabled branch and register a null listener.
                setAutoReportDisabled(false);
                startReporting(context);
            }
        }
        return trigger;
    }

    public static void setAutoReportDisabled(boolean value) {
        autoReportDisabled = value;
        if (DebugConfig.DEBUG)
            Log.d("AppAnalysis", "disableAutoReport = " + value);
    }

    /**
     * Startup read of the persisted flag. When the flag is absent, auto reporting stays disabled
     * until checkFirstInteract runs.
     */
    public static boolean loadFirstInteractBooted() {
        boolean enabled = KvStore.getBoolean("first_interact_booted", false);
        firstInteractBooted = enabled;
        if (!enabled)
            setAutoReportDisabled(true);
        return enabled;
    }

    public static void startReporting(Context context) {
        AppAnalytics.getInstance().startAutoReport(context);
    }

    /**
     * Runs from reportActivityState's async task. State 1 (activity started) also retries
     * attribution for the stored user id. Every state sends a session event unless the activity is
     * excluded.
     */
    private Void onActivityEvent(int state, Context context, String activityName) throws Exception {
        if (state == 1)
            AppsFlyerReporter.reportStoredUser(context);
        if (!isActivityExcluded(activityName))
            dispatch(SessionUtils.createSessionEvent(context));
        return null;
    }

    public void trackEventInternal(String eventId, JsonObject params, int batchThreshold) {
        if (LogSwitch.ENABLED)
            Log.d("AppAnalysis", "event_id = " + eventId);
        EventController.getInstance().reportBehavior(context, eventId, params, batchThreshold);
    }

    /**
     * ForegroundTracker passes 1 for started, 2 for stopped and 3 for destroyed; all are ignored
     * while auto reporting is disabled. The name and application context are resolved on the
     * caller's thread before the work goes to AppUtils.runAsync.
     */
    public void reportActivityState(Activity activity, int state) {
        if (!autoReportDisabled) {
            String activityName = getActivityName(activity);
            Context context = AppInfo.getApplicationContext(activity);
            AppUtils.runAsync(() -> onActivityEvent(state, context, activityName));
        }
    }

    /**
     * Sends a session-start event and a heartbeat created with the flag true. Between them it
     * sends a session event only when SessionUtils reports a new session, marking the session
     * started before dispatching.
     */
    public final void reportStartup() {
        dispatch(new SessionStartEvent());
        if (SessionUtils.isNewSession(context)) {
            SessionUtils.markSessionStarted();
            dispatch(SessionUtils.createSessionEvent(context));
        }
        dispatch(HeartbeatEvent.create(context, true));
    }

    /**
     * Timer body for scheduleHeartbeat. While auto reporting is disabled each tick sends nothing,
     * but the timer keeps running.
     */
    public void reportHeartbeat() {
        if (!autoReportDisabled) {
            dispatch(HeartbeatEvent.create(context));
        }
    }

    public void setActivityNames(List<String> names) {
        activityNames.clear();
        activityNames.addAll(names);
    }

    /**
     * Uses interval as both the first delay and the period, so 60000 fires first after 60000 and
     * then every 60000, in TaskExecutor's units. A done or cancelled future is replaced; a live
     * one is returned unchanged.
     */
    public ScheduledFuture<?> scheduleHeartbeat(long interval) {
        if (heartbeatTimer == null || heartbeatTimer.isDone()) {
            heartbeatTimer = TaskExecutor.scheduleAtFixedRate(this::reportHeartbeat, interval, interval);
        }
        return heartbeatTimer;
    }

    /**
     * Reached through onAutoReport once device ids exist. initAppsFlyerSdk returns early if
     * already initialised or if auto reporting is disabled. The version check waits 1500 ms.
     */
    public final void reportInitialized() {
        reportStartup();
        AppsFlyerReporter.initAppsFlyerSdk(context, AppConfig.getInstance().getGameId());

        Task.delay(1500L).continueWith(this::onVersionCheck);
    }

    /**
     * The OS string joins SDK_INT and RELEASE, so 33 and "13" give "3313". On first run both
     * values are stored silently. Each later mismatch stores the new value and dispatches a
     * VersionChangeEvent, so an app update and an OS update together send two events.
     */
    public final void checkVersionChanges() {
        String prevVersion = KvStore.getString("event_last_version");
        String prevSysVersion = KvStore.getString("event_sys_last_version");
        String currentVersion = String.valueOf(AppUtils.getVersionCode(context));
        String currentSysVersion = "" + Build.VERSION.SDK_INT + Build.VERSION.RELEASE;
        if (TextUtils.isEmpty(prevVersion)) {
            KvStore.putString("event_last_version", currentVersion);
        } else if (!currentVersion.equals(prevVersion)) {
            KvStore.putString("event_last_version", currentVersion);
            dispatch(new VersionChangeEvent());
        }
        if (TextUtils.isEmpty(prevSysVersion)) {
            KvStore.putString("event_sys_last_version", currentSysVersion);
        } else if (!currentSysVersion.equals(prevSysVersion)) {
            KvStore.putString("event_sys_last_version", currentSysVersion);
            dispatch(new VersionChangeEvent());
        }
    }

    /**
     * When disabled, it registers a null listener, so no initial report follows device ids.
     * Otherwise it starts AppsFlyer and reports through onAutoReport. The foreground tracker is
     * registered in both cases.
     */
    public final void startAutoReport(Context context) {
        if (DebugConfig.DEBUG)
            Log.d("AppAnalysis", "autoReport disable = " + autoReportDisabled);
        if (autoReportDisabled) {
            DeviceIdManager.registerListener(context, null);
        } else {
            AppsFlyerReporter.initAppsFlyerSdk(context, AppConfig.getInstance().getGameId());

            DeviceIdManager.registerListener(context, this::onAutoReport);
        }
        ForegroundTracker.getInstance().register(context);
    }

    /**
     * The ids are not used; their arrival alone triggers the initial report.
     */
    private void onAutoReport(DeviceIdManager.DeviceIds deviceIds) {
        reportInitialized();
    }

    private Object onVersionCheck(Task<Void> t) throws Exception {
        checkVersionChanges();
        return null;
    }

    public void trackEvent(String eventId, JsonObject params) {
        trackEventInternal(eventId, params, AppConfig.getReportInterval());
    }

    public void trackEventName(String eventId) {
        trackEvent(eventId, null);
    }

    /**
     * Stores the value later used as the batch threshold by trackEvent and dispatch.
     */
    public void setReportInterval(int level) {
        AppConfig.setReportInterval(level);
    }

    /**
     * Reads context, so init must have run first.
     */
    public void setReportLevel(int level, int delay) {
        EventController.getInstance().scheduleUploadDelayed(context, delay, level);
    }

    /**
     * Stores the user id. Unless auto reporting is disabled, it attempts the attribution reports
     * and re-sends the startup events 650 ms later. The early return for a null context happens
     * only in debug builds.
     */
    public void bindUserId(String userId) {
        Context ctx = context;
        if (ctx == null && DebugConfig.DEBUG) {
            Log.e("AppAnalysis", "Must call init() before this");
            return;
        }
        AppConfig.getInstance().setUserId(userId);
        if (!autoReportDisabled) {
            AppsFlyerReporter.reportIfReady(ctx, userId);
            Task.delay(650L).continueWith(this::onBindDelayed);
        }
        if (DebugConfig.DEBUG)
            Log.e("AppAnalysis", "Bind userId success");
    }

    private Object onBindDelayed(Task<Void> t) throws Exception {
        reportStartup();
        return null;
    }

    /**
     * A null result from transform keeps the original data. Dropping an event is done only by
     * intercept, in dispatchEvent.
     */
    public JsonArray interceptEvent(BaseEvent evt, JsonArray data) {
        if (this.interceptor != null) {
            JsonArray replaced = this.interceptor.transform(evt, data);
            if (replaced != null)
                return replaced;
        }
        return data;
    }

    /**
     * Must run before the other instance methods that read context. KvStore is initialised before
     * any other step. In debug builds, calling from a non-main process throws an Error after the
     * configuration has already been stored.
     */
    public void init(Context context, String url, String coreUrl, String language, String channel, int appId, String appKey, String gameId) {
        this.context = AppInfo.getApplicationContext(context);
        KvStore.init(this.context);
        AppConfig config = AppConfig.getInstance();
        config.setAppId(appId);
        config.setAppKey(appKey);
        config.setUrl(url);
        config.setCoreUrl(coreUrl);
        config.setLanguage(this.context, language);
        config.setChannel(channel);
        config.setGameId(gameId);
        if (DebugConfig.DEBUG && !AppUtils.isMainProcess(this.context))
            throw new Error("DON'T Init in Sub Process!");
        if (DebugConfig.DEBUG) {
            Log.e("AppAnalysis", "init success, please bind userId after login");
            DebugLogger.logDebugTag("AppAnalysis", "init: AppId = " + appId + ", appKey = " + appKey + ", lang = " + language + ", gameId = " + gameId);
            DebugLogger.logDebugTag("AppAnalysis", "init: url = " + url);
            DebugLogger.logDebugTag("AppAnalysis", "init: CoreUrl = " + coreUrl);
        }

        // Auto reporting starts before EventController.init.
        startAutoReport(this.context);

        EventController.getInstance().init(this.context);
    }

    public void dispatch(BaseEvent event) {
        dispatchEvent(event, AppConfig.getReportInterval());
    }

    /**
     * Filters in this order: null events are ignored, the interceptor may veto, and
     * BaseDisabledProvider events must be supported by this device. Provider events are built,
     * transformed and queued through EventController with the threshold clamped by AppConfig.
     * Other events send themselves through trySend, which applies the interceptor transform inside
     * send.
     */
    public void dispatchEvent(BaseEvent event, int batchThreshold) {
        if (event == null) {
            return;
        }
        if (this.interceptor != null && this.interceptor.intercept(event)) {
            if (LogSwitch.ENABLED)
                Log.d("AppAnalysis", "onEvent interrupted");
            return;
        }
        if (event instanceof BaseDisabledProvider) {
            BaseDisabledProvider provider = (BaseDisabledProvider) event;
            if (!provider.isSupported(context)) {
                if (LogSwitch.ENABLED)
                    Log.d("AppAnalysis", "onEvent: filter: " + event.getClass());
                return;
            }
            // buildPayload may return null; a null payload after the transform drops the event
            // without logging.
            JsonArray payload = interceptEvent(event, event.buildPayload(context));
            if (payload != null) {
                if (LogSwitch.ENABLED) {
                    Log.d("AppAnalysis", "onEvent: " + payload);
                }
                int clampedThreshold = AppConfig.clampInterval(batchThreshold);
                EventController.getInstance().reportEventAsync(context, payload, clampedThreshold, provider);
            }
        } else {
            event.trySend(context);
        }
    }

    /**
     * The class name is the key for activityNames. Returns null if the lookup throws, for example
     * on a null activity.
     */
    public static String getActivityName(Activity activity) {
        try {
            return activity.getClass().getName();
        } catch (Throwable e) {
            return null;
        }
    }

    public boolean isActivityExcluded(String name) {
        return activityNames.contains(name);
    }

    public boolean isForeground() {
        return ForegroundTracker.getInstance().isForeground();
    }

    /**
     * Same as the full init, with coreUrl passed as null.
     */
    public void init(Context context, String url, String lang, String channel, int appId, String appKey, String gameId) {
        init(context, url, null, lang, channel, appId, appKey, gameId);
    }

    public static AppAnalytics getInstance() {
        return INSTANCE;
    }
}
