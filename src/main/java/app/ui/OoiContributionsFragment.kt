/*
 * Shows the contributions (reviews, questions, tasks, comments or posts) attached to one related
 * object and hands the list itself to a child CommentsFragment, which is built from a RelatedQuery
 * and an empty state chosen by the contribution type. The companion factories pack the arguments,
 * and onCreate reads and validates them. onCreateView sets up the toolbar, the add button, the
 * optional rating row and the child list. onActivityCreated then observes the user and, for
 * reviews, the user's existing assessment to decide whether the add button and the rating are
 * shown. A local broadcast receiver is registered between onStart and onStop, and it turns task
 * menu selections into task or inspection forms.
 */
package app.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.core.util.Pair
import androidx.core.view.ViewCompat
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import comments.CommentsFragment
import images.ImageUrls
import app.menu.OoiNavigator
import app.pagewidget.EmptyState
import app.tasks.TasksFragment
import ui.TaskFormFactory
import utils.FragmentUtils
import content.OoiUtils
import app.viewmodel.CommentAssessmentViewModel
import app.viewmodel.UserViewModel
import binding.ViewBinding as ViewFinder
import com.zendelix.navigation.R as NavR
import com.zendelix.sdk.api.contents.related.RelatedQuery
import com.zendelix.sdk.objects.ooi.Author
import com.zendelix.sdk.objects.ooi.RelatedOoi
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.sdk.utils.BundleUtils
import com.zendelix.showcase.framework.ModuleFragment
import com.zendelix.showcase.framework.views.RatingView
import com.zendelix.zugspitzregion.R

/**
 * For comments and tasks and inspections
 */
class OoiContributionsFragment : ModuleFragment(), CommentsFragment.Listener, ImageUrls.ImageLoadListener {

    /**
     * The type decides the empty state, the title, the query type, whether the rating row appears
     * and what the add button opens.
     */
    enum class ContributionType {
        REVIEWS, QUESTIONS, TASKS, COMMENTS, POSTS
    }

    companion object {

        /**
         * Every type gets an image and a title, but only REVIEWS, QUESTIONS and POSTS add a
         * message; POSTS also uses its own image and the group post strings.
         */
        fun buildEmptyState(context: Context, type: ContributionType): EmptyState {
            return when (type) {
                ContributionType.REVIEWS ->
                    EmptyState.builder()
                        .image(R.drawable.comments_empty)
                        .title(context.getString(NavR.string.comments_firstReviewTitle))
                        .message(context.getString(NavR.string.comments_firstReviewText))
                        .build()
                ContributionType.QUESTIONS ->
                    EmptyState.builder()
                        .image(R.drawable.comments_empty)
                        .title(context.getString(NavR.string.contribution_firstQuestion_title))
                        .message(context.getString(NavR.string.contribution_firstQuestion_text))
                        .build()
                ContributionType.TASKS ->
                    EmptyState.builder()
                        .image(R.drawable.tasks_empty)
                        .title(context.getString(NavR.string.task_no_content))
                        .build()
                ContributionType.COMMENTS ->
                    EmptyState.builder()
                        .image(R.drawable.comments_empty)
                        .title(context.getString(NavR.string.comment_create))
                        .build()
                ContributionType.POSTS ->
                    EmptyState.builder()
                        .image(R.drawable.ic_comment_200)
                        .title(context.getString(NavR.string.socialgroups_first_post_title))
                        .message(context.getString(NavR.string.socialgroups_first_post_text))
                        .build()
            }
        }

        /**
         * @param showCreateButton Whether the button for adding new contributions is shown at all.
         */
        @JvmStatic
        fun newInstance(
            type: ContributionType,
            relatedOoi: RelatedOoi,
            showCreateButton: Boolean,
            forceRefreshOnInitialLoad: Boolean = false,
        ): OoiContributionsFragment {
            // These keys must match the ones read back in onCreate and onCreateView;
            // module_title_id stores the string resource chosen by getTitleResId.
            val arguments = Bundle().apply {
                putSerializable("type", type)
                putInt("module_title_id", getTitleResId(type))
                BundleUtils.put(this, "relatedOoi", relatedOoi)
                putBoolean("show_create_button", showCreateButton)
                putBoolean("force_refresh_on_initial_load", forceRefreshOnInitialLoad)
            }

            // Arguments are attached to the new instance rather than passed to a constructor, so
            // the fragment can be recreated from them.
            return OoiContributionsFragment().also { it.arguments = arguments }
        }

        /**
         * The create button is only shown if the user has access to the premium content of the snippet.
         *
         * @param forceRefreshOnInitialLoad If `true`, don't use cached data when the content is
         * initially loaded.
         */
        @JvmOverloads
        @JvmStatic
        fun newInstanceWithPremiumCheck(
            type: ContributionType,
            ooiSnippet: OoiSnippet,
            forceRefreshOnInitialLoad: Boolean = false,
        ): OoiContributionsFragment {
            // A snippet without premium metadata counts as accessible, so the create button is
            // shown; only an explicit isUserAccess of false hides it.
            val userHasPremiumAccess = ooiSnippet.meta.premium?.isUserAccess ?: true
            return newInstance(
                type,
                OoiUtils.toRelatedOoi(ooiSnippet),
                userHasPremiumAccess,
                forceRefreshOnInitialLoad,
            )
        }

        /**
         * TASKS uses the combined tasks-and-inspections title, while each other type has a title
         * of its own.
         */
        fun getTitleResId(type: ContributionType): Int {
            return when (type) {
                ContributionType.REVIEWS -> NavR.string.contribution_reviews
                ContributionType.QUESTIONS -> NavR.string.contribution_questions
                ContributionType.TASKS -> NavR.string.tasks_and_inspections
                ContributionType.COMMENTS -> NavR.string.comments
                ContributionType.POSTS -> NavR.string.groups_posts_title
            }
        }
    }

