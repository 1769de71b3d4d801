package kjv.bible.daily

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.lifecycleScope
import app.push.FlutterEngineHolder
import app.push.PushSettings
import app.push2.NotifyManager
import app.push2.PushHostType
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import kjv.bible.daily.pigeon.PigeonMain
import kjv.bible.daily.pigeon.PigeonNotification.PageType
import kjv.bible.daily.pigeon.PigeonNotification.PushType
import kotlinx.coroutines.launch
import norrerio.NorreRioPlugin

/** The launcher: hosts the Flutter engine, registers the ad plugin (channel "norrerio") and sets the bridges to the Flutter side. */
class MainActivity : FlutterActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        NotifyManager.start()
        NotificationLiveService.startService(this)
        onPushIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        onPushIntent(intent)
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        flutterEngine.plugins.add(NorreRioPlugin())
        FlutterEngineHolder.flutterMain = PigeonMain.FlutterMain(flutterEngine.dartExecutor)
    }

    /** A notification tap: records the clicks the push rules read; the extras stay on the intent for the Flutter side. */
    private fun onPushIntent(intent: Intent) {
        val from = intent.getSerializableExtra("push_nav_from") as? PushType ?: return
        val to = intent.getSerializableExtra("push_nav_to") as? PageType
        val params = intent.getBundleExtra("push_other_params")?.apply { classLoader = this@MainActivity.classLoader }
        Log.d("MainActivity", "push tap: host=${intent.getSerializableExtra("push_host_type") as? PushHostType} " +
                "from=$from to=$to id=${intent.getSerializableExtra("push_id")} params=${params?.keySet()}")
        val now = System.currentTimeMillis()
        when {
            from == PushType.QUIZ -> PushSettings.setLastQuizPushTime(now)
            from == PushType.RESIDENT && to == PageType.HOME -> PushSettings.setLastResidentDayBtnTime(now)
            from == PushType.RESIDENT && to == PageType.AMEN -> PushSettings.setLastResidentAmenBtnTime(now)
        }
        if (from == PushType.RESIDENT) {
            lifecycleScope.launch { NotificationLiveService.refreshForegroundNotification(this@MainActivity) }
        }
    }

    override fun onDestroy() {
        FlutterEngineHolder.flutterMain = null
        super.onDestroy()
    }
}
