package host;

import android.Manifest;
import android.app.NotificationManager;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Host part: Robolectric has no PermissionChecker service, so NotificationManager.canUseFullScreenIntent()
 * always says no there. Here it answers from the app's granted permissions, as the user's
 * "full-screen notifications" setting does on a device.
 */
@Implements(NotificationManager.class)
public class ShadowFullScreenNotificationManager extends ShadowNotificationManager {
    /**
     * minSdk 34: below that the stock behaviour applies.
     */
    @Implementation(minSdk = 34)
    protected boolean canUseFullScreenIntent() {
        // The answer follows whatever USE_FULL_SCREEN_INTENT state the test grants the
        // application.
        return RuntimeEnvironment.getApplication().checkSelfPermission(Manifest.permission.USE_FULL_SCREEN_INTENT)
                == PackageManager.PERMISSION_GRANTED;
    }
}