    private lateinit var viewModel: UserViewModel

    private lateinit var ooiAssessmentViewModel: CommentAssessmentViewModel

    /**
     * This view starts hidden in onCreateView; after that, the user and assessment observers set
     * its visibility.
     */
    private var fabAdd: View? = null
    private var ratingView: RatingView? = null

    /**
     * This holds the last user emitted by the observer; while it is null, the add button and
     * rating changes lead to the login screen instead.
     */
    private var user: User? = null
    /**
     * This is the current user's existing review for this object and is loaded only for REVIEWS; a
     * non-null ooiId hides the add button and becomes the id passed when editing from the rating
     * view.
     */
    private var assessment: CommentAssessmentViewModel.Assessment? = null

    private lateinit var relatedOoi: RelatedOoi
    private lateinit var type: ContributionType
    /**
     * The value true is only a default; onCreate overwrites it from the arguments.
     */
    private var showCreateButton: Boolean = true

    private var menuListener: TasksFragment.TasksMenuListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The listener receives task menu choices as local broadcasts while the fragment is
        // started. new_inspection opens the form with true as the second argument and new_task
        // with false, and both forms are bound to this related object.
        menuListener = object : TasksFragment.TasksMenuListener() {
            override fun onMenuItemSelected(selectedItemId: Int) {
                when (selectedItemId) {
                    R.id.new_inspection ->
                        navigationDelegate.showFragment(TaskFormFactory.newInstance(null, true, relatedOoi), null)
                    R.id.new_task ->
                        navigationDelegate.showFragment(TaskFormFactory.newInstance(null, false, relatedOoi), null)
                }
            }
        }

        viewModel = ViewModelProvider(this).get(UserViewModel::class.java)
        ooiAssessmentViewModel = ViewModelProvider(this).get(CommentAssessmentViewModel::class.java)

        // A missing argument or an invalid related object throws during creation, before any view
        // or query is built from it.
        relatedOoi = arguments?.let { BundleUtils.getRelatedOoi(it, "relatedOoi") }
            ?: throw IllegalArgumentException("Must not be started without relatedOoi argument")

        require(relatedOoi.isValid) {
            "Must not be started with invalid relatedOoi argument"
        }

        // The call throws when the type entry is absent or is not a ContributionType.
        type = arguments?.getSerializable("type") as? ContributionType
            ?: throw IllegalArgumentException("Must not be started without type argument")
        // Bundle.getBoolean returns false for an absent key, so the true fallback applies only
        // when arguments itself is null.
        showCreateButton = arguments?.getBoolean("show_create_button") ?: true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val viewInfo = ViewFinder.inflate(
            R.layout.fragment_ooi_comments_and_tasks_module, inflater, container
        )

