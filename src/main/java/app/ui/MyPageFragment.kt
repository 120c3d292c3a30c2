/*
 * Builds the user page in two states, signed in and signed out. onCreateView inflates the layout,
 * gathers the section, ad, promo and banner views from two containers and wires every button.
 * onActivityCreated then subscribes to view-model streams that feed those views. Each user
 * emission reaches onChanged, which switches layouts, adds the child gallery and feed fragments,
 * and replays the current community sync status. onStatusChanged turns that status into enabled
 * controls and one reused snackbar, and refreshes content after a clean sync. The sync listener is
 * registered in onResume and removed in onPause, and dialog results come back through
 * onDialogResult, routed by fragment tag.
 */
package app.ui

import dialogs.AlertDialogFragment
import messages.MessageBuilder
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.util.Pair
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import formatting.OoiFormatter
import bd.BannerListener
import bd.BannerView
import cd.DetailedAction
import cd.DetailedActionListener
import cd.PromoView
import com.google.android.material.snackbar.Snackbar
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.BasketsRepository
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.SyncAuthority
import com.zendelix.sdk.api.sync.SyncStatus
import com.zendelix.sdk.api.sync.SyncTrigger
import com.zendelix.sdk.api.sync.query.BasketsRepositoryQuery
import com.zendelix.sdk.api.sync.query.ImagesRepositoryQuery
import com.zendelix.sdk.api.sync.query.StarredBasketsRepositoryQuery
import com.zendelix.sdk.modules.ProjectModuleX
import com.zendelix.sdk.objects.community.ForYouAnswer
import com.zendelix.sdk.objects.community.authentication.LogoutResult
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.ooi.verbose.Track
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.sdk.utils.ConnectivityUtils
import com.zendelix.sdk.utils.MemoryHelper
import com.zendelix.showcase.AnalyticsTracker
import com.zendelix.showcase.content.verbose.views.TitleView
import com.zendelix.showcase.framework.ModuleFragment
import com.zendelix.showcase.framework.views.AdMobView
import com.zendelix.showcase.framework.views.LoadingStateView
import com.zendelix.showcase.framework.views.StandardButton
import com.zendelix.showcase.settings.PreferenceStore
import com.zendelix.showcase.settings.VersionInfo
import com.zendelix.showcase.settings.VersionInstall
import com.zendelix.zugspitzregion.R
import app.auth.LogoutFragment
import ec.DimensionUtils
import network.NetworkUtils
import navigation.MyPageSection as ContentModule
import navigation.PageActionListener
import navigation.PageDestination
import binding.ViewBinding
import fe.DualSnippetGalleryFragment
import fe.ListConfig
import fe.SnippetGalleryFragment
import datasource.DataSource
import datasource.LocalIdsDataSource
import datasource.RepositoryQueryDataSource
import knowledge.KnowledgePageSliderDialogFragment
import te.SyncHelper
import pe.AdUtils
import app.helpers.AdManager
import logging.AppLogger
import util.DeviceUtils
import app.util.ResourceLookup
import app.deeplink.TrackMailHelper
import images.ImageUrls as SharedElementHelper
import errors.FragmentErrorUtils
import utils.FragmentUtils
import utils.ViewUtils
import app.menu.OoiNavigator
import app.viewmodel.OoiViewModel
import wd.NewsFeedFragment
import purchase.PurchaseManager
import datasource.FeedDataSource
import datasource.GlobalFeedDataSource
import datasource.UserFeedDataSource
import java.net.URI
import java.net.URISyntaxException

/**
 * Acts as the listener for its own section views, dialogs, the logout fragment and the repository
 * sync manager, and observes the User? stream itself through onChanged.
 */
