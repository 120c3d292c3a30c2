package knowledge

import com.zendelix.sdk.api.contents.related.RelatedQuery
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet

/**
 * The posts written about a content item (a group's wall), newest first, as a module of its page;
 * the composer for a new post shows when the user may contribute (premium access).
 */
class PostsFragment : RelatedCommentsFragment(RelatedQuery.Type.COMMENTS, "posts_list") {

    companion object {
        @JvmStatic
        fun newInstance(snippet: OoiSnippet, showCreateButton: Boolean, forceRefreshOnInitialLoad: Boolean): PostsFragment =
            PostsFragment().apply { arguments = RelatedCommentsFragment.argumentsFor(snippet, showCreateButton, forceRefreshOnInitialLoad) }
    }
}
