/*
 * Turns each page destination into the screen or action it opens from MyPageFragment.
 * openDestination is called on a constant with the host fragment, a possibly null user and
 * optional shared-element pairs. It branches on the constant and in most cases builds a fragment
 * and hands it to the fragment's navigation delegate. Some branches instead show a dialog or
 * knowledge page, or scroll the host page. Four branches first check stored once-only flags, so a
 * warning or introduction page can appear before the real screen. The own-content lists share one
 * pattern: a ListConfig with an empty state, a repository query wrapped by a QueryAdapter, and a
 * large page size.
 */
package navigation

import android.content.Context
import android.net.Uri
import android.view.View
import androidx.core.util.Pair
import challenges.ChallengeListFragment
import com.zendelix.navigation.R
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.query.CommentsRepositoryQuery
import com.zendelix.sdk.api.sync.query.ConditionsRepositoryQuery
import com.zendelix.sdk.api.sync.query.FacilitiesRepositoryQuery
import com.zendelix.sdk.api.sync.query.ImagesRepositoryQuery
import com.zendelix.sdk.api.sync.query.PoisRepositoryQuery
import com.zendelix.sdk.api.sync.query.PurchasesRepositoryQuery
import com.zendelix.sdk.api.sync.query.ToursRepositoryQuery
import com.zendelix.sdk.api.sync.query.TracksRepositoryQuery
import com.zendelix.sdk.modules.ProjectModuleX
import com.zendelix.sdk.objects.ooi.Label
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.sdk.utils.CollectionUtils
import com.zendelix.sdk.utils.MemoryHelper
import com.zendelix.showcase.AnalyticsTracker
import com.zendelix.showcase.OAApplication
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.settings.ChallengePrefs
import com.zendelix.showcase.settings.MembershipModuleFragment
import com.zendelix.showcase.settings.SettingsFragment
import com.zendelix.showcase.settings.PreferenceStore
import com.zendelix.zugspitzregion.R as AppR
import dialogs.AlertDialogFragment
import errors.FragmentErrorUtils
import app.foryou.ForYouFragment
import app.ui.MyListsFragment
import knowledge.KnowledgePageFragment
import fe.ListConfig
import app.menu.NavItemType
import app.menu.OoiNavigator
import app.menu.OoiNavigator.HelpPage
import offline.OfflineContentHelper
import app.pagewidget.EmptyState
import purchase.PurchaseManager
import app.ui.BaseWebFragment
import ui.BasketsFragment
import app.ui.EditBasketFragment
import ui.ItemListFragment
import app.ui.MyChallengesFragment
import app.ui.MyPageFragment
import ui.OoiListFragment
import app.ui.SignInFragment
import app.ui.SocialFollowingFragment
import app.ui.SocialGroupsFragment
import app.ui.TeamActivitiesFragment
import app.ui.UserProfileFragment

/**
 * Each constant is one action the host page can trigger, and openDestination gives every constant
 * its own branch, so a new constant needs a matching branch there as well.
 */
enum class PageDestination {

    CREATE_BASKET,

    OPEN_BASKETS,
    OPEN_COMMENTS,
    OPEN_CONDITIONS,
    OPEN_DOWNLOADS,
    OPEN_FACILITY_LOCATIONS,
    OPEN_FAVORITE_REGIONS,
    OPEN_FOLLOWERS,
    OPEN_FOLLOWING,
    OPEN_FOR_YOU,
    OPEN_IMAGES,
    OPEN_LOGIN,
    OPEN_MEMBERSHIP_PAGE,
    OPEN_ACCOUNT_OPTIONS_PAGE,
    OPEN_POIS,
    OPEN_PLANS,
    OPEN_PRO_LANDING,
    OPEN_PROFILE,
    OPEN_PURCHASES,
    OPEN_PRO_BENEFITS,
    OPEN_REGISTER,
    OPEN_ROUTES,
    OPEN_TOUR_PLANNER,
    OPEN_TRACKS,
    OPEN_USER_GROUPS,
    OPEN_CHALLENGES,
    OPEN_SOCIAL_GROUPS,
    OPEN_COMPLETED_CHALLENGES,
    OPEN_TEAM_ACTIVITIES,

    /**
     * These four constants do not navigate; the host fragment receives the constant itself and
     * scrolls to the matching section.
     */
    SCROLL_TO_BASKETS,
    SCROLL_TO_MEDIA,
    SCROLL_TO_GROUPS,
    SCROLL_TO_CONTRIBUTIONS,

