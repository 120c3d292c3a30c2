/*
 * Shows one user's profile and rebuilds it each time that user's data arrives. onCreate requires a
 * "user_id" argument and, on first creation, adds that id to the recently-viewed basket.
 * onCreateView keeps the views it needs and collects the ProfileBinder modules. onActivityCreated
 * observes the view model's user and passes every non-null value to bindUser. bindUser sets the
 * menu items and the edit button, binds each module and adds or removes child fragments in a
 * single transaction. Menu, action and dialog callbacks all read the stored user, and the block
 * dialog's tag routes its confirmation back to onDialogResult.
 */
package app.ui

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.util.Pair
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import binding.ViewBinding as LayoutViews
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.api.community.query.content.ToursContentQuery
import com.zendelix.sdk.api.sync.BasketsRepository
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.UserProfileRepository
import com.zendelix.sdk.objects.ooi.Author
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.sdk.utils.CollectionUtils
import com.zendelix.sdk.utils.ConnectivityUtils
import com.zendelix.showcase.framework.DividerOptions
import com.zendelix.showcase.framework.ModuleFragment
import com.zendelix.showcase.framework.views.LoadingStateView
import com.zendelix.navigation.R as NavR
import com.zendelix.zugspitzregion.R
import app.menu.OoiNavigator
import app.community.userprofile.UserActionHost
import app.community.userprofile.UserActionListener
import app.community.userprofile.ProfileBinder
import app.community.userprofile.UserProfileAction
import images.ImageUrls
import fe.ListConfig
import fe.CarouselFragment
import dialogs.AlertDialogFragment
import errors.FragmentErrorUtils
import messages.MessageBuilder
import formatting.OoiFormatter
import utils.FragmentUtils
import utils.MembershipUtils
import utils.deepChildren
import app.viewmodel.UserProfileViewModel
import wd.NewsFeedFragment
import divider.DividerFragment
import datasource.UserFeedDataSource as FeedSource
import datasource.ContentQueryDataSource as ContentQuerySource

/**
 * The user profile
 */
