package lk

import app.push.FlutterEngineHolder

/** Whether the Flutter engine is up to answer queries (MainActivity holds its FlutterMain while it is). */
object FlutterBridge {
    fun isReady() = FlutterEngineHolder.flutterMain != null
}
