package knowledge

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.menu.OoiNavigator
import com.zendelix.sdk.api.contents.related.RelatedQuery
import com.zendelix.sdk.objects.ooi.Author
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.utils.BundleUtils
import com.zendelix.showcase.framework.BaseFragment
import comments.CommentsFragment

/**
 * The comments of one kind ([type]) written about a content item, newest first, as a module of its
 * page; the composer for a new one shows when the user may contribute (premium access).
 */
abstract class RelatedCommentsFragment(
    private val type: RelatedQuery.Type,
    private val listTag: String
) : BaseFragment(), CommentsFragment.Listener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A list kept by the child fragment manager (the page's view made again) returns to the
        // container id it was added to.
        val kept = childFragmentManager.findFragmentByTag(listTag)
        val layout = FrameLayout(requireContext()).apply { id = kept?.id ?: View.generateViewId() }
        val snippet = BundleUtils.getOoiSnippet(arguments, ARG_SNIPPET)
        if (snippet != null && kept == null) {
            val list = CommentsFragment.builder()
                .relatedQuery(
                    RelatedQuery.builder()
                        .id(snippet.id)
                        .type(type)
                        .sortBy(RelatedQuery.SortBy.CREATED_AT)
                        .build()
                )
                .showHeader(true)
                .refreshOnInitialLoad(arguments?.getBoolean(ARG_REVISIT) ?: false)
                .showComposer(arguments?.getBoolean(ARG_SHOW_CREATE) ?: true)
                .build()
            childFragmentManager.beginTransaction().add(layout.id, list, listTag).commitNow()
        }
        return layout
    }

    /** "Reply" under a comment opens its answers. */
    override fun onRepliesClicked(fragment: CommentsFragment, item: OoiDetailed) =
        OoiNavigator.showAnswers(this, item, arguments?.getBoolean(ARG_SHOW_CREATE) ?: true)

    override fun onImageClicked(commentsFragment: CommentsFragment, item: OoiDetailed, index: Int) {}
    override fun onItemClicked(fragment: CommentsFragment, item: OoiDetailed) {}
    override fun onAuthorClicked(commentsFragment: CommentsFragment, item: OoiDetailed, author: Author) {}
    override fun onMoreClicked(fragment: CommentsFragment, item: OoiDetailed) {}

    /**
     * Loads the list again, unless the fragment is detached or its state saved.
     */
    fun refresh() {
        if (isDetached || isStateSaved) return
        (childFragmentManager.findFragmentByTag(listTag) as? CommentsFragment)?.refresh()
    }

    companion object {
        private const val ARG_SNIPPET = "ooi_snippet"
        private const val ARG_SHOW_CREATE = "show_create_button"
        private const val ARG_REVISIT = "force_refresh_on_initial_load"

        internal fun argumentsFor(snippet: OoiSnippet, showCreateButton: Boolean, forceRefreshOnInitialLoad: Boolean): Bundle =
            Bundle().also {
                BundleUtils.put(it, ARG_SNIPPET, snippet)
                it.putBoolean(ARG_SHOW_CREATE, showCreateButton)
                it.putBoolean(ARG_REVISIT, forceRefreshOnInitialLoad)
            }
    }
}
