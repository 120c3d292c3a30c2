/*
 * Shows a rating summary for a RelatedOoi: the average value, the rating count and five per-star
 * percentage bars, all computed from arguments. Below it, a child CommentsFragment lists the
 * newest reviews two at a time. createInstance writes the arguments, onCreate reads them back, and
 * onCreateView builds the child and fills the summary views. Once the child's pager loads,
 * onPagerLoaded shows the further-reviews button only when more than two reviews exist. Taps on
 * the summary, the buttons and the listed reviews navigate through navigator() or OoiNavigator.
 */
package knowledge

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import app.menu.OoiNavigator
import app.pagewidget.EmptyState
import app.ui.EditCommentFragment
import app.ui.OoiContributionsFragment
import com.zendelix.sdk.api.contents.related.RelatedQuery
import com.zendelix.sdk.objects.ooi.Author
import com.zendelix.sdk.objects.ooi.RatingDetails
import com.zendelix.sdk.objects.ooi.RelatedOoi
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.utils.BundleUtils
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.framework.views.PercentageView
import com.zendelix.showcase.framework.views.RatingView
import com.zendelix.zugspitzregion.R
import comments.CommentsFragment
import errors.FragmentErrorUtils
import overlayfilter.PagedResult
import messages.MessageBuilder
import utils.isReady
import binding.ViewBinding
import java.text.DecimalFormat
import kotlin.math.roundToInt

class RatingsPreviewFragment : BaseFragment(), CommentsFragment.CommentsListener, CommentsFragment.PagerListener {

    /**
     * These four fields come only from arguments in onCreate and are not changed afterwards.
     */
    private lateinit var relatedOoi: RelatedOoi
    private var rating: Double = 0.0
    private var ratingCount: Int = 0
    private lateinit var ratingDetails: RatingDetails

    private var ratingText: TextView? = null
    private var ratingView: RatingView? = null
    private var ratingCountText: TextView? = null

    private var fiveStarView: PercentageView? = null
    private var fourStarView: PercentageView? = null
    private var threeStarView: PercentageView? = null
    private var twoStarView: PercentageView? = null
    private var oneStarView: PercentageView? = null

    private var showFurtherReviewsButton: Button? = null
    private var createReviewButton: Button? = null

    private var showCreateButton: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing arguments bundle, relatedOoi or rating_details makes onCreate throw
        // IllegalArgumentException.
        val arguments = requireNotNull(arguments) { throw IllegalArgumentException("Must not be started without arguments") }

        this.relatedOoi = requireNotNull(BundleUtils.getRelatedOoi(arguments, "relatedOoi")) { throw IllegalArgumentException("Must not be started without relatedOoi argument") }
        // Absent values default to 0, which hides the summary in onCreateView.
        this.rating = arguments.getDouble("rating", 0.0)
        this.ratingCount = arguments.getInt("rating_count", 0)
        this.ratingDetails = requireNotNull(BundleUtils.getRatingDetails(arguments, "rating_details")) { throw IllegalArgumentException("Must not be started without ratingDetails argument") }
        // This defaults to false when absent, although createInstance always writes it.
        this.showCreateButton = arguments.getBoolean("show_create_button")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding: ViewBinding = ViewBinding.inflate(R.layout.fragment_ratings_preview,
                inflater,
                container)

        // The child is created only if the child fragment manager does not already hold one under
        // this tag, as is the case after recreation.
        if (isReady && childFragmentManager.findFragmentByTag("comments_fragment") == null) {
            val emptyStateCommentsFragment = EmptyState.builder()
                    .message(requireContext().getString(com.zendelix.navigation.R.string.comments_firstReviewText))
                    .showButton(false)
                    .build()

            // The child queries reviews of relatedOoi sorted by creation time instead of receiving
            // review ids directly.
            val commentsFragment = CommentsFragment.builder()
                    .relatedQuery(RelatedQuery.builder()
                            .id(relatedOoi.id)
                            .type(RelatedQuery.Type.REVIEWS)
                            .sortBy(RelatedQuery.SortBy.CREATED_AT)
                            .build())
                    .emptyState(emptyStateCommentsFragment)
                    .showHeader(false)
                    .refreshOnInitialLoad(arguments?.getBoolean("force_refresh_on_initial_load", false) ?: false)
                    .showComposer(false)
                    .pageSize(2)
                    .showFooter(showCreateButton)
                    .build()

            // commitNow runs the transaction synchronously, so the child can already be found by
            // its tag, for example by refreshComments, once onCreateView returns.
            childFragmentManager.beginTransaction()
                    .add(R.id.comments_fragment_container, commentsFragment, "comments_fragment")
                    .commitNow()
        }

        // Unlike the other views this cast is non-nullable, so the layout must contain
        // rating_layout.
        val ratingLayout = binding.findView(R.id.rating_layout) as ViewGroup

        ratingText = binding.findView(R.id.text_rating) as TextView?

        ratingView = binding.findView(R.id.rating_view) as RatingView?
        ratingCountText = binding.findView(R.id.text_rating_count) as TextView?

        fiveStarView = binding.findView(R.id.percentage_view_five_star) as PercentageView?
        fourStarView = binding.findView(R.id.percentage_view_four_star) as PercentageView?
        threeStarView = binding.findView(R.id.percentage_view_three_star) as PercentageView?
        twoStarView = binding.findView(R.id.percentage_view_two_star) as PercentageView?
        oneStarView = binding.findView(R.id.percentage_view_one_star) as PercentageView?

