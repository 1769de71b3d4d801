package norrerio

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

/** Whether an ad may be shown in an activity (or in a view's context): not while it finishes or after it is destroyed. */
object ActivityChecker {

    fun isValid(activity: Activity): Boolean = !activity.isFinishing && !activity.isDestroyed

    fun isValid(context: Context): Boolean {
        var c: Context? = context
        while (c is ContextWrapper && c !is Activity) c = c.baseContext
        return c !is Activity || isValid(c)
    }
}
