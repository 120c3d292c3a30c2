package fe

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.category.SnippetLiveData
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.BoundingBox
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.sdk.api.filter.FilterQueryX
import android.widget.FrameLayout
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import app.pagewidget.EmptyState
import com.zendelix.sdk.api.sync.query.RepositoryQuery
import com.zendelix.sdk.api.avalanchereport.AvalancheReportQuery
import com.zendelix.sdk.api.community.query.content.ContentQuery
import com.zendelix.sdk.api.contents.related.RelatedQuery
import com.zendelix.sdk.api.project.ProjectBasketsQuery
import com.zendelix.sdk.objects.search.SearchType
import datasource.AvalancheReportsDataSource
import datasource.BasketDataSource
import datasource.ContentQueryDataSource
import datasource.DataSource
import datasource.RelatedQueryDataSource
import datasource.RepositoryQueryDataSource
import datasource.FilterQueryDataSource
import datasource.LocalIdsDataSource
import datasource.OfflineMapsDataSource
import formatting.OoiFormatter
import android.view.MenuItem
import androidx.annotation.MenuRes
import androidx.lifecycle.ViewModelProvider
import app.viewmodel.OoiDataSourceViewModel
import com.google.android.material.snackbar.Snackbar
import com.zendelix.zugspitzregion.R
import overlayfilter.PagedResult
import pagewidget.SnippetListProvider

/**
 * A list of snippets: the data source given in its arguments (under "ooi_data_source") is paged
 * through as the user scrolls to its end. The nearest parent fragment, target fragment or activity
 * that implements [OoiListListener] hears of each change of the loaded items, one that implements
 * [SnippetSelectionListener] of taps on a snippet. Follow and unfollow taps on users and
 * organizations are carried out on the device and synchronised.
 */
class ListConfig : BaseFragment(), SnippetActionListener, SnippetListProvider, images.ImageUrls.ImageLoadListener {

    /**
     * What a tap on a row's social button asks for.
     */
    enum class SocialEvent {
        SOCIAL_FOLLOW,
        SOCIAL_UNFOLLOW
    }

    interface OoiListListener {
        fun onPagerDataChanged(fragment: ListConfig, pagerData: PagedResult<OoiSnippet>)
    }

    interface SnippetSelectionListener {
        fun onSnippetSelected(fragment: ListConfig, snippet: OoiSnippet)
    }

    /**
     * A host that answers taps on rows itself and tells what its rows offer.
     */
    interface SnippetListener {
        fun onSnippetClick(fragment: ListConfig, item: OoiSnippet)

        fun hasLocalOfflineMap(fragment: ListConfig, item: OoiSnippet): Boolean = false

        fun canOpenSnippet(fragment: ListConfig, item: OoiSnippet): Boolean = true

        /**
         * The area the loaded items lie in; null when none has a position.
         */
        fun boundingBoxFor(pagerData: PagedResult<OoiSnippet>): BoundingBox? {
            val points = pagerData.items.mapNotNull { it.point }
            if (points.isEmpty()) return null
            return BoundingBox.builder()
                .north(points.maxOf { it.latitude })
                .south(points.minOf { it.latitude })
                .east(points.maxOf { it.longitude })
                .west(points.minOf { it.longitude })
                .build()
        }
    }

    /**
     * The arguments of a list: its data source and page size.
     */
    class OoiListArguments internal constructor(arguments: Bundle?) {

        private val bundle = Bundle(arguments ?: Bundle())

        fun setDataSource(dataSource: DataSource?): OoiListArguments = apply { bundle.putParcelable(ARG_DATA_SOURCE, dataSource) }

        fun setPageSize(pageSize: Int): OoiListArguments = apply { bundle.putInt(ARG_PAGE_SIZE, pageSize) }

        @Suppress("DEPRECATION")
        fun getDataSource(): DataSource? = bundle.getParcelable(ARG_DATA_SOURCE)

        /**
         * Lists the items of these ids, in this order.
         */
        fun setIds(ids: List<String>): OoiListArguments = setDataSource(LocalIdsDataSource(ids))

        /**
         * Lists the results of a search.
         */
        fun setFilterQuery(filterQuery: FilterQueryX): OoiListArguments = setDataSource(FilterQueryDataSource(filterQuery))

        /**
         * Lays the rows out along this direction ([RecyclerView.VERTICAL] unless set).
         */
        fun setOrientation(orientation: Int): OoiListArguments = apply { bundle.putInt(ARG_ORIENTATION, orientation) }

        /**
         * 1 lays the rows out side by side, 0 below each other.
         */
        fun setLayout(layout: Int): OoiListArguments = setOrientation(if (layout == 1) RecyclerView.HORIZONTAL else RecyclerView.VERTICAL)

