package autostart.dialog;

import static app.permissions.PermsFixture.from;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import app.permissions.PermissionPrefs;
import app.permissions.PermsFixture;
import com.airbnb.lottie.LottieAnimationView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfirmPermissionDialogTest {
    private List<String> events;
    private final List<Boolean> results = new ArrayList<>();
    private AppCompatActivity activity;
    private ConfirmPermissionDialog dialog;

    @Before
    public void show() {
        events = PermsFixture.recordEvents();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Registered before show, so the Yes and Not yet results reach the list as
        // "permission_switch" values.
        activity.getSupportFragmentManager().setFragmentResultListener("permission_user_check_request_key", activity,
                (key, bundle) -> results.add(bundle.getBoolean("permission_switch")));
        dialog = new ConfirmPermissionDialog();
        dialog.setExtras(from("FROM_MANAGER"));
        dialog.show(activity.getSupportFragmentManager(), "check");
        PermsFixture.idle(0);
    }

    @Test
    public void showsTheQuestionAndTheAnimationWithTheAppIconAndName() throws Exception {
        assertTrue(dialog.getDialog().isShowing());
        assertEquals("Yes, it is on", dialog.getBinding().confirmButton.getText().toString());
        assertEquals("Not yet", dialog.getBinding().cancelButton.getText().toString());
        // Being shown is always the first event recorded.
        assertEquals("perms_confirm_show_success:FROM_MANAGER", events.get(0));
        LottieAnimationView lottie = dialog.getBinding().animation;
        // The composition loads off the main thread, so this waits in wall time.
        PermsFixture.awaitComposition(lottie);
        // The "app_icon" image asset must have a bitmap, namely the app's icon.
        assertNotNull("app icon drawn into the animation", lottie.getComposition().getImages().get("app_icon").getBitmap());
    }

    @Test
    public void yesRecordsAutoStartOnAndTellsTheScreen() {
        dialog.getBinding().confirmButton.performClick();
        PermsFixture.idle(0);
        assertTrue(PermissionPrefs.INSTANCE.getFlag(activity, "auto_start_switch"));
        assertEquals("perms_confirm_click_open:FROM_MANAGER", events.get(1));
        assertEquals(List.of(true), results);
        assertFalse(dialog.isAdded());
    }

    @Test
    public void notYetRecordsAutoStartOff() {
        // Preset to true so the test shows Not yet turning the flag off, not just leaving it
        // unset.
        PermissionPrefs.INSTANCE.putFlag(activity, "auto_start_switch", true);
        dialog.getBinding().cancelButton.performClick();
        PermsFixture.idle(0);
        assertFalse(PermissionPrefs.INSTANCE.getFlag(activity, "auto_start_switch"));
        assertEquals("perms_confirm_click_none:FROM_MANAGER", events.get(1));
        assertEquals(List.of(false), results);
    }

    @Test
    public void backIsRecordedAsClose() {
        // Only the key-down of back is dispatched; that alone records the close.
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("perms_confirm_click_close:FROM_MANAGER", events.get(1));
    }
}
