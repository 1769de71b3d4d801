package lk

/** Whether the Flutter engine is up to answer queries (set by MainActivity). */
object FlutterBridge {
    @Volatile
    private var ready = false

    fun isReady() = ready

    fun setReady(ready: Boolean) {
        this.ready = ready
    }
}
