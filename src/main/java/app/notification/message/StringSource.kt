/*
 * Supplies a default getString that resolves resource ids through the application context.
 */
package app.notification.message

import com.blankj.utilcode.util.Utils

interface StringSource {

    fun getString(id: Int): String {
        return Utils.getApp().getString(id);
    }
}
