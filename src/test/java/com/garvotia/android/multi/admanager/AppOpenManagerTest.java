package com.garvotia.android.multi.admanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.startup.InitializationProvider;

import ad.cache.AppOpenStrategyHolder;
import ad.config.AdConfigManager;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import kjv.bible.daily.MainActivity;
import kjv.bible.daily.MyApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppOpenManagerTest {
    /**
     * The dispatcher adds from the mock server's thread while the test thread counts, so the list
     * must take concurrent writes.
     */
    private final List<String> reports = new java.util.concurrent.CopyOnWriteArrayList<>();

    @Test
    public void showsTheSharedPoolsAppOpenAdWhenTheAppComesBackToTheForeground() throws Exception {
        MockWebServer events = new MockWebServer();
        events.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The whole body is kept. count() matches JSON fragments as substrings of it.
                reports.add(request.getBody().readUtf8());
                return new MockResponse().setBody("{\"code\":0}");
            }
        });
        events.start();
        // androidx.startup's provider starts the process lifecycle before the first activity, as at a process start
        Robolectric.setupContentProvider(InitializationProvider.class, "kjv.bible.daily.androidx-startup");
        // Every message to Dart is answered with null, so the plugin's channel calls complete.
        DartExecutor.setDartSide((channel, message, reply) -> reply.reply(null));
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        // the SDK on the asset config (no config server), its pools filled
        call(app, "initAdSdk", "userId", "u1", "adUrl", "http://127.0.0.1:1", "adEventUrl", events.url("/event/ad").toString(),
                "adAppId", "20023", "adAppKey", "adkey");
        call(app, "startPreload");
        // The show checks below need both the ad config loaded and a ready app-open ad in the
        // pool.
        waitFor(() -> AdConfigManager.getInstance().isLoadDone() && AppOpenStrategyHolder.getStrategy().getNextCache() != null);

        AppOpenManager appOpen = MyApplication.Companion.getInstance().getAppOpenManager(); // the app's, made at its start
        // the user comes back to the app: the first return fetches the pool's ready ad, each next one shows one ad
        // (ad_filled is reported at a show): the one-time open_once ad that the picker prefers, then the pool's
        toBackground(app);
        // This first return only fetches the pool's ready ad; no show is expected yet.
        app.restart().resume();
        waitFor(() -> appOpen.isAdAvailable());
        for (int shown = 1; shown <= 2; shown++) {
            toBackground(app);
            app.restart().resume();
            // An effectively final copy is needed for the lambda.
            int shows = shown;
            waitFor(() -> count("\"event\":\"ad_filled\"") >= shows);
            // About 500 ms of idling gives a stray second show the time to report before the exact
            // count is checked.
            for (int turn = 0; turn < 25; turn++, Thread.sleep(20)) shadowOf(Looper.getMainLooper()).idle(); // a second show would come now
            assertEquals(shown, count("\"event\":\"ad_filled\""));
        }
        // Only one of the two shows came from open_pool; the other was the open_once ad.
        assertEquals(1, count("\"event\":\"manager_ad_show\"", "\"ad_placement_id\":\"open_pool\"", "\"ad_show\":1"));
        events.shutdown();
        // The Dart side is static, so it is reset to keep it from leaking into later tests.
        DartExecutor.setDartSide(null);
    }

    /** the reports that hold all these parts */
    private long count(String... parts) {
        return reports.stream().filter(r -> java.util.Arrays.stream(parts).allMatch(r::contains)).count();
    }

    private static void toBackground(ActivityController<?> activity) {
        activity.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the process lifecycle stops 700 ms later
    }

    private static void call(ActivityController<MainActivity> app, String method, Object... keyValues) {
        HashMap<String, Object> args = new HashMap<>();
        // keyValues alternates key and value. An odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) args.put((String) keyValues[i], keyValues[i + 1]);
        List<Object> reply = new ArrayList<>();
        app.get().getFlutterEngine().getDartExecutor().sendFromDart("norrerio", new MethodCall(method, args), reply::add);
        // Exactly one reply means the call was answered on the norrerio channel before
        // sendFromDart returned.
        assertEquals(1, reply.size());
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 500 turns of 20 ms give about 10 s before timing out.
        for (int turn = 0; turn < 500; turn++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
