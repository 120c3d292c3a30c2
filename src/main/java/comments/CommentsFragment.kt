/*
 * Builds its views in code: a RecyclerView above an empty-state frame that starts hidden. load
 * reads the arguments the Builder wrote and sets up a Pager, either a one-shot one for a fixed id
 * list or a related-query pager. loadNextPage asks the pager for the next request whenever the
 * list can't scroll further down, and show appends each page, refreshes the adapter and tells the
 * PagerListener. The loading flag and a pager identity check keep one request out at a time and
 * drop the replies of a replaced pager.
 */
package comments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.util.Pair
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.pagewidget.EmptyState
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.contents.related.RelatedQuery
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.ooi.Author
import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.paging.Pager
import com.zendelix.showcase.framework.BaseFragment
import ec.DimensionUtils
import images.ImageUrls
import overlayfilter.PagedResult

/**
 * A list of comments (reviews, questions, answers, tasks, posts): those related to an item
 * ([RelatedQuery]) paged as the user scrolls, or the comments of given ids. Each row shows the
 * author, the title and the text, and how many images and replies it has. The parent fragment hears
 * taps as its [Listener] or [CommentsListener], and each loaded page as its [PagerListener]. An
 * empty list shows the [EmptyState].
 */
class CommentsFragment : BaseFragment() {

    /**
     * For taps on authors, replies, rows and long presses, both this listener and CommentsListener
     * are told when the parent implements them. Only this one hears image taps.
     */
    interface Listener {
        fun onImageClicked(commentsFragment: CommentsFragment, item: OoiDetailed, index: Int)
        fun onItemClicked(fragment: CommentsFragment, item: OoiDetailed)
        fun onAuthorClicked(commentsFragment: CommentsFragment, item: OoiDetailed, author: Author)
        fun onRepliesClicked(fragment: CommentsFragment, item: OoiDetailed)
        fun onMoreClicked(fragment: CommentsFragment, item: OoiDetailed)
    }

    interface CommentsListener {
        fun onCommentClicked(fragment: CommentsFragment, item: OoiDetailed)
        fun onCommentLongClicked(fragment: CommentsFragment, item: OoiDetailed)
        fun onCommentActionRequested(commentsFragment: CommentsFragment, item: OoiDetailed, index: Int)
        fun onCommentReplyRequested(fragment: CommentsFragment, item: OoiDetailed)
        fun onAuthorClicked(commentsFragment: CommentsFragment, item: OoiDetailed, author: Author)
    }

    interface PagerListener {
        fun onPagerLoaded(fragment: CommentsFragment, pagerData: PagedResult<OoiDetailed>?)
    }

