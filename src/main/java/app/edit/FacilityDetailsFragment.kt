/*
 * Hosts the editor for a facility's long text and its activity categories. newInstance or
 * createFromFacility puts the values into the arguments, and onCreateView reads them back to
 * prefill the text field and the activities button. Each text edit goes straight to the listener.
 * A category pick opens a child CategoryPickerFragment, whose onActivitiesSelected callback
 * converts the chosen tree nodes into Category objects, refreshes the button and notifies the
 * listener. selectedActivities keeps the latest selection so that the next picker opens with it
 * preselected.
 */
package app.edit

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.Toolbar

import com.zendelix.framework.views.SelectionButton
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.category.Category
import com.zendelix.sdk.objects.category.CategoryTree
import com.zendelix.sdk.objects.ooi.Texts
import com.zendelix.sdk.objects.ooi.verbose.Facility
import com.zendelix.sdk.utils.BundleUtils
import com.zendelix.sdk.utils.UriBuilder
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.framework.ModuleFragment as ToolbarFragment
import com.zendelix.zugspitzregion.R as AppR

import app.category.CategoryTreeLiveData
import utils.FragmentUtils
import binding.ViewBinding as InflatedLayout
import app.picker.CategoryPickerFragment
import app.text.SimpleTextWatcher
import pe.TextViewUtils

class FacilityDetailsFragment : ToolbarFragment(), CategoryPickerFragment.CategoryPickerListener {

    /**
     * Implemented by the host, which receives every edit; this fragment keeps no copy of the
     * edited text.
     */
    interface Callbacks {
        fun onTextChanged(key: TextSection, text: String)
        fun onActivitiesChanged(activities: List<Category>)
    }

    /**
     * Every call on it uses a safe call, so edits made while it is null are dropped.
     */
    @Suppress("unused")
    @BaseFragment.Injected
    var listener: Callbacks? = null

    /**
     * Kept as a field so onActivitiesSelected can update the subtext after onCreateView; it is
     * null before the view exists.
     */
    private var activitiesButton: SelectionButton? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val layout = InflatedLayout.inflate(
            AppR.layout.fragment_edit_facility_details_module,
            inflater,
            container
        )

        val toolbar = layout.findView(AppR.id.toolbar) as Toolbar?
        setupToolbar(toolbar)

        // The argument key is the enum constant's name, matching the putString(it.key.name, …)
        // call in newInstance.
        val textLong = layout.findEditText(AppR.id.edit_text_long)
        TextViewUtils.setText(textLong, arguments?.getString(TextSection.LONG.name))
        // The watcher is attached after the prefill, so the initial text is not reported to the
        // listener as an edit.
        textLong?.addTextChangedListener(createTextWatcher(TextSection.LONG))

        activitiesButton = layout.findView(AppR.id.button_activities) as SelectionButton?
        val activities = arguments?.let {
            BundleUtils.getCategories(it, "arg_activities")
        }
        // The subtext is set only when at least one activity exists; for example, titles "A" and
        // "B" are joined with the ", " separator.
        if (!activities.isNullOrEmpty()) {
            activitiesButton?.setSubText(UriBuilder.joinTokens(", ", activities.map { it.title }))
        }
        // Seeds the selection from the arguments; it is null when the arguments carry no
        // activities.
        selectedActivities = activities
        activitiesButton?.setOnClickListener {
            // The picker preselects the latest selection: the arguments' list until
            // onActivitiesSelected reports another.
            openActivityPicker(selectedActivities, it)
        }

        val root = layout.root
        setupRootView(root)

        return root
    }

    private var selectedActivities: List<Category>? = null

    /**
     * Preselection is passed to the picker as titles only, not ids.
     */
    private fun openActivityPicker(activities: List<Category>?, @Suppress("UNUSED_PARAMETER") button: View) {
        hideKeyboard()

        val builder = CategoryPickerFragment.builder()
            .source(CategoryTreeLiveData.TreeSource.ROUTING_TOUR_TREE)
            .title(getString(R.string.activities))
            .setMultiSelect(true)
            .setShowRoot(true)
            .setShowOnlyLeaves(false)
        // With a null list, the picker opens with nothing preselected.
        if (activities != null) {
            builder.setSelected(activities.map(Category::getTitle))
        }
        // The picker replaces the sub-module container and goes on the back stack, so Back returns
        // to this module. The call does nothing when FragmentUtils reports the fragment is not
        // alive.
        if (FragmentUtils.isAlive(this)) {
            childFragmentManager
                .beginTransaction()
                .replace(AppR.id.fragment_container_sub_module, builder.build())
                .addToBackStack(null)
                .commit()
        }
    }

    /**
     * Copies only id, title and ooiType from each tree node, then sends the whole replacement list
     * to the listener, which may be empty.
     */
    override fun onActivitiesSelected(activities: MutableList<CategoryTree>) {
        selectedActivities = activities.map { Category.builder().id(it.id).title(it.title).ooiType(it.ooiType).build() }
        activitiesButton?.setSubText(UriBuilder.joinTokens(", ", activities.map { it.title }))
        listener?.onActivitiesChanged(selectedActivities.orEmpty())
    }

    /**
     * The key is captured so the listener can tell which section changed; the full current text is
     * sent after every change.
     */
    private fun createTextWatcher(key: TextSection): TextWatcher = object : SimpleTextWatcher() {
        override fun onAfterTextChanged(editable: Editable) {
            listener?.onTextChanged(key, editable.toString())
        }
    }

    companion object {

        @JvmStatic
        fun createFromFacility(facility: Facility): FacilityDetailsFragment {
            val textValues = facility.texts.let { toTextValues(it) }
            val activities = facility.activities

            return newInstance(textValues, activities)
        }

        /**
         * Only the LONG section is copied. A null Texts or a null long value gives an empty map,
         * so no string argument is stored; for example, long "abc" gives {LONG: "abc"}.
         */
        private fun toTextValues(textValues: Texts?): Map<TextSection, String> {
            return mutableMapOf<TextSection, String?>().also {
                if (textValues != null) {
                    it[TextSection.LONG] = textValues.long
                }
            }.mapNotNull {
                if (it.value != null) it.key to it.value!! else null
            }.toMap()
        }

        /**
         * Texts are stored under each TextSection's name and categories under "arg_activities";
         * onCreateView reads both keys.
         */
        @JvmStatic
        fun newInstance(textValues: Map<TextSection, String>, activities: List<Category>): FacilityDetailsFragment {
            val arguments = Bundle().apply {
                putInt("module_title_id", R.string.details)

                textValues.forEach {
                    putString(it.key.name, it.value)
                }
                BundleUtils.putCategories(this, "arg_activities", activities)
            }
            return FacilityDetailsFragment().apply {
                this.arguments = arguments
            }
        }
    }
}
