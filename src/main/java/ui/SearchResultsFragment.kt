package ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager
import app.filter.FilterItem
import app.menu.OoiNavigator
import app.pagewidget.EmptyState
import com.zendelix.sdk.api.filter.FilterQueryX
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.search.SearchType
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.framework.ModuleFragment
import com.zendelix.showcase.map.MapSnippetListFragment
import com.zendelix.showcase.modules.FilterModuleFragment
import com.zendelix.zugspitzregion.R
import datasource.DataSource
import fe.ListConfig
import filter.FilterPanelFragment
import overlayfilter.PagedResult

/**
 * The results of a search: a titled list of what the filter finds, under the chips of the filters
 * the results offer; a tapped chip filters the list, the filter button opens all filters, and a
 * tapped row opens its item. Opened with both the map and list view modes, its toolbar switches
 * between them, starting with the list: on the map the list gives way to the map, the results'
 * cards under it.
 */
class SearchResultsFragment : ModuleFragment(), ListConfig.OoiListListener, FilterPanelFragment.Listener,
    ListConfig.SnippetSelectionListener, FilterModuleFragment.OnFilterUpdatedListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val toolbar = Toolbar(context).apply { setBackgroundColor(ContextCompat.getColor(context, R.color.oa_white)) }
        val listContainer = FrameLayout(context).apply { id = R.id.search_results_list_container }
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            if (arguments?.getBoolean(ARG_SHOW_TOOLBAR, true) != false) {
                addView(toolbar, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            }
            addView(FrameLayout(context).apply { id = R.id.filter_panel_container }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            addView(listContainer, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(FrameLayout(context).apply { id = R.id.map_snippets_fragment_container })
        }
        setupToolbar(toolbar)
        if (getViewModes().containsAll(ListViewFragment.ListViewMode.values().toList())) {
            toolbar.menu.add("").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            toolbar.setOnMenuItemClickListener {
                requireArguments().putBoolean(ARG_SHOWS_MAP, !showsMap())
                showViewMode(root, toolbar)
                (activity as? com.zendelix.showcase.MainActivity)?.update()
                true
            }
        }
        showViewMode(root, toolbar)
        if (childFragmentManager.findFragmentByTag(TAG_LIST) == null) {
            val empty = EmptyState.builder().image(R.drawable.default_empty).title(getString(R.string.nothing_found_title)).build()
            childFragmentManager.beginTransaction()
                .add(R.id.filter_panel_container, FilterPanelFragment.newInstance(false, "", true)!!, TAG_FILTERS)
                .add(listContainer.id, ListConfig.builder(arguments?.getBundle(ARG_LIST_ARGUMENTS)).setEmptyState(empty).build(), TAG_LIST)
                .add(R.id.map_snippets_fragment_container, MapSnippetListFragment.newInstance(ListConfig.builder()), TAG_CARDS)
                .commit()
        }
        setupRootView(root)
        // All filters open over the results.
        return FrameLayout(context).apply {
            addView(root)
            addView(FrameLayout(context).apply { id = R.id.filter_module_container })
        }
    }

    /** On the map the filters and list give way to the map, the cards show under it; the action offers the other mode. */
    private fun showViewMode(root: LinearLayout, toolbar: Toolbar) {
        val map = showsMap()
        root.setBackgroundColor(if (map) 0 else ContextCompat.getColor(root.context, R.color.oa_white))
        root.findViewById<View>(R.id.filter_panel_container).isVisible = !map
        root.findViewById<View>(R.id.search_results_list_container).visibility = if (map) View.INVISIBLE else View.VISIBLE
        root.findViewById<View>(R.id.map_snippets_fragment_container).isVisible = map
        toolbar.menu.findItem(0)?.setTitle(if (map) R.string.list else R.string.map)
    }

    override fun onSnippetSelected(fragment: ListConfig, snippet: OoiSnippet) {
        OoiNavigator.openSnippetFromFragment(fragment, snippet)
    }

    override fun onPagerDataChanged(fragment: ListConfig, pagerData: PagedResult<OoiSnippet>) {
        (childFragmentManager.findFragmentByTag(TAG_FILTERS) as FilterPanelFragment?)
            ?.update(ListConfig.builder(fragment.arguments).getDataSource(), pagerData)
        (childFragmentManager.findFragmentByTag(TAG_CARDS) as MapSnippetListFragment?)?.setSnippets(pagerData.items)
    }

    override fun onFilterItemClick(clickedDataEntry: FilterItem) {
        val list = childFragmentManager.findFragmentByTag(TAG_LIST) as ListConfig? ?: return
        val builder = ListConfig.builder(list.arguments)
        val filtered = builder.getDataSource()?.let { clickedDataEntry.apply(it) } ?: return
        list.requireArguments().putAll(builder.setDataSource(filtered).toBundle())
        list.reload()
    }

    override fun onFilterButtonClick() {
        val list = childFragmentManager.findFragmentByTag(TAG_LIST) as ListConfig? ?: return
        val source = ListConfig.builder(list.arguments).getDataSource() ?: return
        childFragmentManager.beginTransaction()
            .add(R.id.filter_module_container, FilterModuleFragment.newInstance(source, false), TAG_FILTER_MODULE)
            .addToBackStack(TAG_FILTER_MODULE)
            .commit()
    }

    override fun onFilterUpdated(fragment: FilterModuleFragment?, updatedDataSource: DataSource?) {
        childFragmentManager.popBackStack(TAG_FILTER_MODULE, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        val list = childFragmentManager.findFragmentByTag(TAG_LIST) as ListConfig? ?: return
        // The module's filters replace what the chips had applied.
        (childFragmentManager.findFragmentByTag(TAG_FILTERS) as FilterPanelFragment?)?.getAdapter()?.resetItems()
        list.requireArguments().putAll(ListConfig.builder(list.arguments).setDataSource(updatedDataSource).toBundle())
        list.reload()
    }

    /**
     * The view modes the results were opened with.
     */
    fun getViewModes(): List<ListViewFragment.ListViewMode> =
        arguments?.getStringArray(ARG_VIEW_MODES)?.map { ListViewFragment.ListViewMode.valueOf(it) } ?: emptyList()

    /**
     * Whether the results show on the map; they show as the list until the map is asked for.
     */
    fun showsMap(): Boolean = arguments?.getBoolean(ARG_SHOWS_MAP) == true

    companion object {
        private const val ARG_LIST_ARGUMENTS = "list_arguments"
        private const val ARG_VIEW_MODES = "navigation_view_items"
        private const val ARG_SHOW_TOOLBAR = "show_toolbar"
        private const val ARG_SHOWS_MAP = "shows_map"
        private const val TAG_LIST = "list"
        private const val TAG_FILTERS = "filters"
        private const val TAG_CARDS = "cards"
        private const val TAG_FILTER_MODULE = "filter_module"

        /**
         * Kinds of results that have no place on a map.
         */
        private val TYPES_WITHOUT_MAP = setOf(
            SearchType.USER, SearchType.ORGANIZATION, SearchType.BASKET, SearchType.SOCIAL_GROUP, SearchType.GUIDE
        )

        /**
         * Whether the results of [filter] can be shown on the map: a filter of no kind can, one
         * only of users, organizations, lists, groups or guides can't.
         */
        @JvmStatic
        fun supportsMap(filter: FilterQueryX): Boolean {
            val types = filter.types ?: return true
            return types.isEmpty() || types.any { it !in TYPES_WITHOUT_MAP }
        }

        @JvmStatic
        fun newInstance(
            title: String?,
            viewModes: Array<ListViewFragment.ListViewMode>,
            config: ListConfig.OoiListArguments
        ): SearchResultsFragment = SearchResultsFragment().apply {
            arguments = Bundle().apply {
                putString(BaseFragment.ARG_MODULE_TITLE, title)
                putStringArray(ARG_VIEW_MODES, viewModes.map { it.name }.toTypedArray())
                putBundle(ARG_LIST_ARGUMENTS, config.toBundle())
            }
        }

        /**
         * Results shown as a list under [title]; [showToolbar] false leaves the title to the
         * screen around it.
         */
        @JvmStatic
        fun newInstanceWithTitle(title: String?, showToolbar: Boolean, config: ListConfig.OoiListArguments): SearchResultsFragment =
            newInstance(title, arrayOf(ListViewFragment.ListViewMode.LIST), config).apply {
                requireArguments().putBoolean(ARG_SHOW_TOOLBAR, showToolbar)
            }
    }
}
