package knowledge

import com.zendelix.sdk.api.contents.related.RelatedQuery
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet

/**
 * The questions asked about a content item, newest first, as a module of its page; the composer for
 * a new question shows when the user may contribute (premium access).
 */
class QuestionsFragment : RelatedCommentsFragment(RelatedQuery.Type.QUESTIONS, "questions_list") {

    companion object {
        @JvmStatic
        fun newInstance(snippet: OoiSnippet, showCreateButton: Boolean, forceRefreshOnInitialLoad: Boolean): QuestionsFragment =
            QuestionsFragment().apply { arguments = RelatedCommentsFragment.argumentsFor(snippet, showCreateButton, forceRefreshOnInitialLoad) }
    }
}
