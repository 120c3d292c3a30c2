/*
 * Shows the documents of an item being edited, with a title, one row for each document and an add
 * button, all built in code. setDocuments may come before the view exists or after it: the list is
 * kept in documents and drawn whenever rows is present. Tapping a row opens a view/remove dialog.
 * The add button opens the system picker for a PDF, and onActivityResult hands the result on. Both
 * go only to the Callbacks host. The fragment never changes its own list; the host must call
 * setDocuments again.
 */
package app.edit

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.ooi.verbose.Document
import com.zendelix.showcase.framework.BaseFragment

/**
 * The documents (PDF files) of an item being edited: a row per document, which offers viewing or
 * removing it, and a button that picks a new one from the device. The [Callbacks] among the hosts
 * do the work.
 */
class DocumentsFragment : BaseFragment() {

    interface Callbacks {
        fun onDocumentPicked(fragment: DocumentsFragment, uri: Uri)

        fun onDocumentAction(fragment: DocumentsFragment, documentId: String, action: DocumentAction)
    }

    enum class DocumentAction {
        VIEW,
        REMOVE
    }

    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private var rows: LinearLayout? = null

    private var documents: List<Document> = emptyList()

    private val callbacks get() = findListener(this, Callbacks::class.java)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val rows = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        this.rows = rows
        // Draws any documents that setDocuments stored before the view existed.
        showDocuments()
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply { text = arguments?.getString(ARG_TITLE) })
            addView(rows)
            addView(Button(context).apply {
                setText(R.string.add_document)
                setOnClickListener { pickDocument() }
            })
        }
    }

    override fun onDestroyView() {
        // Dropping the view means a later setDocuments only stores the list.
        rows = null
        super.onDestroyView()
    }

    fun setDocuments(documents: List<Document>?) {
        this.documents = documents.orEmpty()
        showDocuments()
    }

    private fun showDocuments() {
        // Without a view the list is kept and drawn in the next onCreateView.
        val rows = rows ?: return
        // Rows are rebuilt from scratch on every call, so a shorter list leaves no stale rows.
        rows.removeAllViews()
        documents.forEach { document ->
            rows.addView(TextView(rows.context).apply {
                // Shows the title, or the id when there is no title; if both are null, the row is
                // empty.
                text = document.title ?: document.id
                setPadding(0, 16, 0, 16)
                setOnClickListener { showActions(document) }
            })
        }
    }

    private fun showActions(document: Document) {
        // A document without an id opens no dialog, because the callbacks identify documents by
        // id.
        val id = document.id ?: return
        // The dialog items are matched to actions by position: which 0 is VIEW and 1 is REMOVE.
        // The labels and the enum order must stay in step.
        val actions = DocumentAction.values()
        AlertDialog.Builder(requireContext())
            .setTitle(document.title)
            .setItems(arrayOf(getString(R.string.view), getString(R.string.remove))) { _, which ->
                callbacks?.onDocumentAction(this, id, actions[which])
            }
            .show()
    }

    private fun pickDocument() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
            .setType("application/pdf")
            .addCategory(Intent.CATEGORY_OPENABLE)
        // PICK_DOCUMENT (3) is the code that onActivityResult checks against.
        startActivityForResult(intent, PICK_DOCUMENT)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // A cancelled pick, another request code or a result without a uri reports nothing.
        if (requestCode == PICK_DOCUMENT && resultCode == Activity.RESULT_OK && uri != null) {
            callbacks?.onDocumentPicked(this, uri)
        }
    }

    companion object {
        private const val ARG_TITLE = "title"
        private const val PICK_DOCUMENT = 3

        @JvmStatic
        fun newInstance(title: String?): DocumentsFragment = DocumentsFragment().apply {
            arguments = Bundle().apply { putString(ARG_TITLE, title) }
        }
    }
}
