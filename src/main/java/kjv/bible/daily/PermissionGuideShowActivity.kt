/*
 * Shows a single layout whose close button finishes the screen, and logs one analytics event on
 * creation and a different one if launching fails. The screen also finishes itself whenever it is
 * paused, so it stays open only while it is in the foreground.
 */
package kjv.bible.daily

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import common.Analytics
import kjv.bible.daily.verse.prayer.R

class PermissionGuideShowActivity : AppCompatActivity() {

    companion object {
        fun start(context: Context) {
            try {
                val intent = Intent(context, PermissionGuideShowActivity::class.java)
                // NEW_TASK lets start() work with a non-Activity context such as the application
                // context.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
                // Launch failures are swallowed here, and this separate event records them.
                Analytics.instance.trackEvent("new_permission", "new_permission_0")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_permission_show)
        findViewById<AppCompatImageView>(R.id.close)!!.setOnClickListener(::onCloseClick)
        Analytics.instance.trackEvent("new_permission", "new_permission_1")
    }

    private fun onCloseClick(view: View) {
        finish()
    }

    override fun onPause() {
        super.onPause()
        // The check avoids a second finish() when pause is caused by closing, so leaving the
        // screen in any way dismisses it.
        if (!isFinishing && !isDestroyed) {
            finish()
        }
    }
}
