package app.deeplink

import android.app.Dialog
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import dialogs.AppDialogFragment
import com.zendelix.showcase.framework.BaseFragment
import binding.ViewBinding
import app.viewmodel.FileCopyViewModel

/**
 * Copies each source Uri to its paired target through FileCopyViewModel, shows a non-cancelable
 * progress dialog, and dismisses itself once results arrive.
 */
class CopyFileDialogFragment : AppDialogFragment() {

    interface CopyFileListener {
        fun onCopyResult(fragment: CopyFileDialogFragment, resultUri: Uri?)
    }

    @BaseFragment.Listener
    private var listener: CopyFileListener? = null

    private lateinit var viewModel: FileCopyViewModel
    private lateinit var messageView: TextView

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val fromUris = arguments?.run {
            getParcelableArrayList<Uri>(ARGUMENT_FROM_MULTIPLE_URI)
        } ?: throw IllegalArgumentException("missing fromUri: CopyFileDialogFragment should be created via one of the newInstance() methods")
        val toUris = arguments?.run {
            getParcelableArrayList<Uri>(ARGUMENT_TO_MULTIPLE_URI)
        } ?: throw IllegalArgumentException("missing toUri: CopyFileDialogFragment should be created via one of the newInstance() methods")
        // Pairs sources and targets by index, so both lists need equal length; see newInstance.
        val uris = fromUris.mapIndexed { index, fromUri -> Pair(fromUri, toUris[index]) }.toMap()
        // Observed with viewLifecycleOwner so the observer is removed with the view. A null or
        // empty result gives one null callback, otherwise one callback per Uri.
        viewModel.copyUris(uris).observe(viewLifecycleOwner) { toUris ->
            if (toUris.isNullOrEmpty()) {
                listener?.onCopyResult(this, null)
            } else {
                toUris.forEach { toUri ->
                    listener?.onCopyResult(this, toUri)
                }
            }
            // Runs after either branch, so every result closes the dialog.
            dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(FileCopyViewModel::class.java)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Back presses and outside touches are ignored, so the user cannot close the dialog before
        // the copy result arrives.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = ViewBinding.inflate(com.zendelix.zugspitzregion.R.layout.fragment_progress_dialog, inflater, container)
        messageView = binding.findView(com.zendelix.zugspitzregion.R.id.message) as TextView
        return binding.root
    }

    companion object {

        /**
         * Create a new instance of this fragment to copy a given file (represented by [fromUri]) to
         * a new location (represented by [toUri]).
         *
         * The result, if any, will be delivered via [CopyFileListener].
         * If unsuccessful, the result will be null.
         */
        @JvmStatic
        fun newInstance(fromUri: Uri, toUri: Uri) : CopyFileDialogFragment {
            return newInstance(mapOf(Pair(fromUri, toUri)))
        }

        /**
         * Create a new instance of this fragment to copy a map of files (map keys represent "from uris",
         * map values represent "to uris").
         *
         * The result, if any, will be delivered via [CopyFileListener].
         * If unsuccessful, the result will be null.
         */
        @JvmStatic
        fun newInstance(uris: Map<Uri, Uri>): CopyFileDialogFragment {
            return CopyFileDialogFragment().apply {
                arguments = Bundle().apply {
                    // Keys and values of one map iterate in matching order, so index i in both
                    // lists forms one pair.
                    putParcelableArrayList(ARGUMENT_FROM_MULTIPLE_URI, ArrayList(uris.keys))
                    putParcelableArrayList(ARGUMENT_TO_MULTIPLE_URI, ArrayList(uris.values))
                }
            }
        }

        private const val ARGUMENT_FROM_MULTIPLE_URI = "argument_from_multiple_uri"
        private const val ARGUMENT_TO_MULTIPLE_URI = "argument_to_multiple_uri"
    }
}
