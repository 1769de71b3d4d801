/*
 * Shows a panel guiding the user to allow auto-start for the app. When shown, it sets the
 * "permission_guide_auto_start_show" flag and logs a show event. The settings button dismisses the
 * panel and passes the launcher, the host activity and the extras to PermissionUtils to open the
 * settings. The close button logs a close event and dismisses. Call setExtras before the panel is
 * displayed so that every logged event carries the bundle.
 */
package autostart.dialog

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import app.permissions.AppUtil
import app.permissions.EventLogger
import app.permissions.PermissionPrefs
import app.permissions.PermissionUtils
import events.PermissionEvents
import kjv.bible.daily.permissions.autostart.R
import ui.base.BaseBindingDialog
import ui.binding.PermissionListBinding

/**
 * 自启动权限引导对话框
 */
class AutoStartPermissionDialog : BaseBindingDialog<PermissionListBinding>() {
    /**
     * Sent with every logged event; stays null unless setExtras was called.
     */
    private var extras: Bundle? = null

    /**
     * Registered in a field initializer because AndroidX requires registration before the fragment
     * is created; the returned result is ignored.
     */
    private val launcher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
    }

    override fun onShowContent() {
        PermissionPrefs.putFlag(
            context,
            "permission_guide_auto_start_show",
            true
        )
        binding?.firstText?.text = getString(R.string.e, AppUtil.getAppName(context))
        EventLogger.logEvent(PermissionEvents.perms_show_auto, extras)
    }

    override fun bindListeners() {
        binding?.apply {
            // 点击问前去设置按钮
            settingsButton.setOnClickListener { onOpenSettingsClick(it) }

            closeLayout.setOnClickListener { onCloseClick(it) }
        }
    }

    override fun createBinding(): PermissionListBinding {
        return PermissionListBinding.inflate(LayoutInflater.from(context))
    }

    fun setExtras(extras: Bundle?) {
        this.extras = extras
    }

    /**
     * 去设置自启动
     */
    private fun onOpenSettingsClick(view: View) {
        // A rapid repeat tap does nothing, so the settings are not opened twice.
        if (AppUtil.isRapidClick()) return
        dismissAllowingStateLoss()
        PermissionUtils.openAutoStartSettingsAndGuide(launcher, requireActivity(), extra = extras)
    }

    /**
     * 关闭按钮
     */
    private fun onCloseClick(view: View) {
        if (AppUtil.isRapidClick()) return
        EventLogger.logEvent(PermissionEvents.perms_click_close_auto, extras)
        dismissAllowingStateLoss()
    }
}
