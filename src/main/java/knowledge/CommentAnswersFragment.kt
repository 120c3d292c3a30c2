/*
 * Shows a single comment together with its answers, using two child CommentsFragment instances
 * stacked in a scroll container. createInstance packs the id, title and button flag into
 * arguments, and onCreate reads them back. onCreateView adds the two children under the tags
 * "comment_fragment" and "comments_fragment". onPagerLoaded then tells the two apart by those same
 * tags. The first child's load configures the create-answer button, and later loads of the second
 * child scroll to newly added answers. Click callbacks from either child open other screens
 * through the app.menu helpers.
 */
package knowledge

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import app.menu.showAnswers
import app.menu.showAuthor
import app.menu.showCommentOrTask
import app.menu.showCreateAnswer
import app.menu.showImageGallery
import app.menu.showLogin
import app.pagewidget.EmptyState
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.ooi.Author
import com.zendelix.sdk.objects.ooi.Label
import com.zendelix.sdk.objects.ooi.verbose.Comment
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.showcase.framework.ModuleFragment
import com.zendelix.zugspitzregion.R.id as ViewIds
import comments.CommentsFragment
import login.requireLogin
import overlayfilter.PagedResult
import utils.isReady
import binding.ViewBinding

/**
 * Module that shows a list of answers from [CommentsFragment] and a header panel which
 * shows the original comment.
 */
class CommentAnswersFragment : ModuleFragment(), CommentsFragment.CommentsListener, CommentsFragment.PagerListener {

    /**
     * Set in onCreate from the required "ooi_id" argument, so it is only safe to read from
     * onCreate onward.
     */
    private lateinit var ooiId: String
    private var scrollContainer: NestedScrollView? = null
    private var createAnswerButton: Button? = null
    /**
     * Read from the "show_create_button" argument; controls the answer button and is passed on to
     * the answers screen.
     */
    private var showCreateButton: Boolean = true
    /**
     * Size of the answers page from the previous load, or null before the first one; it is used to
     * detect that answers were added.
     */
    private var commentsCount: Int? = null

