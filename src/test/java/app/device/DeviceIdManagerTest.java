package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.analysis.AnalyticsTestSupport;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceIdManagerTest {
    private final List<DeviceIdManager.DeviceIds> got = new CopyOnWriteArrayList<>();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AnalyticsTestSupport.reset(app);
    }

    @Test
    public void aValidStoredGaidGivesTheDuidAtOnce() {
        // A valid stored gaid is used at once, so the listener is called during registration.
        KvStore.putString("sys_gaid", "38400000-8cf0-11bd-b23e-10b96e40000d");

        DeviceIdManager.registerListener(app, got::add);

        assertEquals(1, got.size());
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", got.get(0).gaid);
        // The duid is the gaid without its dashes: 36 characters become 32.
        assertEquals("384000008cf011bdb23e10b96e40000d", got.get(0).duid);
        assertEquals("384000008cf011bdb23e10b96e40000d", DeviceIdManager.getDuid(app));
        // shorter ids are padded and longer ones cut, to 32 characters
        assertEquals("abc00000000000000000000000000000", DeviceIdManager.formatDuid("a-b-c"));
        // 34 characters are cut to the first 32.
        assertEquals("0123456789abcdef0123456789abcdef", DeviceIdManager.formatDuid("0123456789abcdef0123456789abcdef99"));
    }

    @Test
    public void anInvalidGaidFallsBackToTheDeviceOwnId() throws Exception {
        KvStore.putString("sys_gaid", "00000000-0000-0000-0000-000000000000");

        DeviceIdManager.registerListener(app, got::add);
        // The fallback id arrives later, so the listener is awaited.
        AnalyticsTestSupport.await(() -> !got.isEmpty(), 5_000);

        // no advertising id on this host: the id made from the device (or a random one) stands for both
        DeviceIdManager.DeviceIds ids = got.get(0);
        assertEquals(32, ids.duid.length());
        assertTrue(DeviceIdHelper.isValidId(ids.duid));
        // With no usable gaid, the one fallback value fills both the duid and the gaid.
        assertEquals(ids.duid, ids.gaid);
        assertEquals(ids.gaid, KvStore.getString("sys_devid"));
        assertEquals(ids.gaid, KvStore.getString("sys_gaid"));
        assertNotEquals("00000000-0000-0000-0000-000000000000", DeviceIdManager.getGaid(app));
    }
}