class UserProfileFragment :
    ModuleFragment(),
    UserActionListener,
    ImageUrls.ImageLoadListener,
    ListConfig.SnippetSelectionListener,
    CarouselFragment.MoreClickListener,
    AlertDialogFragment.DialogClickListener {

    /**
     * These view fields are set in onCreateView from the inflated layout, and each stays null if
     * the layout lacks that view. That is why every use goes through a safe call.
     */
    private var toolbar: Toolbar? = null
    private var loadingState: LoadingStateView? = null
    private var refreshLayout: SwipeRefreshLayout? = null
    private var publicMessage: TextView? = null
    private var editFab: FloatingActionButton? = null
    /**
     * Holds every ProfileBinder found at any depth below content_container, collected once per
     * view creation. bindUser binds each one, and getSharedElements asks each one for transition
     * views. It is null when the container is missing.
     */
    private var modules: List<ProfileBinder>? = null
    /**
     * Holds the last non-null user the view model emitted. It is null until the first load, and
     * the menu, edit button, action and dialog handlers do nothing while it is null.
     */
    private var user: User? = null

    /**
     * The view model is scoped to this fragment by ViewModelProvider(this), so it outlives
     * configuration changes.
     */
    private lateinit var viewModel: UserProfileViewModel
    /**
     * Created in onCreate and passed unchanged to every binder in bindUser.
     */
    lateinit var formatter: OoiFormatter

    //
    // Lifecycle
    //

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel = ViewModelProvider(this).get(UserProfileViewModel::class.java)

        formatter = OoiFormatter.create(requireContext())

        // A missing arguments bundle and a missing "user_id" both stop creation with a
        // RuntimeException. createWithTitle accepts a null id, which then fails at the second
        // check.
        val arguments = arguments ?: throw RuntimeException("Cant be started without id argument")

        val userId = arguments.getString("user_id")
            ?: throw RuntimeException("Cant be started without id argument")

        // The null savedInstanceState check means only the first creation records the visit, so a
        // recreated fragment does not add it again. The default local id, the own profile, is
        // never added to the recently-viewed basket.
        if (savedInstanceState == null &&
            userId != UserProfileRepository.userProfileDefaultLocalId()
        ) {
            // async(null) starts the basket update with no callback, so nothing here reacts to its
            // outcome.
            RepositoryManager.instance(requireContext()).baskets
                .updateItems(
                    BasketsRepository.BasketId.RECENTLY_VIEWED.localId,
                    BasketsRepository.Utils.BasketOp.ADD, userId
                )
                .async(null)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val fragmentViewBinding = LayoutViews.inflate(
            R.layout.fragment_user_profile_module,
            inflater,
            container
        )

        toolbar = fragmentViewBinding.findView(R.id.toolbar) as Toolbar?
        setupToolbar(toolbar)
        // Every toolbar menu click goes to handleMenuItemClick, which decides whether the click is
        // consumed.
        toolbar?.setOnMenuItemClickListener { handleMenuItemClick(it) }

        // All three items start hidden. bindUser shows report for any loaded user, and shows
        // remove follower and block only for users other than the local one.
        toolbar?.menu?.findItem(R.id.item_remove_follower)?.isVisible = false
        toolbar?.menu?.findItem(R.id.item_ugc_report)?.isVisible = false
        toolbar?.menu?.findItem(R.id.item_ugc_block)?.isVisible = false

        loadingState = fragmentViewBinding.findView(R.id.loading_state) as LoadingStateView?

        refreshLayout = (fragmentViewBinding.findView(
            R.id.swipe_refresh_layout
        ) as SwipeRefreshLayout?)?.also {
            // The pull must travel 600 pixels before a refresh fires.
            it.setDistanceToTriggerSync(600)

            // Only should be enabled when finished with loading (onActivityCreated)
            it.isEnabled = false

            // A refresh restarts the view model's updates and refreshes the news feed child if one
            // is attached. The spinner is turned off by the user observer, not here.
            it.setOnRefreshListener {
                viewModel.startUpdates()

                val newsFeedFragment =
                    childFragmentManager.findFragmentById(R.id.user_page_news_feed_container)
                if (newsFeedFragment is NewsFeedFragment) {
                    newsFeedFragment.refresh()
                }
            }
        }

        publicMessage = fragmentViewBinding.findView(R.id.user_profile_public_message) as TextView?

        editFab =
            (fragmentViewBinding.findView(R.id.fab_edit) as FloatingActionButton?)?.also {
                it.setOnClickListener {
                    // Opens the edit form only once a user has loaded, passing the stored user and
                    // the edit title.
                    user?.let { user ->
                        navigationDelegate.navigateTo(
                            UserEditForm.newInstance(
                                getString(NavR.string.profile_edit),
                                user
                            ),
                            null
                        )
                    }
                }
            }

        // deepChildren walks the whole subtree, so a binder nested inside other layouts is still
        // found.
        modules = (fragmentViewBinding.findView(R.id.content_container) as ViewGroup?)
            ?.deepChildren()
            ?.filterIsInstance<ProfileBinder>()

        return fragmentViewBinding.root.also {
            // setupRootView receives the inflated root before it is returned.
            setupRootView(it)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Without a user id nothing is observed; onCreate has already thrown in that case.
        arguments?.getString("user_id")?.let { userId ->

            loadingState?.state = LoadingStateView.State.BUSY

            // The observer is tied to lifecycleOwner(), so each later emission, such as one after
            // a pull-to-refresh or a reload, runs this block again.
            viewModel.getUser(userId)
                .observe(lifecycleOwner()) { user ->
                    refreshLayout?.setRefreshing(false)

                    // A loaded user ends the busy state and enables pull-to-refresh, which stays
                    // disabled until the first success. bindUser can run many times, so its child
                    // fragment additions check tags first.
                    if (user != null) {
                        loadingState?.state = LoadingStateView.State.IDLE
                        refreshLayout?.isEnabled = true

                        // store user for other purposes
                        this.user = user

                        bindUser(user)
                    } else {
                        // With no user, the error icon's reload button sets the busy state and
                        // restarts updates. The same observer then receives the result.
                        loadingState?.state = LoadingStateView.State.ERRONEOUS_ICON
                        loadingState?.setOnReloadClickListener {
                            loadingState?.state = LoadingStateView.State.BUSY
                            viewModel.startUpdates()
                        }
                    }
                }
        }
    }

    //
    // Menu
    //

    fun handleMenuItemClick(menuItem: MenuItem): Boolean {
        // Report and block clicks return true at the end. Every other item goes to
        // OoiNavigator.handleCreateMenuItem, and its result is returned.
        when (menuItem.itemId) {
            R.id.item_ugc_report -> {
                // Before a user has loaded, the report click is consumed without doing anything.
                val itemId = user?.id ?: return true

                OoiNavigator.showUgcReport(this, itemId)
            }

            R.id.item_ugc_block -> {

                // The dialog tag must match the one checked in onDialogResult, or a confirmation
                // does nothing.
                FragmentErrorUtils.requireLogin(this) { hasPassed ->
                    if (!hasPassed) {
                        // When the login check fails, the login or registration page opens instead
                        // of the dialog.
                        OoiNavigator.showLoginOrRegistrationPageDefault(this)
                        return@requireLogin
                    }

                    // check if we should block or unblock user
                    val socialBlocking = RepositoryManager.instance(requireContext()).socialBlocking
                    val user = user ?: return@requireLogin
                    // The dialog's title and text follow the blocking state at the time of the
                    // click. onDialogResult checks isBlocking again on confirmation and acts on
                    // the state at that moment.
                    val userBlocked = socialBlocking.isBlocking(user)

                    // For example, a user who is already blocked gets the unblock title and text;
                    // otherwise the block variants are used.
                    val dialogTitleId = if (userBlocked) {
                        NavR.string.user_unblock_dialog_title
                    } else {
                        NavR.string.user_block_dialog_title
                    }

                    // The title takes the user's display name as its argument, or an empty string
                    // if the user is gone.
                    showDialog(
                        AlertDialogFragment.builder()
                            .title(
                                MessageBuilder.create(requireContext(), dialogTitleId)
                                    .withArgument(this.user?.let { MembershipUtils.displayName(it) } ?: "")
                                    .build()
                            )
                            .message(
                                getString(
                                    if (userBlocked) {
                                        NavR.string.user_unblock_dialog_text
                                    } else {
                                        NavR.string.user_block_dialog_text
                                    }
                                )
                            )
                            .positiveButton(getString(NavR.string.yes))
                            .negativeButton(getString(NavR.string.no))
                            .cancelable(true)
                            .cancelOnTouchOutside(true)
                            .build(),
                        "block_user_dialog_tag"
                    )
                }
            }

            else -> return OoiNavigator.handleCreateMenuItem(this, menuItem)
        }

        return true
    }

    //
    // Laying out ...
    //

    private fun bindUser(user: User) {
        // fetch some infos we might need
        val manager = RepositoryManager.instance(requireContext())
        // If either flag is true, the tours, regions and feed children are removed instead of
        // added further down.
        val userBlocked = manager.socialBlocking.isBlocking(user)
        val userBlocker = manager.socialBlockers.isBlocker(user)

        // allow being reported in any case
        toolbar?.menu?.findItem(R.id.item_ugc_report)?.isVisible = true

        // For any id other than the default local one, the title becomes the display name and the
        // edit button and public message are hidden. For the default local id they are shown and
        // the title is left as set.
        if (user.id != UserProfileRepository.userProfileDefaultLocalId()) {
            toolbar?.title = MembershipUtils.displayName(user)

            // When the repository reports this id as the local user, remove follower and block
            // stay hidden. Otherwise remove follower is shown only if this user is a follower, and
            // block is shown and labelled for the current state.
            if (!manager.userProfile.isLocalUser(user.id)) {                   // hide some menu items for local user
                toolbar?.menu?.findItem(
                    R.id.item_remove_follower
                )?.isVisible =
                    RepositoryManager.instance(requireContext()).socialFollowers.isFollower(user)

                toolbar?.menu?.findItem(R.id.item_ugc_block)?.also { item ->
                    item.isVisible = true
                    item.title = getString(
                        if (userBlocked) {
                            NavR.string.user_unblock
                        } else {
                            NavR.string.user_block
                        }
                    )
                }
            }

            // hide local user fab & public message
            editFab?.hide()
            publicMessage?.visibility = View.GONE

        } else {
            // show local user fab & public message
            editFab?.show()
            publicMessage?.visibility = View.VISIBLE
        }

        //
        // modules updates
        //

        val imageRequests = OAGlide.with(this)

        // Every binder gets the same Glide request manager, formatter and user. Binders that host
        // user actions report back through onActionSelected.
        modules?.forEach { binder ->
            binder.bind(oax(), imageRequests, formatter, user)

            if (binder is UserActionHost) {
                binder.setActionListener(this)
            }
        }

        //
        // feed infos / user related stuff
        //

        val childFragmentManager = childFragmentManager
        // One transaction collects every add and remove below and is committed once at the end.
        val transaction = childFragmentManager.beginTransaction()

        // set last modified tours
        if (!userBlocker && !userBlocked) {
            // Tours are added only when stats exist, at least one tour is published and no
            // "latest_tours" child exists yet. For example, publishedToursCount 0 adds nothing.
            if (user.stats != null && user.stats.publishedToursCount > 0 &&
                childFragmentManager.findFragmentByTag("latest_tours") == null
            ) {
                transaction.add(
                    R.id.latest_tours_container,
                    DividerFragment.newInstance(
                        DividerOptions.builder()
                            .size(32)
                            .build()
                    )
                )

                // This carousel queries the user's tours five at a time, hides itself when empty
                // and sends its more button to onMoreClicked.
                transaction.add(
                    R.id.latest_tours_container,
                    CarouselFragment.builder()
                        .title(getString(NavR.string.recentlyEditedPublicProfile))
                        .hideIfEmpty(true)
                        .showMoreButton(true)
                        .listArguments(
                            ListConfig.builder()
                                .setDataSource(ContentQuerySource(
                                    ToursContentQuery.builder()
                                        .userId(user.id)
                                        .build()
                                ))
                                .setPageSize(5)
                        )
                        .build(),
                    "latest_tours"
                )

                transaction.add(
                    R.id.latest_tours_container,
                    DividerFragment.newInstance(
                        DividerOptions.builder()
                            .size(32)
                            .drawDivider(true)
                            .margin(16)
                            .padding(0)
                            .gravity(Gravity.BOTTOM)
                            .build()
                    ),
                    "latest_tours_divider"
                )
            }

            // set regions
            if (user.regions.isNotEmpty() &&
                childFragmentManager.findFragmentByTag("favored_regions") == null
            ) {
                // The regions carousel shows a more button only when the travel guide boolean
                // resource is true.
                val hasFilterButton = resources.getBoolean(NavR.bool.travel_guide__enabled)

                transaction.add(
                    R.id.content_container,
                    DividerFragment.newInstance(
                        DividerOptions.builder()
                            .size(32)
                            .build()
                    )
                )

                // This carousel lists the user's regions by id, three per page.
                transaction.add(
                    R.id.content_container,
                    CarouselFragment.builder()
                        .title(getString(NavR.string.regions))
                        .showMoreButton(hasFilterButton)
                        .listArguments(
                            ListConfig.builder()
                                .setPageSize(3)
                                .setIds(CollectionUtils.asIdList(user.regions))
                        )
                        .build(),
                    "favored_regions"
                )
            }

            // set news feed
            if (childFragmentManager.findFragmentByTag("user_feed") == null) {

                // The feed title is the own-page title for the default local id and the profile
                // title for anyone else.
                val feedTitleResId = if (user.id == UserProfileRepository.userProfileDefaultLocalId()) {
                    NavR.string.mypage_feed_title
                } else {
                    NavR.string.profile_feed_title
                }

                // replace clears whatever is in the feed container before the feed goes in, and
                // the tagged divider is added after it.
                transaction.replace(
                    R.id.user_page_news_feed_container,
                    NewsFeedFragment.newInstance(
                        // The own profile's feed is the signed-in user's, by their id on the server.
                        feedSource = FeedSource(if (user.id == UserProfileRepository.userProfileDefaultLocalId())
                            oax().community().user().activeSession?.userId ?: user.id else user.id, OoiType.USER),
                        isExpandedDefault = false,
                        toolbarTitleStringId = feedTitleResId
                    ),
                    "user_feed"
                )

                transaction.add(
                    R.id.user_page_news_feed_container,
                    DividerFragment.newInstance(
                        DividerOptions.builder()
                            .size(16)
                            .drawDivider(true)
                            .margin(16)
                            .padding(0)
                            .gravity(Gravity.CENTER)
                            .build()
                    ),
                    "user_feed_divider"
                )
            }

        } else {

            // remove user related stuff
            childFragmentManager.findFragmentByTag("latest_tours")?.also { fragment ->
                transaction.remove(fragment)
            }

            // Each tagged child is removed only if it is present. A later bindUser without
            // blocking finds the tags absent and adds the children again.
            childFragmentManager.findFragmentByTag("latest_tours_divider")?.also { fragment ->
                transaction.remove(fragment)
            }

            childFragmentManager.findFragmentByTag("favored_regions")?.also { fragment ->
                transaction.remove(fragment)
            }

            childFragmentManager.findFragmentByTag("user_feed")?.also { fragment ->
                transaction.remove(fragment)
            }

            childFragmentManager.findFragmentByTag("user_feed_divider")?.also { fragment ->
                transaction.remove(fragment)
            }
        }

        // Skipped when FragmentUtils.isActive reports the fragment as inactive, since bindUser
        // runs from an observer callback. Committed at once, so that the tag lookups of the next
        // bindUser find these children.
        if (!transaction.isEmpty && FragmentUtils.isAlive(this@UserProfileFragment)) {
            // The commit runs synchronously and does not throw if state has already been saved.
            transaction.commitNowAllowingStateLoss()
        }
    }

    /**
     * Merges the shared elements of every binder that also implements ImageLoadListener, in module
     * order. Other binders contribute nothing, and the list is empty before modules exist.
     */
    override fun getSharedElements(vararg extras: Any?): List<Pair<View, String>> {
        // collect transition goals from all module binders
        val allSharedElements = mutableListOf<Pair<View, String>>()

        modules?.forEach { binder ->
            val imageLoadListener = binder as? ImageUrls.ImageLoadListener

            imageLoadListener?.getSharedElements(*extras)?.let { sharedElements ->
                allSharedElements.addAll(sharedElements)
            }
        }

        return allSharedElements
    }

    //
    // User actions
    //

    override fun onActionSelected(action: UserProfileAction) {
        // The action is ignored until a user has loaded. Otherwise it opens for this fragment, the
        // user and the current shared elements.
        user?.let { user ->
            action.openFor(this, user, getSharedElements())
        }
    }

    //
    // Lists
    //

    override fun onSnippetSelected(fragment: ListConfig, snippet: OoiSnippet) {
        // List snippet taps open through OoiNavigator, using the list fragment that reported them.
        OoiNavigator.openSnippetFromFragment(fragment, snippet)
    }

    override fun onMoreClicked(fragment: CarouselFragment) {
        // The more buttons on both carousels land here, and navigation receives the carousel that
        // was clicked.
        OoiNavigator.showNavigationList(this, fragment)
    }

    //
    // Alert dialogs
    //

    override fun onDialogResult(dialog: AlertDialogFragment, which: Int) {
        // A confirmed remove follower dialog deletes this user from the followers repository and
        // requests a followers sync once the delete completes.
        if (dialog.tag == "remove_follower_dialog_tag" && which == DialogInterface.BUTTON_POSITIVE) {
            user?.also { user ->

                val context = requireContext()
                val manager = RepositoryManager.instance(context)

                manager.socialFollowers
                    .delete(user)
                    .async {
                        // Trigger a refresh for this repository
                        manager.requestSync(Repository.Type.SOCIAL_FOLLOWERS)
                    }
            }
        }

        // A confirmed block dialog toggles between block and unblock by the blocking state at
        // confirmation time, then requests a blocking sync. Because of the else-if, the unfollow
        // branch is only checked when this one is not taken.
        if (dialog.tag == "block_user_dialog_tag" && which == DialogInterface.BUTTON_POSITIVE) {
            user?.also { user ->

                val context = requireContext()
                val manager = RepositoryManager.instance(context)

                if (manager.socialBlocking.isBlocking(user)) {
                    // unblock user
                    manager.socialBlocking.unblock(user)
                        .async {
                            // Trigger a refresh for this repository
                            manager.requestSync(Repository.Type.SOCIAL_BLOCKING)
                        }
                } else {
                    // block user
                    manager.socialBlocking.block(user)
                        .async {
                            // Trigger a refresh for this repository
                            manager.requestSync(Repository.Type.SOCIAL_BLOCKING)
                        }
                }
            }

        } else if (dialog.tag == "unfollow_dialog_tag" && which == DialogInterface.BUTTON_POSITIVE) {

            // The dialog's first item value must be an id; without one, or without a loaded user,
            // nothing happens.
            val userId = dialog.getItemValues()?.firstOrNull() ?: return
            val user = user ?: return

            // The unfollow runs only when that id equals the shown user's id.
            if (userId == user.id) {

                RepositoryManager.instance(requireContext()).socialFollowing
                    .unfollow(
                        user
                    )
                    .async { success ->
                        // Bail out if we're already out of scope
                        if (!FragmentUtils.isAlive(this)) {
                            return@async
                        }

                        // Trigger a refresh for this repository
                        if (success == true && ConnectivityUtils.isNetworkAvailable(context)) {
                            // The sync is requested only when the fragment is still alive, success
                            // is exactly true and a network is available. A null success counts as
                            // failure.
                            RepositoryManager.instance(requireContext()).requestSync(Repository.Type.SOCIAL_FOLLOWING)
                        }
                    }
            }
        }
    }

    companion object {

        @JvmStatic
        fun createForUserId(context: Context, userId: String): UserProfileFragment {
            // The default local id gets the my-profile title; any other id gets the plain profile
            // title.
            val title = if (userId == UserProfileRepository.userProfileDefaultLocalId()) {
                context.getString(NavR.string.community_myProfile)
            } else {
                context.getString(NavR.string.profile)
            }

            return createWithTitle(title, userId)
        }

        @JvmStatic
        fun createWithTitle(title: String?, userId: String?): UserProfileFragment {
            // "user_id" is the key that onCreate and onActivityCreated read. The toolbar menu
            // passed here is the user profile menu.
            val arguments = Bundle()
            arguments.putString("module_title", title)
            arguments.putString("user_id", userId)
            arguments.putInt(
                "module_toolbar_menu_id",
                R.menu.user_profile_menu
            )

            return UserProfileFragment().also {
                it.arguments = arguments
            }
        }

        @JvmStatic
        fun createForUser(context: Context, user: User): UserProfileFragment {
            // Only the user's id is passed on, so the profile loads that user again through the
            // view model.
            return createForUserId(context, user.id)
        }

        @JvmStatic
        fun createForAuthor(author: Author): UserProfileFragment {
            // The author's name becomes the title directly, bypassing the own-profile check in
            // createForUserId.
            return createWithTitle(author.name, author.id)
        }
    }
}
