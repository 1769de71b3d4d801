package kjv.bible.daily.activity;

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
import android.view.View;
import android.widget.TextView;

import app.permissions.PermissionPrefs;
import app.permissions.PermsFixture;
import autostart.dialog.ConfirmPermissionDialog;
import kjv.bible.daily.permissions.autostart.OtherAutoStartGuideActivity;
import kjv.bible.daily.permissions.autostart.guide.GuideUsageActivity;
import kjv.bible.daily.verse.prayer.R;
import kjv.bible.daily.widget.PermissionMenuItemView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class PermissionManagerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The fixture's state is static; it is reset before each test so one test's state can't
        // carry into the next.
        PermsFixture.clearOemCheck();
        PermsFixture.allowClick();
    }

    /**
     * The manufacturer and notification state are set before setup because the rows take their
     * state when the activity is built.
     */
    private PermissionManagerActivity open(String manufacturer, boolean notificationsOn) {
        ShadowBuild.setManufacturer(manufacturer);
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(notificationsOn);
        return Robolectric.buildActivity(PermissionManagerActivity.class).setup().get();
    }

    /**
     * Exactly one of check mark and switch shows; the result is true when the check mark shows,
     * meaning the permission is on.
     */
    private static boolean shownOn(PermissionMenuItemView row) {
        assertEquals(row.findViewById(R.id.check_state).getVisibility() == View.VISIBLE,
                row.findViewById(R.id.action_switch).getVisibility() == View.GONE);
        return row.findViewById(R.id.check_state).getVisibility() == View.VISIBLE;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void notificationRowOpensSettingsThenTheGuideAndShowsTheNewState() throws Exception {
        PermissionManagerActivity activity = open("Google", false);
        assertEquals("Permissions", text(activity.getWindow().getDecorView(), R.id.base_title));
        PermissionMenuItemView row = activity.getBinding().notificationItem;
        assertEquals("Notifications", text(row, R.id.name));
        assertEquals("Daily verse, prayer and plan reminders", text(row, R.id.desc));
        assertFalse(shownOn(row));
        // The auto-start row is hidden for "Google"; for "Xiaomi" it shows.
        assertEquals(View.GONE, activity.getBinding().autoStartItem.getVisibility());

        row.findViewById(R.id.action_switch).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.intent.getAction());
        Intent[] guide = new Intent[1];
        // The guide follows the settings screen later, so this polls; intents without a component
        // are passed over.
        PermsFixture.idleUntil(() -> (guide[0] = shadowOf(app).getNextStartedActivity()) != null
                && guide[0].getComponent() != null);
        assertEquals(GuideUsageActivity.class.getName(), guide[0].getComponent().getClassName());
        assertEquals("FROM_MANAGER", guide[0].getBundleExtra("intent_bundle").getString("KEY_FROM"));

        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(true);
        // The result code is CANCELED, yet the row turns on: it reads the real notification state,
        // not the result code.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertTrue(shownOn(row));
    }

    @Test
    public void autoStartRowOpensTheVendorGuideAndTakesTheUsersAnswer() {
        PermissionManagerActivity activity = open("Xiaomi", true);
        PermissionMenuItemView row = activity.getBinding().autoStartItem;
        assertEquals(View.VISIBLE, row.getVisibility());
        assertEquals("Auto-start", text(row, R.id.name));
        assertFalse(shownOn(row));
        assertTrue(shownOn(activity.getBinding().notificationItem));

        row.findViewById(R.id.action_switch).performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // Lets the guide's delayed start run before it is looked up.
        PermsFixture.idle(250);
        assertEquals(OtherAutoStartGuideActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The dialog tagged "check" asks whether the user turned auto-start on.
        ConfirmPermissionDialog dialog =
                (ConfirmPermissionDialog) activity.getSupportFragmentManager().findFragmentByTag("check");
        assertNotNull(dialog);

        // Confirming stores the user's answer under "auto_start_switch", and the row shows that
        // answer.
        dialog.getBinding().confirmButton.performClick();
        PermsFixture.idle(0);
        assertTrue(PermissionPrefs.INSTANCE.getFlag(activity, "auto_start_switch"));
        assertTrue(shownOn(row));
    }
}
