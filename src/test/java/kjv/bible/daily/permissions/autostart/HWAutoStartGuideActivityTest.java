package kjv.bible.daily.permissions.autostart;

import static app.permissions.PermsFixture.from;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import app.permissions.PermsFixture;
import java.util.List;
import kjv.bible.daily.verse.prayer.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class HWAutoStartGuideActivityTest {
    private List<String> events;

    @Before
    public void setUp() {
        // The list fills as the screen logs events, so recording starts before open.
        events = PermsFixture.recordEvents();
    }

    private HWAutoStartGuideActivity open() {
        // The source in the bundle shows up after the colon in the logged event name.
        Intent intent = new Intent().putExtra("intent_bundle", from("FROM_MANAGER"));
        return Robolectric.buildActivity(HWAutoStartGuideActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheStepsWithTheAppNameHighlightedAndFinishesWhenSettingsReturn() throws Exception {
        HWAutoStartGuideActivity activity = open();
        assertEquals("App launch", ((TextView) activity.findViewById(R.id.base_title)).getText().toString());
        CharSequence subtitle = activity.getBinding().subtitleText.getText();
        assertEquals("Open App launch and find KJV Bible Daily, then turn off \"Manage automatically\" and turn on all switches",
                subtitle.toString());
        Spanned spanned = (Spanned) subtitle;
        // The first highlighted span covers exactly the app name.
        ForegroundColorSpan span = spanned.getSpans(0, subtitle.length(), ForegroundColorSpan.class)[0];
        assertEquals("KJV Bible Daily", subtitle.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString());
        assertEquals(activity.getColor(R.color.prems_highlight), span.getForegroundColor());
        assertEquals(List.of("perms_guide_show_autostart:FROM_MANAGER"), events);

        PermsFixture.allowClick();
        activity.getBinding().settingsButton.performClick();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_SETTINGS, settings.intent.getAction());
        // The click alone doesn't finish the screen; only the settings result does.
        assertFalse("waits for the settings result", activity.isFinishing());

        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        // On return, the screen handed the settings package to ActivityManager.
        assertEquals("com.android.settings",
                shadowOf(activity.getSystemService(ActivityManager.class)).getBackgroundPackage());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstLaunchPlaysTheAnimationWithTheAppIconAndName() throws Exception {
        // A static flag that open() consumes: it reads false afterwards.
        HWAutoStartGuideActivity.HWAutoStartLauncher.setFirstLaunch(true);
        HWAutoStartGuideActivity activity = open();
        assertFalse(HWAutoStartGuideActivity.HWAutoStartLauncher.getFirstLaunch());
        // A first launch shows a different subtitle and hides the description.
        assertEquals("Find KJV Bible Daily in the list and turn on its auto-start switch",
                activity.getBinding().subtitleText.getText().toString());
        assertEquals(View.GONE, activity.getBinding().descriptionText.getVisibility());
        // The composition loads asynchronously; its images can't be read until it arrives.
        PermsFixture.awaitComposition(activity.getBinding().animation);
        // The composition's app_icon image is filled with a real bitmap.
        assertNotNull(activity.getBinding().animation.getComposition().getImages().get("app_icon").getBitmap());
        // the host's window never makes the drawable visible: do it, so the play the screen asked for starts
        activity.getBinding().animation.getDrawable().setVisible(true, false);
        assertTrue(activity.getBinding().animation.isAnimating());
    }
}
