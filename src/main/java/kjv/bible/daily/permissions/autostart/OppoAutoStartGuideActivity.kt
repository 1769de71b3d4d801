/*
 * Shows a step card for the autostart permission, filled in with the app's name and icon, and
 * sends the user to the screen from PermissionUtils.getOppoAutoStartIntent. init fills the views,
 * and setupViews logs the show event and wires the button. When the settings screen returns, the
 * guide calls killBackgroundSettings and closes.
 */
package kjv.bible.daily.permissions.autostart

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import base.BaseViewBindingActivity
import ui.binding.PermissionStepBinding
import events.PermissionEvents
import app.permissions.AppUtil
import app.permissions.EventLogger
import app.permissions.PermissionUtils

class OppoAutoStartGuideActivity : BaseViewBindingActivity<PermissionStepBinding>() {

    private var intentBundle: Bundle? = null

    override fun inflateBinding(root: ViewGroup): PermissionStepBinding {
        return PermissionStepBinding.inflate(layoutInflater, root, false)
    }

    override fun init() {
        // Read before setupViews runs, because the show event logged there carries this bundle.
        intentBundle = intent.getBundleExtra("intent_bundle")
        setTitleText(getString(R.string.prems_autostart_txt_title))

        with(binding) {
            actionText.text = getString(R.string.prems_autostart_guide_content, AppUtil.getAppName(this@OppoAutoStartGuideActivity))
            icon.setImageResource(AppUtil.getAppIconResId(this@OppoAutoStartGuideActivity))
            stepText.text = AppUtil.getAppName(this@OppoAutoStartGuideActivity)
        }
    }

    override fun setupViews() {
        EventLogger.logEvent(PermissionEvents.perms_guide_show_autostart, intentBundle)
        with(binding) {
            settingsButton.setOnClickListener {
                // Taps that AppUtil.isRapidClick reports are ignored.
                if (AppUtil.isRapidClick()) return@setOnClickListener
                openAutoStartSettings()
            }
        }
    }

    /**
     * Registered during construction, before the activity starts, as registerForActivityResult
     * requires. Every result, including a cancel, ends the guide.
     */
    private val settingsLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        PermissionUtils.killBackgroundSettings(this@OppoAutoStartGuideActivity)
        finish()
    }

    private fun openAutoStartSettings() {
        try {
            settingsLauncher.launch(
                PermissionUtils.getOppoAutoStartIntent(this@OppoAutoStartGuideActivity)
            )
        } catch (e: Exception) {
            // Generic settings screen used when the vendor intent throws. It is not wrapped, so a
            // failure here propagates.
            settingsLauncher.launch(Intent("android.settings.SETTINGS"))
        }
    }

    /**
     * Empty companion object; this class offers no start helper.
     */
    companion object OppoAutoStartLauncher
}