    /**
     * The items of all pages loaded so far, in order; the adapter reads this list directly.
     */
    private val items = mutableListOf<OoiDetailed>()
    /**
     * Maps an item id to the row bound to it, for shared-element transitions. A row rebound to
     * another item is first removed under its old id.
     */
    private val rows = mutableMapOf<String, View>()
    private var pager: Pager<OoiDetailed>? = null
    /**
     * True while a page request is out; loadNextPage does nothing until the reply arrives.
     */
    private var loading = false
    private var adapter: CommentAdapter? = null
    private var emptyView: FrameLayout? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val list = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            isNestedScrollingEnabled = false
            adapter = CommentAdapter().also { this@CommentsFragment.adapter = it }
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // canScrollVertically(1) is false at the bottom, and also when the list is
                    // shorter than its space, so the next page is asked for.
                    if (!recyclerView.canScrollVertically(1)) loadNextPage()
                }
            })
        }
        val empty = FrameLayout(context).apply { visibility = View.GONE }
        emptyView = empty
        // The empty state's view is added once, when the view is created. Without the argument the
        // frame stays empty.
        @Suppress("DEPRECATION")
        arguments?.getParcelable<EmptyState>(ARG_EMPTY_STATE)?.let { empty.addView(it.createView(context, null)) }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(list)
            addView(empty)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The forced refresh applies only when the argument is explicitly true.
        load(arguments?.getBoolean(ARG_FORCE_REFRESH) == true)
    }

    /**
     * Loads the list again from the server.
     */
    fun refresh() = load(true)

    /**
     * The views of the item's images that a shared-element transition can start from.
     */
    fun sharedElementViews(item: OoiDetailed): List<Pair<View, String>> {
        // An item with no id, or whose row hasn't been bound, gives an empty list, as does a row
        // without a transition name.
        val row = item.id?.let { rows[it] } ?: return emptyList()
        val name = ViewCompat.getTransitionName(row) ?: return emptyList()
        return listOf(Pair(row, name))
    }

    /**
     * The images of a comment, for the gallery a tap on them opens.
     */
    fun imagesOf(item: OoiDetailed): List<Image> = item.images.orEmpty()

    private fun load(forceRefresh: Boolean) {
        val args = arguments ?: return
        val oa = OAX(requireContext())
        // Clearing the items and the loading flag and replacing the pager means a reply to the old
        // pager is dropped in show.
        items.clear()
        loading = false
        adapter?.notifyDataSetChanged()
        // The UPDATE policy is used only on a forced refresh; null leaves the default caching.
        val caching = if (forceRefresh) CachingOptions.builder().policy(CachingOptions.Policy.UPDATE).build() else null
        val ids = args.getStringArrayList(ARG_IDS)
        val relatedId = args.getString(ARG_RELATED_ID)
        // An id list takes precedence over a related id; with neither, no request is made.
        if (ids != null) {
            // One page of the items asked for, so the page listener gets it like any other.
            val request = oa.contents().loadOois(ids, caching)
            pager = object : Pager<OoiDetailed>() {
                // Hands out the single request and marks the pager finished.
                override fun nextPage() = request.also { finished = true }
            }
            loadNextPage()
        } else if (relatedId != null) {
            // The type comes from its argument, defaulting to COMMENTS; valueOf throws for a name
            // that isn't one of the enum's.
            val builder = RelatedQuery.builder()
                .id(relatedId)
                .type(RelatedQuery.Type.valueOf(args.getString(ARG_RELATED_TYPE) ?: RelatedQuery.Type.COMMENTS.name))
            // The sort is matched by raw value; a missing or unknown value leaves it unset.
            RelatedQuery.SortBy.values().firstOrNull { it.rawValue == args.getString(ARG_SORT_BY) }?.let { builder.sortBy(it) }
            val query = builder.build()
            // The page size argument defaults to 20.
            pager = oa.contents().related().findOois(query, caching).pager(args.getInt(ARG_PAGE_SIZE, DEFAULT_PAGE_SIZE))
            loadNextPage()
        }
    }

    private fun loadNextPage() {
        val pager = pager ?: return
        if (loading) return
        // A pager that gives no request loads nothing, and loading stays false.
        val request = pager.next() ?: return
        show(request, pager)
    }

    private fun show(request: BaseRequest<List<OoiDetailed>>, pager: Pager<OoiDetailed>?) {
        loading = true
        request.async { page ->
            if (pager != this@CommentsFragment.pager) return@async
            // The flag is reset before the view check, so a page that arrives after the view is
            // gone doesn't block later loads.
            loading = false
            if (view == null) return@async
            page?.let { items.addAll(it) }
            adapter?.notifyDataSetChanged()
            // The empty state shows only when no item has been loaded after this page.
            emptyView?.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
            val listener = findListener(this, PagerListener::class.java)
            // The listener gets the pager, every item loaded so far and this page alone.
            listener?.onPagerLoaded(this, pager?.let { PagedResult(it, items.toList(), page) })
        }
    }

    private inner class CommentAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val padding = DimensionUtils.dpToPx(parent.context, 12f)
            val row = LinearLayout(parent.context).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(padding, padding, padding, padding)
                layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
            }
            return object : RecyclerView.ViewHolder(row) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            val row = holder.itemView as LinearLayout
            // Rows are reused, so the old child views and the row's old id entry are removed
            // before binding.
            row.removeAllViews()
            rows.values.removeAll { it == row }
            item.id?.let { rows[it] = row }
            ViewCompat.setTransitionName(row, ImageUrls.transitionName(item.id, null))
            val context = row.context
            val author = item.meta?.author
            if (author != null) {
                row.addView(TextView(context).apply {
                    text = author.name
                    setOnClickListener {
                        findListener(this@CommentsFragment, Listener::class.java)?.onAuthorClicked(this@CommentsFragment, item, author)
                        findListener(this@CommentsFragment, CommentsListener::class.java)?.onAuthorClicked(this@CommentsFragment, item, author)
                    }
                })
            }
            item.title?.let { row.addView(TextView(context).apply { text = it }) }
            (item.texts?.long ?: item.description)?.let { row.addView(TextView(context).apply { text = it }) }
            // The count of images is shown, and tapping it opens with index 0, the first image.
            val images = item.images.orEmpty()
            if (images.isNotEmpty()) {
                row.addView(TextView(context).apply {
                    text = images.size.toString()
                    contentDescription = images.size.toString()
                    setOnClickListener { findListener(this@CommentsFragment, Listener::class.java)?.onImageClicked(this@CommentsFragment, item, 0) }
                })
            }
            // Each row gets a reply control unless the argument is explicitly false.
            if (arguments?.getBoolean(ARG_SHOW_FOOTER, true) != false) {
                row.addView(TextView(context).apply {
                    setText(com.zendelix.zugspitzregion.R.string.comment_reply)
                    setOnClickListener {
                        findListener(this@CommentsFragment, Listener::class.java)?.onRepliesClicked(this@CommentsFragment, item)
                        findListener(this@CommentsFragment, CommentsListener::class.java)?.onCommentReplyRequested(this@CommentsFragment, item)
                    }
                })
            }
            row.setOnClickListener {
                findListener(this@CommentsFragment, Listener::class.java)?.onItemClicked(this@CommentsFragment, item)
                findListener(this@CommentsFragment, CommentsListener::class.java)?.onCommentClicked(this@CommentsFragment, item)
            }
            row.setOnLongClickListener {
                findListener(this@CommentsFragment, Listener::class.java)?.onMoreClicked(this@CommentsFragment, item)
                findListener(this@CommentsFragment, CommentsListener::class.java)?.run {
                    onCommentLongClicked(this@CommentsFragment, item)
                    onCommentActionRequested(this@CommentsFragment, item, position)
                }
                // Returning true consumes the long press, so no click follows it.
                true
            }
        }
    }

    /**
     * What the list shows and how.
     */
    class Builder internal constructor() {
        /**
         * build copies this bundle, so the builder can go on and build more fragments.
         */
        private val args = Bundle()

        fun query(query: RelatedQuery) = apply {
            args.putString(ARG_RELATED_ID, query.id)
            args.putString(ARG_RELATED_TYPE, query.type.name)
            // The sort is read from the query's parameters; it is null when the query sets none.
            args.putString(ARG_SORT_BY, query.getParameters()[RelatedQuery.ParameterName.SORT.rawValue]?.toString())
        }

        fun relatedQuery(query: RelatedQuery) = query(query)

        /**
         * The comments of these ids.
         */
        fun ooiIds(ids: List<String>) = apply { args.putStringArrayList(ARG_IDS, ArrayList(ids)) }

        /**
         * The answers to (comments on) an item, this many a page.
         */
        fun forOoi(ooiId: String, pageSize: Int) = apply {
            // Same keys as query, but fixed to comments and with the page size.
            args.putString(ARG_RELATED_ID, ooiId)
            args.putString(ARG_RELATED_TYPE, RelatedQuery.Type.COMMENTS.name)
            args.putInt(ARG_PAGE_SIZE, pageSize)
        }

        fun pageSize(pageSize: Int) = apply { args.putInt(ARG_PAGE_SIZE, pageSize) }

        fun forceRefreshOnInitialLoad(force: Boolean) = apply { args.putBoolean(ARG_FORCE_REFRESH, force) }

        fun refreshOnInitialLoad(force: Boolean) = forceRefreshOnInitialLoad(force)

        fun emptyState(emptyState: EmptyState?) = apply { args.putParcelable(ARG_EMPTY_STATE, emptyState) }

        /**
         * Stores the same flag as showFooter.
         */
        fun showCreateButton(show: Boolean) = showFooter(show)

        fun showHeader(show: Boolean) = apply { args.putBoolean(ARG_SHOW_HEADER, show) }

        fun showComposer(show: Boolean) = apply { args.putBoolean(ARG_SHOW_COMPOSER, show) }

        /**
         * Whether each row offers to reply.
         */
        fun showFooter(show: Boolean) = apply { args.putBoolean(ARG_SHOW_FOOTER, show) }

        fun showDivider(show: Boolean) = apply { args.putBoolean(ARG_SHOW_DIVIDER, show) }

        fun build(): CommentsFragment = CommentsFragment().also { it.arguments = Bundle(args) }
    }

    companion object {
        private const val ARG_IDS = "ids"
        private const val ARG_RELATED_ID = "related_id"
        private const val ARG_RELATED_TYPE = "related_type"
        private const val ARG_SORT_BY = "sort_by"
        private const val ARG_PAGE_SIZE = "page_size"
        private const val ARG_FORCE_REFRESH = "force_refresh_on_initial_load"
        private const val ARG_EMPTY_STATE = "empty_state"
        private const val ARG_SHOW_HEADER = "show_header"
        private const val ARG_SHOW_COMPOSER = "show_composer"
        private const val ARG_SHOW_FOOTER = "show_footer"
        private const val ARG_SHOW_DIVIDER = "show_divider"
        /**
         * Used when no page size was given.
         */
        private const val DEFAULT_PAGE_SIZE = 20

        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
