/*
 * Asks the user to confirm turning on auto-start and reports the choice to the parent fragment
 * manager. Confirm and cancel each store the choice under "auto_start_switch", log an event,
 * publish a Bundle whose "permission_switch" is true or false under
 * "permission_user_check_request_key", and then dismiss. A back press logs a close event but
 * publishes no result. The Lottie icon bitmap made in onShowContent is released in onDestroyView.
 */
package autostart.dialog

import android.graphics.Bitmap
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import app.permissions.AppUtil
import app.permissions.EventLogger
import app.permissions.PermissionPrefs
import events.PermissionEvents
import ui.base.BaseBindingDialog
import ui.binding.PermissionSplashBinding

/**
 * 自启动确认弹窗
 */
class ConfirmPermissionDialog : BaseBindingDialog<PermissionSplashBinding>() {

    private var extras: Bundle? = null
    /**
     * Holds the bitmap returned by AppUtil.applyLottieAppIcon so that onDestroyView can recycle
     * it.
     */
    private var animationBitmap: Bitmap? = null

    override fun createBinding(): PermissionSplashBinding {
        return PermissionSplashBinding.inflate(LayoutInflater.from(context))
    }

    fun setExtras(extras: Bundle?) {
        this.extras = extras
    }

    override fun onShowContent() {
        EventLogger.logEvent(PermissionEvents.perms_confirm_show_success, extras)
        binding?.apply {
            // When the dialog has no context this step is skipped, and animationBitmap stays null.
            context?.let {
                animationBitmap = AppUtil.applyLottieAppIcon(it, animation, width = 90, height = 90)
            }
        }
    }

    override fun bindListeners() {
        binding?.apply {
            confirmButton.setOnClickListener { onConfirmClick(it) }
            cancelButton.setOnClickListener { onCancelClick(it) }
        }
        // Returning false leaves the key unconsumed, so default back handling still runs. The
        // event is checked on ACTION_DOWN, so it is logged once per press.
        dialog?.setOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
                EventLogger.logEvent(PermissionEvents.perms_confirm_click_close, extras)
            }
            false
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding?.apply {
            animation.apply {
                cancelAnimation()
                removeAllLottieOnCompositionLoadedListener()
            }
        }
        animationBitmap?.recycle()
    }

    /**
     * 积极按钮 - 同意开启
     */
    private fun onConfirmClick(view: View) {
        PermissionPrefs.putFlag(context, "auto_start_switch", true)
        EventLogger.logEvent(PermissionEvents.perms_confirm_click_open, extras)
        // The listener gets true here and false from onCancelClick, both under the same key, so it
        // can tell the two apart.
        sendResult("permission_user_check_request_key", Bundle().apply {
            putBoolean("permission_switch", true)
        })
        dismissAllowingStateLoss()
    }

    /**
     * 消极按钮 - 暂不开启
     */
    private fun onCancelClick(view: View) {
        PermissionPrefs.putFlag(context, "auto_start_switch", false)
        EventLogger.logEvent(PermissionEvents.perms_confirm_click_none, extras)
        sendResult("permission_user_check_request_key", Bundle().apply {
            putBoolean("permission_switch", false)
        })
        dismissAllowingStateLoss()
    }

    /**
     * Only a listener registered on parentFragmentManager under this request key receives the
     * bundle.
     */
    fun sendResult(requestKey: String, result: Bundle) {
        parentFragmentManager.setFragmentResult(requestKey, result)
    }

    companion object

}
