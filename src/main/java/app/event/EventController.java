/*
 * Singleton that stores analytics events in an EventCache and uploads them in batches. Every
 * public entry point hands its work to one single-threaded scheduler, so cache writes, batch
 * selection and result handling run one after another. A batch taken from the cache stays in
 * cachedBatch until an upload of it succeeds, so failed uploads retry the same events. The
 * uploading flag lets only one UploadTask run at a time until onBatchUploaded reports back.
 * Negative minBatchSize values mean no minimum size; a failure schedules a 500 ms retry, up to
 * three times.
 */
package app.event;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.text.TextUtils;
import android.util.Log;

import app.analysis.AppConfig;
import app.analysis.ServerTimeSync;

import app.cache.EventCache;

import app.device.DebugConfig;

import network.NetworkUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import app.report.SessionStartEvent;
import app.report.UploadTask;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.device.AppInfo;
import app.device.HashUtils;

public class EventController {
    public static final EventController instance = new EventController();
    /**
     * A single thread makes the fields below effectively confined to it for the work it runs.
     */
    public final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    public final EventCache eventCache = new EventCache();
    /**
     * Volatile because getCachedEventCount takes a snapshot of it that may be read outside the
     * scheduler thread.
     */
    public volatile EventBatch cachedBatch = null;
    public static boolean initialized = false;
    /**
     * Pending delayed upload. runScheduledUpload clears it after running, so uploadIfIdle treats
     * the controller as idle again.
     */
    public Future<?> uploadFuture;
    public int retryCount = 0;
    public final AtomicBoolean uploading = new AtomicBoolean(false);
    /**
     * Time of the last flush approved by shouldUpload, used for its 5000 ms throttle.
     */
    public long lastFlushTime = 0;
    public ConnectivityManager.NetworkCallback networkCallback;

