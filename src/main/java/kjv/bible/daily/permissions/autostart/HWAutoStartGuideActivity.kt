/*
 * Shows a guide screen for the autostart permission and sends the user to the screen from
 * PermissionUtils.getHuaweiAutoStartIntent. init picks one of two layouts: an animated guide when
 * the shared firstLaunch flag is set or the device is below Android O, otherwise a subtitle with a
 * coloured span. setupViews logs the show event and wires the settings button. The result callback
 * closes the guide once the settings screen returns.
 */
package kjv.bible.daily.permissions.autostart

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import base.BaseViewBindingActivity
import ui.binding.PermissionGuideBinding
import events.PermissionEvents
import app.permissions.AppUtil
import app.permissions.EventLogger
import app.permissions.PermissionUtils

class HWAutoStartGuideActivity : BaseViewBindingActivity<PermissionGuideBinding>() {

    /**
     * Bitmap returned by AppUtil.applyLottieAppIcon, kept so onDestroy can recycle it.
     */
    private var lottieBitmap: Bitmap? = null
    /**
     * Extras forwarded by start under "intent_bundle"; passed unchanged to EventLogger in
     * setupViews.
     */
    private var intentBundle: Bundle? = null

    override fun inflateBinding(root: ViewGroup): PermissionGuideBinding {
        return PermissionGuideBinding.inflate(layoutInflater, root, false)
    }

    override fun init() {
        setTitleText(getString(R.string.prems_autostart_perm_hw))
        intentBundle = intent.getBundleExtra("intent_bundle")

        val appName = AppUtil.getAppName(this@HWAutoStartGuideActivity)

        // Either condition picks the animated layout. The flag is cleared inside, so on Android O
        // and above only the first launch after it is set takes this path.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || firstLaunch) {
            with(binding) {
                firstLaunch = false
                animation.setAnimation(R.raw.prems_autostart_guide)
                animation.playAnimation()
                subtitleText.text = getString(R.string.prems_autostart_guide_content, appName)
                descriptionText.visibility = View.GONE
            }
            lottieBitmap = AppUtil.applyLottieAppIcon(
                this@HWAutoStartGuideActivity, binding.animation, 90, 90
            )
            // Returning here keeps the highlighted subtitle below from replacing the animated
            // layout's text.
            return
        }

        val head = getString(R.string.prems_autostart_hw_guide_content, appName)
        val tail = ", " + getString(R.string.prems_autostart_hw_guide_suffix)
        val fullSubtitle = "$head$tail"

        val spannable = SpannableString(fullSubtitle)
        // Position where the suffix begins, which is the end of the coloured range. For example,
        // with a 4-character app name and a 30-character head, tail starts at 30 and the span
        // covers 26 to 30.
        val startIndex = fullSubtitle.indexOf(tail)

        // When the suffix is not found, the subtitle is shown without any colour.
        if (startIndex != -1) {
            // Colour the app-name-length text right before the appended suffix
            spannable.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        this@HWAutoStartGuideActivity, R.color.prems_highlight
                    )
                ),
                startIndex - appName.length,
                startIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        binding.subtitleText.text = spannable
        lottieBitmap = AppUtil.applyLottieAppIcon(
            this@HWAutoStartGuideActivity, binding.animation, 90, 90
        )
    }

    override fun setupViews() {
        EventLogger.logEvent(PermissionEvents.perms_guide_show_autostart, intentBundle)
        with(binding) {
            settingsButton.setOnClickListener {
                // Taps that AppUtil.isRapidClick reports are ignored, so repeated taps do not
                // relaunch the settings screen.
                if (AppUtil.isRapidClick()) return@setOnClickListener
                openAutoStartSettings()
            }
        }
    }

    /**
     * The launcher is created as a property initializer, so registration happens during
     * construction, before the activity starts, as the Activity Result API requires. Any result,
     * including a cancel, calls killBackgroundSettings and then finishes this guide.
     */
    private val settingsLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        PermissionUtils.killBackgroundSettings(this@HWAutoStartGuideActivity)
        finish()
    }

    private fun openAutoStartSettings() {
        try {
            settingsLauncher.launch(
                PermissionUtils.getHuaweiAutoStartIntent(this@HWAutoStartGuideActivity)
            )
        } catch (e: Exception) {
            // Falls back to the general settings screen when the vendor intent throws. This launch
            // sits outside the try, so its own failure is not caught.
            settingsLauncher.launch(Intent("android.settings.SETTINGS"))
        }
    }

    override fun onDestroy() {
        // Stops the animation and drops its composition listeners before the icon bitmap it was
        // given is recycled.
        binding.animation.cancelAnimation()
        binding.animation.removeAllLottieOnCompositionLoadedListener()
        lottieBitmap?.recycle()
        super.onDestroy()
    }

    companion object HWAutoStartLauncher {
        // When true, the next launch shows the animated guide and clears the flag
        var firstLaunch = false

        /**
         * Stores the caller's bundle under "intent_bundle", the key that init reads back. A null
         * bundle leaves the extra null.
         */
        fun start(context: Context, intentBundle: Bundle?) = context.startActivity(
            Intent(context, HWAutoStartGuideActivity::class.java).apply {
                putExtra("intent_bundle", intentBundle)
            }
        )
    }
}
