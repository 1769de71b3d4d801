/*
 * Settings screen with two permission rows: notifications and auto-start. onResume re-reads both
 * states from PermissionStatus, so a row's switch follows the real permission rather than the
 * user's last tap. A notification switch tap opens the system notification settings and then the
 * usage guide on top of them. An auto-start tap opens its settings and guide through
 * PermissionUtils. Results come back through the notification launcher callback, onResume, and a
 * fragment result keyed "permission_user_check_request_key".
 */
package kjv.bible.daily.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import base.BaseViewBindingActivity
import common.Analytics
import app.settings.ui.PermissionManagerBinding
import kjv.bible.daily.permissions.autostart.guide.GuideUsageActivity
import kjv.bible.daily.verse.prayer.R
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import permission.PermissionStatus
import app.permissions.AppUtil
import app.permissions.PermissionUtils

class PermissionManagerActivity : BaseViewBindingActivity<PermissionManagerBinding>() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, PermissionManagerActivity::class.java))
            Analytics.instance.track("me_permissions")
        }
    }

    /**
     * When the user returns from notification settings, this callback re-reads the grant state so
     * the switch reflects what they changed.
     */
    private val notificationLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { refreshNotificationSwitch() }

    /**
     * The result is ignored here, because onResume refreshes the auto-start row after returning.
     */
    private val autoStartLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {}

    override fun inflateBinding(root: ViewGroup): PermissionManagerBinding {
        return PermissionManagerBinding.inflate(layoutInflater, root, false)
    }

    override fun init() {
        setTitleText(getString(R.string.permission_txt_permission))
    }

    override fun onResume() {
        super.onResume()
        refreshNotificationSwitch()
        updateAutoStartView()
    }

    private fun refreshNotificationSwitch() {
        val isGranted = PermissionStatus.instance.isNotificationGranted(this)
        binding.notificationItem.setCheckedState(isGranted)
    }

    /**
     * Devices that do not need auto-start have the row hidden, and its checked state is left
     * untouched.
     */
    private fun updateAutoStartView() {
        val isRequiredAutoStart = PermissionUtils.isAutoStartRequired(this)
        if (isRequiredAutoStart) {
            binding.autoStartItem.visibility = View.VISIBLE
            val isGrantedAutoStart = PermissionStatus.instance.isAutoStartGranted(this)
            binding.autoStartItem.setCheckedState(isGrantedAutoStart)
        } else {
            binding.autoStartItem.visibility = View.GONE
        }
    }

    /**
     * Tags the guide launch with FROM_MANAGER, which is passed both to the notification guide and
     * to the auto-start helper.
     */
    private fun buildArguments(): Bundle {
        return Bundle().apply {
            putString("KEY_FROM", "FROM_MANAGER")
        }
    }

    override fun setupViews() {
        // Registered with this activity as lifecycle owner, so results are delivered only while
        // the activity is at least started.
        supportFragmentManager.setFragmentResultListener("permission_user_check_request_key", this) { key, bundle ->
            onUserCheckResult(key, bundle)
        }
        // Only a tap on the switch itself acts; a tap elsewhere on the row does nothing.
        binding.notificationItem.setItemClickListener { _, switchClicked ->
            if (AppUtil.isRapidClick()) return@setItemClickListener
            if (switchClicked) {
                Analytics.instance.trackEvent("me_permissions_click", "me_permissions_click_notify")
                val intent = PermissionUtils.getNotificationSettingsIntent(this)
                notificationLauncher.launch(intent)
                val appContext = applicationContext
                // After a 200 ms delay the guide starts once the settings screen is opening, so it
                // appears above it. The coroutine uses the application context so it does not hold
                // this activity.
                GlobalScope.launch {
                    delay(200)
                    GuideUsageActivity.start(appContext, 0, buildArguments())
                }
            }
        }
        binding.autoStartItem.setItemClickListener { _, _ ->
            if (AppUtil.isRapidClick()) return@setItemClickListener
            // Once auto-start is granted, taps do nothing.
            if (!PermissionStatus.instance.isAutoStartGranted(this)) {
                Analytics.instance.trackEvent("me_permissions_click", "me_permissions_click_auto")
                PermissionUtils.openAutoStartSettingsAndGuide(autoStartLauncher, this, buildArguments())
            }
        }
    }

    private fun onUserCheckResult(requestKey: String, bundle: Bundle) {
        if (requestKey == "permission_user_check_request_key") {
            val isChecked = bundle.getBoolean("permission_switch")
            // When auto-start is required, updateAutoStartView then overwrites this value with the
            // status read from PermissionStatus. The bundle's value only persists when the row is
            // hidden.
            binding.autoStartItem.setCheckedState(isChecked)
            updateAutoStartView()
            // Clearing the stored result stops it from being delivered again to a later listener.
            supportFragmentManager.clearFragmentResult("permission_user_check_request_key")
        }
    }
}
