/*
 * Builds intents for notification settings, app details and vendor auto-start screens, and runs
 * the flow that opens those screens together with a guide and a confirmation dialog. Each vendor
 * has two parallel lists: index i of the package list goes with index i of the activity list. The
 * getters walk these pairs in order, return the first component that resolveExportedActivity
 * accepts, and otherwise fall back to a generic settings intent. openAutoStartSettingsAndGuide
 * takes the first RomChecker branch that matches, records it in guideBrand, and always ends by
 * logging and showing ConfirmPermissionDialog. isAutoStartRequired keeps its answer in the object
 * for the rest of the process.
 */
package app.permissions

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import androidx.activity.result.ActivityResultLauncher
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import autostart.dialog.ConfirmPermissionDialog
import events.PermissionEvents
import kjv.bible.daily.permissions.autostart.HWAutoStartGuideActivity
import kjv.bible.daily.permissions.autostart.OppoAutoStartGuideActivity
import kjv.bible.daily.permissions.autostart.OtherAutoStartGuideActivity
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object PermissionUtils {

    /**
     * Holds the brand tag of the last openAutoStartSettingsAndGuide call that matched a ROM. It
     * stays empty until then and is never cleared here.
     */
    var guideBrand: String = ""

    val miuiPackages: ArrayList<String>
    val miuiActivities: ArrayList<String>

    val vivoPackages: ArrayList<String>
    val vivoActivities: ArrayList<String>

    val oppoPackages: ArrayList<String>
    val oppoActivities: ArrayList<String>

    val systemManagerPackages: ArrayList<String>
    val systemManagerActivities: ArrayList<String>

    /**
     * Each package list must be at least as long as its activity list, because the getters read
     * both lists with the same index. Here the lengths match as 4/4, 1/1, 4/4 and 5/5. A repeated
     * package name is paired with a different activity each time it appears.
     */
    init {
        systemManagerPackages = arrayListOf(
            "com.hihonor.systemmanager",
            "com.hihonor.systemmanager",
            "com.huawei.systemmanager",
            "com.huawei.systemmanager"
        )
        systemManagerActivities = arrayListOf(
            "com.hihonor.systemmanager.appcontrol.activity.StartupAppControlActivity",
            "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity",
            "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity",
            "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity",
        )
        miuiPackages = arrayListOf(
            "com.miui.securitycenter"
        )
        miuiActivities = arrayListOf(
            "com.miui.permcenter.autostart.AutoStartManagementActivity"
        )
        vivoPackages = arrayListOf(
            "com.vivo.permissionmanager",
            "com.iqoo.secure",
            "com.iqoo.secure",
            "com.iqoo.secure"
        )
        vivoActivities = arrayListOf(
            "com.vivo.permissionmanager.activity.BgStartUpManagerActivity",
            "com.iqoo.secure.safeguard.SoftPermissionDetailActivity",
            "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity",
            "com.iqoo.secure.MainActivity"
        )
        oppoPackages = arrayListOf(
            "com.coloros.safecenter",
            "com.coloros.safecenter",
            "com.oppo.safe",
            "com.coloros.oppoguardelf",
            "com.coloros.safecenter"
        )
        oppoActivities = arrayListOf(
            "com.coloros.safecenter.startupapp.StartupAppListActivity",
            "com.coloros.safecenter.permission.startup.StartupAppListActivity",
            "com.oppo.safe.permission.startup.StartupAppListActivity",
            "com.coloros.powermanager.fuelgaue.PowerUsageModelActivity",
            "com.coloros.privacypermissionsentry.PermissionTopActivity"
        )
    }

    /**
     * Below API 26 on MIUI, an explicit settings component carrying packageName and appName extras
     * is tried first, and it is returned only if it resolves to an exported activity. Otherwise,
     * devices below API 26 get the app-notification-settings action with app_package and app_uid
     * extras. API 26 and above get the same action with Settings.EXTRA_APP_PACKAGE.
     */
    fun getNotificationSettingsIntent(context: Context): Intent {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (RomChecker.isMiui()) {
                val comp = ComponentName(
                    "com.android.settings",
                    "com.android.settings.Settings\$NotificationFilterActivity"
                )
                val intent = Intent()
                intent.setComponent(comp)
                intent.putExtra("packageName", context.packageName)
                intent.putExtra(
                    "appName",
                    context.applicationInfo.loadLabel(context.packageManager)
                )
                if (resolveExportedActivity(context, intent) != null) {
                    return intent
                }
            }
            return Intent().apply {
                action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                putExtra("app_package", context.packageName)
                putExtra("app_uid", context.applicationInfo.uid)
            }
        }
        return Intent().apply {
            action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        }
    }

    /**
     * Null until the first isAutoStartRequired call; after that it holds the result, so the
     * RomChecker calls run only once.
     */
    private var cachedOemCheck: Boolean? = null
    fun isAutoStartRequired(context: Context): Boolean {
        cachedOemCheck?.let {
            return it
        }
        val r = RomChecker.isMiui() || RomChecker.isVivo() || RomChecker.isOppo() ||  RomChecker.isHuawei()
        cachedOemCheck = r
        return r
    }

    /**
     * Returns the same intent object when it resolves, with MATCH_DEFAULT_ONLY, to an activity
     * that exists and is exported. Otherwise it logs which of the two checks failed and returns
     * null. Callers treat a non-null result as permission to launch that intent.
     */
    fun resolveExportedActivity(context: Context, intent: Intent): Intent? {
        val resolveActivity = intent.resolveActivityInfo(context.packageManager, PackageManager.MATCH_DEFAULT_ONLY)
        if (resolveActivity != null && resolveActivity.exported) {
            return intent
        } else if (resolveActivity == null) {
          Log.d("prems","no activity matched")
        } else if (!resolveActivity.exported) {
            Log.d("prems","has activity but not exported")
        }
        return null
    }

    /**
     * Returns false for a null context or when notifications are off for the whole app. On API 26
     * and above it also returns false as soon as any channel has IMPORTANCE_NONE. An app with no
     * channels yet, or a pre-26 device with notifications on, yields true.
     */
    fun areAllChannelsEnabled(context: Context?): Boolean {
        if (context == null) {
            return false
        }
        val ncm = NotificationManagerCompat.from(context)
        if (!ncm.areNotificationsEnabled()) {
            return false
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ncm.notificationChannels.forEach { channel ->
                if (channel.importance == NotificationManager.IMPORTANCE_NONE) {
                    return false
                }
            }
        }
        return true
    }

    @SuppressLint("MissingPermission")
    fun killBackgroundSettings(context: Context) {
        // The settings package is the target, except on MIUI below API 23, where the security
        // center package is used instead.
        var package_name = "com.android.settings"
        val isMIUI = RomChecker.isMiui()
        if (isMIUI && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            package_name = "com.miui.securitycenter"
        }
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        try {
            // Any exception is printed and swallowed, such as a SecurityException when the
            // KILL_BACKGROUND_PROCESSES permission is not granted.
            am.killBackgroundProcesses(package_name)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getOppoAutoStartIntent(context: Context): Intent {
        // Tries the five oppo pairs in list order and returns the first exported match. For
        // example, if only the third pair resolves, pairs 0 and 1 are rejected and pair 2 is
        // returned. If none match, it opens this app's details page in a new task.
        var i = 0
        while (i < oppoPackages.size) {
            val comp = ComponentName(
                oppoPackages[i],
                oppoActivities[i]
            )
            val intent = Intent()
            intent.setComponent(comp)
            if (resolveExportedActivity(context, intent) != null) {
                return intent
            }
            i++
        }
        return Intent().apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            data = Uri.fromParts("package", context.packageName, null)
        }
    }

    fun getHuaweiAutoStartIntent(context: Context): Intent {
        val manufacturer = Build.MANUFACTURER.lowercase()
        // Only Honor devices try the hihonor entry at index 0
        var index = 1
        if (manufacturer.contains("honor")) {
            index = 0
        }
        // For example, MANUFACTURER "HUAWEI" lowercases to "huawei", so indices 1, 2 and 3 are
        // tried. A value containing "honor" tries all four. If none resolve, the general settings
        // screen is the fallback.
        var i = index
        while (i < systemManagerActivities.size) {
            val comp = ComponentName(
                systemManagerPackages[i],
                systemManagerActivities[i]
            )
            val intent = Intent()
            intent.component = comp
            if (resolveExportedActivity(context, intent) != null) {
                return intent
            }
            i++
        }
        return Intent().apply {
            action = Settings.ACTION_SETTINGS
        }
    }

    fun getMiuiAutoStartIntent(context: Context): Intent {
        // Only one pair exists, so this is a single lookup with the general settings screen as the
        // fallback.
        for (i in miuiPackages.indices) {
            val comp = ComponentName(
                miuiPackages[i],
                miuiActivities[i]
            )
            val intent = Intent()
            intent.component = comp
            if (resolveExportedActivity(context, intent) != null) {
                return intent
            }
        }
        return Intent().apply {
            action = Settings.ACTION_SETTINGS
        }
    }

    /**
     * Opens this app's system details page through a package: URI. It is the fallback when
     * launching a vendor intent throws.
     */
    fun getAppDetailsIntent(context: Context): Intent {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.data = Uri.parse("package:" + context.packageName)
        return intent
    }

    fun getVivoAutoStartIntent(activity: Activity): Intent {
        for (i in vivoPackages.indices) {
            val comp = ComponentName(
                vivoPackages[i],
                vivoActivities[i]
            )
            val intent = Intent()
            intent.component = comp
            // Each candidate carries its package name as the action and this app's package in the
            // packagename extra. The first exported candidate is returned; otherwise the general
            // settings screen is returned.
            intent.action = vivoPackages[i]
            intent.putExtra("packagename", activity.packageName)
            if (resolveExportedActivity(activity, intent) != null) {
                return intent
            }
        }
        return Intent().apply {
            action = Settings.ACTION_SETTINGS
        }
    }

    /**
     * Opens the ROM-specific auto start settings together with a guide,
     * then shows the confirmation dialog.
     */
    fun openAutoStartSettingsAndGuide(
        launcher: ActivityResultLauncher<Intent>,
        activity: FragmentActivity,
        extra: Bundle?
    ) {
        // Stays true unless a ROM branch completes. The finally block therefore logs
        // perms_guide_show_none when no ROM matched, or when a branch threw before this flag was
        // cleared.
        var logNone = true
        try {
            if (RomChecker.isMiui()) {
                guideBrand = "MI"
                try {
                    // If the vendor screen cannot be launched, the app details page is launched
                    // instead. An exception from that second launch goes to the outer catch, so no
                    // guide is started.
                    launcher.launch(getMiuiAutoStartIntent(activity))
                } catch (e: Exception) {
                    launcher.launch(getAppDetailsIntent(activity))
                }
                // The guide starts 200 ms after the launch call and runs inside lifecycleScope. If
                // the activity is destroyed during the wait, the coroutine is cancelled and the
                // guide never starts.
                activity.lifecycleScope.launch {
                    delay(200)
                    OtherAutoStartGuideActivity.start(activity, extra)
                }
                logNone = false
                // Returning here still runs the finally block, so the event logging and the dialog
                // follow every branch.
                return
            }
            if (RomChecker.isHuawei()) {
                guideBrand = "HUAWEI"
                // This branch only opens the guide activity; no settings intent is launched
                // through the launcher here.
                HWAutoStartGuideActivity.start(activity, extra)
                logNone = false
                return
            }
            if (RomChecker.isVivo()) {
                guideBrand = "VIVO"
                try {
                    launcher.launch(getVivoAutoStartIntent(activity))
                } catch (e: Exception) {
                    launcher.launch(getAppDetailsIntent(activity))
                }
                activity.lifecycleScope.launch {
                    delay(200)
                    OtherAutoStartGuideActivity.start(activity, extra)
                }
                logNone = false
                return
            }
            if (RomChecker.isOppo()) {
                guideBrand = "OPPO"
                // This branch starts its guide with startActivity and passes no extra bundle to
                // it.
                activity.startActivity(
                    Intent(
                        activity,
                        OppoAutoStartGuideActivity::class.java
                    )
                )
                logNone = false
                return
            }
        } catch (e: Throwable) {
        } finally {
            if (logNone) {
                EventLogger.logEvent(PermissionEvents.perms_guide_show_none, extra)
            }
            // perms_click_auto is logged on every call, whichever branch ran or failed.
            EventLogger.logEvent(PermissionEvents.perms_click_auto, extra)
            try {
                // The dialog is shown with the tag "check" after any settings or guide launch. If
                // creating or showing it throws, perms_confirm_show_none is logged instead.
                val confirmPermissionDialog = ConfirmPermissionDialog()
                confirmPermissionDialog.setExtras(extra)
                confirmPermissionDialog.show(activity.supportFragmentManager, "check")
            } catch (e: Throwable) {
                EventLogger.logEvent(PermissionEvents.perms_confirm_show_none, extra)
            }
        }
    }
}