    /**
     * Fixed fields are added first and the properties copied afterwards, so a property with the
     * same key (for example "timestamp") replaces the fixed value. Empty keys and null values are
     * skipped. Any throwable yields null, which sendEventWithBody drops.
     */
    public static JsonObject createBehaviorEvent(String name, JsonObject properties) {
        try {
            final JsonObject result = new JsonObject();
            result.addProperty("event", "clientBehavior");
            result.addProperty("behavior_id", name);
            result.addProperty("timestamp", ServerTimeSync.now());
            result.addProperty("nonce_id", HashUtils.randomString(16));
            if (properties != null) {
                for (String key : properties.keySet()) {
                    if (TextUtils.isEmpty(key)) {
                        continue;
                    }
                    JsonElement property = properties.get(key);
                    if (property != null) {
                        result.add(key, property);
                    }
                }
            }
            return result;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return null;
    }

    private void runScheduledUpload(Context context, int minBatchSize) {
        uploadEvents(context, minBatchSize);
        uploadFuture = null;
    }

    /**
     * Retries start over from zero. An upload starts only when none is scheduled or running, and
     * -3 removes the size minimum.
     */
    private void uploadIfIdle(Context context) {
        retryCount = 0;
        if (uploadFuture == null && !uploading.get()) {
            uploadEvents(context, -3);
        }
    }

    /**
     * Persisted events are loaded before anything is uploaded. The -10 flushes whatever was loaded
     * without a size minimum.
     */
    private void initCache(Context context) {
        eventCache.load(context);
        registerNetworkListener(context);
        uploadEvents(context, -10);
    }

    public final void registerNetworkListener(Context context) {
        try {
            // The callback is registered only once per controller.
            if (networkCallback != null) {
                return;
            }
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return;
            }
            // The default NetworkRequest matches any network, so availability is checked again
            // before uploading.
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        onNetworkAvailable(context);
                    }
                }
            };
            NetworkRequest request = new NetworkRequest.Builder().build();
            connectivityManager.registerNetworkCallback(request, networkCallback);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * On success, the held batch is dropped and its events removed from the cache. The finally
     * block frees the uploading flag before any follow-up is scheduled, so that upload can claim
     * it.
     */
    private void handleUploadResult(boolean success, EventBatch batch, Context applicationContext) {
        try {
            if (success) {
                try {
                    clearCurrentBatch();
                    eventCache.remove(batch.getEvents());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } finally {
            uploading.set(false);
        }
        if (success) {
            if (hasPendingEvents()) {
                scheduleUpload(applicationContext, 500, -5);
            }
            return;
        }
        // The held batch is kept, so the same events go again. Starting from zero, failures
        // schedule retries at counts 1, 2 and 3. A fourth failure stops until storeAndFlush or
        // uploadIfIdle resets the count.
        if (retryCount < 3) {
            retryCount++;
            scheduleUpload(applicationContext, 500, -5);
        }
    }

    /**
     * Returns false when a session start is still pending, there is no network, an upload is
     * running, or the batch is missing, empty or below minBatchSize.
     */
    public final boolean uploadEvents(Context context, int minBatchSize) {
        if (SessionStartEvent.isPending(context)) {
            if (DebugConfig.DEBUG) {
                Log.e("ReportTag", "uploadEvents: register not report!");
            }
            return false;
        }
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return false;
        }
        try {
            // Claims the single upload slot. Every early exit below must release it again.
            if (!uploading.compareAndSet(false, true)) {
                return false;
            }
            EventBatch events = getCurrentBatch();
            // && binds tighter than ||, so the size check applies only when minBatchSize is at
            // least 0. For example, a minimum of 5 rejects a batch of 3, while -2 accepts it.
            if (events == null || minBatchSize > -1 && events.size() < minBatchSize) {
                uploading.set(false);
                return false;
            }
            if (EventBatch.isEmpty(events)) {
                uploading.set(false);
                return false;
            }
            // The flag stays set while the task runs and is released through onBatchUploaded.
            new UploadTask(events, events.getLevel()).start(context);
        } catch (Throwable ignored) {
            uploading.set(false);
        }
        return true;
    }

    private void sendEventWithBody(String event, JsonObject body, Context context, final int batchThreshold) {
        JsonObject data = createBehaviorEvent(event, body);
        if (data != null) {
            storeAndFlush(context, data, batchThreshold, null);
        }
    }

    /**
     * Array elements are cached one by one, and cache write errors are ignored. Dropping the held
     * batch makes the next getCurrentBatch take a fresh one from the cache. The retry count is
     * reset because new data arrived.
     */
    public final void storeAndFlush(Context context, JsonElement data, int batchThreshold,
                               BaseDisabledProvider event) {
        try {
            if (data instanceof JsonArray) {
                for (JsonElement item : (JsonArray) data) {
                    eventCache.add(item);
                }
            } else {
                eventCache.add(data);
            }
        } catch (Throwable ignored) {
            // 写入缓存失败时忽略，继续后续上报流程
        }
        clearCurrentBatch();
        retryCount = 0;
        if (shouldUpload(batchThreshold)) {
            uploadEvents(AppInfo.getApplicationContext(context), -2);
        }
    }

    private void processEvent(Context context, JsonElement data, int batchThreshold,
                              BaseDisabledProvider event) {
        storeAndFlush(context, data, batchThreshold, event);
    }

    /**
     * An unfinished earlier task is cancelled without interrupting it before the new one is
     * scheduled.
     */
    public final Future<?> scheduleDelayed(Runnable task, long delayMs, Future<?> currentFuture) {
        if (currentFuture != null && !currentFuture.isDone()) {
            currentFuture.cancel(false);
        }
        return scheduler.schedule(task, delayMs, TimeUnit.MILLISECONDS);
    }

    /**
     * A running schedule is kept unless minBatchSize is negative. For example, a pending upload
     * with minimum 10 is replaced by a -5 request.
     */
    public final void scheduleUpload(Context context, int delayMs, int minBatchSize) {
        if (uploadFuture == null
                || uploadFuture.isDone()
                || minBatchSize <= -1) {
            uploadFuture = scheduleDelayed(
                    () -> runScheduledUpload(context, minBatchSize),
                    delayMs,
                    uploadFuture
            );
        }
    }

    public final void clearCurrentBatch() {
        cachedBatch = null;
    }

    /**
     * While the held batch has events, it is returned again so retries resend it. Otherwise the
     * next batch comes from the cache and is held only if non-empty. A null or empty result is
     * still returned.
     */
    public final EventBatch getCurrentBatch() {
        if (getCachedEventCount() > 0) {
            return cachedBatch;
        }
        EventBatch latest = eventCache.nextBatch();
        if (!EventBatch.isEmpty(latest)) {
            cachedBatch = latest;
        }
        return latest;
    }

    public final int getCachedEventCount() {
        EventBatch snapshot = cachedBatch;
        return snapshot == null ? 0 : snapshot.size();
    }

    public final boolean hasPendingEvents() {
        return getCachedEventCount() > 0 || eventCache.count() > 0;
    }

    /**
     * Approves a flush only when the cache holds at least the clamped threshold and at least 5000
     * ms have passed since the last approval. With an approval at t=0, a call at t=3000 fails even
     * with many events.
     */
    public final boolean shouldUpload(int batchThreshold) {
        int target = AppConfig.clampInterval(batchThreshold);
        if (eventCache.count() < target) {
            return false;
        }
        long now = System.currentTimeMillis();
        if (now - lastFlushTime < 5000) {
            return false;
        }
        lastFlushTime = now;
        return true;
    }

    /**
     * The static flag blocks repeated calls. Loading and network registration happen later on the
     * scheduler.
     */
    public void init(Context context) {
        if (initialized) {
            Log.e("EventCache", "EventController has init: ");
            return;
        }
        initialized = true;
        scheduler.submit(() -> initCache(context));
    }

    public void reportEventAsync(Context context, JsonElement data, int batchThreshold,
                                 BaseDisabledProvider event) {
        // Null data is dropped before any work is queued.
        if (data == null) {
            return;
        }
        scheduler.submit(() -> processEvent(context, data, batchThreshold, event));
    }

    public void reportBehavior(Context context, String event, JsonObject properties, final int batchThreshold) {
        scheduler.submit(() -> sendEventWithBody(event, properties, context, batchThreshold));
    }

    public void scheduleUploadDelayed(Context context, int delayMs, int minBatchSize) {
        // A negative delay falls back to 8000 ms.
        if (delayMs < 0) {
            delayMs = 8000;
        }
        scheduleUpload(context, delayMs, minBatchSize);
    }

    public void onNetworkAvailable(Context context) {
        scheduler.execute(() -> uploadIfIdle(context));
    }


    /**
     * Completion callback from an upload. Each path that does not reach handleUploadResult,
     * including a failed submit, frees the uploading flag here so later uploads are not blocked.
     */
    public void onBatchUploaded(Context context, EventBatch batch, boolean success) {
        if (EventBatch.isEmpty(batch)) {
            uploading.set(false);
            return;
        }
        Context applicationContext = AppInfo.getApplicationContext(context);
        if (applicationContext == null) {
            uploading.set(false);
            return;
        }
        try {
            scheduler.submit(() -> handleUploadResult(success, batch, applicationContext));
        } catch (Throwable ignored) {
            uploading.set(false);
        }
    }

    public static EventController getInstance() {
        return instance;
    }
}