    /**
     * Both children report to this one callback, so the fragment tag decides which branch runs.
     */
    override fun onPagerLoaded(fragment: CommentsFragment, pagerData: PagedResult<OoiDetailed>?) {
        when (fragment.tag) {
            "comment_fragment" -> {
                // Only the first loaded item is used, and only if it is a Comment. Otherwise (an
                // empty page included) this returns early and the answer button keeps the GONE
                // state set in onCreateView.
                val comment = pagerData?.items?.firstOrNull() as? Comment ?: return
                // A comment carrying Label.QUESTION gets the answerOn text; any other comment gets
                // commentOn.
                createAnswerButton?.text = getString(if (comment.hasLabel(Label.QUESTION)) R.string.answerOn else R.string.commentOn)
                createAnswerButton?.visibility = if (showCreateButton) View.VISIBLE else View.GONE
                // The listener captures this loaded comment, so each new load replaces it with the
                // latest one.
                createAnswerButton?.setOnClickListener { onCreateAnswerClicked(this, comment, it) }
            }
            "comments_fragment" -> {
                if (pagerData == null) return
                // A null items list leaves commentsCount and the scroll position untouched.
                pagerData.items?.size?.let {
                    val old = commentsCount
                    commentsCount = it
                    // The first load only records the count without scrolling. For example, 3
                    // items then 4 items scrolls down, while 4 then 4 or 4 then 3 only stores the
                    // new size.
                    if (old == null) {
                        return
                    } else if (old < it) {
                        // new answers were added, scroll down to them
                        scrollContainer?.fullScroll(View.FOCUS_DOWN)
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing "ooi_id" argument makes onCreate throw IllegalArgumentException.
        ooiId = requireNotNull(arguments?.getString("ooi_id")) { throw IllegalArgumentException("Must not be started without ooiId argument") }
        // Bundle.getBoolean yields false for an absent key, so the true fallback applies only when
        // there is no arguments bundle at all.
        showCreateButton = arguments?.getBoolean("show_create_button") ?: true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = ViewBinding.inflate(com.zendelix.zugspitzregion.R.layout.fragment_comment_answers_module,
                inflater,
                container)

        val toolbar = binding.findView(ViewIds.toolbar) as Toolbar?
        setupToolbar(toolbar)

        // The children are added only once. When the fragment is recreated, the child fragment
        // manager already holds them under these tags, and adding again would duplicate them.
        if (isReady && childFragmentManager.findFragmentByTag("comment_fragment") == null) {
            // Header child that loads the comment itself by its id, with header, composer and
            // footer turned off.
            val commentFragment = CommentsFragment.builder()
                    .ooiIds(listOf(ooiId))
                    .showHeader(false)
                    .showComposer(false)
                    .showFooter(false)
                    .build()

            val emptyStateCommentsFragment = EmptyState.builder()
                    .image(com.zendelix.zugspitzregion.R.drawable.comments_empty)
                    .message(requireContext().getString(R.string.notice_no_comments))
                    .build()
            // The count compared in onPagerLoaded is the size of this one loaded page, so it can
            // never exceed this size.
            val pageSize = 2500

            val commentsFragment = CommentsFragment.builder()
                    .forOoi(ooiId, pageSize)
                    .emptyState(emptyStateCommentsFragment)
                    .showHeader(false)
                    .showDivider(false)
                    .showComposer(false)
                    .showFooter(false)
                    .build()

            // The child tags are exactly the strings matched in onPagerLoaded; renaming one breaks
            // that dispatch.
            childFragmentManager.beginTransaction()
                    .replace(ViewIds.comment_fragment_container, commentFragment, "comment_fragment")
                    .replace(ViewIds.comments_fragment_container, commentsFragment, "comments_fragment")
                    .commit()
        }

        scrollContainer = binding.findView(ViewIds.scroll_container) as NestedScrollView?

        createAnswerButton = binding.findView(ViewIds.button_create_answer) as Button?
        createAnswerButton?.visibility = View.GONE

        setupRootView(binding.root)
        return binding.root
    }

    private fun onCreateAnswerClicked(commentAnswersFragment: CommentAnswersFragment, comment: Comment, v: View?) {
        requireLogin {
            if (it) {
                commentAnswersFragment.showCreateAnswer(comment)
            } else {
                commentAnswersFragment.showLogin()
            }
        }
    }

    override fun onCommentClicked(fragment: CommentsFragment, item: OoiDetailed) {
        // A tap on a comment opens the answer editor for it.
        showCreateAnswer(item)
    }

    override fun onCommentLongClicked(fragment: CommentsFragment, item: OoiDetailed) {
        // A long press opens a nested answers screen and passes on the same button flag.
        showAnswers(item, showCreateButton)
    }

    override fun onCommentActionRequested(commentsFragment: CommentsFragment, item: OoiDetailed, index: Int) {
        showImageGallery(item, index, null)
    }

    override fun onCommentReplyRequested(fragment: CommentsFragment, item: OoiDetailed) {
        showCommentOrTask(item)
    }

    override fun onAuthorClicked(commentsFragment: CommentsFragment, item: OoiDetailed, author: Author) {
        showAuthor(author)
    }

    companion object {
        @JvmStatic
        fun createInstance(title: String?, ooiId: String, showCreateButton: Boolean) = CommentAnswersFragment().apply {
            // Without a title, the string resource id is stored under "module_title_id" instead of
            // "module_title".
            arguments = Bundle().apply {
                if (title != null) {
                    putString("module_title", title)
                } else {
                    putInt("module_title_id", R.string.details)
                }
                putBoolean("show_create_button", showCreateButton)
                putString("ooi_id", ooiId)
            }
        }
    }

}
