package app.push2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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

import androidx.core.app.NotificationCompat;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ScheduledFuture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import app.analysis.ForegroundTracker;
import app.push.FlutterEngineHolder;
import app.push.PushSettings;
import kjv.bible.daily.MainActivity;
import kjv.bible.daily.notification.NotificationShowActivity;
import kjv.bible.daily.pigeon.PigeonNotification.PageType;
import kjv.bible.daily.pigeon.PigeonNotification.PushType;
import kjv.bible.daily.verse.prayer.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = host.ShadowFullScreenNotificationManager.class)
public class NotifyManagerTest {
    private Application app;
    private ShadowNotificationManager posted;
    /**
     * Notifications already returned, compared by identity, so each unlock reports only a new one.
     */
    private final List<Notification> seen = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        com.blankj.utilcode.util.Utils.init(app);
        // the user allows full-screen notifications (asked for from Android 14)
        shadowOf(app).grantPermissions(android.Manifest.permission.USE_FULL_SCREEN_INTENT);
        posted = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE));
        FlutterEngineHolder.INSTANCE.setFlutterMain(null);
        // PushSettings keeps the last quiz tap in memory across tests, the foreground tracker its activities:
        // here no activity is open, the app is in the background
        PushSettings.INSTANCE.setLastQuizPushTime(0);
        ForegroundTracker.getInstance().activeCount = 0;
        ForegroundTracker.getInstance().foreground = false;
        // start schedules pendingCheck; it is cancelled next so that only the test's unlocks run
        // the check.
        NotifyManager.INSTANCE.start();
        // the test plays the minute timer: its own unlocks are the checks
        Field timer = NotifyManager.class.getDeclaredField("pendingCheck");
        timer.setAccessible(true);
        ((ScheduledFuture<?>) timer.get(null)).cancel(true);
    }

    /** Sets the wall clock to a local time, day 0 being some day ahead of the clock. */
    static void clock(int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes seconds and milliseconds. The Calendar is lenient, so 10 + day rolls into
        // July past the month's end (day 25 is July 5), in local time.
        c.clear();
        c.set(2030, Calendar.JUNE, 10 + day, hour, minute);
        SystemClock.setCurrentTimeMillis(c.getTimeInMillis());
    }

    /** Unlocks the screen (one of the check's triggers) and returns the notification it posts. */
    private Notification unlock() throws InterruptedException {
        // Ten seconds is 200 rounds of 50 ms.
        return unlock(10_000);
    }

    private Notification unlock(long waitMillis) throws InterruptedException {
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // Each round idles the main looper, then sleeps 50 ms of wall time for off-thread work.
        // 2_000 gives 40 rounds. Returns null if nothing new was posted.
        for (long i = 0; i < waitMillis / 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            for (Notification n : posted.getAllNotifications()) {
                // Identity, not equals: a reposted equal notification still counts as new.
                if (seen.stream().noneMatch(s -> s == n)) {
                    seen.add(n);
                    return n;
                }
            }
        }
        return null;
    }

    private String text(Notification n, int id) {
        // Inflates the RemoteViews into a throwaway parent only to read its texts.
        View v = n.contentView.apply(app, new FrameLayout(app));
        return String.valueOf(((TextView) v.findViewById(id)).getText());
    }

    private static PushType type(Notification n) {
        // The push type rides on the tap intent as "push_nav_from".
        return (PushType) shadowOf(n.contentIntent).getSavedIntent().getSerializableExtra("push_nav_from");
    }

    @Test
    public void postsTheDueMorningPushWithItsStyleChannelTextsAndTapIntents() throws Exception {
        clock(0, 8, 0);
        Notification n = unlock();
        assertNotNull(n);
        assertEquals("Bible_Channel_Id_Push", n.getChannelId());
        assertEquals(NotificationCompat.PRIORITY_MAX, n.priority);
        assertEquals(R.layout.notification_bible_normal_12_style_1, n.contentView.getLayoutId());
        assertEquals(app.getString(R.string.pusht_txt_titleday), text(n, R.id.notification_id_title));
        List<String> mornings = new ArrayList<>();
        for (int id : new int[]{R.string.push_txt_day1, R.string.push_txt_day2, R.string.push_txt_day3,
                R.string.push_txt_day4, R.string.push_txt_day5}) mornings.add(app.getString(id));
        // Any of the five morning texts is accepted; which one is picked is not fixed.
        assertEquals(true, mornings.contains(text(n, R.id.notification_id_content)));
        assertEquals(app.getString(R.string.today_btn_amen), text(n, R.id.notification_id_style_1_btn_text));

        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(PushType.DAY, tap.getSerializableExtra("push_nav_from"));
        assertEquals(PageType.DAY, tap.getSerializableExtra("push_nav_to"));
        assertEquals(PushHostType.SYS_COMMON, tap.getSerializableExtra("push_host_type"));
        // The morning push is posted with id 1000.
        assertEquals(1000, tap.getIntExtra("push_id", 0));
        assertNotNull(tap.getBundleExtra("push_other_params"));
        // an important message also carries its head-up screen
        assertEquals(NotificationShowActivity.class.getName(),
                shadowOf(n.fullScreenIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void postsOneMessageAtATimeByPriorityFiveMinutesApart() throws Exception {
        // at 10:30 the morning, plan, quiz, verse and morning wish messages are all due
        clock(0, 10, 30);
        List<PushType> order = new ArrayList<>();
        order.add(type(unlock()));
        // Four minutes after the first post, nothing more may appear. From 10:35 one arrives every
        // five minutes: 35, 40, 45, 50 give four more.
        clock(0, 10, 34);
        // Two seconds is enough when nothing is expected.
        assertNull(unlock(2_000));
        for (int minute = 35; minute <= 50; minute += 5) {
            clock(0, 10, minute);
            order.add(type(unlock()));
        }
        assertEquals(Arrays.asList(PushType.DAY, PushType.PLAN, PushType.QUIZ, PushType.READ_BIBLE,
                PushType.MORNING_WISH), order);
    }

    @Test
    public void aDailyMessageComesBackOnlyTheNextDay() throws Exception {
        // at 6:30 only the morning message's window is open
        clock(0, 6, 30);
        assertEquals(PushType.DAY, type(unlock()));
        // Ten minutes later on the same day the window is still open, but DAY is not posted again.
        clock(0, 6, 40);
        assertNull(unlock(2_000));
        clock(1, 6, 30);
        assertEquals(PushType.DAY, type(unlock()));
    }

    @Test
    public void atNightTheLowChannelIsUsed() throws Exception {
        clock(0, 23, 0);
        Notification n = unlock();
        assertEquals(PushType.NIGHT, type(n));
        // At night the low channel and PRIORITY_LOW replace the usual channel and PRIORITY_MAX.
        assertEquals("bible_channel_id_push_low", n.getChannelId());
        assertEquals(NotificationCompat.PRIORITY_LOW, n.priority);
    }
}
