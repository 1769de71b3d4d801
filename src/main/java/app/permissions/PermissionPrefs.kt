/*
 * Stores and reads boolean flags in a private preferences file; a null context or a failure to
 * open the file makes writes do nothing and reads return false.
 */
package app.permissions

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils

object PermissionPrefs {
    fun putFlag(ctx: Context?, key: String?, enable: Boolean) {
        // Empty or null keys are dropped without writing anything.
        if (TextUtils.isEmpty(key)) return
        val sp = getPrefs(ctx) ?: return
        val e = sp.edit()
        e.putBoolean(key, enable)
        e.apply()
    }

    fun getFlag(ctx: Context?, key: String?): Boolean {
        val sp = getPrefs(ctx) ?: return false
        return sp.getBoolean(key, false)
    }

    fun getPrefs(ctx: Context?): SharedPreferences? {
        return try {
            ctx?.getSharedPreferences("lib_prems", Context.MODE_PRIVATE)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
