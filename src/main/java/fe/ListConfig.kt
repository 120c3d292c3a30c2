package fe

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.category.SnippetLiveData
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.showcase.framework.BaseFragment
import datasource.DataSource
import formatting.OoiFormatter
import overlayfilter.PagedResult
import pagewidget.SnippetListProvider

/**
 * A list of snippets: the data source given in its arguments (under "ooi_data_source") is paged
 * through as the user scrolls to its end. The nearest parent fragment, target fragment or activity
 * that implements [OoiListListener] hears of each change of the loaded items, one that implements
 * [SnippetSelectionListener] of taps on a snippet. Follow and unfollow taps on users and
 * organizations are carried out on the device and synchronised.
 */
class ListConfig : BaseFragment(), SnippetActionListener, SnippetListProvider {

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
     * The arguments of a list: its data source and page size.
     */
    class OoiListArguments internal constructor(arguments: Bundle?) {

        private val bundle = Bundle(arguments ?: Bundle())

        fun setDataSource(dataSource: DataSource?): OoiListArguments = apply { bundle.putParcelable(ARG_DATA_SOURCE, dataSource) }

        fun setPageSize(pageSize: Int): OoiListArguments = apply { bundle.putInt(ARG_PAGE_SIZE, pageSize) }

        fun toBundle(): Bundle = Bundle(bundle)

        fun build(): ListConfig = ListConfig().also { it.arguments = toBundle() }
    }

    private var snippets: SnippetLiveData? = null

    private lateinit var adapter: SnippetAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        adapter = SnippetAdapter(OAX(context), OAGlide.with(this), OoiFormatter.create(context))
        adapter.listener = this
        adapter.onSnippetClick = { snippet ->
            findListener(this, SnippetSelectionListener::class.java)?.onSnippetSelected(this, snippet)
        }
        return RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@ListConfig.adapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    if (!recyclerView.canScrollVertically(1)) snippets?.queryNextPage()
                }
            })
        }
    }

    @Suppress("DEPRECATION")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val dataSource = arguments?.getParcelable<DataSource>(ARG_DATA_SOURCE) ?: return
        val pageSize = arguments?.getInt(ARG_PAGE_SIZE, DEFAULT_PAGE_SIZE) ?: DEFAULT_PAGE_SIZE
        val liveData = snippets ?: SnippetLiveData(requireActivity().application, pageSize, dataSource).also { snippets = it }
        liveData.observe(viewLifecycleOwner) { pagerData ->
            adapter.setItems(pagerData.items)
            findListener(this, OoiListListener::class.java)?.onPagerDataChanged(this, pagerData)
        }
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
        private const val DEFAULT_PAGE_SIZE = 20

        @JvmStatic
        fun newArgumentsBuilder(): OoiListArguments = OoiListArguments(null)

        /**
         * The arguments of a list built from a bundle of list arguments (null for none).
         */
        @JvmStatic
        fun newInstance(arguments: Bundle?): OoiListArguments = OoiListArguments(arguments)
    }
}
