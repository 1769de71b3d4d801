package autostart.dialog;

import static app.permissions.PermsFixture.from;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;

import app.permissions.PermissionPrefs;
import app.permissions.PermsFixture;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AutoStartPermissionDialogTest {
    private List<String> events;
    private AppCompatActivity activity;
    private AutoStartPermissionDialog dialog;

    @Before
    public void show() {
        // Recording starts before show, so the show event is index 0.
        events = PermsFixture.recordEvents();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        dialog = new AutoStartPermissionDialog();
        dialog.setExtras(from("FROM_HOME"));
        dialog.show(activity.getSupportFragmentManager(), "auto");
        // Runs the pending fragment transaction without moving the clock.
        PermsFixture.idle(0);
    }

    @Test
    public void showsTheAskWithTheAppNameAndRecordsThatItWasShown() {
        assertTrue(dialog.getDialog().isShowing());
        assertEquals("Allow KJV Bible Daily to start automatically, so your daily verse and prayer reminders arrive on time.",
                dialog.getBinding().firstText.getText().toString());
        assertEquals("Go to settings", dialog.getBinding().settingsButton.getText().toString());
        // This flag marks that the ask has been shown.
        assertTrue(PermissionPrefs.INSTANCE.getFlag(activity, "permission_guide_auto_start_show"));
        assertEquals(Arrays.asList("perms_show_auto:FROM_HOME"), events);
    }

    @Test
    public void closeDismissesAndRecordsTheClose() throws Exception {
        // Otherwise a click within 300 ms of an earlier one could be ignored.
        PermsFixture.allowClick();
        dialog.getBinding().closeLayout.performClick();
        PermsFixture.idle(0);
        assertFalse(dialog.isAdded());
        // Index 1, because index 0 is the show event.
        assertEquals("perms_click_close_auto:FROM_HOME", events.get(1));
    }

    @Test
    public void goDismissesAndStartsTheAutoStartGuideWithItsExtras() throws Exception {
        PermsFixture.allowClick();
        dialog.getBinding().settingsButton.performClick();
        // The same 250 ms that PermissionUtilsTest waits for the confirm dialog tagged "check".
        PermsFixture.idle(250);
        assertFalse(dialog.isAdded());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("check"));
        // The default test manufacturer gets no guide, so guide_show_none precedes the click.
        assertEquals(Arrays.asList("perms_show_auto:FROM_HOME", "perms_guide_show_none:FROM_HOME",
                "perms_click_auto:FROM_HOME", "perms_confirm_show_success:FROM_HOME"), events);
    }
}
