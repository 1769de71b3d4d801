/*
 * Shows a notification-permission hint card that closes itself after five seconds or on a tap.
 * start packs the guide mode and bundle into the intent. init reads them back, and only for mode 0
 * fills the text and logs the show event, then schedules the auto-close. If starting the activity
 * throws, start logs a perms_guide_show_none event instead.
 */
package kjv.bible.daily.permissions.autostart.guide

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import ui.binding.PermissionCardBinding
import events.PermissionEvents
import kjv.bible.daily.permissions.autostart.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.permissions.EventLogger
import java.util.concurrent.TimeUnit

class GuideUsageActivity : AppCompatActivity() {

    private lateinit var binding: PermissionCardBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PermissionCardBinding.inflate(layoutInflater).also { setContentView(it.root) }
        init()
        setupRootClick()
    }

    private fun init() {
        // A missing extra reads as 0, so an intent without a mode still gets the notify texts and
        // logging.
        val guideMode = intent.getIntExtra("KEY_GUIDE_MODE", 0)

        if (guideMode == 0) {
            binding.run {
                titleText.text = getString(R.string.prems_notify_guide_title)
                actionText.text = getString(R.string.prems_notify_guide_content)
            }
            val intentBundle = intent.getBundleExtra("intent_bundle")
            EventLogger.logEvent(PermissionEvents.perms_guide_show_notify, intentBundle)
        }

        // Close the guide automatically after a short delay
        lifecycleScope.launch {
            // lifecycleScope cancels this wait if the activity is destroyed first, so an earlier
            // close by tap does not lead to a second finish.
            delay(autoCloseDelayMs)
            finish()
        }
    }

    private fun setupRootClick() {
        binding.root.setOnClickListener { onCloseClicked() }
    }

    private fun onCloseClicked() {
        finish()
    }

    companion object GuideUsageLauncher {
        /**
         * 5 seconds, which is 5000 ms, the auto-close wait used in init.
         */
        private val autoCloseDelayMs = TimeUnit.SECONDS.toMillis(5)

        fun start(context: Context, guideMode: Int, intentBundle: Bundle?) {
            try {
                context.startActivity(
                    Intent(context, GuideUsageActivity::class.java).apply {
                        putExtra("KEY_GUIDE_MODE", guideMode)
                        putExtra("intent_bundle", intentBundle)
                        // Lets start work from a non-activity context; without this flag,
                        // startActivity from such a context throws.
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                )
            } catch (e: Throwable) {
                EventLogger.logEvent(
                    PermissionEvents.perms_guide_show_none,
                    intentBundle
                )
            }
        }
    }
}
