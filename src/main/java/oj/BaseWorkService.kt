package oj

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * A long-running work service: each start command starts the work unless it is running
 * (or restarts it when asked to); a removed task is handed to onHandleWork.
 */
abstract class BaseWorkService : Service() {
    private var foregroundShowing = false

    abstract fun shouldRestart(intent: Intent?, flags: Int, startId: Int): Boolean?

    abstract fun isWorkRunning(intent: Intent?, flags: Int, startId: Int): Boolean?

    abstract fun startWork(intent: Intent?, flags: Int, startId: Int)

    abstract fun stopWork(intent: Intent?, flags: Int, startId: Int)

    abstract fun onBind(intent: Intent?, v: Void?): IBinder?

    abstract fun onHandleWork(intent: Intent?)

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (shouldRestart(intent, flags, startId) == true) {
            stopWork(intent, flags, startId)
            startWork(intent, flags, startId)
        } else if (isWorkRunning(intent, flags, startId) != true) {
            startWork(intent, flags, startId)
        }
        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = onBind(intent, null)

    override fun onTaskRemoved(rootIntent: Intent?) {
        onHandleWork(rootIntent)
    }

    fun isForegroundShowing(): Boolean = foregroundShowing

    fun afterForegroundStart() {
        foregroundShowing = true
    }
}
