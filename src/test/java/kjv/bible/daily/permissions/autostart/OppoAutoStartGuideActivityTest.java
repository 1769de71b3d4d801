package kjv.bible.daily.permissions.autostart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.provider.Settings;
import android.widget.TextView;

import app.permissions.PermsFixture;
import java.util.List;
import kjv.bible.daily.verse.prayer.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class OppoAutoStartGuideActivityTest {

    @Test
    public void showsTheStepAndFinishesWhenSettingsReturn() throws Exception {
        List<String> events = PermsFixture.recordEvents();
        OppoAutoStartGuideActivity activity = Robolectric.buildActivity(OppoAutoStartGuideActivity.class).setup().get();
        assertEquals("Auto-start", ((TextView) activity.findViewById(R.id.base_title)).getText().toString());
        assertEquals("Find KJV Bible Daily in the list and turn on its auto-start switch",
                activity.getBinding().actionText.getText().toString());
        assertEquals("KJV Bible Daily", activity.getBinding().stepText.getText().toString());
        assertNotNull("app icon", activity.getBinding().icon.getDrawable());
        // No intent_bundle was passed, so the event has no source suffix.
        assertEquals(List.of("perms_guide_show_autostart"), events);

        PermsFixture.allowClick();
        activity.getBinding().settingsButton.performClick();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        // This vendor's guide opens the app's details settings rather than general settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertFalse("waits for the settings result", activity.isFinishing());

        // A canceled result finishes the screen as well; any return does.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals("com.android.settings",
                shadowOf(activity.getSystemService(ActivityManager.class)).getBackgroundPackage());
        assertTrue(activity.isFinishing());
    }
}
