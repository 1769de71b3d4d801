/*
 * onCreate sets the shared base layout and inflates the subclass's binding for its container. It
 * then adds the binding's root and calls init and setupViews in that order.
 */
package base

import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding
import kjv.bible.daily.verse.prayer.R

/** A screen with a title bar above the content of its binding. */
abstract class BaseViewBindingActivity<VB : ViewBinding> : AppCompatActivity() {

    lateinit var binding: VB
        private set

    abstract fun inflateBinding(root: ViewGroup): VB

    open fun init() {}

    open fun setupViews() {}

    fun setTitleText(title: CharSequence) {
        // This works only after onCreate has set the content view. Before that the lookup returns
        // null and !! throws.
        findViewById<TextView>(R.id.base_title)!!.text = title
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base_binding)
        val container = findViewById<ViewGroup>(R.id.base_container)!!
        binding = inflateBinding(container)
        container.addView(binding.root)
        // binding is set before init runs, so both hooks may read it.
        init()
        setupViews()
    }
}
