/*
 * Shows a progress dialog while a sharing link for an item is loaded, then starts an intent for
 * that link. newInstance stores the item id and title in the arguments. onCreate obtains the
 * ShareImageViewModel, and onActivityCreated requires both arguments, asks the model for the link
 * and observes the result. shareOrToast either toasts on a null result or starts the intent that
 * UriIntentFactory builds from the link's url and the title, and then dismisses the dialog.
 */
package app.deeplink

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import binding.ViewBinding as LayoutBinder
import dialogs.AppDialogFragment
import app.viewmodel.ShareImageViewModel
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.community.share.ShareableObject
import com.zendelix.showcase.UriIntentFactory

class ShareDialogFragment : AppDialogFragment() {

    companion object {
        @JvmStatic
        fun newInstance(id: String, title: String): ShareDialogFragment {
            return ShareDialogFragment().apply {
                arguments = Bundle().apply {
                    putString("ooi_id", id)
                    putString("ooi_title", title)
                }
            }
        }
    }

    private lateinit var viewModel: ShareImageViewModel
    private lateinit var messageView: TextView

    private fun shareOrToast(title: String, shareable: ShareableObject?) {
        // Does nothing once the state is saved or the fragment is detached, because dismissing
        // after state is saved throws. In that case the result is dropped and the dialog stays
        // open.
        if (!isStateSaved && !isDetached) {
            if (shareable == null) {
                Toast.makeText(requireContext(), R.string.no_server_connect, Toast.LENGTH_SHORT).show()
            } else {
                startActivity(UriIntentFactory.createUrlIntent(requireContext(), shareable.url, title))
            }
            dismiss()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Missing arguments fail at once with IllegalArgumentException instead of loading with a
        // null id or title.
        val id = arguments?.getString("ooi_id")
                ?: throw IllegalArgumentException("Must not be started without id argument")
        val title = arguments?.getString("ooi_title")
                ?: throw IllegalArgumentException("Must not be started without title argument")
        viewModel.loadSharingLink(id).observe(lifecycleOwner()) { shareable ->
            shareOrToast(title, shareable)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel = ViewModelProvider(this).get(ShareImageViewModel::class.java)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        dialog.setCancelable(true)
        // Unlike the document dialog, a tap outside also cancels this one.
        dialog.setCanceledOnTouchOutside(true)

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = LayoutBinder.inflate(com.zendelix.zugspitzregion.R.layout.fragment_progress_dialog, inflater, container).also {
            messageView = it.view(com.zendelix.zugspitzregion.R.id.message) as TextView
        }
        return view.root()
    }

}
