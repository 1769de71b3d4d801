package util

import android.app.Activity
import android.view.LayoutInflater
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/** `val binding by ActivityViewBinding(XBinding::class.java, this)`: inflated and set as content on first read. */
class ActivityViewBinding<T : ViewBinding>(
    private val bindingClass: Class<T>,
    private val activity: Activity
) : ReadOnlyProperty<Any?, T> {

    private var binding: T? = null

    override fun getValue(thisRef: Any?, property: KProperty<*>): T =
        binding ?: bindingClass.getMethod("inflate", LayoutInflater::class.java)
            .invoke(null, activity.layoutInflater)
            .let { bindingClass.cast(it)!! }
            .also {
                activity.setContentView(it.root)
                binding = it
            }
}
