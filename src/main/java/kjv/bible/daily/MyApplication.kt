package kjv.bible.daily

import android.app.Application
import app.analysis.AppAnalytics
import app.permissions.EventLogger
import common.Analytics
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import com.blankj.utilcode.util.Utils
import com.garvotia.android.multi.admanager.AppOpenManager
import kjv.bible.daily.verse.prayer.R
import paysupport.AppContext
import wj.PayManager

class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        // utilcode's own init provider is not merged into this manifest
        Utils.init(this)
        // analytics from the settings in res/values/analytics.xml: device ids, the session start and the
        // foreground tracker run from here
        AppAnalytics.getInstance().init(
            this, getString(R.string.analytics_url), getString(R.string.analytics_language),
            getString(R.string.analytics_channel), resources.getInteger(R.integer.analytics_app_id),
            getString(R.string.analytics_app_key), getString(R.string.analytics_game_id)
        )
        // the periodic heartbeat, each minute like the app's other timers (the start-up one is sent by init)
        AppAnalytics.getInstance().scheduleHeartbeat(60_000L)
        // the permission screens' and dialogs' events go to analytics
        EventLogger.setLogger { id, bundle -> Analytics.logEvent(id.name, bundle) }
        // Google Play billing: PayCall and QueryCall take PayManager's client; what it restores on connecting goes to Dart
        AppContext.instance.restoreCallback = MainActivity.restoreCallback
        PayManager.instance.init(this)
        // the channel of NotificationLiveService's resident notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager::class.java)!!.createNotificationChannel(
                NotificationChannel("foreground_notification", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW)
            )
        }
        // the shared pool's app-open ad when the user comes back to the app (it observes the process lifecycle)
        appOpenManager = AppOpenManager()
    }

    lateinit var appOpenManager: AppOpenManager
        private set

    companion object {
        lateinit var instance: MyApplication
            private set
    }
}
