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

    private val notificationLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { refreshNotificationSwitch() }

    private val autoStartLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {}

    override fun createBinding(root: ViewGroup): PermissionManagerBinding {
        return PermissionManagerBinding.inflate(layoutInflater, root, false)
    }

    override fun init() {
        setToolbarTitle(getString(R.string.permission_txt_permission))
    }

    override fun onResume() {
        super.onResume()
        refreshNotificationSwitch()
        updateAutoStartView()
    }

    private fun refreshNotificationSwitch() {
        val isGranted = PermissionStatus.instance.isNotificationGranted(this)
        binding.notificationItem.setChecked(isGranted)
    }

    private fun updateAutoStartView() {
        val isRequiredAutoStart = PermissionUtils.instance.isAutoStartRequired(this)
        if (isRequiredAutoStart) {
            binding.permissionAutoStart.visibility = View.VISIBLE
            val isGrantedAutoStart = PermissionStatus.instance.isAutoStartGranted(this)
            binding.permissionAutoStart.setChecked(isGrantedAutoStart)
        } else {
            binding.permissionAutoStart.visibility = View.GONE
        }
    }

    private fun buildArguments(): Bundle {
        return Bundle().apply {
            putString("KEY_FROM", "FROM_MANAGER")
        }
    }

    override fun initListener() {
        supportFragmentManager.setFragmentResultListener("permission_user_check_request_key", this) { key, bundle ->
            onUserCheckResult(key, bundle)
        }
        binding.notificationItem.setOnToggleListener { _, checked ->
            if (AppUtil.instance.isRapidClick()) return@setOnToggleListener
            if (checked) {
                Analytics.instance.trackEvent("me_permissions_click", "me_permissions_click_notify")
                val intent = PermissionUtils.instance.getNotificationSettingsIntent(this)
                notificationLauncher.launch(intent)
                val appContext = applicationContext
                GlobalScope.launch {
                    delay(200)
                    GuideUsageActivity.start(appContext, 0, buildArguments())
                }
            }
        }
        binding.permissionAutoStart.setOnToggleListener { _, _ ->
            if (AppUtil.instance.isRapidClick()) return@setOnToggleListener
            if (!PermissionStatus.instance.isAutoStartGranted(this)) {
                Analytics.instance.trackEvent("me_permissions_click", "me_permissions_click_auto")
                PermissionUtils.instance.openAutoStartSettingsAndGuide(autoStartLauncher, this, buildArguments())
            }
        }
    }

    private fun onUserCheckResult(requestKey: String, bundle: Bundle) {
        if (requestKey == "permission_user_check_request_key") {
            val isChecked = bundle.getBoolean("permission_switch")
            binding.permissionAutoStart.setChecked(isChecked)
            updateAutoStartView()
            supportFragmentManager.clearFragmentResult("permission_user_check_request_key")
        }
    }
}