        if (rating <= 0.0 || ratingCount <= 0) {
            ratingLayout.visibility = View.GONE
        } else {
            ratingLayout.visibility = View.VISIBLE
            ratingLayout.setOnClickListener { onRatingsClicked(it) }

            // "#.#" keeps at most one decimal and drops a trailing zero: 4.0 shows as "4" and 3.67
            // shows as "3.7".
            ratingText?.text = DecimalFormat("#.#").format(rating)

            ratingView?.setRating(rating)
            ratingCountText?.text = MessageBuilder.create(requireContext())
                    .withArgument(ratingCount.toString())
                    .build()

            // Each bar is its count as a share of ratingCount, rounded on its own. For example, 7
            // of 9 gives 77.78, shown as 78. Three ratings split 1/1/1 give 33 each, so the bars
            // can total 99 rather than 100.
            fiveStarView?.setPercentage((ratingDetails.fiveStar.toDouble() / ratingCount * 100).roundToInt())
            fourStarView?.setPercentage((ratingDetails.fourStar.toDouble() / ratingCount * 100).roundToInt())
            threeStarView?.setPercentage((ratingDetails.threeStar.toDouble() / ratingCount * 100).roundToInt())
            twoStarView?.setPercentage((ratingDetails.twoStar.toDouble() / ratingCount * 100).roundToInt())
            oneStarView?.setPercentage((ratingDetails.oneStar.toDouble() / ratingCount * 100).roundToInt())
        }

        showFurtherReviewsButton = binding.findView(R.id.button_show_further_reviews) as Button?

        showFurtherReviewsButton?.visibility = View.GONE

        showFurtherReviewsButton?.setOnClickListener { onFurtherReviewsClicked(it) }

        createReviewButton = binding.findView(R.id.button_create_review) as Button?
        if (!showCreateButton) {
            // When showCreateButton is true, the layout's own visibility is left unchanged.
            createReviewButton?.visibility = View.GONE
        }
        createReviewButton?.setOnClickListener { onCreateReviewClicked(it) }

        return binding.root
    }

    /**
     * This does the same as onFurtherReviewsClicked: it opens the full review list. If navigator()
     * returns null, the tap does nothing.
     */
    private fun onRatingsClicked(view: View?) {
        val relatedOoi = relatedOoi
        val contributionsFragment = OoiContributionsFragment
                .newInstance(OoiContributionsFragment.ContributionType.REVIEWS, relatedOoi, showCreateButton)
        navigator()?.showFragment(contributionsFragment, null)
    }

    private fun onFurtherReviewsClicked(view: View?) {
        val routeDetail = relatedOoi
        val contributionsFragment = OoiContributionsFragment
                .newInstance(OoiContributionsFragment.ContributionType.REVIEWS, routeDetail, showCreateButton)
        navigator()?.showFragment(contributionsFragment, null)
    }

    private fun onCreateReviewClicked(v: View?) {
        // The callback receives whether the user is logged in. It opens a new review editor for
        // relatedOoi or, if the user is not logged in, the login screen.
        FragmentErrorUtils.requireLogin(this) {
            if (it) {
                val fragment = EditCommentFragment.create(null, EditCommentFragment.CommentType.REVIEW, relatedOoi)
                navigator()?.showFragment(fragment, null)
            } else {
                OoiNavigator.showLogin(this)
            }
        }
    }

    /**
     * Reloads the child review list. Nothing happens once the fragment is detached or its state is
     * saved, or when no child exists under the tag.
     */
    fun refreshComments() {
        if (isDetached || isStateSaved) {
            return
        }

        (childFragmentManager.findFragmentByTag("comments_fragment") as? CommentsFragment)?.refresh()
    }

    /**
     * Both a tap and a reply request open the answer editor for the review.
     */
    override fun onCommentClicked(fragment: CommentsFragment, item: OoiDetailed) {
        OoiNavigator.createAnswer(this, item)
    }

    override fun onCommentLongClicked(fragment: CommentsFragment, item: OoiDetailed) {
        OoiNavigator.showAnswers(this, item, showCreateButton)
    }

    override fun onPagerLoaded(fragment: CommentsFragment, pagerData: PagedResult<OoiDetailed>?) {
        showFurtherReviewsButton?.let {
            // The elvis binds tighter than <=, so a null pager counts as 0 and hides the button. A
            // totalCount of 5 shows it, while 2 or fewer hides it, because the page already lists
            // them all.
            it.visibility = if (pagerData?.pager?.totalCount ?: 0 <= 2)
                View.GONE
            else
                View.VISIBLE
        }
    }

    override fun onCommentActionRequested(commentsFragment: CommentsFragment, item: OoiDetailed, index: Int) {
        OoiNavigator.showImageGallery(this, item, index, null)
    }

    override fun onCommentReplyRequested(fragment: CommentsFragment, item: OoiDetailed) {
        OoiNavigator.createAnswer(this, item)
    }

    override fun onAuthorClicked(commentsFragment: CommentsFragment, item: OoiDetailed, author: Author) {
        OoiNavigator.showAuthor(this, author)
    }

    companion object {
        @JvmStatic
        fun createInstance(relatedOoi: RelatedOoi, rating: Double, ratingCount: Int, ratingDetails: RatingDetails,
                           showCreateButton: Boolean, forceRefreshOnInitialLoad: Boolean): RatingsPreviewFragment {
            // Writes every key that onCreate reads back, under the same names.
            val arguments = Bundle()
            BundleUtils.put(arguments, "relatedOoi", relatedOoi)
            arguments.putDouble("rating", rating)
            arguments.putInt("rating_count", ratingCount)
            arguments.putBoolean("show_create_button", showCreateButton)
            arguments.putBoolean("force_refresh_on_initial_load", forceRefreshOnInitialLoad)
            BundleUtils.put(arguments, "rating_details", ratingDetails)

            val ratingsPreviewFragment = RatingsPreviewFragment()
            ratingsPreviewFragment.arguments = arguments

            return ratingsPreviewFragment
        }
    }

}
