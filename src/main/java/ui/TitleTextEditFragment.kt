package ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.framework.ModuleFragment
import com.zendelix.zugspitzregion.R

/**
 * A form for the title and description of one of the user's own items: the item of the "ooi_id"
 * argument is loaded and updated, without one a new item is created. Saving stores it in its
 * repository on the device, which synchronises it with the server.
 */
abstract class TitleTextEditFragment<T : OoiDetailed> : ModuleFragment() {

    private var item: T? = null
    private lateinit var titleInput: EditText
    private lateinit var descriptionInput: EditText

    protected abstract fun repository(manager: RepositoryManager): Repository<T>

    /**
     * A new item with [title] and [description].
     */
    protected abstract fun newItem(title: String, description: String): T

    /**
     * [item] with [title] and [description].
     */
    protected abstract fun changedItem(item: T, title: String, description: String): T

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val toolbar = Toolbar(context)
        // With ids the typed text is kept while another screen (the map picker) is shown over the form.
        titleInput = EditText(context).apply { id = R.id.edit_title; setHint(R.string.task_form_title_hint) }
        descriptionInput = EditText(context).apply { id = R.id.edit_description; setHint(R.string.task_form_description_hint) }
        val save = Button(context).apply {
            setText(R.string.p3_save)
            setOnClickListener { save() }
        }
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(0xFFFFFFFF.toInt())
            addView(toolbar)
            addView(titleInput)
            addView(descriptionInput)
            addView(save)
        }
        setupToolbar(toolbar)
        setupRootView(root)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val id = arguments?.getString(ARG_OOI_ID) ?: return
        repository(RepositoryManager.instance(requireContext())).load(id)?.async { loaded ->
            if (loaded != null && isAdded) {
                item = loaded
                if (savedInstanceState == null) {
                    titleInput.setText(loaded.title)
                    descriptionInput.setText(loaded.description)
                }
            }
        }
    }

    private fun save() {
        val title = titleInput.text.toString().trim()
        if (title.isEmpty()) {
            titleInput.error = getString(R.string.task_form_title_missing)
            return
        }
        val description = descriptionInput.text.toString()
        val repository = repository(RepositoryManager.instance(requireContext()))
        val existing = item
        if (existing == null && arguments?.getString(ARG_OOI_ID) != null) return
        val request: BaseRequest<T> =
            if (existing != null) repository.update(changedItem(existing, title, description))
            else repository.create(newItem(title, description))
        request.async { saved ->
            if (saved != null && isAdded) {
                onSaved(saved)
            }
        }
    }

    /**
     * Called once [saved] is stored; the form closes.
     */
    protected open fun onSaved(saved: T) = closeFragment()

    companion object {
        const val ARG_OOI_ID = "ooi_id"

        /**
         * The arguments of a form for the item [ooiId] (a new one when null) titled [titleRes].
         */
        @JvmStatic
        fun formArguments(ooiId: String?, titleRes: Int): Bundle = Bundle().apply {
            putString(ARG_OOI_ID, ooiId)
            putInt(BaseFragment.ARG_MODULE_TITLE_ID, titleRes)
        }
    }
}
