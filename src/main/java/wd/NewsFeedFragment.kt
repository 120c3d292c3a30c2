/*
 * Builds its screen in code: an optional title above a list of feed entries. The entries come from
 * a FeedLiveData made for the source in the arguments. Each result replaces the adapter's list,
 * and scrolling to the bottom asks the feed for its next page. reload restarts the feed's pager.
 */
package wd

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.category.FeedLiveData
import app.menu.OoiNavigator
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.OAX
import com.zendelix.showcase.framework.BaseFragment
import datasource.FeedDataSource
import formatting.OoiFormatter
import te.OoiUtils

/**
 * A news feed: the entries of a feed source (everyone's, or one user's or organization's) under a
 * title, paged as the user scrolls to the end. A tap opens the item the entry is about.
 */
class NewsFeedFragment : BaseFragment() {

    /**
     * Belongs to the fragment, not the view, so a new view observes the same feed instead of
     * making another. It stays null when no source was given.
     */
    private var feed: FeedLiveData? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val adapter = FeedAdapter(OAX(context), OAGlide.with(this), OoiFormatter.create(context))
        // A tap on an entry whose item gives no snippet does nothing.
        adapter.onItemClick = { item -> OoiUtils.toOoiSnippet(item)?.let { OoiNavigator.openSnippet(this, it, null) } }

        val list = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
            isNestedScrollingEnabled = false
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // canScrollVertically(1) turns false once the list can scroll no further down,
                    // so every scroll event there asks for the next page. Nothing happens while
                    // there is no feed.
                    if (!recyclerView.canScrollVertically(1)) feed?.queryNextPage()
                }
            })
        }

        @Suppress("DEPRECATION")
        val source = arguments?.getParcelable<FeedDataSource>(ARG_FEED_SOURCE)
        if (source != null) {
            // Made once, from the application and PAGE_SIZE entries per page. Later views reuse
            // it.
            val liveData = feed ?: FeedLiveData(requireActivity().application, PAGE_SIZE, source).also { feed = it }
            // Observed with the view's lifecycle, so each view's observer ends with that view. A
            // null result empties the list.
            liveData.observe(viewLifecycleOwner) { result -> adapter.setItems(result?.items ?: emptyList()) }
        }

        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // 0 means no title. getInt returns it when the argument is missing, and then no title
            // view is added.
            val titleResId = arguments?.getInt(ARG_TITLE_RES_ID, 0) ?: 0
            if (titleResId != 0) {
                addView(TextView(context).apply { setText(titleResId) })
            }
            addView(list)
        }
    }

    /**
     * Loads the feed again from the server.
     */
    fun reload() {
        // Does nothing while no feed exists, that is, without a source or before the first view
        // was built.
        feed?.initPager(true)
    }

    fun refresh() = reload()

    companion object {
        private const val ARG_FEED_SOURCE = "feed_source"
        private const val ARG_TITLE_RES_ID = "title_res_id"
        private const val ARG_SHOW_TOOLBAR = "show_toolbar"
        // The number of entries requested per page.
        private const val PAGE_SIZE = 20

        @JvmStatic
        fun create(feedSource: FeedDataSource, showToolbar: Boolean, titleResId: Int): NewsFeedFragment =
            NewsFeedFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARG_FEED_SOURCE, feedSource)
                    putBoolean(ARG_SHOW_TOOLBAR, showToolbar)
                    putInt(ARG_TITLE_RES_ID, titleResId)
                }
            }

        // Same as create, with its arguments passed through in order.
        @JvmStatic
        fun newInstance(feedSource: FeedDataSource, isExpandedDefault: Boolean, toolbarTitleStringId: Int): NewsFeedFragment =
            create(feedSource, isExpandedDefault, toolbarTitleStringId)
    }
}
