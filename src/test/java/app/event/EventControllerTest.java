package app.event;

import static app.analysis.AnalyticsTestSupport.names;
import static app.analysis.AnalyticsTestSupport.nextBatch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonArray;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.analysis.AnalyticsTestSupport;
import app.analysis.AppConfig;
import app.cache.EventCache;
import app.device.KvStore;
import app.report.SessionStartEvent;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventControllerTest {
    /**
     * The server's verdict is in code: 0 accepted, 1 refused.
     */
    private static final String OK = "{\"code\":0}";
    private static final String REFUSED = "{\"code\":1}";
    private final MockWebServer server = new MockWebServer();
    private final EventController controller = EventController.getInstance();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AnalyticsTestSupport.reset(app);
        server.start();
        // The URL is set before init, so uploads go to the mock server.
        AppConfig.getInstance().setUrl(server.url("/event").toString());
        controller.init(app);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void track(String... ids) {
        for (String id : ids) {
            // The report interval passed in is the count of events at which a batch goes.
            controller.reportBehavior(app, id, null, AppConfig.getReportInterval());
        }
    }

    @Test
    public void eventsWaitUntilTheBatchThresholdThenGoTogether() throws Exception {
        server.enqueue(new MockResponse().setBody(OK));
        track("e1", "e2", "e3", "e4");
        // Four events are below the threshold of five, so no request comes within a second.
        assertNull(nextBatch(server, 1_000));

        track("e5");
        JsonArray batch = nextBatch(server, 5_000);
        assertEquals(List.of("e1", "e2", "e3", "e4", "e5"), names(batch, "behavior_id"));
        assertEquals("clientBehavior", batch.get(0).getAsJsonObject().get("event").getAsString());
    }

    @Test
    public void aRefusedBatchIsKeptOnDiskAndRetriedThreeTimes() throws Exception {
        // Four refusals: the first try plus three retries.
        for (int i = 0; i < 4; i++) {
            server.enqueue(new MockResponse().setBody(REFUSED));
        }
        track("a", "b", "c", "d", "e");
        for (int i = 0; i < 4; i++) {
            assertEquals(List.of("a", "b", "c", "d", "e"), names(nextBatch(server, 5_000), "behavior_id"));
        }
        // After the third retry, nothing more is sent for at least 1.5 s.
        assertNull(nextBatch(server, 1_500));
        // what a restart would read back: the five unsent events
        EventCache reloaded = new EventCache();
        reloaded.load(app);
        assertEquals(5, reloaded.count());
        assertEquals(5, controller.eventCache.count());
    }

    @Test
    public void batchesWaitWhileTheStartEventIsUnsent() throws Exception {
        // A stored duid lets the start event be built without waiting for DeviceIdManager.
        KvStore.putString("app_duid", "0123456789abcdef0123456789abcdef");
        server.enqueue(new MockResponse().setBody(REFUSED));
        server.enqueue(new MockResponse().setBody(OK));
        server.enqueue(new MockResponse().setBody(OK));

        // true means the send was started; the server then refuses it.
        assertTrue(new SessionStartEvent().trySend(app));
        assertEquals(List.of("session_start"), names(nextBatch(server, 5_000), "event"));
        // The refusal leaves the start event pending.
        assertTrue(SessionStartEvent.isPending(app));
        track("a", "b", "c", "d", "e");

        // the next request is the start event's retry, not the batch; the batch follows once it has gone
        assertEquals(List.of("session_start"), names(nextBatch(server, 5_000), "event"));
        assertEquals(List.of("a", "b", "c", "d", "e"), names(nextBatch(server, 5_000), "behavior_id"));
        AnalyticsTestSupport.await(() -> controller.eventCache.count() == 0, 3_000);
        assertEquals(0, controller.eventCache.count());
    }
}
