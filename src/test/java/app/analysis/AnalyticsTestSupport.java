package app.analysis;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.time.Clock;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.device.AppInfo;
import app.device.DeviceIdHelper;
import app.device.DeviceIdManager;
import app.device.KvStore;
import app.event.EventController;
import app.report.SessionStartEvent;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import session.SessionEvents;
import session.SessionUtils;

/**
 * The analytics classes are singletons with static state, which outlives a Robolectric test: each test starts clean,
 * its app clock (System.currentTimeMillis in the app's packages) at the machine's time.
 */
public class AnalyticsTestSupport {

    public static void reset(Context context) {
        // The app clock stands still, so each test starts it at the machine's present time.
        SystemClock.setCurrentTimeMillis(now());
        KvStore.instance = null;
        // The flag is cleared first so that init runs again instead of seeing an earlier test's
        // state.
        KvStore.initialized.set(false);
        KvStore.init(context);
        DeviceIdManager.initialized.set(false);
        DeviceIdManager.duid = null;
        DeviceIdManager.gaid = null;
        DeviceIdManager.listeners.clear();
        DeviceIdHelper.cachedDevId = null;
        AppInfo.versionCode = 0;
        AppConfig.INSTANCE.url = AppConfig.INSTANCE.coreUrl = AppConfig.INSTANCE.userId = null;
        AppConfig.INSTANCE.appKey = AppConfig.INSTANCE.gameId = AppConfig.INSTANCE.channel = AppConfig.INSTANCE.language = null;
        AppConfig.INSTANCE.appId = 0;
        // EventControllerTest expects a batch to go at the fifth event.
        AppConfig.reportInterval = 5;
        AppAnalytics.autoReportDisabled = false;
        AppAnalytics.INSTANCE.context = null;
        ForegroundTracker.INSTANCE.activeCount = 0;
        ForegroundTracker.INSTANCE.foreground = false;
        AppsFlyerReporter.initialized = AppsFlyerReporter.day2Reported = false;
        AppsFlyerReporter.signUpRunning = AppsFlyerReporter.launchRunning = false;
        AppsFlyerReporter.day2Running.set(false);
        AppsFlyerReporter.androidSixRunning.set(false);
        AppsFlyerReporter.signUpReported.set(false);
        SessionStartEvent.pending.set(false);
        SessionUtils.sessionId = null;
        SessionEvents.foreground = false;
        SessionEvents.foregroundTotal = 0;
        EventController c = EventController.getInstance();
        // cancel(false) does not interrupt an upload already running.
        if (c.uploadFuture != null) {
            c.uploadFuture.cancel(false);
        }
        EventController.initialized = false;
        c.uploadFuture = null;
        c.cachedBatch = null;
        c.uploading.set(false);
        c.retryCount = 0;
        c.lastFlushTime = 0;
        c.networkCallback = null;
        // Events left from an earlier test would otherwise go out with the next test's batch.
        while (c.eventCache.count() > 0) {
            c.eventCache.remove(c.eventCache.nextBatch().getEvents());
        }
    }

    /** The machine's time: System.currentTimeMillis in this package follows the app clock, which stands still. */
    private static long now() {
        return Clock.systemUTC().millis();
    }

    /** Waits for the condition, running the main looper meanwhile (device ids and Play tasks answer there). */
    public static void await(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        // The deadline uses the machine clock; the app clock does not advance on its own and could
        // never end the loop.
        long end = now() + timeoutMs;
        while (!done.getAsBoolean() && now() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The next request's body as a JSON array, running the main looper while waiting; null if none came. */
    public static JsonArray nextBatch(MockWebServer server, long timeoutMs) throws InterruptedException {
        long end = now() + timeoutMs;
        while (now() < end) {
            // A short poll lets the main looper run between polls, where the upload's callbacks
            // are answered.
            RecordedRequest request = server.takeRequest(20, TimeUnit.MILLISECONDS);
            if (request != null) {
                // Only one request is read per call; later ones stay queued for the next call.
                return JsonParser.parseString(request.getBody().readUtf8()).getAsJsonArray();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        return null;
    }

    public static List<String> names(JsonArray events, String field) {
        List<String> names = new ArrayList<>();
        events.forEach(e -> names.add(e.getAsJsonObject().get(field).getAsString()));
        return names;
    }
}
