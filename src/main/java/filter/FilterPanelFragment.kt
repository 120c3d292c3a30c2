package filter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.filter.FilterAdapter
import app.filter.FilterItem
import app.filter.FilterItemBuilder
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.zugspitzregion.R
import datasource.DataSource
import overlayfilter.PagedResult

/**
 * A row of filter chips over a list: the filters its data source offers (the server's suggestions
 * for a search), and a button that opens all filters. The nearest parent that implements
 * [Listener] carries out a tap on a chip or on the button.
 */
class FilterPanelFragment : BaseFragment() {

    interface Listener {
        fun onFilterItemClick(clickedDataEntry: FilterItem)

        fun onFilterButtonClick()
    }

    private val adapter = FilterAdapter()

    fun getAdapter(): FilterAdapter? = adapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        adapter.setListener(object : FilterAdapter.FilterAdapterListener {
            override fun onItemRemoved(filterItem: FilterItem) {
                listener()?.onFilterItemClick(filterItem)
            }

            override fun onItemSelected(filterItem: FilterItem) {
                listener()?.onFilterItemClick(filterItem)
            }
        })
        val chips = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = this@FilterPanelFragment.adapter
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            if (arguments?.getBoolean(ARG_SHOW_FILTER_BUTTON, true) != false) {
                addView(Button(context).apply {
                    text = context.getString(R.string.filter_panel_all_filters)
                    setOnClickListener { listener()?.onFilterButtonClick() }
                })
            }
            addView(chips, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
    }

    /**
     * Shows the filters of [dataSource] for its loaded [data].
     */
    fun update(dataSource: DataSource?, data: PagedResult<OoiSnippet>) {
        val context = context ?: return
        if (dataSource == null) return
        adapter.setItems(FilterItemBuilder.buildItems(context, dataSource, data, arguments?.getBoolean(ARG_OMIT_SEARCH_TYPE) == true))
    }

    private fun listener(): Listener? = findListener(this, Listener::class.java)

    companion object {
        private const val ARG_OMIT_SEARCH_TYPE = "omit_search_type"
        private const val ARG_TITLE = "title"
        private const val ARG_SHOW_FILTER_BUTTON = "show_filter_button"

        /**
         * [omitSearchType] leaves out the chip of the content type; [showFilterButton] adds the
         * button that opens all filters.
         */
        @JvmStatic
        fun newInstance(omitSearchType: Boolean, title: String, showFilterButton: Boolean): FilterPanelFragment? =
            FilterPanelFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(ARG_OMIT_SEARCH_TYPE, omitSearchType)
                    putString(ARG_TITLE, title)
                    putBoolean(ARG_SHOW_FILTER_BUTTON, showFilterButton)
                }
            }
    }
}
