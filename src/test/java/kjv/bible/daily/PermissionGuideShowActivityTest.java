package kjv.bible.daily;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import kjv.bible.daily.verse.prayer.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PermissionGuideShowActivityTest {

    @Test
    public void showsTheAskAndClosesOnCloseOrWhenLeft() {
        ActivityController<PermissionGuideShowActivity> c = Robolectric.buildActivity(PermissionGuideShowActivity.class).setup();
        assertFalse(c.get().isFinishing());
        c.get().findViewById(R.id.close).performClick();
        assertTrue(c.get().isFinishing());

        // A fresh screen: just leaving it, with no close tap, finishes it too.
        c = Robolectric.buildActivity(PermissionGuideShowActivity.class).setup();
        c.pause();
        assertTrue(c.get().isFinishing());
    }
}
