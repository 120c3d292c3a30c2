package dialogs

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.LifecycleOwner
import com.zendelix.showcase.framework.BaseFragment

/**
 * Base of the app's dialogs: hands listeners to annotated fields as [BaseFragment] does, shows
 * further dialogs over itself and tells a [DismissListener] when it is gone.
 */
open class AppDialogFragment : AppCompatDialogFragment() {

    /**
     * Told when a dialog was dismissed; the nearest parent fragment, target fragment or activity
     * implementing it is.
     */
    interface DismissListener {
        fun onDialogDismissed(fragment: AppDialogFragment?)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        BaseFragment.injectListeners(this)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        BaseFragment.findListener(this, DismissListener::class.java)?.onDialogDismissed(this)
        context?.let { DialogClosedReceiver.sendClosed(it, javaClass) }
    }

    fun navigator(): BaseFragment.Navigator? = activity as? BaseFragment.Navigator

    val navigationDelegate: BaseFragment.NavigationDelegate = BaseFragment.delegateFor(this)

    /**
     * The view's lifecycle while the dialog has a view, otherwise the fragment's.
     */
    fun lifecycleOwner(): LifecycleOwner = if (view != null) viewLifecycleOwner else this

    fun showDialog(dialog: DialogFragment?, tag: String?) = BaseFragment.showDialog(this, dialog, tag)

    fun close() = dismissAllowingStateLoss()
}
