package app.push

import kjv.bible.daily.pigeon.PigeonMain
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/** The Flutter side's query API, set by MainActivity when its engine is configured. */
object FlutterEngineHolder {
    @Volatile
    var flutterMain: PigeonMain.FlutterMain? = null
}

/** Asks the Flutter side through [call] and waits for its reply; [default] without an engine or an answer. */
suspend fun <T> PigeonMain.FlutterMain?.wrap(
    default: T,
    call: PigeonMain.FlutterMain.(PigeonMain.FlutterMain.Reply<T>) -> Unit
): T {
    val main = this ?: return default
    return suspendCancellableCoroutine { cont ->
        main.call(PigeonMain.FlutterMain.Reply<T> { reply -> cont.resume(reply ?: default) })
    }
}
