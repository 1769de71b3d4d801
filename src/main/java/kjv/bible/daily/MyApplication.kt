package kjv.bible.daily

import android.app.Application
import com.blankj.utilcode.util.Utils

class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        // utilcode's own init provider is not merged into this manifest
        Utils.init(this)
    }

    companion object {
        lateinit var instance: MyApplication
            private set
    }
}