        val toolbar = viewInfo.findView(R.id.toolbar) as Toolbar?
        setupToolbar(toolbar)

        // The button starts hidden, and onActivityCreated shows it once a user value arrives; when
        // showCreateButton is false, that method returns early and the button stays hidden.
        fabAdd = viewInfo.findView<View?>(R.id.fab_add).also {
            it?.visibility = View.GONE
            it?.setOnClickListener { view -> onFabClicked(view) }
        }

        val ratingContainer = viewInfo.findView<View?>(R.id.rating_layout)
        // The rating row appears only for REVIEWS with creating allowed. The rating view is
        // INVISIBLE, so it keeps its space until the assessment has loaded and set its value.
        when (type) {
            ContributionType.REVIEWS -> {
                if (showCreateButton) {
                    ratingContainer?.visibility = View.VISIBLE
                    ratingView = viewInfo.findView(R.id.rating_view) as RatingView?
                    ratingView?.visibility = View.INVISIBLE
                    ratingView?.setOnRatingChangedListener { rating ->
                        onRatingChanged(rating)
                    }
                } else {
                    ratingContainer?.visibility = View.GONE
                }
            }
            else -> ratingContainer?.visibility = View.GONE
        }

        // The child list is created only when the container is empty, so after recreation the
        // restored CommentsFragment is kept instead of being replaced.
        if (childFragmentManager.findFragmentById(R.id.fragment_container) == null) {
            if (FragmentUtils.isAlive(this)) {
                val emptyState = buildEmptyState(requireContext(), type)
                val query = buildQuery(type)

                // The force-refresh flag defaults to false when it is missing from the arguments.
                val commentsFragment = CommentsFragment
                    .builder()
                    .query(query)
                    .forceRefreshOnInitialLoad(arguments?.getBoolean("force_refresh_on_initial_load", false) ?: false)
                    .emptyState(emptyState)
                    .showCreateButton(showCreateButton)
                    .build()
                childFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, commentsFragment)
                    .commit()
            }
        }

        setupRootView(viewInfo.findView<View?>(R.id.fragment_container))

        return viewInfo.rootView()
    }

    /**
     * POSTS maps to the COMMENTS query, so it differs from COMMENTS only in empty state and title;
     * every query is sorted by creation time.
     */
    private fun buildQuery(type: ContributionType): RelatedQuery {
        val relatedQueryType = when (type) {
            ContributionType.REVIEWS -> RelatedQuery.Type.REVIEWS
            ContributionType.QUESTIONS -> RelatedQuery.Type.QUESTIONS
            ContributionType.TASKS -> RelatedQuery.Type.TASKS
            ContributionType.COMMENTS -> RelatedQuery.Type.COMMENTS
            ContributionType.POSTS -> RelatedQuery.Type.COMMENTS
        }
        return RelatedQuery.builder()
            .id(relatedOoi.id)
            .type(relatedQueryType)
            .sortBy(RelatedQuery.SortBy.CREATED_AT)
            .build()
    }

    /**
     * The result holds at most one pair, the rating view's parent and its transition name. The
     * list is empty when no rating view was found, which happens for every type other than REVIEWS
     * with creating allowed.
     */
    override fun getSharedElements(vararg extras: Any?): List<Pair<View, String>> {
        val transitions = mutableListOf<Pair<View, String>>()

        (ratingView?.parent as? View)?.also {
            transitions.add(Pair.create<View, String>(it, ViewCompat.getTransitionName(it)))
        }

        return transitions
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Without the create button, neither observer is registered, so fabAdd stays hidden and
        // onCreateView has already hidden the rating row.
        if (!showCreateButton) {
            return
        }

        viewModel.user().observe(lifecycleOwner()) { user ->
            this.user = user

            // Shown for any emitted user, including null, unless a review already exists; a click
            // without a user leads to the login screen instead.
            fabAdd?.visibility = if (this.assessment?.ooiId != null) View.GONE else View.VISIBLE
        }

        // For example, an assessment of 4.0 with an ooiId sets the rating to 4.0, makes the rating
        // view visible and hides the add button. If no assessment value is present, the rating
        // falls back to 0.0.
        if (type == ContributionType.REVIEWS) {
            ooiAssessmentViewModel.loadAssessment(relatedOoi.id).observe(lifecycleOwner()) { assessment ->
                this.assessment = assessment
                ratingView?.setRating(this.assessment?.assessment ?: 0.0, false)
                ratingView?.visibility = View.VISIBLE

                // This hides the button even if the user observer showed it first. The user
                // observer checks the same ooiId, so later user emissions keep the button hidden.
                if (this.assessment?.ooiId != null) {
                    fabAdd?.visibility = View.GONE
                }
            }
        }
    }

    //region Handling events

    private fun onFabClicked(view: View) {
        // The user field is set only by the observer in onActivityCreated, so clicks before its
        // first emission also lead to the login screen.
        if (user == null) {
            // Show login screen
            OoiNavigator.showLogin(this)
        } else {
            // Reviews and questions open a new editor with a null id and the shared rating
            // elements. Tasks open a menu dialog whose selection comes back through menuListener,
            // and COMMENTS and POSTS do nothing here.
            when (type) {
                ContributionType.REVIEWS -> {
                    navigationDelegate.navigateTo(
                        EditCommentFragment.create(
                            id = null,
                            type = EditCommentFragment.CommentType.REVIEW,
                            relatedOoi = relatedOoi
                        ),
                        getSharedElements()
                    )
                }
                ContributionType.QUESTIONS -> {
                    navigationDelegate.navigateTo(
                        EditCommentFragment.create(
                            id = null,
                            type = EditCommentFragment.CommentType.QUESTION,
                            relatedOoi = relatedOoi
                        ),
                        getSharedElements()
                    )
                }
                ContributionType.TASKS -> {
                    showDialog(
                        TasksFragment.newInstance(menuResId = R.menu.new_task_menu),
                        TasksFragment::class.java.name
                    )
                }
                else -> Unit
            }
        }
    }

    /**
     * Rating changes are ignored until the assessment has loaded. A logged-in user is then taken
     * to the review editor with the existing review id (null if there is none) and the chosen
     * rating as the starting value.
     */
    private fun onRatingChanged(rating: Double) {
        val assessment = this.assessment ?: return

        if (user == null) {
            // Show login screen
            OoiNavigator.showLogin(this)
        } else {

            navigationDelegate.navigateTo(
                EditCommentFragment.create(
                    id = assessment.ooiId,
                    type = EditCommentFragment.CommentType.REVIEW,
                    relatedOoi = relatedOoi,
                    initialRating = rating
                ),
                getSharedElements()
            )
        }

        // The rating is reset to 0.0 in both branches, so the chosen value lives only in the
        // opened editor or is dropped when login is shown.
        ratingView?.setRating(0.0, false)
    }

    //endregion

    override fun onStart() {
        super.onStart()

        // This registration is paired with the unregister in onStop, so menu broadcasts are
        // handled only while the fragment is started.
        menuListener?.also { LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(it, TasksFragment.TasksMenuListener.createIntentFilter())
        }
    }

    override fun onStop() {
        // The receiver is unregistered before super.onStop, which mirrors the order used in
        // onStart.
        menuListener?.also { LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(it) }

        super.onStop()
    }

    /**
     * The image gallery opens at the clicked index, with the child fragment's views for that item
     * as shared elements.
     */
    override fun onImageClicked(commentsFragment: CommentsFragment, item: OoiDetailed, index: Int) {
        OoiNavigator.openImageGallery(
            this,
            item,
            index,
            commentsFragment.sharedElementViews(item)
        )
    }

    override fun onItemClicked(fragment: CommentsFragment, item: OoiDetailed) {
        OoiNavigator.openItem(this, item)
    }

    override fun onAuthorClicked(commentsFragment: CommentsFragment, item: OoiDetailed, author: Author) {
        OoiNavigator.openAuthor(this, author)
    }

    override fun onRepliesClicked(fragment: CommentsFragment, item: OoiDetailed) {
        // showCreateButton is forwarded along with the item, so the replies screen receives the
        // same create setting as this one.
        OoiNavigator.openReplies(this, item, showCreateButton)
    }

    override fun onMoreClicked(fragment: CommentsFragment, item: OoiDetailed) {
        OoiNavigator.showCommentOrTask(this, item)
    }
}