class MyPageFragment : ModuleFragment(), AlertDialogFragment.DialogClickListener, DetailedActionListener,
        BannerListener, LogoutFragment.Listener, PageActionListener, Observer<User?>, ListConfig.SnippetSelectionListener,
        RepositoryManager.SyncStatusListener, SharedElementHelper.ImageLoadListener, SnippetGalleryFragment.Listener,
        SnippetGalleryFragment.Callbacks.OnSeeAllClickListener, KnowledgePageSliderDialogFragment.Listener {

    /**
     * Created in onCreate; lateinit, so nothing may read it before that call.
     */
    private lateinit var viewModel: OoiViewModel

    private var toolbar: Toolbar? = null

    /**
     * Holds every ContentModule child of both the content and header containers.
     * updateProfileViews and showForYou bind all of them together, and getSharedElements reads
     * them. It is null until onCreateView runs.
     */
    private var contentModules: MutableList<ContentModule>? = null

    /**
     * Holds the AdMobView children of the content container. They get the user's pro status on
     * each non-null user emission.
     */
    private var adViews: MutableList<AdMobView>? = null

    private var bannerView: BannerView? = null

    private var promoView: PromoView? = null

    private var swipeRefresh: SwipeRefreshLayout? = null

    private var contentContainer: ViewGroup? = null

    private var loadingState: LoadingStateView? = null

    private var logoutButton: View? = null

    private var syncButton: View? = null

    private var profileLink: TextView? = null

    private var loginButton: StandardButton? = null

    private var communityHeader: ImageView? = null

    private var supportButton: View? = null

    private var supportTitle: TitleView? = null

    private var userGroupView: View? = null

    /**
     * The one snackbar shared by sync progress, pending-count and error messages. null means none
     * is showing; showSyncSnackbar creates it and dismissSnackbar clears it.
     */
    private var snackbar: Snackbar? = null

    /**
     * Created once in onCreate and reused for every module bind.
     */
    private lateinit var formatter: OoiFormatter

    /**
     * Set to true by the snackbar's "show less" action to suppress the progress snackbar while
     * syncs run. triggerManualSync sets it back to false.
     */
    private var manualSync: Boolean = false

    /**
     * The last emitted user; null means signed out. It picks the branch in onStatusChanged, drives
     * updateProfileLink, and is passed to onPageAction.
     */
    private var user: User? = null

    private var loggedInLayout: NestedScrollView? = null

    private var loggedOutLayout: NestedScrollView? = null

    /**
     * Kept so scrollToSection can look up target views after inflation.
     */
    private var layoutBinding: ViewBinding? = null

    /**
     * Only the "new_track_saved" action is handled here. It observes the saved track's detail and,
     * once the detail is synced, sends the track mail and offers a dialog that can open the track.
     */
    override fun handleIntentData(intentData: Bundle): Boolean {
        when (intentData.getString("intent_action")) {
            "new_track_saved" -> intentData.getString("ooi_id")?.let { id ->
                viewModel.getOoiDetail(id).observe(lifecycleOwner(),
                        Observer { ooiDetailed ->
                            if (RepositoryManager.instance(requireContext()).utils().isUnsyncedContent(ooiDetailed)) {
                                // While the detail is still unsynced, this emission is skipped.
                                // The intent keys and the detail stay in place, so a later synced
                                // emission can still show the dialog.
                                return@Observer
                            }
                            (ooiDetailed as? Track)?.let {
                                // The mail goes out only for Track details; any other detail type
                                // still gets the dialog.
                                TrackMailHelper.sendTrackMail(it, this@MyPageFragment)
                            }

                            // The id travels in the dialog args so the negative button ("track
                            // details") can open the track from onDialogResult without
                            // reading the intent again.
                            val dialog: AlertDialogFragment? = AlertDialogFragment.builder()
                                    .message(requireContext().getString(R.string.track_saveDialog_title))
                                    .positiveButton(requireContext().getString(R.string.ok))
                                    .negativeButton(requireContext().getString(R.string.track_saved_dialogue_button_track_details_option))
                                    .setPayload(listOf(id))
                                    .build()

                            // Clearing both keys keeps a later pass over the same bundle from
                            // matching this action again.
                            intentData.remove("intent_action")
                            intentData.remove("ooi_id")
                            viewModel.releaseOoiDetail()

                            showDialog(dialog, "show_track_dialog")
                        })
            }
        }

        // The super call runs at once, before the observer fires; the return value is the super's
        // result.
        return super.handleIntentData(intentData)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Hides the content until the first user emission calls setLoading(false) in onChanged.
        setLoading(true)

        viewModel.getUser().observe(lifecycleOwner(), this)

        // Routed through the companion's forwardForYou to showForYou, which binds the answer into
        // every content module.
        viewModel.getForYou().observe(lifecycleOwner(), Observer { answer -> forwardForYou(this, answer) })

        // Binds the latest detail into the promo view, if the layout has one. Each emission
        // creates a new OAX and formatter rather than using the formatter field.
        viewModel.getLatestOoi().observe(lifecycleOwner(),
                Observer { ooiDetailed ->
                    promoView?.bind(OAX(requireContext()), OAGlide.with(this@MyPageFragment),
                            OoiFormatter.create(requireContext()), ooiDetailed)
                })

        // Banner list emissions go only to the banner view, if one was found in the content
        // container.
        viewModel.getProfileBanners().observe(lifecycleOwner(),
                Observer { list -> bannerView?.bind(OAX(requireContext()), OAGlide.with(this@MyPageFragment), OoiFormatter.create(requireContext()), list) })

        // With unsynced objects, updateLoggedIn(false) makes the logout button ask for
        // confirmation via showSignOutConfirmDialog (alert_signout, yes/no). For example, 3
        // unsynced objects give that dialog, while 0 gives the basic ok/cancel dialog. Both
        // dialogs use the "logout_dialog" tag.
        viewModel.getSyncStatus().observe(lifecycleOwner(),
                Observer { state ->
                    if (state.getUnsyncedObjectIdsCount() > 0) {
                        updateLoggedIn(this, false)
                    } else {
                        updateLoggedIn(this, true)
                    }
                })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The view model is scoped to this fragment, so it survives configuration changes but not
        // removal of the fragment.
        viewModel = ViewModelProvider(this).get(OoiViewModel::class.java)

        formatter = OoiFormatter.create(requireContext())

        // The MY_PAGE impression is tracked except when the version check reports a fresh install.
        if ((VersionInfo(requireContext()).detectVersionChange() is VersionInstall).not()) {
            AnalyticsTracker.trackFeature(AnalyticsTracker.FeatureImpression.MY_PAGE)
        }
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        // Everything below runs once per view creation. Every field set here points into this view
        // hierarchy.
        return ViewBinding.inflate(R.layout.fragment_my_page_module, inflater, container)
                .also {
                    layoutBinding = it
                    toolbar = it.findViewById(R.id.toolbar)
                    setupToolbar(toolbar)

                    loadingState = it.findViewById(R.id.loading_state)
                    loadingState?.apply {
                        // Starts busy; onChanged sets it idle once a user value arrives.
                        setState(LoadingStateView.State.BUSY)
                    }

                    loggedInLayout = it.findViewById(R.id.layout_logged_in)
                    swipeRefresh = it.findViewById(R.id.swipe_refresh_layout)
                    // Pull-to-refresh stays disabled until onChanged or an idle sync with a user
                    // enables it. A pull runs onRefresh.
                    swipeRefresh?.apply {
                        setDistanceToTriggerSync(600)
                        isEnabled = false
                        setOnRefreshListener { this@MyPageFragment.onRefresh() }
                    }

                    // The lists are recreated for each new view, so modules from an earlier view
                    // are not kept.
                    contentModules = ArrayList()
                    adViews = ArrayList()

                    contentContainer = it.findViewById(R.id.content_container)
                    contentContainer?.apply {
                        // Each child is tested against all four types independently, so one view
                        // matching several types is registered for each.
                        ViewUtils.childViews(this)?.forEach { child ->
                            if (child is ContentModule) {
                                contentModules?.add(child)

                                child.setListener(this@MyPageFragment)
                            }

                            if (child is AdMobView) {
                                adViews?.add(child)
                            }

                            if (child is PromoView) {
                                promoView = child
                                promoView?.setListener(this@MyPageFragment)
                            }

                            if (child is BannerView) {
                                bannerView = child
                                bannerView?.setListener(this@MyPageFragment)
                            }
                        }
                    }

                    // Only ContentModule children are taken from the header container; ads, promo
                    // and banner come only from the content container.
                    it.findViewById<ViewGroup>(R.id.content_header_container)?.apply {
                        ViewUtils.childViews(this)?.forEach { child ->
                            if (child is ContentModule) {
                                contentModules?.add(child)

                                child.setListener(this@MyPageFragment)
                            }
                        }
                    }

                    // Disabled until onStatusChanged sees an idle sync with a signed-in user.
                    userGroupView = it.findViewById<View>(R.id.view_usergroup)
                            ?.apply {
                                isEnabled = false
                            }

                    profileLink = it.findViewById(R.id.user_public_profile_link)
                    loginButton = it.findViewById(R.id.my_page_login_button)
                    // On a fresh fragment, user is still null here, so this hides the profile
                    // link. The call is repeated at the end of this block.
                    updateProfileLink()

                    syncButton = it.findViewById<View>(R.id.button_synchronize)?.apply {
                        setOnClickListener { view -> onSyncClick(this@MyPageFragment, view) }
                    }

                    supportButton = it.findViewById(R.id.button_support_service)
                    supportTitle = it.findViewById(R.id.title_support_service)

                    // The string is looked up by name, and an id of 0 means the resource does not
                    // exist.
                    val feedbackResourceId: Int = ResourceLookup.getResourceId(
                            requireContext(),
                            "support__general_url",
                            "string")

                    (if (feedbackResourceId != 0) resources.getString(feedbackResourceId) else null)
                            ?.takeIf { url -> url.isNotEmpty() }
                            ?.let { url: String ->
                                try {
                                    // The URI is only parsed as a check. For example, a value
                                    // containing a space throws URISyntaxException, and the
                                    // support entry is hidden. A value that parses gets the click
                                    // handler and a visible title.
                                    URI(url)

                                    supportButton?.apply {
                                        setOnClickListener { view -> openSupportUrl(this@MyPageFragment, url, view) }
                                    }

                                    supportTitle?.visibility = View.VISIBLE
                                } catch (use: URISyntaxException) {
                                    supportButton?.visibility = View.GONE
                                    supportTitle?.visibility = View.GONE
                                }
                            }
                            ?: run {
                                supportTitle?.visibility = View.GONE
                                supportButton?.visibility = View.GONE
                            }

                    val button = it.findViewById<StandardButton>(R.id.button_create_list)
                            ?.apply {
                                setOnClickListener { view -> onCreateListClick(this@MyPageFragment, view) }
                            }

                    // The create-list button's visibility is recomputed on each callback. It shows
                    // when purchases are enabled or the callback passes true, and is gone
                    // otherwise.
                    FragmentErrorUtils.observe(this) { enabled ->
                        button?.apply {
                            visibility = if (PurchaseManager.isEnabled(requireContext()) || enabled) View.VISIBLE else View.GONE
                        }
                    }

                    // Kept invisible until setLoading(false) reveals it.
                    contentContainer?.visibility = View.INVISIBLE

                    logoutButton = it.findViewById(R.id.my_page_logout)

                    loggedOutLayout = it.findViewById(R.id.layout_logged_out)

                    communityHeader = it.findViewById(R.id.my_page_community_header)

                    // The header is hidden on a large screen that is not using the tablet layout.
                    if (DeviceUtils.isLargeScreen(requireContext())
                            && DeviceUtils.isTabletLayout(requireActivity()).not()) {
                        communityHeader?.visibility = View.GONE
                    }

                    it.findViewById<TextView>(R.id.text_register_header)?.apply {
                        visibility = if (resources.getBoolean(R.bool.destination_app__enabled)) View.VISIBLE else View.GONE
                    }

                    it.findViewById<StandardButton>(R.id.button_sign_in).apply {
                        setOnClickListener { view -> onSignInClick(this@MyPageFragment, view) }
                    }

                    // Without destination-app mode, the register button gets a 44dp top margin,
                    // applied only when its params are LinearLayout params. Its text is replaced
                    // when the named wording string exists.
                    it.findViewById<StandardButton>(R.id.button_register).let { button ->
                        if (button.resources.getBoolean(R.bool.destination_app__enabled).not()) {
                            val params = button.layoutParams as? LinearLayout.LayoutParams
                            params?.topMargin = DimensionUtils.dpToPx(requireContext(), 44.0f)
                        }

                        button.setOnClickListener { view -> onRegisterClick(this, button, view) }

                        ResourceLookup.getString(requireContext(), "customer_wording__already_registered")
                                ?.let { text ->
                                    button.text = text
                                }
                    }

                    // In destination-app mode this button is hidden and gets no listener;
                    // otherwise it opens the community portal page.
                    it.findViewById<StandardButton>(R.id.button_see_all_benefits).apply {
                        if (resources.getBoolean(R.bool.destination_app__enabled)) {
                            visibility = View.GONE
                        } else {
                            setOnClickListener { view -> onCommunityClick(this@MyPageFragment, this, view) }
                        }
                    }

                    updateProfileLink()

                    AdManager.initAdViews(contentContainer)
                }
                .root
    }

    override fun onDestroyView() {
        // The snackbar is attached to this fragment's view, so it is dismissed and cleared before
        // the view goes; the next view then creates a fresh one.
        dismissSnackbar()

        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()

        // Paired with the registration in onResume, so status callbacks arrive only while resumed.
        RepositoryManager.instance(requireContext()).unregisterSyncStatusListener(this)
    }

    override fun onResume() {
        super.onResume()

        // The current status is pushed right away, because no change event may arrive for a state
        // that already holds.
        RepositoryManager.instance(requireContext()).registerSyncStatusListener(this)

        RepositoryManager.instance(requireContext()).getSyncStatus(SyncAuthority.COMMUNITY)
                .also {
                    onStatusChanged(SyncAuthority.COMMUNITY, it)
                }
    }

    /**
     * Reacts only to the COMMUNITY authority on the main thread. Calls from other threads are
     * dropped, not posted.
     */
    override fun onStatusChanged(syncAuthority: SyncAuthority,
                                 syncStatus: SyncStatus) {

        if (syncAuthority != SyncAuthority.COMMUNITY
                || Looper.myLooper() != Looper.getMainLooper()) {
            return
        }

        // While the tagged LogoutFragment exists, status events are not applied to the page.
        if (childFragmentManager.findFragmentByTag(LOGOUT_FRAGMENT_TAG) != null) {
            // status events are ignored while a logout is in progress
            return
        }

        // A running sync of only BUDDY_BEACON counts as not running. For example,
        // queriedRepositories [BUDDY_BEACON] with isRunning true falls through to the idle
        // branches below.
        val buddyStatusOnly = syncStatus.queriedRepositories.size == 1
                && syncStatus.queriedRepositories[0] == Repository.Type.BUDDY_BEACON

        // While a sync runs, the logged-in layout is forced visible, and refresh, sync and
        // user-group controls are disabled until an idle status arrives with a user.
        if (syncStatus.isRunning && buddyStatusOnly.not()) {
            loggedInLayout?.visibility = View.VISIBLE
            loggedOutLayout?.visibility = View.GONE
            swipeRefresh?.isRefreshing = false
            swipeRefresh?.isEnabled = false

            syncButton?.isEnabled = false
            userGroupView?.isEnabled = false

            // Unless "show less" was tapped, the shared snackbar shows which repository is
            // syncing. Because showSyncSnackbar reuses it, each event only updates the text.
            if (!manualSync) {
                val syncSnackbar = showSyncSnackbar(syncMessage(syncStatus.currentRepository), true)
                        ?.setAction(R.string.showLess) { onShowLessClick(this@MyPageFragment, it) }

                DeviceUtils.setSnackbarDuration(syncSnackbar, 1)
            }

            user?.let {
                // Binds with a status freshly read from the manager, not with the event's
                // syncStatus parameter.
                updateProfileViews(it, RepositoryManager.instance(requireContext()).getSyncStatus(SyncAuthority.COMMUNITY))
            }
        } else if (user != null) {
            swipeRefresh?.isEnabled = true
            syncButton?.isEnabled = true
            userGroupView?.isEnabled = true

            if (syncStatus.getSyncError() == null) {
                // A pending upload removes one from the count. For example, 3 unsynced objects
                // with a pending upload show "2 pending", and 1 with a pending upload gives 0, so
                // the snackbar is dismissed.
                var count = syncStatus.getUnsyncedObjectIdsCount()

                if (SyncHelper.hasPendingUpload(requireContext())) {
                    count--
                }

                if (count > 0 && user != null) {
                    showSyncSnackbar(
                            MessageBuilder.plural(requireContext(), R.plurals.sync_pending_element_quantity,
                                    count).build(), false)
                            ?.apply {
                                setAction(R.string.view) { onViewPendingClick(this@MyPageFragment, it) }
                            }
                } else {
                    dismissSnackbar()
                }

                updateProfileViews(user, RepositoryManager.instance(requireContext()).getSyncStatus(SyncAuthority.COMMUNITY))

                // Content that depends on synced data is reloaded only after an error-free idle
                // status.
                viewModel.refreshOoi()
                viewModel.refreshProfileBanners()
            } else {
                // The error snackbar offers a retry that runs triggerManualSync. When the error
                // yields no user message, the snackbar is dismissed and the profile views are not
                // rebound.
                val message = syncStatus.getSyncError()?.userErrorMessage(requireContext())
                if (message != null) {
                    val errorSnackbar = showSyncSnackbar(message, false)
                    DeviceUtils.setSnackbarDuration(errorSnackbar, 3)

                    errorSnackbar?.apply {
                        setAction(R.string.action_try_reload) { this@MyPageFragment.onRetryClick(this@MyPageFragment, it) }
                    }

                    updateProfileViews(user, RepositoryManager.instance(requireContext()).getSyncStatus(SyncAuthority.COMMUNITY))
                } else {
                    dismissSnackbar()
                }
            }
        } else {
            // With no user, the sync controls are turned off and any sync snackbar is removed.
            swipeRefresh?.isRefreshing = false
            swipeRefresh?.isEnabled = false

            dismissSnackbar()
        }
    }

    /**
     * Runs when the headless LogoutFragment reports back. It is ignored if this fragment is no
     * longer alive.
     */
    override fun onLogoutFinished(fragment: LogoutFragment, logoutResult: LogoutResult?) {
        if (FragmentUtils.isAlive(this).not()) {
            return
        }

        // The news feed is removed because addNewsFeed checks this container id; the next sign-in
        // can then add a feed built for the new user.
        childFragmentManager.findFragmentById(R.id.my_page_news_feed)
                ?.let {
                    childFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss()
                }

        // Removing the logout fragment ends the suppression in onStatusChanged. Both commits allow
        // state loss, since the callback can arrive after state is saved.
        childFragmentManager.beginTransaction()
                .remove(fragment)
                .commitAllowingStateLoss()
    }

    /**
     * Routes dialog results by the tag given to showDialog. Each known tag dismisses its dialog
     * first, and untagged or unknown dialogs are ignored.
     */
    override fun onDialogResult(fragment: AlertDialogFragment,
                                       which: Int) {
        if (FragmentUtils.isAlive(this).not()) {
            return
        }

        when (fragment.tag) {
            "logout_dialog" -> {
                fragment.dismiss()

                // A confirmed logout clears the snackbar, shows the busy state and adds the
                // headless LogoutFragment under LOGOUT_FRAGMENT_TAG. Its result arrives in
                // onLogoutFinished.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    dismissSnackbar()
                    setLoading(true)

                    childFragmentManager.beginTransaction()
                            .add(LogoutFragment.newInstance(), LOGOUT_FRAGMENT_TAG).commit()
                }
            }

            "show_track_dialog" -> {
                fragment.dismiss()

                // The negative button opens the track whose id was placed in the dialog payload by
                // handleIntentData.
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    fragment.getItemValues()?.let { args ->
                        args.firstOrNull()?.let { ooiId ->
                            navigator()?.showFragment(OoiDetailFragment.newInstanceForId(ooiId, OoiType.TRACK), null)
                        }
                    }
                }
            }

            "memory_sync_dialog" -> {
                fragment.dismiss()

                // Confirming the low-storage warning requests the sync that triggerManualSync held
                // back.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    RepositoryManager.instance(requireContext()).requestCommunitySync(SyncTrigger.USER)
                }
            }

            "memory_low_dialog" -> {
                fragment.dismiss()

                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // The positive button opens the login destination, passing the current user
                    // and shared elements like any page action.
                    onPageAction(PageDestination.OPEN_LOGIN)
                }
            }

            "memory_register_dialog" -> {
                fragment.dismiss()

                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // The positive button opens the registration destination.
                    onPageAction(PageDestination.OPEN_REGISTER)
                }
            }
        }
    }

    override fun onSnippetSelected(listConfig: ListConfig,
                                   snippet: OoiSnippet) {
        // Snippet taps from any child list are handed to the navigator together with their list
        // config.
        OoiNavigator.openSnippetFromFragment(listConfig, snippet)
    }

    override fun onOpenUrl(url: String) {
        // A new web page, titled "welcome", is pushed only when BaseWebFragment.handleUrl does not
        // take the URL itself. The scroll reset runs in both cases.
        if (BaseWebFragment.handleUrl(this, url).not()) {
            BaseWebFragment.create(url, getString(R.string.welcome), true)
                    .let {
                        navigator()?.showFragment(it, null)
                    }
        }

        loggedInLayout?.scrollTo(0, 0)
    }

    /**
     * Runs for each user emission. It leaves the busy state, applies the ad pro status and
     * layouts, adds the child sections, stores the user, then replays the sync status and binds
     * the modules.
     */
    override fun onChanged(user: User?) {
        loadingState?.setState(LoadingStateView.State.IDLE)

        val manager = RepositoryManager.instance(requireContext())

        setLoading(false)

        // false whenever the user or its membership is null.
        val isProUser = user?.membership?.isProUser == true

        user
                ?.also {
                    adViews?.let { views ->
                        AdUtils.applyProStatus(context, isProUser, views)
                    }
                }
                ?: run {
                    // A null user shows only the signed-out layout; the ad views are left
                    // untouched then.
                    loggedInLayout?.visibility = View.GONE
                    loggedOutLayout?.visibility = View.VISIBLE
                }

        user
                ?.let {
                    loggedInLayout?.visibility = View.VISIBLE
                    loggedOutLayout?.visibility = View.GONE

                    // Each add method checks for an existing child fragment, so repeated user
                    // emissions do not stack duplicate sections; the adds of an earlier emission
                    // are carried out first, so that the checks see them.
                    childFragmentManager.executePendingTransactions()
                    // Sections are added only for a signed-in user and are never removed on a
                    // later null emission, except for the news feed in onLogoutFinished.
                    addRecentlyViewed()
                    addNewsFeed(it)

                    addListSections()
                    addMediaGalleryTeaser()
                }

        // The field must be updated before the onStatusChanged call below, because that method
        // branches on the field, not on this parameter.
        if (user == null) {
            this.user = null

            syncButton?.visibility = View.GONE
            swipeRefresh?.isEnabled = false
        } else {
            this.user = user

            syncButton?.visibility = View.VISIBLE
            swipeRefresh?.isEnabled = true
        }

        // Replays the current status so the controls and snackbar match the new sign-in state
        // without waiting for a sync event.
        onStatusChanged(SyncAuthority.COMMUNITY, manager.getSyncStatus(SyncAuthority.COMMUNITY))

        // With a null user, onStatusChanged binds nothing, so this call is what puts the
        // signed-out state into the modules.
        updateProfileViews(user, manager.getSyncStatus(SyncAuthority.COMMUNITY))
    }

    override fun onDetailedAction(action: DetailedAction, ooiDetailed: OoiDetailed?) {
        // The action itself decides what to do with this fragment and the detail, which may be
        // null.
        action.execute(this@MyPageFragment, ooiDetailed)
    }

    override fun onPageAction(action: PageDestination) {
        // Every page action gets the current user, which may be null, and the shared elements
        // gathered from the modules.
        action.openDestination(this@MyPageFragment, user, getSharedElements())
    }

    /**
     * Only three actions map to a view; any other action is logged and causes no scroll.
     */
    fun scrollToSection(action: PageDestination) {
        val viewId = when (action) {
            PageDestination.SCROLL_TO_BASKETS -> R.id.my_page_own_lists_container
            PageDestination.SCROLL_TO_CONTRIBUTIONS -> R.id.my_page_lower_additional_buttons_view
            PageDestination.SCROLL_TO_MEDIA -> R.id.my_page_media_gallery_teaser
            else -> 0
        }

        if (viewId == 0) {
            AppLogger.log(MyPageFragment::class.java.name, "Action is not implemented yet or action is not a scroll action!")
        } else {
            // Scrolls the logged-in layout to 20dp above the target's top. For example, if 20dp is
            // 40px and the target's top is 500, it scrolls to 460.
            layoutBinding?.findViewById<View>(viewId)?.let { target ->
                val offset = DimensionUtils.dpToPx(requireContext(), 20.0f)
                loggedInLayout?.smoothScrollTo(0, target.top - offset)
            }
        }
    }

    /**
     * Closing the slider dialog needs no handling on this page.
     */
    override fun onCloseDialog(fragment: KnowledgePageSliderDialogFragment) {
    }

    override fun onCarouselItemClick(carouselFragment: SnippetGalleryFragment) {
        // The media teaser opens the images page; every other carousel is opened through the
        // navigator.
        if (carouselFragment.tag == MEDIA_TEASER_TAG) {
            onPageAction(PageDestination.OPEN_IMAGES)
        } else {
            OoiNavigator.showCarousel(this, carouselFragment)
        }
    }

    override fun onSeeAllRequested(fragment: DualSnippetGalleryFragment) {
        OoiNavigator.showSnippetList(this, fragment)
    }

    /**
     * Only modules that also implement ImageLoadListener contribute, and null results are skipped.
     * With no such modules, the list is empty.
     */
    override fun getSharedElements(vararg extras: Any?): MutableList<Pair<View, String>> {
        val list: MutableList<Pair<View, String>> = ArrayList()

        contentModules?.forEach { component ->
            if (component is SharedElementHelper.ImageLoadListener) {
                val more: List<Pair<View, String>>? = component.getSharedElements(*extras)
                if (more != null) {
                    list.addAll(more)
                }
            }
        }

        return list
    }

    override fun onOpenFeature(fragment: KnowledgePageSliderDialogFragment) {
        // Only this one tag opens a page; any other tag does nothing.
        when (fragment.tag) {
            "challenge_knowlegde_page_dialog" -> navigator()?.showFragment(ChallengeKnowledgeFragment.create(), null)
        }
    }

    /**
     * Safe to call when no snackbar exists; the reference is always cleared so the next message
     * creates a new snackbar.
     */
    private fun dismissSnackbar() {
        snackbar?.apply {
            dismiss()
        }

        snackbar = null
    }

    private fun setLoading(loading: Boolean) {
        // Does nothing when either view reference is null.
        if (contentContainer == null || loadingState == null) {
            return
        }

        if (loading) {
            contentContainer?.visibility = View.INVISIBLE
            loadingState?.apply {
                setState(LoadingStateView.State.BUSY)
            }
        } else {
            contentContainer?.visibility = View.VISIBLE
            loadingState?.apply {
                setState(LoadingStateView.State.IDLE)
            }
        }
    }

    /**
     * Creates the snackbar once and afterwards only updates its text and progress flag. It returns
     * null when none exists and the fragment has no view.
     */
    private fun showSyncSnackbar(syncMessage: String,
                                 withProgress: Boolean): Snackbar? {
        if (snackbar == null) {
            view?.let {
                DeviceUtils.createSnackbar(requireContext(), it, syncMessage, withProgress)
                        .also {
                            snackbar = it
                        }
            }
        } else {
            DeviceUtils.updateSnackbar(snackbar, syncMessage, withProgress)
        }

        return snackbar
    }

    /**
     * Builds the "syncing" message with the repository's localized name as its argument. A null or
     * unlisted type falls back to the generic sync_running text.
     */
    private fun syncMessage(repositoryType: Repository.Type?): String {
        return repositoryType?.let {
            when (it) {
                Repository.Type.TOURS -> {
                    MessageBuilder.create(requireContext(), R.string.syncing)
                            .withResArg(R.string.tours)
                            .build()
                }

                Repository.Type.OFFLINE -> {
                    MessageBuilder.create(requireContext(), R.string.syncing)
                            .withResArg(R.string.offline_content)
                            .build()
                }

                Repository.Type.PURCHASES -> {
                    MessageBuilder.create(requireContext(), R.string.syncing)
                            .withResArg(R.string.community_purchases)
                            .build()
                }

                Repository.Type.USER_PROFILE -> {
                    MessageBuilder.create(requireContext(), R.string.syncing)
                            .withResArg(R.string.profile)
                            .build()
                }

                Repository.Type.BASKETS -> {
                    MessageBuilder.create(requireContext(), R.string.syncing)
                            .withResArg(R.string.lists)
                            .build()
                }

                Repository.Type.STARRED_BASKETS -> {
                    MessageBuilder.create(requireContext(), R.string.syncing)
                            .withResArg(R.string.starredLists)
                            .build()
                }

                Repository.Type.COMMENTS -> {
                    MessageBuilder.create(requireContext(), R.string.syncing)
                            .withResArg(R.string.comments)
                            .build()
                }

                Repository.Type.IMAGES -> {
                    MessageBuilder.create(requireContext(), R.string.syncing)
                            .withResArg(R.string.images)
                            .build()
                }

                Repository.Type.CONDITIONS -> {
                    MessageBuilder.create(requireContext(), R.string.syncing)
                            .withResArg(R.string.currentConditions)
                            .build()
                }

                Repository.Type.CONTENT_REACH -> {
                    // This type uses its raw value as the argument instead of a string resource.
                    MessageBuilder.create(requireContext(), R.string.syncing)
                            .withArgument(it.rawValue)
                            .build()
                }

                else -> {
                    getString(R.string.sync_running)
                }
            }
        } ?: getString(R.string.sync_running)
    }

    //
    // SwipeRefresh handling
    //
    private fun onRefresh() {
        // A pull runs the same path as the sync button and also reloads the news feed child, if
        // one is present.
        triggerManualSync()

        val news = childFragmentManager.findFragmentById(R.id.my_page_news_feed) as? NewsFeedFragment
        news?.reload()
    }

    private fun triggerManualSync() {
        val mainContext = requireContext().applicationContext
        RepositoryManager.instance(mainContext).syncLogger.d(MyPageFragment::class.java.simpleName,
                "Sync triggered manually by the user")

        // Resetting the flag brings back the progress snackbar that "show less" suppressed.
        manualSync = false

        // The Wi-Fi toast is only a notice. The sync is still requested below unless the storage
        // check stops it.
        if (RepositoryManager.instance(requireContext())[RepositoryManager.BoolSyncSetting.SYNC_IMAGES_WITH_MOBILE_DATA].not()
                && ConnectivityUtils.isWifiAvailable(requireContext()).not()) {
            val toast = Toast.makeText(context, R.string.sync_error_need_wifi, Toast.LENGTH_LONG)
            toast.setGravity(Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM,
                    0, DimensionUtils.dpToPx(requireContext(), 120f))
            toast.show()
        }

        // Show memory warning dialog
        val preferenceStore = PreferenceStore(requireContext())
        val lowMemory = MemoryHelper.isLowStorage(requireContext())

        RepositoryManager.instance(requireContext().applicationContext).syncLogger.d(MyPageFragment::class.java.simpleName,
                "User has low storage: $lowMemory")

        // With low storage, the dialog appears only when shouldShow allows it, and the sync waits
        // for the dialog's positive button. When storage is not low, the mark is reset so a later
        // shortage can warn again.
        if (lowMemory && preferenceStore.shouldShow("memory_sync_dialog")) {
            preferenceStore.markShown("memory_sync_dialog")
            // No sync starts on this path, so the pull spinner is stopped by hand.
            swipeRefresh?.isRefreshing = false

            AnalyticsTracker.trackAppLaunch()
            showDialog(
                    AlertDialogFragment.builder()
                            .message(getString(R.string.android_insufficient_space))
                            .cancelable(true)
                            .cancelOnTouchOutside(true)
                            .positiveButton(getString(R.string.insufficient_space_confirm))
                            .build(),
                    "memory_sync_dialog")
        } else {
            if (lowMemory.not()) {
                preferenceStore.resetShown("memory_sync_dialog")
            }
            RepositoryManager.instance(requireContext()).requestCommunitySync(SyncTrigger.USER)
        }
    }

    private fun onCreateListClick(sender: MyPageFragment, view: View) {
        AnalyticsTracker.trackScreenName("create_list")
        onPageAction(PageDestination.CREATE_BASKET)
    }

    private fun onSignInClick(sender: MyPageFragment, view: View) {
        onPageAction(PageDestination.OPEN_LOGIN)
    }

    private fun onRegisterClick(sender: MyPageFragment, button: Button, view: View) {
        // Offline, a plain dialog with no tag is shown, so onDialogResult ignores its buttons.
        if (NetworkUtils.isOnline(button.context)) {
            onPageAction(PageDestination.OPEN_REGISTER)
        } else {
                showDialog(AlertDialogFragment.builder()
                        .message(getString( R.string.no_internet_connect))
                        .positiveButton(getString(R.string.ok)).build(), null)
        }
    }

    private fun onCommunityClick(sender: MyPageFragment, button: Button, view: View) {
        if (NetworkUtils.isOnline(button.context)) {
            // Opens the community portal page in a web fragment titled with the community string;
            // offline, the same untagged info dialog is shown.
            val url:String = OAX(button.context).projectX().portalPageUrl(ProjectModuleX.PortalPage.COMMUNITY)
            navigator()?.showFragment(BaseWebFragment.newInstance(url,
                        button.resources.getString(R.string.community)), null)
        } else {
                showDialog(AlertDialogFragment.builder()
                        .message(getString( R.string.no_internet_connect))
                        .positiveButton(getString(R.string.ok)).build(), null)
        }
    }

    private fun onProfileLinkClick(sender: MyPageFragment, view: View) {
        onPageAction(PageDestination.OPEN_PROFILE)
    }

    private fun onRetryClick(sender: MyPageFragment, view: View) {
        triggerManualSync()
    }

    private fun onSyncClick(sender: MyPageFragment, view: View) {
        triggerManualSync()
    }

    private fun openSupportUrl(sender: MyPageFragment, url: String, view: View) {
        try {
            // Hands the URL to any app that can view it; when none can, ActivityNotFoundException
            // leads to the toast below.
            val browserIntent = Intent(Intent.ACTION_VIEW,
                    Uri.parse(url))
            sender.startActivity(browserIntent)
        } catch ( ae: ActivityNotFoundException ) {
            // no app can open the link, show feedback message.
            Toast.makeText(sender.context, R.string.unknown,
                    Toast.LENGTH_LONG).show()
        }
    }

    private fun onViewPendingClick(sender: MyPageFragment, view: View) {
        // Opens the list of items not yet synced, reached from the pending-count snackbar.
        navigator()?.showFragment(UnsyncedItemsFragment.newInstance(), null)
    }

    private fun onShowLessClick(sender: MyPageFragment, view: View) {
        // Suppresses only the progress snackbar; pending-count and error snackbars still show.
        manualSync = true
        dismissSnackbar()
    }

    /**
     * The flag selects which dialog the logout button opens: true gives showLogoutDialog, false
     * gives showSignOutConfirmDialog.
     */
    private fun updateLoggedIn(sender: MyPageFragment, loggedOut: Boolean) {
        sender.updateLogoutButton(loggedOut)
    }

    /**
     * Binds every module with the same user and status, then refreshes the profile link for that
     * user.
     */
    private fun updateProfileViews(user: User?, syncStatus: SyncStatus) {
        val requestManager = OAGlide.with(this)

        contentModules?.forEach { component ->
            component.bind(
                    OAX(requireContext()),
                    requestManager,
                    formatter,
                    user,
                    syncStatus)
        }

        updateProfileLink()
    }

    /**
     * Binds the same answer into every module, with a fresh OAX and the shared formatter.
     */
    private fun showForYou(answer: ForYouAnswer) {
        val requestManager = OAGlide.with(this)

        contentModules?.forEach { component ->
            component.bindForYou(
                    OAX(requireContext()),
                    requestManager,
                    formatter,
                    answer)
        }
    }

    /**
     * Each call replaces the earlier click listener, so only the latest status decides the dialog.
     */
    private fun updateLogoutButton(loggedOut: Boolean) {
        if (loggedOut) {
            logoutButton?.apply {
                setOnClickListener { sender: View -> showLogoutDialog(this@MyPageFragment, sender) }
            }
        } else {
            logoutButton?.apply {
                setOnClickListener { sender: View -> showSignOutConfirmDialog(this@MyPageFragment, sender) }
            }
        }
    }

    /**
     * With a user, the profile link shows and the login button hides. Without one, the link hides
     * and the login button is shown only in destination-app mode; otherwise its visibility is left
     * as it was.
     */
    private fun updateProfileLink() {
        if (user != null) {
            profileLink?.apply {
                setOnClickListener { view: View -> onProfileLinkClick(this@MyPageFragment, view) }
            }

            profileLink?.visibility = View.VISIBLE
            loginButton?.visibility = View.GONE
        } else {
            profileLink?.visibility = View.GONE

            if (resources.getBoolean(R.bool.destination_app__enabled)) {
                loginButton?.visibility = View.VISIBLE
                loginButton?.apply {
                    setOnClickListener { view: View -> onLoginButtonClick(this@MyPageFragment, view) }
                }
            }
        }
    }

    private fun onLoginButtonClick(sender: MyPageFragment, view: View) {
        onPageAction(PageDestination.OPEN_LOGIN)
    }

    /**
     * Adds up to three list sections, each only if its tag is not yet present, so repeated user
     * emissions do not add them twice.
     */
    private fun addListSections() {
        if (FragmentUtils.isAlive(this).not()) {
            return
        }

        if (childFragmentManager.findFragmentByTag(SYSTEM_LISTS_TAG) == null) {
            // The first section always lists the same two fixed baskets, DEFAULT and MY_MAP.
            val systemListSource = listOf(BasketsRepository.BasketId.DEFAULT.getLocalId(),
                    BasketsRepository.BasketId.MY_MAP.getLocalId())

            val listSource = LocalIdsDataSource(systemListSource)

            SnippetGalleryFragment.newBuilder()
                    .title(getString(R.string.community_myCollections))
                    .showHeader(true)
                    .showMoreButton(false)
                    .limit(7)
                    .listArguments(ListConfig.builder()
                            .setPageSize(11)
                            .backgroundColor(R.color.oa_white)
                            .setLayout(1)
                            .setDataSource(listSource))
                    .build()
                    .let {
                        childFragmentManager.beginTransaction()
                                .add(R.id.my_page_system_lists_container, it, SYSTEM_LISTS_TAG)
                                .commit()
                    }
        }

        if (childFragmentManager.findFragmentByTag(OWN_LISTS_TAG) == null) {
            val systemListSource = listOf(BasketsRepository.BasketId.DONE.getLocalId(),
                    BasketsRepository.BasketId.PLANNED.getLocalId())

            val systemListConfig = LocalIdsDataSource(systemListSource)

            // The second section pairs DONE and PLANNED with the user's own lists. Every fixed
            // basket id is excluded, and at most 7 items are shown.
            val ownListSource: DataSource = RepositoryQueryDataSource(BasketsRepositoryQuery.builder()
                    .excludeIds(BasketsRepository.BasketId.allLocalIds())
                    .build())
                    .apply {
                        setMaxItems(7)
                    }

            DualSnippetGalleryFragment.newBuilder()
                    .title(getString(R.string.community_lists))
                    .showHeader(true)
                    .showMoreButton(true)
                    .limit(7)
                    .listArguments(ListConfig.builder()
                            .setPageSize(11)
                            .backgroundColor(R.color.oa_white)
                            .setLayout(1)
                            .setDataSource(systemListConfig))
                    .setSnippetBuilder(ListConfig.builder()
                            .setPageSize(11)
                            .backgroundColor(R.color.oa_white)
                            .setLayout(1)
                            .setDataSource(ownListSource))
                    .build()
                    .let {
                        childFragmentManager.beginTransaction()
                                .add(R.id.my_page_own_lists_container, it, OWN_LISTS_TAG)
                                .commit()
                    }
        }

        if (childFragmentManager.findFragmentByTag(STARRED_LISTS_TAG) == null) {
            // The starred section queries starred baskets, capped at 7 items.
            val listSource: DataSource = RepositoryQueryDataSource(StarredBasketsRepositoryQuery.builder()
                    .build())
                    .apply {
                        setMaxItems(7)
                    }

            SnippetGalleryFragment.newBuilder()
                    .title(getString(R.string.starredLists))
                    .showMoreButton(true)
                    .limit(7)
                    .showHeader(true)
                    .listArguments(ListConfig.builder()
                            .setPageSize(11)
                            .backgroundColor(R.color.oa_white)
                            .setLayout(1)
                            .setDataSource(listSource))
                    .build()
                    .let {
                        childFragmentManager.beginTransaction()
                                .add(R.id.my_page_starred_lists_container,
                                        it,
                                        STARRED_LISTS_TAG)
                                .commit()
                    }
        }
    }

    private fun addNewsFeed(user: User) {
        if (FragmentUtils.isAlive(this).not()) {
            return
        }

        // The feed is keyed by container id, not by tag. The global feed is used unless
        // hide_following_feature is set; then the feed holds only this user's items, built with
        // this user's id.
        if (childFragmentManager.findFragmentById(R.id.my_page_news_feed) == null) {
                val feedSource: FeedDataSource = if (!resources.getBoolean(R.bool.hide_following_feature)) {
                    GlobalFeedDataSource()
                } else {
                    UserFeedDataSource(user.id, OoiType.USER)
                }

                NewsFeedFragment.create(feedSource, showToolbar = false, titleResId = R.string.profile_feed_title)
                        .let {
                            childFragmentManager.beginTransaction()
                                    .replace(R.id.my_page_news_feed, it)
                                    .commit()
                        }

        }
    }

    private fun addMediaGalleryTeaser() {
        if (FragmentUtils.isAlive(this).not()) {
            return
        }

        // The tag is also what onCarouselItemClick checks to send taps to the images page.
        if (childFragmentManager.findFragmentByTag(MEDIA_TEASER_TAG) == null) {
            val imagesQuery: ImagesRepositoryQuery = ImagesRepositoryQuery.builder()
                    .build()

            SnippetGalleryFragment.newBuilder()
                    .title(getString(R.string.media))
                    .showHeader(true)
                    .showMoreButton(true)
                    .listArguments(ListConfig.builder()
                            .setPageSize(3)
                            .setLayout(0)
                            .setQuery(imagesQuery))
                    .build()
                    .let {
                        childFragmentManager.beginTransaction()
                                .replace(R.id.my_page_media_gallery_teaser, it, MEDIA_TEASER_TAG)
                                .commit()
                    }
        }
    }

    private fun addRecentlyViewed() {
        if (FragmentUtils.isAlive(this).not()) {
            return
        }

        with(childFragmentManager) {
            // Keyed by container id. The list shows the RECENTLY_VIEWED basket, 5 items per page.
            if (findFragmentById(R.id.my_page_recently_viewed_container) == null) {
                SnippetGalleryFragment.newBuilder()
                        .title(getString(R.string.recentlyViewed))
                        .showHeader(true)
                        .showMoreButton(true)
                        .listArguments(ListConfig.builder()
                                .setPageSize(5)
                                .backgroundColor(R.color.oa_gray_background)
                                .setLayout(0)
                                .setHeaderId(BasketsRepository.BasketId.RECENTLY_VIEWED.localId))
                        .build()
                        .let {
                            childFragmentManager.beginTransaction()
                                    .replace(R.id.my_page_recently_viewed_container, it)
                                    .commit()
                        }
            }
        }
    }

    /**
     * The tags serve both as lookup keys for child fragments and as the tags they are added with.
     * LOGOUT_FRAGMENT_TAG also gates onStatusChanged.
     */
    companion object {
        private const val OWN_LISTS_TAG = "own_lists"

        private const val SYSTEM_LISTS_TAG = "system_lists"

        private const val STARRED_LISTS_TAG = "starred_lists"

        private const val MEDIA_TEASER_TAG = "media_gallery_teaser"

        private const val LOGOUT_FRAGMENT_TAG = "logout_fragment"

        @JvmStatic
        fun newInstance(): MyPageFragment {
            val fragment = MyPageFragment()

            val args = Bundle()
            // The title resource is passed in the arguments under the module title key.
            args.putInt("module_title_id", R.string.myPage)

            fragment.arguments = args

            return fragment
        }

        /**
         * Lets the view-model observer reach the private showForYou.
         */
        private fun forwardForYou(sender: MyPageFragment, answer: ForYouAnswer) {
            sender.showForYou(answer)
        }

        /**
         * Both logout dialogs use the "logout_dialog" tag, so onDialogResult treats their positive
         * buttons alike.
         */
        private fun showLogoutDialog(sender: MyPageFragment, view: View) {
            sender.showDialog(AlertDialogFragment.builder()
                    .message(sender.resources.getString(R.string.alert_signout_basic))
                    .positiveButton(sender.getString(R.string.ok))
                    .negativeButton(sender.getString(R.string.cancel)).build(), "logout_dialog")
        }

        /**
         * Shown when the sync status reports unsynced objects; its yes/no buttons map to the same
         * positive/negative handling as the basic dialog.
         */
        private fun showSignOutConfirmDialog(sender: MyPageFragment, view: View) {
            sender.showDialog(AlertDialogFragment.builder()
                    .message(sender.resources.getString(R.string.alert_signout))
                    .positiveButton(sender.getString(R.string.yes))
                    .negativeButton(sender.getString(R.string.no)).build(), "logout_dialog")
        }
    }
}
