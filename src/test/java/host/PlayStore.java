package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.android.vending.billing.InAppBillingService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;

/** The stand-in Play Store billing service as this device's store: found by the billing library's query and bound. */
public final class PlayStore {
    private PlayStore() {
    }

    /** Works before the application is created (the package manager's state is the device's, not the app's). */
    public static InAppBillingService install() {
        InAppBillingService store = new InAppBillingService();
        ComponentName name = new ComponentName(InAppBillingService.PACKAGE, InAppBillingService.class.getName());
        // The system context's package manager holds the device's state, which exists before the
        // app does.
        Context device = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getSystemContext();
        ShadowPackageManager pm = shadowOf(device.getPackageManager());
        // IfNotPresent lets a test install the store a second time without adding the service
        // twice.
        pm.addServiceIfNotPresent(name);
        pm.addIntentFilterForService(name, new IntentFilter(InAppBillingService.ACTION));
        // This intent must match the billing library's bind in action, package and component.
        Intent bind = new Intent(InAppBillingService.ACTION).setPackage(InAppBillingService.PACKAGE).setComponent(name);
        ShadowApplication bindings = shadowOf(new Application()); // the device's bindings, before the app exists
        // A bind with this intent reaches the returned store instance.
        bindings.setComponentNameAndServiceForBindServiceForIntent(bind, name, store);
        // with a Play Store present AppsFlyer binds Google Play services' ad-id service, which this device lacks
        bindings.declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        return store;
    }
}
