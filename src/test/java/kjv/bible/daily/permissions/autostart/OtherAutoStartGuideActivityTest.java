package kjv.bible.daily.permissions.autostart;

import static app.permissions.PermsFixture.from;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import app.permissions.PermsFixture;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OtherAutoStartGuideActivityTest {

    private OtherAutoStartGuideActivity open() {
        // The source "FROM_HOME" appears in the logged event name.
        Intent intent = new Intent().putExtra("intent_bundle", from("FROM_HOME"));
        return Robolectric.buildActivity(OtherAutoStartGuideActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheHintAndClosesOnAnyTapOrBack() {
        List<String> events = PermsFixture.recordEvents();
        OtherAutoStartGuideActivity activity = open();
        assertEquals("Find KJV Bible Daily in the list and turn on its auto-start switch",
                ((TextView) activity.findViewById(R.id.f)).getText().toString());
        assertEquals(List.of("perms_guide_show_autostart:FROM_HOME"), events);

        activity.findViewById(R.id.d).performClick();
        assertTrue(activity.isFinishing());

        // Each close path needs a fresh screen, since the last one is already finishing.
        activity = open();
        ((android.view.View) activity.findViewById(R.id.f).getParent()).performClick();
        assertTrue(activity.isFinishing());

        activity = open();
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