        /**
         * Lists the results of a query over the user's content on the device.
         */
        fun setQuery(query: RepositoryQuery): OoiListArguments = setDataSource(RepositoryQueryDataSource(query))

        /**
         * Lists the items of the list (basket) with this id.
         */
        fun setHeaderId(basketId: String): OoiListArguments = setDataSource(BasketDataSource(basketId))

        /**
         * Lists at most [limit] items.
         */
        fun setLimit(limit: Int): OoiListArguments = apply { bundle.putInt(ARG_LIMIT, limit) }

        /**
         * What the list shows while it has no items.
         */
        fun setEmptyState(emptyState: EmptyState?): OoiListArguments = apply { bundle.putParcelable(ARG_EMPTY_STATE, emptyState) }

        fun backgroundColor(@ColorRes colorRes: Int): OoiListArguments = apply { bundle.putInt(ARG_BACKGROUND_COLOR, colorRes) }

        /**
         * The menu of an editing list (its delete action): a tap on a row ticks it instead of
         * opening it.
         */
        fun menu(@MenuRes menuRes: Int): OoiListArguments = apply { bundle.putInt(ARG_MENU, menuRes) }

        /**
         * The avalanche reports of the project's regions, at most [limit] of them.
         */
        fun load(query: AvalancheReportQuery, limit: Int): OoiListArguments = setDataSource(AvalancheReportsDataSource()).setLimit(limit)

        /**
         * The project's lists that [query] selects.
         */
        fun fetchBaskets(query: ProjectBasketsQuery): OoiListArguments =
            setFilterQuery(FilterQueryX.builder().type(SearchType.BASKET).set("selection", query.selection?.rawValue).build())

        /**
         * Lists the maps saved on the device for offline use.
         */
        fun withDefaults(): OoiListArguments = setDataSource(OfflineMapsDataSource())

        fun execute(): OoiListArguments = this

        fun toBundle(): Bundle = Bundle(bundle)

        fun build(): ListConfig = ListConfig().also { it.arguments = toBundle() }

        /**
         * Lays the rows out in a grid of this many columns (one column unless set).
         */
        fun setColumns(columns: Int): OoiListArguments = apply { bundle.putInt(ARG_COLUMNS, columns) }

        /**
         * Groups the rows by their category, the groups in the order their first row came.
         */
        fun asSectioned(): OoiListArguments = apply { bundle.putBoolean(ARG_SECTIONED, true) }

        /**
         * Lists the content that a user or an organization published, of the query's type.
         */
        fun fromQuery(query: ContentQuery): OoiListArguments = setDataSource(ContentQueryDataSource(query))

        /**
         * Lists what is related to an item in the way the query names.
         */
        fun fromRelatedQuery(query: RelatedQuery): OoiListArguments = setDataSource(RelatedQueryDataSource(query))
    }

    private var snippets: SnippetLiveData? = null

    private lateinit var adapter: SnippetAdapter

    private var emptyView: View? = null

    private var list: RecyclerView? = null

    private val ticked = mutableSetOf<String>()

    private var checkmarks: CheckmarkOverlayDecoration? = null

