package app.notification.message

import com.blankj.utilcode.util.Utils

interface StringSource {

    fun getString2(id: Int): String {
        return Utils.getApp().getString(id);
    }
}
