package app.permissions

import android.os.Build

/** Which vendor ROM the device runs, by its manufacturer (Honor counts as Huawei). */
object RomChecker {
    private fun maker() = Build.MANUFACTURER.orEmpty().lowercase()

    fun isMiui() = maker() == "xiaomi"

    fun isVivo() = maker() == "vivo"

    fun isOppo() = maker() == "oppo"

    fun isHuawei() = maker() == "huawei" || maker() == "honor"
}
