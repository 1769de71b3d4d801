package app.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.device.KvStore;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppsFlyerReporterTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AnalyticsTestSupport.reset(app);
        // A stored duid and a user id are in place before the SDK is set up.
        KvStore.putString("app_duid", "0123456789abcdef0123456789abcdef");
        AppConfig.getInstance().setUserId("1001");
    }

    /** The conversion listener the project handed to the real AppsFlyer SDK (offline, AF never calls it here). */
    private static AppsFlyerConversionListener registeredListener() throws Exception {
        AppsFlyerLib af = AppsFlyerLib.getInstance();
        // The field is found by its type rather than its name; the first field of that type is
        // taken.
        for (Field f : af.getClass().getDeclaredFields()) {
            if (f.getType() == AppsFlyerConversionListener.class) {
                f.setAccessible(true);
                return (AppsFlyerConversionListener) f.get(af);
            }
        }
        throw new AssertionError("no conversion listener field");
    }

    @Test
    public void conversionReportsEachMilestoneOnceAndDay2OnlyTheDayAfterSignUp() throws Exception {
        AppsFlyerReporter.initAppsFlyerSdk(app, "game");
        AppsFlyerConversionListener listener = registeredListener();

        // An empty map is enough; the milestones here do not depend on the conversion data.
        listener.onConversionDataSuccess(new HashMap<>());
        int today = AppsFlyerReporter.todayKey();
        assertEquals(today, KvStore.getInt("AF_SIGN_UP", 0));
        // The launch and Android-6 milestones are written in the background, so the test waits for
        // them.
        AnalyticsTestSupport.await(() -> KvStore.getInt("AF_APP_LAUNCH", 0) == today
                && KvStore.getBoolean("AF_ANDROID_6_AND_ABOVE", false), 8_000);
        assertEquals(today, KvStore.getInt("AF_APP_LAUNCH", 0));
        assertTrue(KvStore.getBoolean("AF_ANDROID_6_AND_ABOVE", false));
        // A short pause lets a late day-2 write land before the check.
        Thread.sleep(300);
        assertFalse("signed up today: no day-2 retention yet", KvStore.getBoolean("AF_DAY2_RETENTION", false));

        // a day later: DAY2_RETENTION goes, SIGN_UP does not go again (the install date stays)
        long yesterday = System.currentTimeMillis() - 24L * 3600 * 1000;
        KvStore.putLong("AF_install_date", yesterday);
        listener.onConversionDataSuccess(new HashMap<>());
        AnalyticsTestSupport.await(() -> KvStore.getBoolean("AF_DAY2_RETENTION", false), 5_000);
        assertTrue(KvStore.getBoolean("AF_DAY2_RETENTION", false));
        // The second conversion does not rewrite the install date.
        assertEquals(yesterday, KvStore.getLong("AF_install_date", 0));
    }
}
