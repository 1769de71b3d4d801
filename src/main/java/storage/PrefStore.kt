package storage

import android.content.Context
import android.content.SharedPreferences

/** The app's own key-value settings (push times, reminder switches), kept in one SharedPreferences file. */
class PrefStore private constructor(private val prefs: SharedPreferences) {

    fun getLong(key: String, def: Long): Long = prefs.getLong(key, def)

    fun putLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()

    fun getBoolean(key: String, def: Boolean): Boolean = prefs.getBoolean(key, def)

    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    companion object {
        fun getInstance(context: Context) =
            PrefStore(context.getSharedPreferences("app_settings", Context.MODE_PRIVATE))
    }
}
