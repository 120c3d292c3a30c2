/*
 * Creates forms for writing or editing a task or inspection. The factory functions only put the
 * task id, the inspection flag and an optional related item into the arguments. The fragment reads
 * them back: with an id, it loads the task asynchronously and fills the fields, while without one
 * it starts empty. Save checks the title, then updates the loaded task or creates a new one that
 * refers to the related item, and closes when the repository returns the stored task.
 */
package ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.RelatedOoi
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.snippet.TaskSnippet
import com.zendelix.sdk.objects.ooi.verbose.Task
import com.zendelix.sdk.utils.BundleUtils
import com.zendelix.showcase.framework.ModuleFragment
import com.zendelix.zugspitzregion.R

/**
 * The form in which a task (or an inspection) about an item is written or edited; saving stores
 * it in the user's tasks repository, which synchronises it with the server.
 */
object TaskFormFactory {

    /**
     * Argument keys, shared by the factory functions and TaskFormFragment, which reads them back.
     */
    private const val ARG_TASK_ID = "task_id"
    private const val ARG_INSPECTION = "inspection"
    private const val ARG_RELATED_OOI = "relatedOoi"

    /**
     * A form for the task [taskId], or for a new one about [relatedOoi] when [taskId] is null.
     */
    @JvmStatic
    fun newInstance(taskId: String?, inspection: Boolean, relatedOoi: RelatedOoi?): ModuleFragment =
        TaskFormFragment().apply {
            arguments = Bundle().apply {
                // A null id is stored as is and read back as null, which makes the form create a
                // new task.
                putString(ARG_TASK_ID, taskId)
                putBoolean(ARG_INSPECTION, inspection)
                // The related item is stored only when given; getRelatedOoi later yields it or
                // nothing.
                relatedOoi?.let { BundleUtils.put(this, ARG_RELATED_OOI, it) }
            }
        }

    /**
     * A form for the task that [snippet] stands for.
     */
    @JvmStatic
    fun create(snippet: TaskSnippet): ModuleFragment = newInstance(snippet.id, false, null)

    /**
     * A form for [task], about the item it refers to.
     */
    @JvmStatic
    fun create(task: Task): ModuleFragment = newInstance(task.id, false, task.reference)

    /**
     * The form itself; it gets its arguments only from the factory functions above.
     */
    class TaskFormFragment : ModuleFragment() {

        // Null until the load of an existing task completes; save uses it to choose between update
        // and create.
        private var task: Task? = null
        private lateinit var titleInput: EditText
        private lateinit var descriptionInput: EditText

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val context = inflater.context
            // The inspection flag only chooses the heading text; the saved task is built the same
            // way.
            val inspection = arguments?.getBoolean(ARG_INSPECTION) ?: false
            titleInput = EditText(context).apply { setHint(R.string.task_form_title_hint) }
            descriptionInput = EditText(context).apply { setHint(R.string.task_form_description_hint) }
            val save = Button(context).apply {
                setText(R.string.p3_save)
                setOnClickListener { save() }
            }
            val root = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                addView(TextView(context).apply {
                    setText(if (inspection) R.string.task_form_new_inspection else R.string.task_form_new_task)
                })
                addView(titleInput)
                addView(descriptionInput)
                addView(save)
            }
            setupRootView(root)
            return root
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // Without a task id there is nothing to load, and the fields stay empty for a new
            // task.
            val taskId = arguments?.getString(ARG_TASK_ID) ?: return
            RepositoryManager.instance(requireContext()).tasks.load(taskId).async { loaded ->
                if (loaded != null && isAdded) {
                    task = loaded
                    // The loaded text replaces whatever was in the fields when the result arrives.
                    titleInput.setText(loaded.title)
                    descriptionInput.setText(loaded.description)
                }
            }
        }

        private fun save() {
            // Only the title is trimmed; a title of spaces counts as empty and is rejected with an
            // error on the field, and nothing is saved.
            val title = titleInput.text.toString().trim()
            if (title.isEmpty()) {
                titleInput.error = getString(R.string.task_form_title_missing)
                return
            }
            val repository = RepositoryManager.instance(requireContext()).tasks
            // Copied into a local val so the null check also holds for the update call below.
            val existing = task
            val request = if (existing != null) {
                // newBuilder keeps the loaded task's other fields, such as its reference; the
                // description is saved untrimmed.
                repository.update(existing.newBuilder().title(title).description(descriptionInput.text.toString()).build())
            } else {
                // A new task refers to the item from the arguments, or to none when none was
                // passed.
                val related = BundleUtils.getRelatedOoi(arguments, ARG_RELATED_OOI)
                repository.create(
                    Task.builder()
                        .type(OoiType.TASK)
                        .title(title)
                        .description(descriptionInput.text.toString())
                        .reference(related)
                        .build()
                )
            }
            // The form closes only when a stored task comes back while it is still attached;
            // otherwise it stays open with its input.
            request.async { saved ->
                if (saved != null && isAdded) {
                    closeFragment()
                }
            }
        }
    }
}