    private var snackbar: Snackbar? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        adapter = SnippetAdapter(OAX(context), OAGlide.with(this), OoiFormatter.create(context))
        adapter.listener = this
        adapter.onSnippetClick = click@{ snippet ->
            if (isEditing()) return@click toggleTicked(snippet)
            findListener(this, SnippetSelectionListener::class.java)?.onSnippetSelected(this, snippet)
            findListener(this, SnippetListener::class.java)?.takeIf { it.canOpenSnippet(this, snippet) }?.onSnippetClick(this, snippet)
        }
        list = RecyclerView(context).apply {
            val orientation = arguments?.getInt(ARG_ORIENTATION, RecyclerView.VERTICAL) ?: RecyclerView.VERTICAL
            val columns = arguments?.getInt(ARG_COLUMNS, 1) ?: 1
            layoutManager = if (columns > 1) GridLayoutManager(context, columns, orientation, false)
            else LinearLayoutManager(context, orientation, false)
            adapter = this@ListConfig.adapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    if (!(if (orientation == RecyclerView.HORIZONTAL) recyclerView.canScrollHorizontally(1) else recyclerView.canScrollVertically(1))) snippets?.queryNextPage()
                }
            })
        }
        @Suppress("DEPRECATION")
        emptyView = arguments?.getParcelable<EmptyState>(ARG_EMPTY_STATE)
            ?.createView(context) { type -> navigator()?.tryHandleNavItem(type, null) }
            ?.apply { visibility = View.GONE }
        return FrameLayout(context).apply {
            arguments?.getInt(ARG_BACKGROUND_COLOR, 0)?.takeIf { it != 0 }?.let { setBackgroundColor(ContextCompat.getColor(context, it)) }
            addView(list)
            emptyView?.let { addView(it) }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeSnippets()
    }

    /**
     * Loads the list anew from its arguments (after its data source was changed there).
     */
    fun reload() {
        val visible = view != null
        if (visible) snippets?.removeObservers(viewLifecycleOwner)
        snippets = null
        if (visible) observeSnippets()
    }

    @Suppress("DEPRECATION")
    private fun observeSnippets() {
        // A list without a data source (the offline maps list) shows its empty state.
        val dataSource = arguments?.getParcelable<DataSource>(ARG_DATA_SOURCE) ?: run { emptyView?.visibility = View.VISIBLE; return }
        val pageSize = arguments?.getInt(ARG_PAGE_SIZE, DEFAULT_PAGE_SIZE) ?: DEFAULT_PAGE_SIZE
        arguments?.getInt(ARG_LIMIT, -1)?.takeIf { it >= 0 }?.let { dataSource.setMaxItems(it) }
        // An editing list's data is its view model's, which deletes and undoes.
        val liveData = snippets ?: (if (isEditing()) editing().getOrCreateData(arguments) as SnippetLiveData
            else SnippetLiveData(requireActivity().application, pageSize, dataSource)).also { snippets = it }
        liveData.observe(viewLifecycleOwner) { pagerData ->
            val sectioned = arguments?.getBoolean(ARG_SECTIONED, false) ?: false
            adapter.setItems(if (sectioned) pagerData.items.groupBy { it.category?.title }.values.flatten() else pagerData.items)
            emptyView?.visibility = if (pagerData.items.isEmpty()) View.VISIBLE else View.GONE
            findListener(this, OoiListListener::class.java)?.onPagerDataChanged(this, pagerData)
        }
    }

    private fun isEditing(): Boolean = arguments?.getInt(ARG_MENU, 0) != 0

    private fun editing(): OoiDataSourceViewModel = ViewModelProvider(this).get(OoiDataSourceViewModel::class.java)

    private fun toggleTicked(snippet: OoiSnippet) {
        if (!ticked.remove(snippet.id)) ticked.add(snippet.id)
        showTicked()
    }

    private fun showTicked() {
        checkmarks?.let { list?.removeItemDecoration(it) }
        checkmarks = CheckmarkOverlayDecoration(requireContext(), ticked.toTypedArray()).also { list?.addItemDecoration(it) }
    }

    /**
     * The editing list's delete action: the ticked rows leave the list at once and are deleted
     * when the "Deleted" message goes without its undo, which brings them back.
     */
    fun onMenuItemClick(item: MenuItem): Boolean {
        if (item.itemId != R.id.menu_delete || ticked.isEmpty()) return false
        val data = editing()
        data.setList(getSnippets().filter { it.id !in ticked })
        ticked.clear()
        showTicked()
        snackbar?.dismiss()
        snackbar = Snackbar.make(requireView(), R.string.deleted, Snackbar.LENGTH_LONG)
            .setAction(R.string.action_undo) { data.cancel() }
            .addCallback(object : Snackbar.Callback() {
                override fun onDismissed(bar: Snackbar, event: Int) {
                    if (event != DISMISS_EVENT_ACTION) data.save()
                }
            })
            .apply { show() }
        return true
    }

    /**
     * The snippets loaded so far.
     */
    override fun getSnippets(): List<OoiSnippet> = snippets?.value?.items ?: emptyList()

    override fun onSnippetAction(snippet: OoiSnippet, action: SocialEvent) {
        val manager = RepositoryManager.instance(requireContext())
        val request = when (action) {
            SocialEvent.SOCIAL_FOLLOW -> manager.socialFollowing.follow(snippet)
            SocialEvent.SOCIAL_UNFOLLOW -> manager.socialFollowing.unfollow(snippet)
        }
        request.async { changed ->
            if (changed == true) {
                manager.requestSync(Repository.Type.SOCIAL_FOLLOWING)
                if (isAdded) adapter.notifyDataSetChanged()
            }
        }
    }

    companion object {
        private const val ARG_DATA_SOURCE = "ooi_data_source"
        private const val ARG_PAGE_SIZE = "page_size"
        private const val ARG_ORIENTATION = "orientation"
        private const val ARG_LIMIT = "limit"
        private const val ARG_EMPTY_STATE = "empty_state"
        private const val ARG_BACKGROUND_COLOR = "background_color"
        const val ARG_MENU = "menu"
        private const val DEFAULT_PAGE_SIZE = 20

        /**
         * The arguments of a list, starting from a bundle of list arguments (none unless given).
         */
        @JvmStatic
        @JvmOverloads
        fun builder(arguments: Bundle? = null): OoiListArguments = OoiListArguments(arguments)

        private const val ARG_COLUMNS = "columns"
        private const val ARG_SECTIONED = "sectioned"
    }
}
