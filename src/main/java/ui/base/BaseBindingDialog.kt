package ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.viewbinding.ViewBinding

/** A dialog whose content is its binding: listeners are bound, then the content is shown. */
abstract class BaseBindingDialog<VB : ViewBinding> : DialogFragment() {

    var binding: VB? = null
        private set

    abstract fun createBinding(): VB

    abstract fun onShowContent()

    abstract fun bindListeners()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        createBinding().also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindListeners()
        onShowContent()
    }
}