    SHOW_NAVIGATION_KNOWLEDGE_PAGES;

    /**
     * Runs the action for this constant. A null user makes profile, followers and following do
     * nothing and sends basket creation to the knowledge page. sharedElements reaches the delegate
     * for transitions, except in branches that pass null explicitly. The fragment must be
     * attached, because requireContext throws otherwise.
     */
    fun openDestination(fragment: MyPageFragment, user: User?, sharedElements: List<Pair<View, String>>?) {
        // Created for every destination, although only the list branches use it to wrap their
        // repository query as a data source.
        val queryAdapter = QueryAdapter.create(fragment.requireContext())

        // Read once here; the downloads branch reads fragment.navigationDelegate again inside its
        // callback rather than using this local.
        val navigationDelegate = fragment.navigationDelegate

        when (this) {

            OPEN_LOGIN -> {
                // Login and register each use their own dialog key, so the low-storage warning can
                // appear once before each of them independently.
                val preferenceStore = PreferenceStore(fragment.requireContext())
                val lowStorage = MemoryHelper.isLowStorage(fragment.requireContext())
                // Warn once about insufficient storage; the warning is re-armed once storage is fine again
                if (lowStorage && preferenceStore.shouldShow("memory_low_dialog")) {
                    // Marked before the dialog is shown. If shouldShow then reports false, the
                    // next tap while storage is still low goes straight on to the login page.
                    preferenceStore.markShown("memory_low_dialog")
                    AnalyticsTracker.trackAppLaunch()
                    fragment.showDialog(
                        AlertDialogFragment.builder()
                            .message(fragment.getString(R.string.android_insufficient_space))
                            .cancelable(true)
                            .showCloseButton(true)
                            .positiveButton(fragment.getString(R.string.insufficient_space_confirm))
                            .build(),
                        "memory_low_dialog"
                    )
                    // Returning here means this tap shows only the warning; the login page opens
                    // only when the action is triggered again.
                    return
                } else if (!lowStorage) {
                    preferenceStore.resetShown("memory_low_dialog")
                }
                // name is this constant's own name, "OPEN_LOGIN", passed as the last argument.
                OoiNavigator.showLoginOrRegistrationPageForTarget(
                    fragment,
                    false,
                    NavItemType.COMMUNITY,
                    name
                )
            }

            OPEN_REGISTER -> {
                val preferenceStore = PreferenceStore(fragment.requireContext())
                val lowStorage = MemoryHelper.isLowStorage(fragment.requireContext())
                // Same low-storage gate as login, but under a separate key and followed by email
                // registration instead of the login page.
                if (lowStorage && preferenceStore.shouldShow("memory_register_dialog")) {
                    preferenceStore.markShown("memory_register_dialog")
                    AnalyticsTracker.trackAppLaunch()
                    fragment.showDialog(
                        AlertDialogFragment.builder()
                            .message(fragment.getString(R.string.android_insufficient_space))
                            .cancelable(true)
                            .showCloseButton(true)
                            .positiveButton(fragment.getString(R.string.insufficient_space_confirm))
                            .build(),
                        "memory_register_dialog"
                    )
                    // This tap ends with the warning; registration opens only on a later call that
                    // passes the gate.
                    return
                } else if (!lowStorage) {
                    preferenceStore.resetShown("memory_register_dialog")
                }

                navigationDelegate.navigateTo(
                    SignInFragment.newEmailRegistration(
                        fragment.oax()
                    ),
                    sharedElements
                )
            }

            // With a null user nothing happens, since this if has no else branch.
            OPEN_PROFILE -> if (user != null) {
                navigationDelegate.navigateTo(
                    UserProfileFragment.createForUser(fragment.requireContext(), user),
                    sharedElements
                )
            }

            OPEN_MEMBERSHIP_PAGE ->
                navigationDelegate.navigateTo(
                    MembershipModuleFragment.newInstance(),
                    sharedElements
                )

            // Settings screen scoped to the app-options preference key and titled with the options
            // string.
            OPEN_ACCOUNT_OPTIONS_PAGE ->
                navigationDelegate.navigateTo(
                    SettingsFragment.newInstance(
                        fragment.getString(R.string.preference_key_app_options),
                        fragment.getString(R.string.options)
                    ),
                    sharedElements
                )

            // The branch body runs inside the handleErrors callback, which supplies hasErrors.
            OPEN_DOWNLOADS -> FragmentErrorUtils.handleErrors(fragment) { hasErrors ->
                val destinationAppEnabled = fragment.resources.getBoolean(R.bool.destination_app__enabled)
                val offlineEnabled = fragment.resources.getBoolean(R.bool.offline__enabled)
                // Example: with no errors, destination_app__enabled true and offline__enabled
                // false, the download count is checked. Zero downloads then leads to the
                // save-offline knowledge page when purchases are enabled, or to nothing otherwise.
                // With both flags true, or with hasErrors true, the storage screen always opens.
                if (!hasErrors && (!destinationAppEnabled || !offlineEnabled)) {
                    val countDownloads = OfflineContentHelper.countDownloads(fragment.requireContext())
                    // A count of zero or below takes this path; any positive count falls through
                    // to the storage screen.
                    if (countDownloads <= 0) {
                        // Nothing downloaded yet: offer the offline knowledge page instead of the storage screen
                        if (PurchaseManager.isEnabled(fragment.requireContext())) {
                            OoiNavigator.showKnowledgePage(fragment, KnowledgePageFragment.Config(HelpPage.SAVE_OFFLINE))
                        }
                        // Ends only the callback lambda, which skips the storage screen below.
                        return@handleErrors
                    }
                }

                fragment.navigationDelegate.navigateTo(
                    SettingsFragment.newInstance(
                        fragment.getString(R.string.preference_key_app_storage_screen),
                        fragment.getString(R.string.my_downloads)
                    ),
                    sharedElements
                )
            }

            OPEN_PRO_BENEFITS -> {
                val oax = OAX(fragment.requireContext())
                // A var because the URL is replaced when a session token exists.
                var url = oax.projectX().portalPageUrl(ProjectModuleX.PortalPage.PRO_BENEFITS)
                // The URL is rewritten only when there is an active session with a non-null token;
                // otherwise the portal page opens without one. Example: a portal URL ending in
                // /pro with token abc becomes /pro?token=abc, with Uri.Builder encoding the value.
                oax.communityX().user().activeSession?.token?.let { token ->
                    val parse = Uri.parse(url)
                    val uriBuilder = parse.buildUpon()
                    uriBuilder.appendQueryParameter("token", token)
                    url = uriBuilder.build().toString()
                }
                navigationDelegate.navigateTo(
                    BaseWebFragment.newInstance(url, fragment.getString(R.string.pro_benefits)),
                    sharedElements
                )
            }

            OPEN_POIS -> {
                val createPoiMenu = AppR.menu.create_poi_menu
                val title = fragment.getString(R.string.community_myPois)
                // The builder is left unfinished here; data source and page size are added inside
                // the navigateTo call below, once the query exists.
                val arguments = ListConfig.builder()
                    .setEmptyState(
                        EmptyState.builder()
                            .image(AppR.drawable.pois_empty)
                            .title(fragment.getString(R.string.notice_noPois))
                            .build()
                    )
                // Built with no filters, so the list shows whatever the query returns by default.
                val query = PoisRepositoryQuery.builder().build()

                // Page size OWN_CONTENT_CUSTOM_PAGE_SIZE (2500) is set here, as in every
                // own-content list except comments.
                navigationDelegate.navigateTo(
                    OoiListFragment.newListFragmentWithMenu(
                        title,
                        true,
                        createPoiMenu,
                        arguments.setDataSource(queryAdapter.wrap(query)).setPageSize(OWN_CONTENT_CUSTOM_PAGE_SIZE)
                    ),
                    sharedElements
                )
            }

            OPEN_IMAGES -> {
                val createImageMenu = AppR.menu.create_image_menu
                val title = fragment.getString(R.string.community_myImages)
                val arguments = ListConfig.builder()
                    .setEmptyState(
                        EmptyState.builder()
                            .image(AppR.drawable.images_empty)
                            .title(fragment.getString(R.string.notice_noImages))
                            .build()
                    )
                // Same pattern as the POI list: a creation menu, an empty state and an unfiltered
                // query wrapped by queryAdapter.
                val query = ImagesRepositoryQuery.builder().build()

                navigationDelegate.navigateTo(
                    OoiListFragment.newListFragmentWithMenu(
                        title,
                        true,
                        createImageMenu,
                        arguments.setDataSource(queryAdapter.wrap(query)).setPageSize(OWN_CONTENT_CUSTOM_PAGE_SIZE)
                    ),
                    sharedElements
                )
            }

            OPEN_FACILITY_LOCATIONS -> {
                val createFacilityMenu = AppR.menu.create_facility_menu
                val title = fragment.getString(R.string.my_facility)
                val arguments = ListConfig.builder()
                    .setEmptyState(
                        EmptyState.builder()
                            .image(AppR.drawable.facilities_empty)
                            .title(fragment.getString(R.string.facility_no_content))
                            .build()
                    )
                val query = FacilitiesRepositoryQuery.builder().build()

                // Facilities go to ItemListFragment rather than OoiListFragment, with the same
                // kind of arguments.
                navigationDelegate.navigateTo(
                    ItemListFragment.createWithMenu(
                        title,
                        true,
                        createFacilityMenu,
                        arguments.setDataSource(queryAdapter.wrap(query)).setPageSize(OWN_CONTENT_CUSTOM_PAGE_SIZE)
                    ),
                    sharedElements
                )
            }

            // There is no creation menu, so the plain newListFragment factory is used; the empty
            // state adds a message under its title.
            OPEN_PURCHASES -> {
                val title = fragment.getString(R.string.community_purchases)
                val arguments = ListConfig.builder()
                    .setEmptyState(
                        EmptyState.builder()
                            .image(AppR.drawable.tours_empty)
                            .title(fragment.getString(R.string.list_empty_title))
                            .message(fragment.getString(R.string.clipboard_no_content))
                            .build()
                    )
                val query = PurchasesRepositoryQuery.builder().build()

                navigationDelegate.navigateTo(
                    OoiListFragment.newListFragment(
                        title,
                        true,
                        arguments.setDataSource(queryAdapter.wrap(query)).setPageSize(OWN_CONTENT_CUSTOM_PAGE_SIZE)
                    ),
                    sharedElements
                )
            }

            OPEN_COMMENTS -> {
                val title = fragment.getString(R.string.comments)
                val arguments = ListConfig.builder()
                    .setEmptyState(
                        EmptyState.builder()
                            .image(AppR.drawable.comments_empty)
                            .title(fragment.getString(R.string.notice_no_comments))
                            .build()
                    )
                val query = CommentsRepositoryQuery.builder().build()

                // Unlike the other own-content lists, comments set no page size, so whatever
                // ListConfig uses without one applies.
                navigationDelegate.navigateTo(
                    ItemListFragment.create(title, true, arguments.setDataSource(queryAdapter.wrap(query))),
                    sharedElements
                )
            }

            OPEN_CONDITIONS -> {
                val createConditionMenu = AppR.menu.create_condition_menu
                val title = fragment.getString(R.string.currentConditions)
                val arguments = ListConfig.builder()
                    .setEmptyState(
                        EmptyState.builder()
                            .image(AppR.drawable.conditions_empty)
                            .title(fragment.getString(R.string.conditions_no_content))
                            .build()
                    )
                // Unfiltered, like the POI, image and facility queries.
                val query = ConditionsRepositoryQuery.builder().build()

                navigationDelegate.navigateTo(
                    OoiListFragment.newListFragmentWithMenu(
                        title,
                        true,
                        createConditionMenu,
                        arguments.setDataSource(queryAdapter.wrap(query)).setPageSize(OWN_CONTENT_CUSTOM_PAGE_SIZE)
                    ),
                    sharedElements
                )
            }

            OPEN_PRO_LANDING -> OoiNavigator.showHelpPage(fragment)

            CREATE_BASKET -> {
                // The == true comparison treats a null user, a null membership and a non-pro
                // member alike: all three get the create-list knowledge page.
                if (user?.membership?.isProUser() == true) {
                    navigationDelegate.navigateTo(
                        EditBasketFragment.newInstance(),
                        sharedElements
                    )
                } else {
                    OoiNavigator.showKnowledgePage(fragment, KnowledgePageFragment.Config(HelpPage.CREATE_LIST))
                }
            }

            // Lists screen with both my-lists and starred baskets switched on.
            OPEN_USER_GROUPS ->
                navigationDelegate.navigateTo(
                    MyListsFragment.newBuilder().withMyLists(true).withStarredBaskets(true).build(),
                    sharedElements
                )

            OPEN_ROUTES -> {
                // A missing main component counts as debug disabled.
                val enabled = OAApplication.getMainComponent(fragment.requireContext())
                    ?.isDebugEnabled() ?: false
                // 0 is passed in place of a menu resource when the route planner flag is off.
                val createTourMenu = if (fragment.resources.getBoolean(R.bool.route_planner__enabled)) AppR.menu.create_route_menu else 0
                val title = fragment.getString(R.string.community_myTours)
                // Debug wins over the feature flag. Example: debug on with the planner off still
                // gives the debug route menu, while debug off with the planner off gives 0.
                val menu = if (enabled) AppR.menu.create_route_menu_debug else createTourMenu
                val arguments = ListConfig.builder()
                    .setEmptyState(
                        EmptyState.builder()
                            .image(AppR.drawable.tours_empty)
                            .title(fragment.getString(R.string.tours_no_content))
                            .build()
                    )
                // Excludes tours labelled PLAN. openPlanList selects exactly those, so the two
                // lists split the tours between them.
                val query = ToursRepositoryQuery.builder()
                    .notHavingLabel(Label.PLAN)
                    .build()

                navigationDelegate.navigateTo(
                    OoiListFragment.newListFragmentWithMenu(title, true, menu, arguments.setDataSource(queryAdapter.wrap(query)).setPageSize(OWN_CONTENT_CUSTOM_PAGE_SIZE)),
                    sharedElements
                )
            }

            OPEN_TRACKS -> {
                // Same choice of debug menu over flag as routes, here keyed on the track recorder
                // flag.
                val enabled = OAApplication.getMainComponent(fragment.requireContext())?.isDebugEnabled() ?: false
                val createTrackMenu = if (fragment.resources.getBoolean(R.bool.track_recorder__enabled)) AppR.menu.create_track_menu else 0
                val title = fragment.getString(R.string.community_myTracks)
                val menu = if (enabled) AppR.menu.create_track_menu_debug else createTrackMenu
                val arguments = ListConfig.builder()
                    .setEmptyState(
                        EmptyState.builder()
                            .image(AppR.drawable.tours_empty)
                            .title(fragment.getString(R.string.myTracks_empty_title))
                            .build()
                    )
                // Unfiltered, unlike both tour queries.
                val query = TracksRepositoryQuery.builder()
                    .build()

                navigationDelegate.navigateTo(
                    OoiListFragment.newListFragmentWithMenu(
                        title,
                        true,
                        menu,
                        arguments.setDataSource(queryAdapter.wrap(query)).setPageSize(OWN_CONTENT_CUSTOM_PAGE_SIZE)
                    ),
                    sharedElements
                )
            }

            OPEN_PLANS -> {
                val preferenceStore = PreferenceStore(fragment.requireContext())
                // On first open the plans knowledge page is shown instead of the list.
                if (preferenceStore.shouldShow("plans_first_open_dialog")) {
                    OoiNavigator.showKnowledgePage(
                        fragment,
                        KnowledgePageFragment.Config(HelpPage.PLANS, KnowledgePageFragment.Action.OPEN_PLANS)
                    )
                    // Marked only after the knowledge page is requested, and return skips the list
                    // on this call. Later calls reach openPlanList once shouldShow reports false.
                    preferenceStore.markShown("plans_first_open_dialog")
                    return
                }

                // The host's context and delegate are handed over, since the companion function
                // has no fragment of its own.
                openPlanList(navigationDelegate, fragment.requireContext(), sharedElements)
            }

            OPEN_TOUR_PLANNER -> OoiNavigator.openRoutePlannerFromFragment(fragment)

            OPEN_FOLLOWERS -> {
                // return leaves openDestination entirely, which also ends this branch.
                if (user == null) {
                    // Ignore
                    return
                }
                // The second argument, "followers_fragment", is the only difference from the
                // following branch below.
                navigationDelegate.navigateTo(
                    SocialFollowingFragment.newInstance(
                        user,
                        "followers_fragment"
                    ),
                    sharedElements
                )
            }

            OPEN_FOLLOWING -> {
                if (user == null) {
                    // Ignore
                    return
                }
                // Same fragment as followers, with "following_fragment" as its second argument.
                navigationDelegate.navigateTo(
                    SocialFollowingFragment.newInstance(
                        user,
                        "following_fragment"
                    ),
                    sharedElements
                )
            }

            // Baskets screen with create button, search and filter all enabled.
            OPEN_BASKETS ->
                navigationDelegate.navigateTo(
                    BasketsFragment.builder()
                        .showCreateButton(true)
                        .showSearch(true)
                        .showFilter(true)
                        .title(R.string.community_myCollections)
                        .build(),
                    sharedElements
                )

            // Passes null, so the caller's shared elements are unused here; the challenges, social
            // groups, completed challenges and team activities branches do the same.
            OPEN_FOR_YOU -> navigationDelegate.navigateTo(ForYouFragment.create(), null)

            OPEN_FAVORITE_REGIONS -> navigationDelegate.navigateTo(
                ItemListFragment.createSimple(
                    fragment.getString(R.string.regions),
                    ListConfig.builder()
                        .setIds(CollectionUtils.asIdList(user?.regions))
                ),
                sharedElements
            )

            // All four constants share one call; the host fragment works out the section from the
            // constant passed in.
            SCROLL_TO_BASKETS,
            SCROLL_TO_CONTRIBUTIONS,
            SCROLL_TO_GROUPS,
            SCROLL_TO_MEDIA -> fragment.scrollToSection(this)

            OPEN_CHALLENGES -> {
                val challengePrefs = ChallengePrefs(fragment.requireContext())
                // Once onboarding is recorded, the challenges list opens directly; before that,
                // the knowledge page opens under its own tag.
                if (challengePrefs.isOnboardingShown()) {
                    navigationDelegate.navigateTo(
                        MyChallengesFragment.newInstance(),
                        null
                    )
                } else {
                    OoiNavigator.showKnowledgePageWithTag(
                        fragment,
                        KnowledgePageFragment.Config(HelpPage.CHALLENGES, KnowledgePageFragment.Action.OPEN_LIST),
                        "challenge_knowlegde_page_dialog"
                    )

                    // Set as soon as the page is requested, so the next call opens
                    // MyChallengesFragment.
                    challengePrefs.setOnboardingShown(true)
                }
            }

            OPEN_SOCIAL_GROUPS -> navigationDelegate.navigateTo(
                SocialGroupsFragment.newInstance(),
                null
            )

            // user?.id is null when no user was passed in.
            OPEN_COMPLETED_CHALLENGES -> navigationDelegate.navigateTo(
                ChallengeListFragment.newCompletedChallenges(user?.id),
                null
            )

            OPEN_TEAM_ACTIVITIES -> navigationDelegate.navigateTo(
                TeamActivitiesFragment.newInstance(),
                null
            )

            SHOW_NAVIGATION_KNOWLEDGE_PAGES -> OoiNavigator.showKnowledgePage(
                fragment,
                KnowledgePageFragment.Config(HelpPage.NAVIGATION_TUTORIAL_PAGE_3)
            )
        }
    }

