package app.picker

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ScrollView
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.search.SearchType
import com.zendelix.showcase.framework.BaseFragment

/**
 * Picks content types from a list of check boxes. A single selection is reported as soon as a
 * type is tapped and finishes the picker; a multiple one at every tick. The [Listener] among the
 * hosts gets the selection.
 */
class OoiPicker : BaseFragment() {

    interface Listener {
        fun onOoiTypesSelected(fragment: OoiPicker?, selectedOoiTypes: List<OoiType>?)

        fun onFragmentFinished(fragment: BaseFragment) {}
    }

    private val selected = linkedSetOf<OoiType>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val source = savedInstanceState ?: requireArguments()
        source.getStringArrayList(KEY_SELECTED)?.mapNotNull { OoiType.from(it) }?.let { selected.addAll(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val args = requireArguments()
        val hidden = args.getStringArrayList(KEY_HIDDEN).orEmpty().toSet()
        val rows = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        OoiType.values()
            .filter { it.mRawValue !in hidden && it != OoiType.OTHER }
            .filter { !args.getBoolean(KEY_SEARCHABLE_ONLY) || SearchType.from(it) != null }
            .forEach { type ->
                rows.addView(CheckBox(context).apply {
                    text = type.mRawValue
                    isChecked = type in selected
                    setOnClickListener { onTypeTapped(type, isChecked) }
                }, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        return ScrollView(context).apply { addView(rows) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putStringArrayList(KEY_SELECTED, ArrayList(selected.map { it.mRawValue }))
    }

    private fun onTypeTapped(type: OoiType, checked: Boolean) {
        val listener = findListener(this, Listener::class.java)
        if (!requireArguments().getBoolean(KEY_MULTI_SELECT)) {
            selected.clear()
            selected.add(type)
            listener?.onOoiTypesSelected(this, listOf(type))
            listener?.onFragmentFinished(this)
            return
        }
        if (checked) selected.add(type) else selected.remove(type)
        listener?.onOoiTypesSelected(this, selected.toList())
    }

    companion object {
        private const val KEY_SELECTED = "selected_ooi_types"
        private const val KEY_MULTI_SELECT = "multi_select"
        private const val KEY_SEARCHABLE_ONLY = "searchable_only"
        private const val KEY_HIDDEN = "hidden_ooi_types"

        /**
         * [selected] starts ticked, [searchableOnly] leaves out types the search can't look for,
         * [hidden] are left out.
         */
        @JvmStatic
        fun newInstance(selected: Set<OoiType>, multiSelect: Boolean, searchableOnly: Boolean, hidden: Set<OoiType>): OoiPicker =
            OoiPicker().apply {
                arguments = Bundle().apply {
                    putStringArrayList(KEY_SELECTED, ArrayList(selected.map { it.mRawValue }))
                    putBoolean(KEY_MULTI_SELECT, multiSelect)
                    putBoolean(KEY_SEARCHABLE_ONLY, searchableOnly)
                    putStringArrayList(KEY_HIDDEN, ArrayList(hidden.map { it.mRawValue }))
                }
            }
    }
}
