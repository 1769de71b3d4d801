package kjv.bible.daily

import app.push.FlutterEngineHolder
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import kjv.bible.daily.pigeon.PigeonMain
import lk.FlutterBridge

/** The launcher: hosts the Flutter engine and sets the bridges to the Flutter side. */
class MainActivity : FlutterActivity() {

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        FlutterEngineHolder.flutterMain = PigeonMain.FlutterMain(flutterEngine.dartExecutor)
        FlutterBridge.setReady(true)
    }

    override fun onDestroy() {
        FlutterBridge.setReady(false)
        FlutterEngineHolder.flutterMain = null
        super.onDestroy()
    }
}
