package kjv.bible.daily.permissions.autostart.guide;

import static app.permissions.PermsFixture.from;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import app.permissions.PermsFixture;
import java.util.List;
import kjv.bible.daily.permissions.autostart.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideUsageActivityTest {

    private GuideUsageActivity open() {
        // Mode 0 is the notification guide, as the texts asserted below show.
        Intent intent = new Intent().putExtra("KEY_GUIDE_MODE", 0).putExtra("intent_bundle", from("FROM_MANAGER"));
        return Robolectric.buildActivity(GuideUsageActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheNotificationGuideAndClosesAfterFiveSecondsOrOnTap() {
        List<String> events = PermsFixture.recordEvents();
        GuideUsageActivity activity = open();
        assertEquals("Turn on \"Allow notifications\"", ((TextView) activity.findViewById(R.id.f)).getText().toString());
        assertEquals("Tap the switch at the top of the next screen", ((TextView) activity.findViewById(R.id.n)).getText().toString());
        assertEquals(List.of("perms_guide_show_notify:FROM_MANAGER"), events);

        // The screen closes between 4.9 and 5.1 seconds after it shows.
        PermsFixture.idle(4900);
        assertFalse(activity.isFinishing());
        PermsFixture.idle(200);
        assertTrue(activity.isFinishing());

        activity = open();
        ((android.view.View) activity.findViewById(R.id.h).getParent()).performClick();
        assertTrue(activity.isFinishing());
    }
}
