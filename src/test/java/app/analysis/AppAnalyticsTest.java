package app.analysis;

import static app.analysis.AnalyticsTestSupport.names;
import static app.analysis.AnalyticsTestSupport.nextBatch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.google.gson.JsonArray;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import app.event.EventController;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppAnalyticsTest {
    private final MockWebServer server = new MockWebServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Static state is reset before the server starts, so nothing from an earlier test is sent
        // to it.
        AnalyticsTestSupport.reset(app);
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void initSendsTheStartEventThenTheSessionEventsInOneBatch() throws Exception {
        // One answer for the start event's request and one for the session batch.
        server.enqueue(new MockResponse().setBody("{\"code\":0}"));
        server.enqueue(new MockResponse().setBody("{\"code\":0}"));

        AppAnalytics.getInstance().init(app, server.url("/event").toString(), "en", "googleplay", 20084, "key", "game");

        JsonArray start = nextBatch(server, 10_000);
        assertEquals(List.of("session_start"), names(start, "event"));
        String duid = start.get(0).getAsJsonObject().get("device_id").getAsString();
        // 32 characters is the length DeviceIdManager.formatDuid gives.
        assertEquals(32, duid.length());
        JsonArray batch = nextBatch(server, 10_000);
        assertEquals(List.of("session", "heartbeat"), names(batch, "event"));
        // The heartbeat, second in the batch, marks the launch with startup true.
        assertTrue(batch.get(1).getAsJsonObject().get("startup").getAsBoolean());
        assertEquals(duid, batch.get(0).getAsJsonObject().get("device_id").getAsString());
        // the server took them: they leave the cache
        AnalyticsTestSupport.await(() -> EventController.getInstance().eventCache.count() == 0, 5_000);
        assertEquals(0, EventController.getInstance().eventCache.count());
    }

    @Test
    public void isForegroundWhileAnActivityIsStartedAndNotAfterItStops() throws Exception {
        // The dispatcher answers any number of requests, so the test does not depend on how many
        // are sent.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody("{\"code\":0}");
            }
        });
        AppAnalytics.getInstance().init(app, server.url("/event").toString(), "en", "googleplay", 20084, "key", "game");
        // init alone does not count as foreground; an activity must be started.
        assertFalse(AppAnalytics.getInstance().isForeground());

        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(AppAnalytics.getInstance().isForeground());
        // Pause comes before stop, in lifecycle order; foreground ends once the activity stops.
        activity.pause().stop();
        assertFalse(AppAnalytics.getInstance().isForeground());
    }
}
