package app.permissions;

import static app.permissions.PermsFixture.from;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

import autostart.dialog.ConfirmPermissionDialog;
import java.util.Arrays;
import java.util.List;
import kjv.bible.daily.permissions.autostart.HWAutoStartGuideActivity;
import kjv.bible.daily.permissions.autostart.OppoAutoStartGuideActivity;
import kjv.bible.daily.permissions.autostart.OtherAutoStartGuideActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/** The vendor branches: which settings screen and which guide each brand gets, then the confirm dialog. */
@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsTest {
    /**
     * Filled by the logger that setUp installs; each entry is "event:KEY_FROM".
     */
    private List<String> events;
    private AppCompatActivity activity;
    /**
     * Records the vendor settings intents in launch order. It is not cleared between two openGuide
     * calls in one test.
     */
    private final PermsFixture.Launcher launcher = new PermsFixture.Launcher();

    @Before
    public void setUp() throws Exception {
        events = PermsFixture.recordEvents();
        // Without this, the first manufacturer checked would decide every later check in the same
        // JVM.
        PermsFixture.clearOemCheck();
    }

    /**
     * Sets the manufacturer before the activity exists, asks for the guide, and checks that the
     * confirm dialog is shown. Returns the guide activity started, or null when no guide is
     * started.
     */
    private Intent openGuide(String manufacturer) {
        ShadowBuild.setManufacturer(manufacturer);
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PermissionUtils.INSTANCE.openAutoStartSettingsAndGuide(launcher, activity, from("FROM_MANAGER"));
        // Runs 250 ms of posted main-looper work on the Robolectric clock; the dialog and guide
        // asserted below must have appeared by then.
        PermsFixture.idle(250);
        assertNotNull("confirm dialog shown", activity.getSupportFragmentManager().findFragmentByTag("check"));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("check") instanceof ConfirmPermissionDialog);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Registers an exported activity with the shadow package manager so it resolves. Without it,
     * the vendor lookups take their fallback, as in the vivo and OPPO tests.
     */
    private static void installActivity(String pkg, String cls) {
        ActivityInfo info = new ActivityInfo();
        info.packageName = pkg;
        info.name = cls;
        info.exported = true;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(info);
    }

    @Test
    public void xiaomiOpensItsAutoStartManagerThenTheOverlayGuide() {
        // Installed before opening, so the Xiaomi screen resolves instead of the fallback.
        installActivity("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
        Intent guide = openGuide("Xiaomi");
        assertEquals("MI", PermissionUtils.INSTANCE.getGuideBrand());
        assertEquals(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
                launcher.launched.get(0).getComponent());
        assertEquals(OtherAutoStartGuideActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals("FROM_MANAGER", guide.getBundleExtra("intent_bundle").getString("KEY_FROM"));
        // No guide_show_none here: a guide was found, so only the click and the dialog are
        // recorded.
        assertEquals(Arrays.asList("perms_click_auto:FROM_MANAGER", "perms_confirm_show_success:FROM_MANAGER"), events);
    }

    @Test
    public void vivoFallsBackToSystemSettingsWhenNoVendorScreenIsInstalled() {
        // Nothing is installed, so vivo ends up on the plain system settings screen.
        Intent guide = openGuide("vivo");
        assertEquals("VIVO", PermissionUtils.INSTANCE.getGuideBrand());
        assertEquals(Settings.ACTION_SETTINGS, launcher.launched.get(0).getAction());
        assertEquals(OtherAutoStartGuideActivity.class.getName(), guide.getComponent().getClassName());
    }

    @Test
    public void huaweiAndOppoOpenTheirOwnGuideScreens() {
        Intent guide = openGuide("HUAWEI");
        assertEquals(HWAutoStartGuideActivity.class.getName(), guide.getComponent().getClassName());
        assertNotNull(guide.getBundleExtra("intent_bundle"));
        // Huawei opens its guide directly and sends nothing through the launcher.
        assertTrue(launcher.launched.isEmpty());

        guide = openGuide("OPPO");
        assertEquals("OPPO", PermissionUtils.INSTANCE.getGuideBrand());
        assertEquals(OppoAutoStartGuideActivity.class.getName(), guide.getComponent().getClassName());
        // Unlike the other guides, the OPPO guide carries no extras bundle.
        assertNull(guide.getBundleExtra("intent_bundle"));
    }

    @Test
    public void otherBrandsGetNoGuideButStillTheConfirmDialog() {
        // Null means no guide was started; the launcher stays untouched.
        assertNull(openGuide("Google"));
        assertTrue(launcher.launched.isEmpty());
        // guide_show_none is recorded before the click, unlike the branches that find a guide.
        assertEquals(Arrays.asList("perms_guide_show_none:FROM_MANAGER", "perms_click_auto:FROM_MANAGER",
                "perms_confirm_show_success:FROM_MANAGER"), events);
    }

    @Test
    public void autoStartIsRequiredOnlyOnTheFourVendors() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (String maker : new String[]{"Xiaomi", "vivo", "OPPO", "HUAWEI", "HONOR", "Google", "samsung"}) {
            // Called again on each pass to clear the cached OEM check and the events. Otherwise
            // the first maker's answer would stick.
            setUp();
            ShadowBuild.setManufacturer(maker);
            // The maker is the failure message. Expected true for every maker except Google and
            // samsung.
            assertEquals(maker, !maker.equals("Google") && !maker.equals("samsung"),
                    PermissionUtils.INSTANCE.isAutoStartRequired(app));
        }
    }

    @Test
    public void honorTriesTheHihonorManagerFirstHuaweiSkipsIt() {
        Application app = RuntimeEnvironment.getApplication();
        installActivity("com.hihonor.systemmanager", "com.hihonor.systemmanager.appcontrol.activity.StartupAppControlActivity");
        installActivity("com.huawei.systemmanager", "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity");
        ShadowBuild.setManufacturer("HONOR");
        // Both managers are installed. HONOR still picks the hihonor package and HUAWEI the huawei
        // one.
        assertEquals("com.hihonor.systemmanager", PermissionUtils.INSTANCE.getHuaweiAutoStartIntent(app).getComponent().getPackageName());
        ShadowBuild.setManufacturer("HUAWEI");
        assertEquals("com.huawei.systemmanager", PermissionUtils.INSTANCE.getHuaweiAutoStartIntent(app).getComponent().getPackageName());
    }

    @Test
    public void oppoFallsBackToTheAppDetailsScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // With no vendor screen installed, this falls back to the app details screen for this
        // package.
        Intent intent = PermissionUtils.INSTANCE.getOppoAutoStartIntent(app);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:" + app.getPackageName(), intent.getDataString());
        // Once the oppo safe screen exists, it is preferred over app details.
        installActivity("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity");
        assertEquals("com.oppo.safe", PermissionUtils.INSTANCE.getOppoAutoStartIntent(app).getComponent().getPackageName());
    }
}
