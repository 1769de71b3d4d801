package kjv.bible.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import app.push.PushSettings;
import app.push2.NotifyManager;
import app.push2.PushHostType;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import kjv.bible.daily.pigeon.PigeonNotification.PageType;
import kjv.bible.daily.pigeon.PigeonNotification.PushType;
import kjv.bible.daily.verse.prayer.R;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/** The resident notification: the Dart side's day, mood and amen count, its refresh and its tap zones. */
@RunWith(RobolectricTestRunner.class)
public class NotificationLiveServiceTest {
    /**
     * The id the service posts the resident notification under; every lookup in this class reads
     * it by this id.
     */
    private static final int RESIDENT = 12001;
    /**
     * The answer to queryResidentInfo. Each reply is a copy, so a later put changes only the
     * answers given after it.
     */
    private final Map<String, Object> dart = new HashMap<>();
    /**
     * Every MethodCall sent to Dart, recorded as "method arguments".
     */
    private final List<Object> toDart = new ArrayList<>();
    private Application app;
    private NotificationManager nm;
    private ActivityController<MainActivity> main;
    private ServiceController<NotificationLiveService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        nm = app.getSystemService(NotificationManager.class);
        // A fixed wall clock, so every run sees the same day and the tap times recorded below come
        // out above the reset 0.
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2030, Calendar.JUNE, 10, 9, 0);
        SystemClock.setCurrentTimeMillis(c.getTimeInMillis());
        // With both times at 0, the day circle and the amen red dot start visible; a tap stores a
        // time and hides its mark.
        PushSettings.INSTANCE.setLastResidentDayBtnTime(0);
        PushSettings.INSTANCE.setLastResidentAmenBtnTime(0);
        dart.put("key_resident_installed_day", 12);
        dart.put("key_resident_mood", "PEACEFUL");
        dart.put("key_resident_mood_text", "Feeling blessed");
        dart.put("key_resident_amen_count", 34);
        dart.put("key_resident_is_today_amened", false);
        // Records method calls and answers only queryResidentInfo; every other channel gets null.
        DartExecutor.setDartSide((channel, message, reply) -> {
            if (message instanceof MethodCall) toDart.add(((MethodCall) message).method + " " + ((MethodCall) message).arguments);
            reply.reply(channel.endsWith(".queryResidentInfo") ? new HashMap<>(dart) : null);
        });
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // MainActivity asked for the service; the system starts it
        assertEquals(NotificationLiveService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The controller drives the start by hand; the shadow only recorded the start request.
        service = Robolectric.buildService(NotificationLiveService.class).create().startCommand(0, 1);
    }

    @After
    public void tearDown() throws Exception {
        service.get().stopWork(null, 0, 0);
        main.pause().stop().destroy();
        // MainActivity started NotifyManager's minute timer; it must not run into the next tests
        Field timer = NotifyManager.class.getDeclaredField("pendingCheck");
        timer.setAccessible(true);
        ((ScheduledFuture<?>) timer.get(null)).cancel(true);
        // Clears the stub so later test classes don't get this class's answers.
        DartExecutor.setDartSide(null);
    }

    /** Waits for the resident notification to be posted anew (a different object than before). */
    private Notification resident(Notification before) throws InterruptedException {
        // Up to 200 turns of 25 ms, about 5 s. The main looper is idled each turn because the post
        // follows the Dart reply.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Notification n = shadowOf(nm).getNotification(RESIDENT);
            // Compared by identity: a repost is a new object, and the same object means nothing
            // was posted.
            if (n != null && n != before) return n;
            Thread.sleep(25);
        }
        // On timeout it returns whatever is posted, possibly the old object or null, so the
        // caller's assert reports it.
        return shadowOf(nm).getNotification(RESIDENT);
    }

    private View view(Notification n) {
        // contentView holds RemoteViews; applying them inflates real views whose texts and
        // visibility can be read.
        return n.contentView.apply(app, new FrameLayout(app));
    }

    private static String text(View v, int id) {
        return String.valueOf(((TextView) v.findViewById(id)).getText());
    }

    /** What the service's 60-second timer runs, on a worker thread: the Dart side answers through the main looper. */
    private void refresh() throws InterruptedException {
        // runBlocking on the main thread would block the looper the Dart reply has to pass
        // through, so the call runs here.
        Thread timer = new Thread(() -> {
            try {
                BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                        (s, c) -> NotificationLiveService.Companion.refreshForegroundNotification(app, c));
            } catch (InterruptedException ignored) {
            }
        });
        timer.start();
        while (timer.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            // The join is bounded so the loop gets back to idling the looper while the worker
            // waits.
            timer.join(20);
        }
    }

    @Test
    public void showsTheDartSidesDayMoodAndAmenCountAndRefreshesWhenTheyChange() throws Exception {
        Notification n = resident(null);
        assertNotNull(n);
        assertNotNull(nm.getNotificationChannel("foreground_notification"));
        assertEquals("foreground_notification", n.getChannelId());
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        View v = view(n);
        assertEquals("12", text(v, R.id.tv_day));
        assertEquals("Feeling blessed", text(v, R.id.tv_status));
        // The count is followed by the me_txt_pray string with no separator.
        assertEquals("34" + app.getString(R.string.me_txt_pray), text(v, R.id.tv_pray_count));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(PushHostType.SYS_FOREGROUND, tap.getSerializableExtra("push_host_type"));
        assertEquals(PushType.RESIDENT, tap.getSerializableExtra("push_nav_from"));
        assertEquals(PageType.HOME, tap.getSerializableExtra("push_nav_to"));

        refresh();
        // Unchanged values post nothing, so the same object is still there.
        assertSame(n, shadowOf(nm).getNotification(RESIDENT));
        // Only the next query sees 35; the refresh below has to pick it up.
        dart.put("key_resident_amen_count", 35);
        refresh();
        assertEquals("35" + app.getString(R.string.me_txt_pray), text(view(resident(n)), R.id.tv_pray_count));
    }

    @Test
    public void tapsOnTheDayAndAmenZonesAreRecordedAndClearTheirMarks() throws Exception {
        Notification n = resident(null);
        View v = view(n);
        assertEquals(View.VISIBLE, v.findViewById(R.id.iv_circle).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.iv_red_dot).getVisibility());

        v.findViewById(R.id.fl_day).performClick();
        // The tap only starts MainActivity; the time is recorded once that intent is handled
        // there.
        main.newIntent(shadowOf(app).getNextStartedActivity());
        assertTrue(PushSettings.INSTANCE.getLastResidentDayBtnTime() > 0);
        n = resident(n);
        assertEquals(View.INVISIBLE, view(n).findViewById(R.id.iv_circle).getVisibility());

        view(n).findViewById(R.id.ll_pray).performClick();
        Intent amen = shadowOf(app).getNextStartedActivity();
        assertEquals(PageType.AMEN, amen.getSerializableExtra("push_nav_to"));
        main.newIntent(amen);
        assertTrue(PushSettings.INSTANCE.getLastResidentAmenBtnTime() > 0);
        // the page to open reaches Dart, enum values by name
        assertEquals("onPushTap {push_nav_from=RESIDENT, push_nav_to=AMEN, push_id=11001, push_other_params=null, "
                + "push_host_type=SYS_FOREGROUND}", toDart.get(toDart.size() - 1));
        // resident(n) waits for the repost that hides the red dot.
        assertEquals(View.INVISIBLE, view(resident(n)).findViewById(R.id.iv_red_dot).getVisibility());
    }
}
