package kjv.bible.daily

import android.app.Application
import com.blankj.utilcode.util.Utils
import wj.PayManager

class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        // utilcode's own init provider is not merged into this manifest
        Utils.init(this)
        // Google Play billing: PayCall and QueryCall take PayManager's client
        PayManager.instance.init(this)
    }

    companion object {
        lateinit var instance: MyApplication
            private set
    }
}
