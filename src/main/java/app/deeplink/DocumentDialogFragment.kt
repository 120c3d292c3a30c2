/*
 * Shows a progress dialog while a document is turned into a local file, then hands that file to
 * another app for viewing. A caller builds the dialog through one of the two factories, which
 * store either a Document or a Uri in the arguments. onCreate obtains the DocumentViewModel, and
 * onActivityCreated picks the matching loader and observes its result. For each emitted result,
 * openDocument either shows a no-connection toast for null or launches a view intent, and it
 * dismisses the dialog either way.
 */
package app.deeplink

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import binding.ViewBinding as LayoutBinder
import dialogs.AppDialogFragment
import app.viewmodel.DocumentViewModel
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.ooi.verbose.Document
import com.zendelix.sdk.utils.BundleUtils
import java.io.File

class DocumentDialogFragment : AppDialogFragment() {

    companion object {
        @JvmStatic
        fun newInstance(document: Document): DocumentDialogFragment {
            return DocumentDialogFragment().apply {
                arguments = Bundle().apply {
                    // Stored under the same key that onActivityCreated reads back with
                    // BundleUtils.getDocument, so the two keys must stay identical.
                    BundleUtils.put(this, "argument_document", document)
                }
            }
        }

        /**
         * The same for a file given by its uri (a content: or file: link opened in the app).
         */
        @JvmStatic
        fun newInstance(uri: Uri): DocumentDialogFragment =
            DocumentDialogFragment().apply { arguments = Bundle().apply { putParcelable("argument_uri", uri) } }
    }

    private lateinit var viewModel: DocumentViewModel

    /**
     * A null file counts as a failed load and is only toasted. Otherwise the file is exposed
     * through FileProvider under the authority given below, and getUriForFile throws if no
     * matching provider path covers the file.
     */
    private fun openDocument(file: File?) {
        if (file == null) {
            Toast.makeText(requireContext(), R.string.no_server_connect, Toast.LENGTH_SHORT).show()
        } else {
            val uri = FileProvider.getUriForFile(requireContext(), "com.zendelix.zugspitzregion.files", file)
            val intent = Intent(Intent.ACTION_VIEW, uri).apply {
                // Lets the receiving app read the content uri without holding storage permission
                // itself.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }

            // Checks that some app can handle the intent first, since startActivity would
            // otherwise throw ActivityNotFoundException.
            if (intent.resolveActivity(requireContext().packageManager) != null) {
                startActivity(intent)
            } else {
                Toast.makeText(context, R.string.document_no_app, Toast.LENGTH_LONG).show()
            }
        }

        // Runs on both branches, so every emitted result closes the dialog.
        dismiss()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val document = arguments?.let { BundleUtils.getDocument(it, "argument_document") }
        val uri = arguments?.getParcelable<Uri>("argument_uri")
        // A Document wins when both arguments are present, and with neither the fragment fails at
        // once.
        val data = when {
            document != null -> viewModel.getDocumentFile(document)
            uri != null -> viewModel.getDocumentFromUri(uri)
            else -> throw IllegalArgumentException("Fragment must not be started without arguments")
        }
        // viewModel is already set here because onCreate runs before onActivityCreated.
        data.observe(lifecycleOwner()) { file: File? ->
            openDocument(file)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel = ViewModelProvider(this).get(DocumentViewModel::class.java)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        dialog.setCancelable(true)
        // Back press may cancel the dialog, but a tap outside it does not.
        dialog.setCanceledOnTouchOutside(false)

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return LayoutBinder.inflate(com.zendelix.zugspitzregion.R.layout.fragment_progress_dialog, inflater, container).root()
    }

}
