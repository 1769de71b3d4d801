package autostart.dialog;

import static app.permissions.PermsFixture.from;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

import app.permissions.PermissionPrefs;
import app.permissions.PermsFixture;
import java.util.Arrays;
import java.util.List;
import kjv.bible.daily.permissions.autostart.guide.GuideUsageActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The notification-permission ask opened from home. Every test starts with the dialog shown and
 * the event list recording from before the show.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticePermissionDialogTest {
    private List<String> events;
    private AppCompatActivity activity;
    private NoticePermissionDialog dialog;

    @Before
    public void show() {
        // The recorder starts before the show, so the show event is always entry 0 and a test's
        // first click is entry 1.
        events = PermsFixture.recordEvents();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        dialog = new NoticePermissionDialog();
        dialog.setExtras(from("FROM_HOME"));
        dialog.show(activity.getSupportFragmentManager(), "notice");
        // This lets the dialog's queued work run before any test reads its binding, its flag or
        // its events.
        PermsFixture.idle(0);
    }

    @Test
    public void showsTheAskWithTheAppNameAndRecordsThatItWasShown() {
        assertTrue(dialog.getDialog().isShowing());
        assertEquals("Allow notifications", dialog.getBinding().settingsButton.getText().toString());
        assertEquals("KJV Bible Daily needs the notification permission to send your daily verse.",
                dialog.getBinding().noteText.getText().toString());
        assertEquals("On the next screen, turn on notifications for KJV Bible Daily.",
                dialog.getBinding().footerText.getText().toString());
        assertTrue(PermissionPrefs.INSTANCE.getFlag(activity, "permission_guide_notice_show"));
        // The list holds exactly one event: the show is recorded once, tagged with the FROM_HOME
        // origin.
        assertEquals(Arrays.asList("perms_show_notifiy:FROM_HOME"), events);
    }

    @Test
    public void allowOpensNotificationSettingsThenTheGuideAndRecordsTheOutcome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Notifications are off here, so the canceled result below is recorded as not allowed.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        PermsFixture.allowClick();
        dialog.getBinding().settingsButton.performClick();

        // Settings are opened for a result. The result delivered later decides which outcome event
        // is recorded.
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.intent.getAction());
        assertEquals(app.getPackageName(), settings.intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        Intent[] guide = new Intent[1];
        // The guide opens after a delay, so poll for it. Intents that name no component are
        // skipped, and the first that names an activity is kept.
        PermsFixture.idleUntil(() -> {
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && started.getComponent() != null) guide[0] = started;
            return guide[0] != null;
        });
        assertNotNull("guide opened 200 ms later", guide[0]);
        assertEquals(GuideUsageActivity.class.getName(), guide[0].getComponent().getClassName());
        // The default of -1 makes a missing mode extra fail rather than pass as 0.
        assertEquals(0, guide[0].getIntExtra("KEY_GUIDE_MODE", -1));
        assertEquals("FROM_HOME", guide[0].getBundleExtra("intent_bundle").getString("KEY_FROM"));

        // The settings result arrives after the guide has opened. Only then is the outcome
        // recorded and the dialog closed.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        PermsFixture.idle(0);
        assertEquals(Arrays.asList("perms_show_notifiy:FROM_HOME", "perms_click_notifiy:FROM_HOME",
                "perms_notifiy_is_not_allowed:FROM_HOME"), events);
        assertFalse(dialog.isAdded());
    }

    @Test
    public void allowedNotificationsAreRecordedAsAllowed() throws Exception {
        // A second recorder starts after the show, so it holds only this test's click and outcome.
        List<String> after = PermsFixture.recordEvents();
        PermsFixture.allowClick();
        dialog.getBinding().settingsButton.performClick();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        PermsFixture.idle(0);
        assertEquals(Arrays.asList("perms_click_notifiy:FROM_HOME", "perms_notifiy_is_allowed:FROM_HOME"), after);
    }

    @Test
    public void closeDismissesAndRecordsTheClose() throws Exception {
        PermsFixture.allowClick();
        dialog.getBinding().closeLayout.performClick();
        PermsFixture.idle(0);
        assertFalse(dialog.isAdded());
        // Index 1 because the show event is always entry 0.
        assertEquals("perms_click_close_notifiy:FROM_HOME", events.get(1));
    }
}
