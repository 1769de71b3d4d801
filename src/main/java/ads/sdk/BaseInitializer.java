/*
 * Runs SDK startup: initAll sets up the core context, builds the configs and platforms through
 * AdConfigProvider, and then initializes AdSdk with a callback that runs startSdk. startSdk
 * reports registration on every call, but reports app start and begins the heartbeat only once per
 * process, guarded by initialized. Each heartbeat reports app start again and schedules the next
 * one, so the chain keeps rescheduling itself.
 */
package ads.sdk;

import android.app.Application;
import android.content.Context;
import android.util.SparseArray;

import ad.loader.AdLoader;

import core.AdCoreManager;
import tasks.TaskExecutor;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import environment.AdEnvironment;
import ad.report.AdReporter;
import ad.report.AdSdk;
import util.DeviceUtils;

/**
 * 初始化
 */
public class BaseInitializer {
    public final SparseArray<Map<String, Long>> timestamps = new SparseArray<>();
    public final SparseArray<Map<String, AdLoader>> adCache = new SparseArray<>();

    public static void initAll(Application application, String appId, String token, String channel, String version, AdEnvironment env, AdManager.Builder configer) {
        //初始化上下文
        AdCoreManager.getInstance().init(application);
        //初始化配置
        AdConfigProvider.getInstance().initConfig(application, appId, token, channel, env, configer);
        AdSdk.getInstance().init(DeviceUtils.getAppId(application), channel, version, env, () -> startSdk(application, env));
    }

    public static final AtomicBoolean initialized = new AtomicBoolean(false);

    public static void startSdk(Application application, AdEnvironment env) {

        AdReporter.reportRegisterOnce(application);

        // Repeated startSdk calls still report registration, but never start a second heartbeat
        // chain.
        if (initialized.compareAndSet(false, true)) {
            AdReporter.reportAppStart(application.getApplicationContext());
            scheduleAdHeartbeat(application.getApplicationContext(), env);
        }
    }

    public static void sendAdHeartbeat(Context context, AdEnvironment env) {
        AdReporter.reportAppStart(context);
        scheduleAdHeartbeat(context, env);
    }

    public static void scheduleAdHeartbeat(Context context, AdEnvironment env) {

        long delay = 1;
        if (env == AdEnvironment.RELEASE) {
            // In RELEASE, nextInt(60) yields 0 to 59, so the delay is 60 to 119 minutes; every
            // other environment repeats after 1 minute.
            delay = 60 + new Random().nextInt(60);
        }

        TaskExecutor.schedule(() -> sendAdHeartbeat(context, env), delay, TimeUnit.MINUTES);
    }
}
