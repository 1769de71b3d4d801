/*
 * Guides the user to enable notifications for the app. The settings button opens the system
 * notification settings through the launcher, falling back to the app details page if that launch
 * throws. After 200 ms it also opens GuideUsageActivity in mode 0 on the main thread. When the
 * settings screen returns, onPermissionResult logs "allowed" if
 * PermissionUtils.areAllChannelsEnabled is true and "not allowed" otherwise, then dismisses. The
 * close button dismisses the panel and logs a close event.
 */
package autostart.dialog

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import app.permissions.AppUtil
import app.permissions.EventLogger
import app.permissions.PermissionPrefs
import app.permissions.PermissionUtils
import events.PermissionEvents
import kjv.bible.daily.permissions.autostart.R
import kjv.bible.daily.permissions.autostart.guide.GuideUsageActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ui.base.BaseBindingDialog
import ui.binding.PermissionPanelBinding

/**
 * 通知权限引导对话框
 */
class NoticePermissionDialog : BaseBindingDialog<PermissionPanelBinding>() {
    private var extras: Bundle? = null

    /**
     * Registered when the fragment is constructed, so that returning from either settings screen
     * reaches onPermissionResult.
     */
    private val launcher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { onPermissionResult(it) }

    override fun createBinding(): PermissionPanelBinding {
        return PermissionPanelBinding.inflate(LayoutInflater.from(context))
    }

    fun setExtras(extras: Bundle?) {
        this.extras = extras
    }

    override fun onShowContent() {
        PermissionPrefs.putFlag(context, "permission_guide_notice_show", true)
        EventLogger.logEvent(PermissionEvents.perms_show_notifiy, extras)
    }

    override fun bindListeners() {
        binding?.apply {
            settingsButton.setText(R.string.i)
            // Both texts format the app name into their string resources.
            val appName = AppUtil.getAppName(context)
            noteText.setText(getString(R.string.j, appName))
            footerText.setText(getString(R.string.k, appName))
            // 点击问前去设置按钮
            settingsButton.setOnClickListener { onNotifyClick(it) }
            closeLayout.setOnClickListener { onCloseClick(it) }
        }
    }

    private fun onNotifyClick(view: View) {
        // A rapid repeat tap does nothing, so two settings screens cannot be stacked.
        if (AppUtil.isRapidClick()) return
        EventLogger.logEvent(PermissionEvents.perms_click_notifiy, extras)
        // 跳转系统通知设置
        try {
            val notificationAppSettings = PermissionUtils.getNotificationSettingsIntent(requireContext())
            // Any Throwable from building or launching the intent, such as no activity handling
            // it, switches to the app details intent.
            launcher.launch(notificationAppSettings)
        } catch (ignore: Throwable) {
            // 跳到应用权限管理页面
            launcher.launch(PermissionUtils.getAppDetailsIntent(requireContext()))
        }
        // 延迟后在主线程打开使用引导页
        val appContext = requireContext().applicationContext
        // The guide uses the application context captured beforehand, so it does not depend on the
        // fragment after the delay. The panel itself stays open until the settings result arrives.
        GlobalScope.launch {
            delay(200) // 间隔200ms
            withContext(Dispatchers.Main) {
                GuideUsageActivity.start(appContext, guideMode = 0, extras)
            }
        }
    }

    /**
     * 关闭按钮
     */
    private fun onCloseClick(view: View) {
        if (AppUtil.isRapidClick()) return
        dismissAllowingStateLoss()
        EventLogger.logEvent(PermissionEvents.perms_click_close_notifiy, extras)
    }

    private fun onPermissionResult(activityResult: ActivityResult) {
        if (PermissionUtils.areAllChannelsEnabled(requireContext())) {
            EventLogger.logEvent(PermissionEvents.perms_notifiy_is_allowed, extras)
        } else {
            EventLogger.logEvent(PermissionEvents.perms_notifiy_is_not_allowed, extras)
        }
        // Either branch ends here, so returning from settings always closes the panel.
        dismissAllowingStateLoss()
    }
}
