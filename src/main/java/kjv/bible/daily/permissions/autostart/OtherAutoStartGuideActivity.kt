/*
 * Shows a full-screen hint with the app's name and an animated app icon, using a plain
 * AppCompatActivity rather than the shared base activity. onCreate inflates the binding, logs the
 * show event with the forwarded bundle, then fills the views and wires the close handling. The
 * close button, a tap anywhere on the root and the back button each finish the activity with no
 * transition animation. onDestroy releases the animation and recycles the icon bitmap.
 */
package kjv.bible.daily.permissions.autostart

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import ui.binding.PermissionHintBinding
import events.PermissionEvents
import app.permissions.AppUtil
import app.permissions.EventLogger

class OtherAutoStartGuideActivity : AppCompatActivity() {

    /**
     * Nullable, so every access goes through safe calls. It is set once in onCreate.
     */
    private var binding: PermissionHintBinding? = null
    private var lottieBitmap: Bitmap? = null
    private var intentBundle: Bundle? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content view is set before init, which reads its views from this binding.
        binding = PermissionHintBinding.inflate(layoutInflater).also { setContentView(it.root) }

        intentBundle = intent.getBundleExtra("intent_bundle")
        EventLogger.logEvent(PermissionEvents.perms_guide_show_autostart, intentBundle)

        init()
        setupRootClick()
    }

    private fun init() {
        binding?.run {
            val appName = AppUtil.getAppName(this@OtherAutoStartGuideActivity)
            hintText.text = getString(R.string.prems_autostart_guide_content, appName)
            closeButton.setOnClickListener { onCloseClicked() }
            // The returned bitmap is kept so onDestroy can recycle it.
            lottieBitmap = AppUtil.applyLottieAppIcon(
                this@OtherAutoStartGuideActivity, animation, 90, 90
            )
        }
    }

    private fun onCloseClicked() {
        finish()
        // Zero resources turn off the exit animation. The call is deprecated on newer APIs, hence
        // the suppression.
        @Suppress("DEPRECATION")
        overridePendingTransition(0, 0)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after super.onDestroy. It stops the animation and drops its listeners before the
        // bitmap is recycled.
        binding?.animation?.run {
            cancelAnimation()
            removeAllLottieOnCompositionLoadedListener()
        }
        lottieBitmap?.recycle()
    }

    private fun setupRootClick() {
        binding?.root?.setOnClickListener { onRootClicked() }
    }

    private fun onRootClicked() {
        finish()
        @Suppress("DEPRECATION")
        overridePendingTransition(0, 0)
    }

    /**
     * Back closes the hint the same way the close button does, without a transition.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        finish()
        @Suppress("DEPRECATION")
        overridePendingTransition(0, 0)
    }

    companion object OtherAutoStartLauncher {
        /**
         * Passes the caller's bundle so onCreate can log the show event with it. No NEW_TASK flag
         * is added, so context must be able to start activities directly.
         */
        fun start(context: Context, intentBundle: Bundle?) {
            Log.d("OtherAutoStart", "startOtherAutoStart")
            context.startActivity(
                Intent(context, OtherAutoStartGuideActivity::class.java).apply {
                    putExtra("intent_bundle", intentBundle)
                }
            )
        }
    }
}