    companion object {
        /**
         * Page size applied through setPageSize to the own-content lists and the plan list.
         */
        private const val OWN_CONTENT_CUSTOM_PAGE_SIZE = 2500

        /**
         * Opens the plan list from any Context, without a MyPageFragment; OPEN_PLANS calls it once
         * the first-open page is out of the way. sharedElements defaults to null.
         */
        fun openPlanList(
            navigationDelegate: BaseFragment.NavigationDelegate,
            context: Context,
            sharedElements: List<Pair<View, String>>? = null
        ) {
            // Creates its own adapter, since the caller's is not passed in.
            val queryAdapter = QueryAdapter.create(context)
            val enabled = OAApplication.getMainComponent(context)
                ?.isDebugEnabled() ?: false
            val createPlanMenu = if (context.resources.getBoolean(R.bool.route_planner__enabled)) AppR.menu.create_plan_menu else 0
            val title = context.getString(R.string.community_myPlans)
            // Same selection as routes, using the plan menus: debug on gives
            // create_plan_menu_debug; otherwise the plan menu appears only when the route planner
            // flag is on, else 0.
            val menu = if (enabled) AppR.menu.create_plan_menu_debug else createPlanMenu
            val arguments = ListConfig.builder()
                .setEmptyState(
                    EmptyState.builder()
                        .image(AppR.drawable.tours_empty)
                        .title(context.getString(R.string.myPlans_empty_title))
                        .build()
                )
            // Only tours labelled PLAN, the complement of the OPEN_ROUTES query.
            val query = ToursRepositoryQuery.builder()
                .havingLabel(Label.PLAN)
                .build()

            navigationDelegate.navigateTo(
                OoiListFragment.newListFragmentWithMenu(title, true, menu, arguments.setDataSource(queryAdapter.wrap(query)).setPageSize(OWN_CONTENT_CUSTOM_PAGE_SIZE)),
                sharedElements
            )
        }
    }
}
