/*
 * Narrows a data source step by step. Each filter item selected or removed in the list replaces
 * the held data source with that item's apply result, or keeps it when the result is null, and
 * then reloads. load observes new snippet live data for the current source and rebuilds the
 * adapter's filter items from each result. The apply button hands the current data source to the
 * nearest OnFilterUpdatedListener, and the source is restored from saved state on recreation.
 */
package com.zendelix.showcase.modules

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.category.SnippetLiveData
import app.filter.FilterAdapter
import app.filter.FilterItem
import app.filter.FilterItemBuilder
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.zugspitzregion.R
import datasource.DataSource

/**
 * All filters of a list's data source: each tap on a filter applies it (or takes it back) and
 * shows the filters of the result; "apply" hands the filtered data source to the nearest parent
 * that implements [OnFilterUpdatedListener].
 */
class FilterModuleFragment : BaseFragment() {

    interface OnFilterUpdatedListener {
        fun onFilterUpdated(fragment: FilterModuleFragment?, updatedDataSource: DataSource?)
    }

    private val adapter = FilterAdapter()
    private var dataSource: DataSource? = null
    private var snippets: SnippetLiveData? = null

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When neither bundle holds a data source, it stays null, and apply and load then do
        // nothing.
        dataSource = (savedInstanceState ?: arguments)?.getParcelable(ARG_DATA_SOURCE)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        // The listener is set again on each view creation, because the adapter is a field that
        // outlives the view.
        adapter.setListener(object : FilterAdapter.FilterAdapterListener {
            override fun onItemRemoved(filterItem: FilterItem) = apply(filterItem)

            override fun onItemSelected(filterItem: FilterItem) = apply(filterItem)
        })
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(androidx.core.content.ContextCompat.getColor(context, R.color.oa_white))
            isClickable = true
            addView(RecyclerView(context).apply {
                layoutManager = LinearLayoutManager(context)
                adapter = this@FilterModuleFragment.adapter
            }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(Button(context).apply {
                text = context.getString(R.string.filter_module_apply)
                setOnClickListener {
                    // When no listener is found, the tap does nothing.
                    findListener(this@FilterModuleFragment, OnFilterUpdatedListener::class.java)
                        ?.onFilterUpdated(this@FilterModuleFragment, dataSource)
                }
            })
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        load()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the current, possibly filtered, source so that onCreate restores it instead of the
        // original argument.
        outState.putParcelable(ARG_DATA_SOURCE, dataSource)
    }

    private fun apply(item: FilterItem) {
        val current = dataSource ?: return
        // For example, an item whose apply returns null still triggers a reload with the unchanged
        // source.
        dataSource = item.apply(current) ?: current
        load()
    }

    private fun load() {
        val source = dataSource ?: return
        // Observers of the previous live data are removed first, so a late result for an older
        // source cannot overwrite the items.
        snippets?.removeObservers(viewLifecycleOwner)
        // A new live data is made per source, with PAGE_SIZE 20. Each result rebuilds the items
        // for the source captured here, omitting the search type when the flag was passed as true.
        snippets = SnippetLiveData(requireActivity().application, PAGE_SIZE, source).also { liveData ->
            liveData.observe(viewLifecycleOwner) { result ->
                adapter.setItems(FilterItemBuilder.buildItems(requireContext(), source, result, arguments?.getBoolean(ARG_OMIT_SEARCH_TYPE) == true))
            }
        }
    }

    companion object {
        private const val ARG_DATA_SOURCE = "data_source"
        private const val ARG_OMIT_SEARCH_TYPE = "omit_search_type"
        private const val PAGE_SIZE = 20

        @JvmStatic
        fun newInstance(dataSource: DataSource, omitSearchType: Boolean): FilterModuleFragment = FilterModuleFragment().apply {
            arguments = Bundle().apply {
                putParcelable(ARG_DATA_SOURCE, dataSource)
                putBoolean(ARG_OMIT_SEARCH_TYPE, omitSearchType)
            }
        }
    }
}
