package dialogs

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.LifecycleOwner
import com.zendelix.showcase.framework.BaseFragment

/**
 * Base of the app's dialogs: hands listeners to annotated fields as [BaseFragment] does, shows
 * further dialogs over itself and tells a [DismissListener] when the user closed it unanswered.
 */
open class AppDialogFragment : AppCompatDialogFragment() {

    /**
     * Told when the user closed a dialog without a choice; the nearest parent fragment, target
     * fragment or activity implementing it is.
     */
    interface DismissListener {
        fun onDialogDismissed(fragment: AppDialogFragment?)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        BaseFragment.injectListeners(this)
    }

    /**
     * The user closed the dialog without a choice (back, a touch outside, cancel). A dialog that
     * closes on a choice (a list item) is not reported, so its host can go on with the choice.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        BaseFragment.findListener(this, DismissListener::class.java)?.onDialogDismissed(this)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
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
