/*
 * Routes taps, menu selections and content objects to the screens that show or edit them. It
 * builds the target fragment and either hands it to the host fragment's navigation delegate or
 * shows it as a dialog. openSnippet is the central dispatcher: it switches on the snippet type,
 * handles special cases, and falls back to the generic detail screen. Several entry points first
 * check that the host is resumed with unsaved state, or that a feature flag resource is on. The
 * Default, WithTag and alias wrappers all forward to a single implementation, so behaviour changes
 * belong there and not in the wrappers.
 */
package app.menu

import android.content.Intent
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.core.util.Pair
import com.zendelix.navigation.R
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.filter.FilterQueryX
import com.zendelix.sdk.api.sync.BasketsRepository
import com.zendelix.sdk.api.sync.ContentReachRepository
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.query.MyMapRepositoryQuery
import com.zendelix.sdk.api.sync.query.ToursRepositoryQuery
import com.zendelix.sdk.api.sync.query.TracksRepositoryQuery
import com.zendelix.sdk.api.sync.store.objects.SyncObject
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.category.CategoryTree
import com.zendelix.sdk.objects.ooi.Author
import com.zendelix.sdk.objects.ooi.Label
import com.zendelix.sdk.objects.ooi.Meta
import com.zendelix.sdk.objects.ooi.snippet.AvalancheReportSnippet
import com.zendelix.sdk.objects.ooi.snippet.BasketSnippet
import com.zendelix.sdk.objects.ooi.snippet.BuddyBeaconSnippetData
import com.zendelix.sdk.objects.ooi.snippet.CommentSnippet
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.objects.ooi.snippet.ImageSnippet
import com.zendelix.sdk.objects.ooi.snippet.LocationSnippetData
import com.zendelix.sdk.objects.ooi.snippet.OfflineMapSnippetData
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.snippet.OtherSnippet
import com.zendelix.sdk.objects.ooi.snippet.OtherSnippetData
import com.zendelix.sdk.objects.ooi.snippet.SegmentSnippetData
import com.zendelix.sdk.objects.ooi.snippet.TaskSnippet
import com.zendelix.sdk.objects.ooi.snippet.TrackSnippet
import com.zendelix.sdk.objects.ooi.snippet.WaypointSnippetData
import com.zendelix.sdk.objects.ooi.verbose.Comment
import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.ooi.verbose.Task
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.sdk.objects.project.map.BaseMapOverlay
import com.zendelix.sdk.objects.search.SearchType
import com.zendelix.showcase.AnalyticsTracker
import com.zendelix.showcase.OoiImagesFragment
import com.zendelix.showcase.UriIntentFactory
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.framework.ModuleFragment
import com.zendelix.showcase.map.MapBoxFragment
import com.zendelix.showcase.settings.LoadingPreferenceFragment
import com.zendelix.zugspitzregion.R as AppR
import buddybeacon.SendingIntervalStore
import datasource.DataSource
import datasource.DataSourceParcelable
import datasource.RepositoryQueryDataSource
import dialogs.AlertDialogFragment
import dialogs.AppDialogFragment
import ec.DimensionUtils
import gallery.ImageGalleryFragment
import knowledge.CommentAnswersFragment
import knowledge.CoordinatesFragment
import knowledge.KnowledgePageFragment
import knowledge.KnowledgePageSliderDialogFragment
import fe.CarouselFragment
import fe.ListConfig
import fe.SnippetGalleryFragment
import logging.AppLogger
import app.auth.ForceRegistrationDialogFragment
import app.auth.LoginBottomSheetDialog
import app.edit.ImagePickerFragment
import app.pagewidget.EmptyState
import pagewidget.SnippetListProvider
import app.paywall.PaywallCarouselDialogFragment
import privatezone.PrivateZoneEditFragment
import recording.RecordingStateStore
import app.deeplink.ShareDialogFragment
import knowledge.AvalancheReportFragment
import ui.CategoryFragment
import app.ui.ConditionEditFragment
import app.ui.EditBasketFragment
import app.ui.EditCommentFragment
import app.ui.FacilityEditFragment
import app.ui.ListFragmentFactory
import ui.ListViewFragment
import app.ui.MyListsFragment
import ui.OfflineMapFragment
import app.ui.OoiDetailFragment
import ui.PoiEditFragment
import ui.SearchResultsFragment
import ui.SocialGroupEditFragment
import ui.TaskFormFactory
import app.ui.TokenUrlFragment
import app.ui.TourPlannerModuleFragment
import ui.TrackEditFragment
import app.ui.TrackRecorderModuleFragment
import app.ui.UserProfileFragment
import utils.FragmentUtils
import geo.LatLngBoundsConverter
import app.livedata.LiveDataUtils
import content.OoiUtils
import app.viewmodel.UserViewModel

/**
 * Utility class for easy intra-app navigation
 */
object OoiNavigator {

    /**
     * Each constant carries a fixed string key in value. Within this object only CREATE_LIST and
     * FLIGHT_3D_VIDEOS are used, each wrapped in a KnowledgePageFragment.Config.
     */
    enum class HelpPage(val value: String) {

        SAVE_OFFLINE("help.saveoffline"),
        MY_MAP("help.mymap"),
        CREATE_LIST("help.createlist"),

        HUAWEI_SETTINGS("help.huawei.settings"),
        EXPLORERS_CHOICE("help.badge.explorersChoice"),
        VERIFIED_PARTNER("help.verifiedPartner"),

        MANUAL("manual"),
        NAVIGATION_TUTORIAL_PAGE_1("help.navigation.tutorial1"),
        NAVIGATION_TUTORIAL_PAGE_2("help.navigation.tutorial2"),
        NAVIGATION_TUTORIAL_PAGE_3("help.navigation.tutorial3"),
        FLIGHT_3D("help.3danimation"),

        // wizard pages
        WIZARD_PAGE1("app.wizard.page1"),
        WIZARD_PAGE2("app.wizard.page2"),
        WIZARD_PAGE3("app.wizard.page3"),
        WIZARD_PAGE4("app.wizard.page4"),
        /**
         * Unlike the other wizard constants, this one's key is in the help.* namespace.
         */
        WIZARD_PAGE5("help.mapBtnPro"),
        WIZARD_MAPS("app.wizard.maps"),

        // skyline help pages
        SKYLINE("help.skyline"),
        SKYLINE_OFFLINE("help.skyline.offline"),

        // buddybeacon help pages
        BUDDYBEACON_SEND("help.buddybeacon.send"),
        BUDDYBEACON_VIEW("help.buddybeacon.view"),

        // other help pages
        PLANS("help.plansRoutes"),
        ROUTE_PLANNER("help.tourplanner"),
        WAYPOINT("help.waypoint"),
        WHAT3WORDS("help.w3w"),
        CHALLENGES("help.challenges"),
        CHALLENGES_DISQUALIFIED_TRACKS("help.challenges.disqualifiedtracks"),

        AUDIOGUIDE("help.audioguide.zendelix"),
        FLIGHT_3D_VIDEOS("help.3dflight"),
        CONTENT_IMAGE_RIGHTS("help.content.imagerights"),
        COORDINATES("help.coord"),
        MAP_LOCK_CYCLING("help.lockmode.cycling"),
        HEALTH_CONNECT("help.health.connect");
    }

    /**
     * Opens the answer thread of a comment. Anything whose type is not COMMENT is logged and
     * ignored. A comment labelled QUESTION gets the answers title. Any other item gets the
     * comments title, including a COMMENT-typed item that is not a Comment instance, because the
     * null from the safe cast fails the == true test.
     */
    @JvmStatic
    fun showAnswers(contextFragment: BaseFragment, item: OoiDetailed, showCreateButton: Boolean) {
        if (item.type != OoiType.COMMENT) {
            AppLogger.warn(OoiNavigator::class.java.name, "Answers can only be shown for object with type COMMENT")
            return
        }
        val comment = item as? Comment
        val title =
            if (comment?.hasLabel(Label.QUESTION) == true) contextFragment.getString(R.string.answers) else contextFragment.getString(
                R.string.comments
            )
        // Only the title, the comment id and the create-button flag reach the answers screen, not
        // the comment object itself.
        contextFragment.navigationDelegate.navigateTo(CommentAnswersFragment.createInstance(title, item.id, showCreateButton), null)
    }

    /**
     * Chooses between the forced-registration dialog and the login bottom sheet using the
     * community__show_registration_on_launch boolean resource. A null fragment does nothing. A
     * fragment without a context makes the lookup chain yield null, which fails the == true test,
     * so the bottom sheet is shown. waitForProfileSync and tag go unchanged to whichever dialog is
     * built.
     */
    @JvmStatic
    fun showLoginOrRegistrationPage(fragment: BaseFragment?, waitForProfileSync: Boolean = true, tag: String? = null) {
        if (fragment == null) return
        if (fragment.context?.resources?.getBoolean(R.bool.community__show_registration_on_launch) == true) {
            fragment.showFragment(
                ForceRegistrationDialogFragment.newInstanceWithArguments(waitForProfileSync = waitForProfileSync),
                tag
            )
        } else {
            fragment.showFragment(LoginBottomSheetDialog.create(waitForProfileSync = waitForProfileSync), tag)
        }
    }

    /**
     * Entry point for Java callers with every default: waits for profile sync and uses no tag.
     */
    @JvmStatic
    fun showLoginOrRegistrationPageDefault(fragment: BaseFragment?) {
        showLoginOrRegistrationPage(fragment)
    }

    /**
     * Same flag check as showLoginOrRegistrationPage, but the dialog is shown through the host
     * dialog's showDialog, for flows that start inside another dialog.
     */
    @JvmStatic
    fun showLoginOrRegistrationDialog(dialog: AppDialogFragment?, waitForProfileSync: Boolean = true, tag: String? = null) {
        if (dialog == null) return
        if (dialog.context?.resources?.getBoolean(R.bool.community__show_registration_on_launch) == true) {
            dialog.showDialog(
                ForceRegistrationDialogFragment.newInstanceWithArguments(waitForProfileSync = waitForProfileSync),
                tag
            )
        } else {
            dialog.showDialog(LoginBottomSheetDialog.create(waitForProfileSync = waitForProfileSync), tag)
        }
    }

    @JvmStatic
    fun showLoginOrRegistrationDialogDefault(dialog: AppDialogFragment?) {
        showLoginOrRegistrationDialog(dialog)
    }

    /**
     * Also passes a target nav item to the login or registration dialog. waitForProfileSync has a
     * default but comes before target, so Kotlin callers that skip it must name target, as
     * showRegistrationForFeature does.
     */
    @JvmStatic
    fun showLoginOrRegistrationPageForTarget(
        fragment: BaseFragment?,
        waitForProfileSync: Boolean = true,
        target: NavItemType?,
        tag: String? = null
    ) {
        if (fragment == null) return
        if (fragment.context?.resources?.getBoolean(R.bool.community__show_registration_on_launch) == true) {
            fragment.showFragment(
                ForceRegistrationDialogFragment.newInstanceWithArguments(
                    waitForProfileSync = waitForProfileSync,
                    targetMenuItem = target
                ), tag
            )
        } else {
            fragment.showFragment(
                LoginBottomSheetDialog.create(
                    waitForProfileSync = waitForProfileSync,
                    targetMenuItem = target
                ),
                tag
            )
        }
    }

    /**
     * Dialog-hosted counterpart of showLoginOrRegistrationPageForTarget, with the same flag check
     * and the same forwarding of flag, target and tag.
     */
    @JvmStatic
    fun showLoginOrRegistrationDialogForTarget(
        dialog: AppDialogFragment?,
        waitForProfileSync: Boolean = true,
        target: NavItemType?,
        tag: String? = null
    ) {
        if (dialog == null) return
        if (dialog.context?.resources?.getBoolean(R.bool.community__show_registration_on_launch) == true) {
            dialog.showDialog(
                ForceRegistrationDialogFragment.newInstanceWithArguments(
                    waitForProfileSync = waitForProfileSync,
                    targetMenuItem = target
                ), tag
            )
        } else {
            dialog.showDialog(
                LoginBottomSheetDialog.create(
                    waitForProfileSync = waitForProfileSync,
                    targetMenuItem = target
                ),
                tag
            )
        }
    }

    /**
     * Builds a search results screen for filter but does not show it. When
     * SearchResultsFragment.supportsMap accepts the filter, the view modes default to map plus
     * list; otherwise they default to list only. The filter gets the map's bounding box only when
     * all of these hold: the map is supported and among the modes, the first filter type is
     * neither REGION nor GUIDE, no bounding box is set yet, and a map interaction is available. In
     * every other case the filter is used unchanged.
     */
    @JvmStatic
    fun createSearchResultsFragmentWithItems(
        mapInteraction: MapBoxFragment.MapInteraction?,
        filter: FilterQueryX,
        navigationViewItems: Array<ListViewFragment.ListViewMode>? = null
    ): SearchResultsFragment {
        val supportsMap = SearchResultsFragment.supportsMap(filter)

        // If no view modes were given, add default values
        val fixedNavigationViewItems = if (navigationViewItems.isNullOrEmpty()) {
            if (supportsMap) {
                arrayOf(ListViewFragment.ListViewMode.MAP, ListViewFragment.ListViewMode.LIST)
            } else {
                arrayOf(ListViewFragment.ListViewMode.LIST)
            }
        } else {
            navigationViewItems
        }

        // Only the first type decides the region/guide exclusion. Types [TOUR, REGION] still get a
        // viewport, while [REGION, TOUR] do not. A null or empty types list gives null here, which
        // passes both inequality checks.
        val mainType = filter.types?.firstOrNull()

        // Example: a map-capable filter whose caller passes only LIST as view mode keeps its
        // unbounded filter, because the MAP membership test fails.
        val finalFilter = if (
            supportsMap
            && mainType != SearchType.REGION
            && mainType != SearchType.GUIDE
            && fixedNavigationViewItems.contains(ListViewFragment.ListViewMode.MAP)
            && filter.boundingBox == null
        ) {
            // Set a viewport filter for search results if a map is present and the map supports this query
            if (mapInteraction != null) {
                // The box is read from mapInteraction when the fragment is built. That is why
                // showSearchResults builds this fragment before it resets the map.
                filter.newBuilder()
                    .boundingBox(mapInteraction.boundingBox)
                    .build()
            } else {
                filter
            }
        } else {
            filter
        }

        // The first argument is passed as null. The chosen view modes travel with a ListConfig
        // builder that holds the final filter.
        return SearchResultsFragment.newInstance(
            null,
            fixedNavigationViewItems,
            ListConfig.builder()
                .setFilterQuery(finalFilter)
        )
    }

    /**
     * Shorthand that leaves the view modes to the defaults chosen in
     * createSearchResultsFragmentWithItems.
     */
    @JvmStatic
    fun createSearchResultsFragment(mapInteraction: MapBoxFragment.MapInteraction?, filter: FilterQueryX): SearchResultsFragment {
        return createSearchResultsFragmentWithItems(mapInteraction, filter)
    }

    /**
     * Opens the editor for a new answer to a comment; items that are not COMMENT are logged and
     * ignored. The editor receives the related object, the parent's long text, and a label copied
     * from the parent. QUESTION wins over POST when both are present. A comment with neither
     * label, with no labels, or not castable to Comment passes null.
     */
    @JvmStatic
    fun createAnswer(contextFragment: BaseFragment, item: OoiDetailed) {
        if (item.type != OoiType.COMMENT) {
            AppLogger.warn(OoiNavigator::class.java.name, "Answers can only be created for object with type COMMENT")
            return
        }

        val comment = item as? Comment

        var label: Label? = null
        val commentLabels = comment?.labels
        if (comment != null && commentLabels != null) {
            if (commentLabels.contains(Label.QUESTION)) {
                label = Label.QUESTION
            } else if (commentLabels.contains(Label.POST)) {
                label = Label.POST
            }
        }

        contextFragment.navigationDelegate.navigateTo(
            EditCommentFragment.create(
                null,
                EditCommentFragment.CommentType.ANSWER,
                OoiUtils.toRelatedOoi(item),
                relatedCommentLabel = label,
                relatedCommentText = item.texts?.long
            ),
            null
        )
    }

    /**
     * Authors without an id open nothing; all others open the user profile built from the author
     * object.
     */
    @JvmStatic
    fun showAuthor(contextFragment: BaseFragment, author: Author) {
        if (author.id == null) {
            return
        }
        contextFragment.navigationDelegate.navigateTo(UserProfileFragment.createForAuthor(author), null)
    }

    /**
     * Does nothing unless the module fragment is resumed and its state is not yet saved, so no
     * navigation starts after onSaveInstanceState. A category with children opens the next
     * category level. A leaf with an ooiType opens search results for that type, limited to the
     * category id. A leaf without an ooiType, or one SearchType.from cannot map, opens nothing.
     */
    @JvmStatic
    fun showCategory(moduleFragment: ModuleFragment, categoryItem: CategoryTree) {
        if (!moduleFragment.isResumed || moduleFragment.isStateSaved) {
            return
        }

        if (categoryItem.categories.isNotEmpty()) {
            moduleFragment.navigationDelegate.navigateTo(
                CategoryFragment.newInstance(categoryItem.title, categoryItem), null
            )
        } else if (categoryItem.ooiType != null) {
            val type = SearchType.from(categoryItem.ooiType)

            type?.let {
                // showSearchResults repeats the resumed/state-saved check and defaults navigateUp
                // to true, so the map is reset before the results open.
                showSearchResults(moduleFragment, it, categoryItem.id)
            }
        }
    }

    /**
     * Tours and tracks open the image screen with the given images. Every other type opens the
     * share dialog with only the id and title, so images goes unused. Challenges first report a
     * rating event to analytics; being neither tour nor track, they then reach the share dialog.
     */
    @JvmStatic
    fun showOoiSnippetWithImages(fragment: BaseFragment, ooiSnippet: OoiSnippet, images: List<Image>) {
        if (ooiSnippet.type === OoiType.CHALLENGE) {
            AnalyticsTracker.trackRating(ooiSnippet.id, ooiSnippet.title)
        }

        if (ooiSnippet.type == OoiType.TOUR
            || ooiSnippet.type == OoiType.TRACK
        ) {
            fragment.showFragment(OoiImagesFragment.create(ooiSnippet, images), OoiImagesFragment::class.java.name)
        } else {
            fragment.showFragment(ShareDialogFragment.newInstance(ooiSnippet.id, ooiSnippet.title), ShareDialogFragment::class.java.name)
        }
    }

    /**
     * Opens the comment editor or the task form. Both the type field and the runtime class must
     * match. An item that satisfies neither, for example a COMMENT-typed object that is not a
     * Comment, opens nothing.
     */
    @JvmStatic
    fun showCommentOrTask(contextFragment: BaseFragment, item: OoiDetailed) {
        if (item.type == OoiType.COMMENT && item is Comment) {
            // A Comment is no CommentSnippet: the editor gets the comment's snippet form.
            contextFragment.navigationDelegate.navigateTo(EditCommentFragment.newInstanceFromSnippet(ObjectMappers.sharedMapper.convertValue(item, CommentSnippet::class.java)), null)
        }
        if (item.type == OoiType.TASK && item is Task) {
            contextFragment.navigationDelegate.navigateTo(TaskFormFactory.create(item), null)
        }
    }

    /**
     * Returns early when the fragment is no longer alive, before requireContext, which throws on a
     * fragment without a context. The report URL comes from the project API for this object id and
     * opens in a token URL screen under the report title.
     */
    @JvmStatic
    fun showUgcReport(contextFragment: BaseFragment, ooiId: String) {
        if (!FragmentUtils.isAlive(contextFragment)) return

        val oax = OAX(contextFragment.requireContext())
        val url = oax.projectX().ugcReportUrl(ooiId)
        contextFragment.navigationDelegate.navigateTo(
            TokenUrlFragment.newInstance(
                url,
                contextFragment.getString(R.string.ugcReport_report_title)
            ), null
        )
    }

    /**
     * More than three images with an index of 2 or higher open a list screen holding every image
     * id. Other cases open the image gallery at index. Example: 5 images tapped at index 3 opens
     * the list; 5 images at index 1, or 3 images at index 2, opens the gallery at that index. An
     * index outside the image range is logged.
     */
    @JvmStatic
    fun showImageGallery(contextFragment: BaseFragment, item: OoiDetailed, index: Int, sharedElements: List<Pair<View, String>>?) {
        if (index < 0 || index >= item.images.size) {
            AppLogger.warn(OoiNavigator::class.java.name, "Received invalid image index")
        }

        val fragment =
            if (item.images.size > 3 && index >= 2) {
                ListFragmentFactory.newInstance(
                    R.string.gallery,
                    ListConfig.builder()
                        .setIds(item.images.map { it.id })
                )
            } else {
                ImageGalleryFragment.newInstance(item.images, index)
            }
        contextFragment.navigationDelegate.navigateTo(fragment, sharedElements)
    }

    /**
     * Handles create, recently-deleted and dialog menu entries by item id, and returns whether the
     * selection was consumed. The track and route/plan entries return true even when their feature
     * flag is off, so the click is consumed with no screen shown. The facility entry returns false
     * when dms__enabled is off, leaving the click to other handlers. Any unlisted id ends in
     * false.
     */
    @JvmStatic
    fun handleCreateMenuItem(contextFragment: BaseFragment, menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            AppR.id.item_create_condition -> {
                contextFragment.navigationDelegate.navigateTo(ConditionEditFragment.create(), null)
                return true
            }

            AppR.id.item_create_poi -> {
                contextFragment.navigationDelegate.navigateTo(PoiEditFragment.create(), null)
                return true
            }

            AppR.id.item_create_social_group -> {
                contextFragment.navigationDelegate.navigateTo(SocialGroupEditFragment.create(), null)
                return true
            }

            // The pro check is asynchronous: observeOnce waits for the first user value, while
            // true is returned at once. Pro members get the new list editor. Anyone else,
            // including a null user or a missing membership, gets the CREATE_LIST knowledge page.
            AppR.id.item_create_basket -> {
                LiveDataUtils.observeOnce(
                    UserViewModel.userLiveData(contextFragment)
                ) { user: User? ->
                    if (user?.membership?.isProUser == true) {
                        contextFragment.navigationDelegate.navigateTo(EditBasketFragment.newInstance(), null)
                    } else {
                        showKnowledgePageWithTag(contextFragment, KnowledgePageFragment.Config(HelpPage.CREATE_LIST))
                    }
                }

                return true
            }

            // If the TRACK_RECORDER nav item cannot be opened, the recorder module is pushed as an
            // ordinary screen instead.
            AppR.id.item_create_track -> {
                if (!contextFragment.resources.getBoolean(R.bool.track_recorder__enabled)) {
                    return true
                }

                if (!contextFragment.navigationDelegate.openNavItem(NavItemType.TRACK_RECORDER)) {
                    contextFragment.navigationDelegate.navigateTo(
                        TrackRecorderModuleFragment.newInstance(contextFragment.requireContext()),
                        null
                    )
                }

                return true
            }

            // Routes and plans share one entry point. The boolean from
            // openRoutePlannerFromFragment is not used, and the click counts as handled either
            // way.
            AppR.id.item_create_route, AppR.id.item_create_plan -> {
                if (!contextFragment.resources.getBoolean(R.bool.route_planner__enabled)) {
                    return true
                }
                openRoutePlannerFromFragment(contextFragment)
                return true
            }

            // The image picker is shown through showFragment rather than pushed through the
            // navigation delegate, with false passed to newInstance.
            AppR.id.item_create_image -> {
                contextFragment.showFragment(ImagePickerFragment.newInstance(false), null)
                return true
            }

            AppR.id.item_create_private_zone -> {
                contextFragment.navigationDelegate.navigateTo(PrivateZoneEditFragment.newInstance(), null)
                return true
            }

            AppR.id.item_create_facility -> {
                if (!contextFragment.requireContext().resources.getBoolean(R.bool.dms__enabled)) {
                    return false
                }
                contextFragment.navigationDelegate.navigateTo(FacilityEditFragment.newInstance(), null)
                return true
            }

            // The three recently-deleted lists share title, list-only mode, root display and empty
            // state. They differ only in query: tracks in DELETED sync state, deleted tours
            // labelled PLAN, and deleted tours without PLAN.
            AppR.id.item_recently_deleted_tracks -> {
                contextFragment.navigationDelegate.navigateTo(
                    ListViewFragment.create(
                        contextFragment.getString(R.string.contentState_deleted),
                        showAsRoot = true,
                        listViewMode = arrayOf(ListViewFragment.ListViewMode.LIST),
                        listConfig = ListConfig.builder()
                            .setEmptyState(
                                EmptyState.builder()
                                    .image(AppR.drawable.tours_empty)
                                    .title(contextFragment.getString(R.string.nothing_found_title))
                                    .build()
                            )
                            .setQuery(
                                TracksRepositoryQuery.builder()
                                    .syncStates(SyncObject.State.DELETED)
                                    .build()
                            )
                    ), null
                )
                return true
            }

            // Plans are the deleted tours that carry the PLAN label.
            AppR.id.item_recently_deleted_plans -> {
                contextFragment.navigationDelegate.navigateTo(
                    ListViewFragment.create(
                        contextFragment.getString(R.string.contentState_deleted),
                        showAsRoot = true,
                        listViewMode = arrayOf(ListViewFragment.ListViewMode.LIST),
                        listConfig = ListConfig.builder()
                            .setEmptyState(
                                EmptyState.builder()
                                    .image(AppR.drawable.tours_empty)
                                    .title(contextFragment.getString(R.string.nothing_found_title))
                                    .build()
                            )
                            .setQuery(
                                ToursRepositoryQuery.builder()
                                    .havingLabel(Label.PLAN)
                                    .syncStates(SyncObject.State.DELETED)
                                    .build()
                            )
                    ), null
                )
                return true
            }

            // Routes are the deleted tours without the PLAN label, so this list and the plans list
            // split deleted tours by the same label.
            AppR.id.item_recently_deleted_routes -> {
                contextFragment.navigationDelegate.navigateTo(
                    ListViewFragment.create(
                        contextFragment.getString(R.string.contentState_deleted),
                        showAsRoot = true,
                        listViewMode = arrayOf(ListViewFragment.ListViewMode.LIST),
                        listConfig = ListConfig.builder()
                            .setEmptyState(
                                EmptyState.builder()
                                    .image(AppR.drawable.tours_empty)
                                    .title(contextFragment.getString(R.string.nothing_found_title))
                                    .build()
                            )
                            .setQuery(
                                ToursRepositoryQuery.builder()
                                    .notHavingLabel(Label.PLAN)
                                    .syncStates(SyncObject.State.DELETED)
                                    .build()
                            )
                    ), null
                )
                return true
            }

            // Shows an input-enabled, cancelable alert under the TAG_RENAME_MAP tag. No rename
            // happens in this method itself.
            AppR.id.rename_offline_map_menu -> {
                    contextFragment.showFragment(
                        AlertDialogFragment.builder()
                            .title(contextFragment.getString(R.string.settings_title_offline_map))
                            .positiveButton(contextFragment.getString(R.string.ok))
                            .negativeButton(contextFragment.getString(R.string.cancel))
                            .cancelable(true)
                            .cancelOnTouchOutside(true)
                            .setInputEnabled(true)
                            .build(), "TAG_RENAME_MAP"
                    )

                return true
            }

            // Shows a yes/no confirmation under remove_follower_dialog_tag. No follower is removed
            // in this method itself.
            AppR.id.item_remove_follower -> {
                contextFragment.showFragment(
                    AlertDialogFragment.builder()
                        .title(contextFragment.getString(R.string.follower_remove))
                        .positiveButton(contextFragment.getString(R.string.yes))
                        .negativeButton(contextFragment.getString(R.string.no))
                        .cancelable(true)
                        .cancelOnTouchOutside(true)
                        .build(), "remove_follower_dialog_tag"
                )
                return true
            }

            AppR.id.item_show_3d_flight_kp -> {
                showKnowledgePageWithTag(contextFragment, KnowledgePageFragment.Config(HelpPage.FLIGHT_3D_VIDEOS))
                return true
            }
        }

        return false // menu not handled
    }

    /**
     * Central dispatcher from a tapped snippet to its screen. Branches that handle the snippet
     * return early. These cases fall through to the generic detail screen at the end: a basket
     * that is not built in, a COMMENT that is not a CommentSnippet, a track that fails the edit
     * condition, an IMAGE that is not an ImageSnippet, and every unlisted type. OTHER and
     * AVALANCHE_REPORT always return, even when they show nothing.
     */
    @JvmStatic
    fun openSnippet(contextFragment: BaseFragment, snippet: OoiSnippet, sharedElements: List<Pair<View, String>>?) {
        // A deleted object opens only when dms__enabled is on; otherwise a long toast is shown and
        // nothing opens. With dms on, deleted objects continue through the normal dispatch below.
        val workflow = snippet.meta?.workflow
        if (workflow === Meta.WorkflowState.DELETED) {
            if (!contextFragment.requireContext().resources.getBoolean(R.bool.dms__enabled)) {
                Toast.makeText(
                    contextFragment.requireContext(),
                    contextFragment.requireContext().getText(R.string.accessibility_deleted_facility),
                    Toast.LENGTH_LONG
                ).show()
                return
            }
        }

        when (snippet.type) {
            OoiType.BASKET -> {
                // When asBasketId yields a value, that value picks the screen and the method
                // returns: DEFAULT opens the clipboard list, MY_MAP opens the my-map results, and
                // any other value opens the detail screen. A null result only tracks a screen name
                // and then reaches the fallback detail screen.
                val basketId = BasketsRepository.BasketId.asBasketId(snippet.id)
                if (basketId != null) {

                    AnalyticsTracker.trackScreenName("system_basket")
                    when (basketId) {
                        BasketsRepository.BasketId.DEFAULT -> {

                            AnalyticsTracker.trackFeatureImpression(AnalyticsTracker.FeatureImpression.CLIPBOARD)

                            contextFragment.navigationDelegate.navigateTo(
                                ListViewFragment.newInstance(
                                    snippet.title,
                                    ListConfig.builder()
                                        .setEmptyState(
                                            EmptyState.builder()
                                                .image(AppR.drawable.clipboard_empty)
                                                .title(contextFragment.getString(R.string.clipboard_no_content))
                                                .message(contextFragment.getString(R.string.clipboard_no_content_hint))
                                                .setButtonText(contextFragment.getString(R.string.discover))
                                                .setButtonTarget(NavItemType.DISCOVER_PAGE)
                                                .build()
                                        )
                                        .setHeaderId(snippet.id)
                                ),
                                sharedElements
                            )
                        }

                        // The my-map screen is a search results screen driven by a
                        // MyMapRepositoryQuery instead of a filter, with an empty state that links
                        // to the discover page.
                        BasketsRepository.BasketId.MY_MAP -> {

                            contextFragment.navigationDelegate.navigateTo(
                                SearchResultsFragment.newInstanceWithTitle(
                                    snippet.title, true,

                                    ListConfig.builder()
                                        .setQuery(MyMapRepositoryQuery.builder().build())
                                        .setEmptyState(
                                            EmptyState.builder()
                                                .image(AppR.drawable.planned_empty)
                                                .title(contextFragment.getString(R.string.empty_list))
                                                .setButtonText(contextFragment.getString(R.string.discover))
                                                .setButtonTarget(NavItemType.DISCOVER_PAGE)
                                                .build()
                                        )
                                ),
                                sharedElements
                            )
                        }

                        else -> contextFragment.navigationDelegate.navigateTo(
                            OoiDetailFragment.newInstanceWithDefaultMode(snippet),
                            sharedElements
                        )
                    }
                    return

                } else {

                    // Set screen name for tracking basket visits
                    val starredBaskets = RepositoryManager.instance(contextFragment.requireContext()).starredBaskets
                    // Starred takes precedence: a basket that is both starred and in the user's
                    // baskets is tracked as starred_basket. A basket that is neither is not
                    // tracked. In every case the detail screen opens at the end of the method.
                    if (starredBaskets.isStarred(snippet as BasketSnippet)) {
                        AnalyticsTracker.trackScreenName("starred_basket")
                    } else if (RepositoryManager.instance(contextFragment.requireContext()).baskets.hasId(snippet.id)) {
                        AnalyticsTracker.trackScreenName("user_basket")
                    }
                }
            }

            // A COMMENT opens the same default detail screen as the fallback. The branch only
            // returns early when the cast to CommentSnippet succeeds.
            OoiType.COMMENT -> {
                val commentSnippet = snippet as? CommentSnippet
                if (commentSnippet != null) {
                    contextFragment.navigationDelegate.navigateTo(
                        OoiDetailFragment.newInstanceWithDefaultMode(commentSnippet),
                        sharedElements
                    )
                    return
                }
            }

            // Eligible reports open the avalanche report screen with a one-element id list.
            // Otherwise a short toast appears centred horizontally and lifted 150 dp from the
            // bottom. The method returns either way.
            OoiType.AVALANCHE_REPORT -> {
                val reportSnippet = snippet as? AvalancheReportSnippet
                if (reportSnippet != null && OoiUtils.isEligibleReport(reportSnippet)) {
                    contextFragment.navigationDelegate.navigateTo(
                        AvalancheReportFragment.create(arrayListOf(reportSnippet.id)),
                        null
                    )
                } else {
                    val toast = Toast.makeText(
                        contextFragment.context, R.string.no_avalanche_report_for_current_region, Toast.LENGTH_SHORT
                    )
                    toast.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, DimensionUtils.dpToPx(contextFragment.requireContext(), 150f))
                    toast.show()
                }
                return
            }

            // Dispatches on the data type of an OTHER snippet. Each branch silently does nothing
            // when its data cast fails, or, where checked, when the fragment has no context.
            // Unlisted data types, and a snippet that is not an OtherSnippet (null type), do
            // nothing.
            OoiType.OTHER -> {
                val otherSnippet = snippet as? OtherSnippet
                when (otherSnippet?.data?.type) {

                    // Position, title and description all come from the waypoint inside the data,
                    // and the coordinate items are derived from that same point.
                    OtherSnippetData.Type.WAYPOINT -> {
                        val waypointData = (snippet as OtherSnippet).data as? WaypointSnippetData
                        if (waypointData != null && contextFragment.context != null) {
                            val point = waypointData.waypoint.point
                            val title = waypointData.waypoint.title
                            val description = waypointData.waypoint.description

                            contextFragment.navigationDelegate.navigateTo(
                                CoordinatesFragment.newInstance(
                                    point, title, description,
                                    LatLngBoundsConverter.toCoordinatesItems(waypointData.waypoint.point)
                                ),
                                null
                            )
                        }
                    }

                    // Only a beacon that SendingIntervalStore does not report as sent reacts. The
                    // work waits for the current module's map; then the back stack is cleared, the
                    // buddy beacon overlay is enabled, and an activity is started from an intent
                    // built for the snippet. A null navigator or current module means nothing
                    // happens.
                    OtherSnippetData.Type.BUDDY_BEACON -> {
                        val buddyBeaconSnippetData = (snippet as OtherSnippet).data as? BuddyBeaconSnippetData
                        if (buddyBeaconSnippetData != null) {
                            val sendingIntervalStore = SendingIntervalStore(contextFragment.requireContext())
                            if (!sendingIntervalStore.wasSent(buddyBeaconSnippetData.buddyBeacon.id)) {
                                val module = contextFragment.navigator()?.getCurrentFragment()

                                module?.whenMapReady { mapInteraction: MapBoxFragment.MapInteraction ->
                                    contextFragment.navigator()?.clearBackStack()

                                    // enable buddybeacon overlay and open buddybeacon view
                                    mapInteraction.setOverlayEnabled(BaseMapOverlay.Name.BUDDY_BEACON, true)
                                    contextFragment.startActivity(UriIntentFactory.createIntent(contextFragment.requireContext(), snippet))
                                }
                            }
                        }
                    }

                    // The rename menu is offered only when the host list's ooi_data_source
                    // argument is an offline, non-local source. Any other host opens the offline
                    // map with 0 in place of a menu resource. This includes a host that is not a
                    // ListConfig, or one without that argument.
                    OtherSnippetData.Type.OFFLINE_MAP -> {
                        if ((snippet as OtherSnippet).data is OfflineMapSnippetData) {
                            val listFragment = (contextFragment as? ListConfig)
                            val dataSource = listFragment?.arguments?.getParcelable<DataSourceParcelable>("ooi_data_source")

                            if (dataSource != null && !dataSource.isLocal && dataSource.isOffline) {
                                // show with "rename map" option
                                (contextFragment as ListConfig).navigationDelegate.navigateTo(
                                    OfflineMapFragment.create(
                                        snippet,
                                        AppR.menu.rename_offline_map_menu
                                    ),
                                    null
                                )
                            } else {
                                // show all other offline maps
                                contextFragment.navigationDelegate.navigateTo(OfflineMapFragment.create(snippet, 0), null)
                            }
                        }
                    }

                    // Requires at least one coordinate item. The title is the address formatted
                    // with a comma separator, or null when there is no address. The point comes
                    // from the snippet itself, not from the location data.
                    OtherSnippetData.Type.LOCATION -> {
                        val locationData = (snippet as OtherSnippet).data as? LocationSnippetData
                        if (locationData != null && locationData.coordinateItems != null && locationData.coordinateItems.size > 0 && contextFragment.context != null) {
                            val point = snippet.point
                            val formattedAddress = locationData.address?.let { OoiUtils.formatAddress(it, ", ", true, true) }

                            contextFragment.navigationDelegate.navigateTo(
                                CoordinatesFragment.newInstance(
                                    point, formattedAddress, null,
                                    locationData.coordinateItems
                                ), null
                            )
                        }
                    }

                    // The snippet's point supplies both the position and the coordinate items; the
                    // title and description come from the segment data.
                    OtherSnippetData.Type.SEGMENT -> {
                        val segmentData = (snippet as OtherSnippet).data as? SegmentSnippetData
                        if (segmentData != null && contextFragment.context != null) {
                            contextFragment.navigationDelegate.navigateTo(
                                CoordinatesFragment.newInstance(
                                    snippet.point,
                                    segmentData.waypointTitle,
                                    segmentData.waypointDescription,
                                    LatLngBoundsConverter.toCoordinatesItems(snippet.point)
                                ), null
                            )
                        }
                    }

                    else -> {}
                }
                // other types skip any action
                return
            }

            // Tracks that OoiUtils.isRecordable rejects open for editing, except the track whose
            // id equals RecordingStateStore's current id, which reopens the TRACK_RECORDER nav
            // item instead. A null current id never matches, so the track opens for editing.
            // Recordable tracks, and TRACK snippets that are not a TrackSnippet, fall through to
            // the detail screen.
            OoiType.TRACK -> {
                val snippetTrack = (snippet as? TrackSnippet)

                if ((snippetTrack != null) && !OoiUtils.isRecordable(snippetTrack)) {
                    val currentTrackId = RecordingStateStore(contextFragment.requireContext()).currentId()
                    if (snippetTrack.id != currentTrackId) {
                        contextFragment.navigationDelegate.navigateTo(
                            TrackEditFragment.create(snippetTrack.id, TrackEditFragment.Mode.EDIT_TRACK),
                            null
                        )
                    } else {
                        // The result of openNavItem is not checked; the method returns here
                        // whether or not the recorder opened.
                        contextFragment.navigationDelegate.openNavItem(NavItemType.TRACK_RECORDER)
                    }

                    return
                }

            }

            // Users always open the profile for the snippet id, with the shared elements
            // forwarded.
            OoiType.USER -> {
                contextFragment.navigationDelegate.navigateTo(
                    UserProfileFragment.createForUserId(contextFragment.requireContext(), snippet.id), sharedElements
                )
                return
            }

            // When the host's snippet list holds only images and includes this one, the gallery
            // opens over the whole list at this image's position. Example: four image snippets
            // tapped on the third open the gallery over all four at index 2. Three images plus one
            // tour, or a host that is not a ListConfig, open a gallery with just this image.
            OoiType.IMAGE -> {
                val snippetImage = snippet as? ImageSnippet
                if (snippetImage != null) {
                    val snippetListProvider: SnippetListProvider? = (contextFragment as? ListConfig)
                    val listSnippets = snippetListProvider?.snippets ?: emptyList()

                    // get all image snippets from the list
                    val imageSnippets = listSnippets.mapNotNull { it as? ImageSnippet }.toMutableList()

                    // only if all snippets of the list are images, open the gallery at the position of this image
                    if (imageSnippets.isNotEmpty() && imageSnippets.size == listSnippets.size && imageSnippets.contains(
                            snippetImage
                        )
                    ) {

                        val index = imageSnippets.indexOf(snippetImage)
                        contextFragment.navigationDelegate.navigateTo(ImageGalleryFragment.newInstance(imageSnippets, index), sharedElements)
                    } else {
                        contextFragment.navigationDelegate.navigateTo(ImageGalleryFragment.newInstance(listOf(snippetImage)), sharedElements)
                    }
                    return
                }
            }

            else -> {
            }
        }

        // Fallback for every type without its own early return, including the partly handled cases
        // listed above.
        contextFragment.navigationDelegate.navigateTo(OoiDetailFragment.newInstanceWithDefaultMode(snippet), sharedElements)
    }

    /**
     * The click is recorded before openSnippet runs, so it is tracked even when openSnippet shows
     * only a toast or nothing.
     */
    @JvmStatic
    fun openSnippetFromFragment(fragment: ListConfig, snippet: OoiSnippet) {
        // When opening an advertised object from an ad campaign query,
        // the content reach repository receives an internal click event
        val arguments = fragment.arguments
        if (arguments != null) {
            val listArguments = ListConfig.OoiListArguments(arguments)
            if (listArguments.getDataSource()?.type === DataSource.DataSourceType.ADS_CAMPAIGN_QUERY) {
                RepositoryManager.instance(fragment.requireContext()).contentReach
                    .track(ContentReachRepository.InternalAspect.ADS_CAMPAIGN_CLICK, snippet.type, snippet.id)
            }
        }

        // Open the snippet with the shared elements matching its id
        openSnippet(fragment, snippet, fragment.getSharedElements(snippet.id))
    }

    /**
     * Tries to switch to the ROUTE_PLANNER nav item; if that fails, the planner module is pushed
     * as a new screen. The result is true only when the nav item opened, so false still means a
     * screen was shown.
     */
    @JvmStatic
    fun openRoutePlanner(navigationDelegate: BaseFragment.NavigationDelegate): Boolean {
        if (!navigationDelegate.openNavItem(NavItemType.ROUTE_PLANNER)) {
            navigationDelegate.navigateTo(TourPlannerModuleFragment.newInstance(), null)
            return false
        }
        return true
    }

    /**
     * The start and end points reach the planner on either path. For the nav item, the fragment's
     * arguments are copied into an Intent's extras; if the nav item cannot open, the same fragment
     * is pushed instead. A fragment without arguments makes arg null, and the nav item then opens
     * without extras.
     */
    @JvmStatic
    fun openRoutePlannerWithPoints(
        navigationDelegate: BaseFragment.NavigationDelegate,
        startPoint: ApiLocation?,
        endPoint: ApiLocation?
    ): Boolean {
        val tourPlannerModuleFragment = TourPlannerModuleFragment.newInstanceWithPoints(startPoint, endPoint)
        val arg = tourPlannerModuleFragment.arguments?.let { Intent().putExtras(it) }

        if (!navigationDelegate.openNavItem(NavItemType.ROUTE_PLANNER, arg)) {
            navigationDelegate.navigateTo(tourPlannerModuleFragment, null)
            return false
        }
        return true
    }

    /**
     * Delegates to openRoutePlanner through the fragment's navigation delegate and returns its
     * result.
     */
    @JvmStatic
    fun openRoutePlannerFromFragment(fragment: BaseFragment): Boolean {
        return openRoutePlanner(fragment.navigationDelegate)
    }

    /**
     * Delegates to openRoutePlannerWithPoints through the fragment's navigation delegate and
     * returns its result.
     */
    @JvmStatic
    fun openRoutePlannerFromFragmentWithPoints(
        fragment: BaseFragment,
        startingPoint: ApiLocation?, endPoint: ApiLocation?
    ): Boolean {
        return openRoutePlannerWithPoints(fragment.navigationDelegate, startingPoint, endPoint)
    }

    /**
     * Opens search results for one type, optionally limited to a category. It has the same
     * resumed/state-saved guard as showCategory, and all remaining work is deferred until the
     * module's map is ready. With navigateUp false the map keeps its current view.
     */
    @JvmStatic
    fun showSearchResults(
        moduleFragment: ModuleFragment,
        searchType: SearchType,
        categoryId: String? = null,
        navigateUp: Boolean = true
    ) {
        if (!moduleFragment.isResumed || moduleFragment.isStateSaved) {
            return
        }
        // The filter holds the search type and, only when categoryId is non-null, the category.
        moduleFragment.whenMapReady { mapInteraction ->
            val filter = FilterQueryX.builder()
                .type(searchType)
                .apply { categoryId?.let { category(it) } }
                .build()

            // The results fragment is built before the map is reset, so the viewport bounding box
            // comes from the map as the user left it, not from the reset map.
            val searchResultsFragment = (createSearchResultsFragmentWithItems(mapInteraction, filter))

            if (navigateUp) {
                mapInteraction.reset()
            }
            moduleFragment.navigationDelegate.navigateTo(searchResultsFragment, null)
        }
    }

    /**
     * Forwards with default view modes, mode 2 and no title.
     */
    @JvmStatic
    fun showNavigationListForFragment(contextFragment: BaseFragment, fragment: CarouselFragment) {
        showNavigationList(contextFragment, fragment)
    }

    /**
     * Shows a [ListViewFragment] that represents the underlying [DataSource],
     * or a [MyListsFragment] for lists (i.e. [Baskets][com.zendelix.sdk.api.sync.Repository.Type.BASKETS])
     *
     * @param navigationViewItems optional view modes of the list.
     */
    @JvmStatic
    fun showNavigationList(
        contextFragment: BaseFragment, fragment: CarouselFragment,
        navigationViewItems: Array<ListViewFragment.ListViewMode>? = null,
        mode: Int = 2,
        title: String? = null
    ) {
        // Missing arguments or a missing data source end the call silently. prepare runs on the
        // source before its type is examined and before it is passed on.
        val arguments = fragment.arguments ?: return

        val args = ListConfig.builder(arguments)

        val headerTitle = arguments.getString("header_title")

        val dataSource = args.getDataSource() ?: return
        dataSource.prepare()

        // Only repository-query sources can be redirected to the lists screen. Starred baskets get
        // the given title, or the starredLists string when none is passed, plus a screen-name
        // event. Plain baskets use the my-lists mode and do not use title.
        if (args.getDataSource()?.type === DataSource.DataSourceType.REPOSITORY_QUERY) {

            // Baskets and starred baskets lists will be shown using MyListsFragment
            if ((dataSource as? RepositoryQueryDataSource)?.query?.getType() == Repository.Type.BASKETS
                || (dataSource as? RepositoryQueryDataSource)?.query?.getType() == Repository.Type.STARRED_BASKETS
            ) {

                val newListFragment = MyListsFragment.newBuilder()

                if ((dataSource as RepositoryQueryDataSource).query?.getType() == Repository.Type.STARRED_BASKETS) {
                    newListFragment.withTitle(title ?: contextFragment.getString(R.string.starredLists))
                        .withStarredBaskets(true)

                    AnalyticsTracker.trackScreenName("starred_collections")
                } else {
                    newListFragment.withMyLists(true)
                }

                contextFragment.navigationDelegate.navigateTo(newListFragment.build(), null)
                return
            }
        }

        // Any other source opens a non-root list. The title falls back to header_title from the
        // carousel arguments, the view modes are whatever was passed (null by default), and mode
        // is passed as the layout.
        contextFragment.navigationDelegate.navigateTo(
            ListViewFragment.create(
                title ?: headerTitle,
                showAsRoot = false,
                listViewMode = navigationViewItems,
                listConfig = ListConfig.builder()
                    .setDataSource(dataSource)
                    .setLayout(mode)
            ),
            null
        )
    }

    /**
     * Opens the full list behind a snippet gallery, which may carry a second data source in a
     * nested ARG_SECOND_SNIPPET_BUILDER bundle. Without that bundle, the second source is read
     * from the same arguments as the first. A null from either source ends the call, and both are
     * prepared before any type check.
     */
    @JvmStatic
    fun showSnippetList(contextFragment: BaseFragment, fragment: SnippetGalleryFragment) {
        val arguments = fragment.arguments ?: return

        val args = ListConfig.builder(arguments)

        val secondArgs = ListConfig.builder(arguments.getBundle("ARG_SECOND_SNIPPET_BUILDER") ?: arguments)

        val autoHide = arguments.getBoolean("auto_hide_if_empty", false)
        val headerTitle = arguments.getString("header_title")

        val dataSource = args.getDataSource() ?: return
        dataSource.prepare()

        val secondDataSource = secondArgs.getDataSource() ?: return
        secondDataSource.prepare()

        // A baskets query as second source opens the lists screen with both sources, the
        // auto_hide_if_empty flag (false when absent) and the header title. Every other case lists
        // only the second source.
        if (secondDataSource.type === DataSource.DataSourceType.REPOSITORY_QUERY) {

            // Baskets lists will be shown using MyListsFragment
            if ((secondDataSource as? RepositoryQueryDataSource)?.query?.getType() == Repository.Type.BASKETS
            ) {

                val newListFragment = MyListsFragment.newBuilder()
                    .withFirstSource(dataSource)
                    .withSecondSource(secondDataSource)
                    .withAutoHide(autoHide)
                    .withTitle(headerTitle)

                contextFragment.navigationDelegate.navigateTo(newListFragment.build(), null)
                return
            }
        }

        contextFragment.navigationDelegate.navigateTo(
            ListViewFragment.newInstance(
                headerTitle,
                ListConfig.builder()
                    .setDataSource(secondDataSource)
            ),
            null
        )
    }

    /**
     * Each knowledge page helper ends in one of three list-based methods that show a
     * KnowledgePageSliderDialogFragment; a single config becomes a one-element list. A null host
     * makes every variant do nothing.
     */
    @JvmStatic
    fun showKnowledgePage(fragment: BaseFragment?, config: KnowledgePageFragment.Config) {
        showKnowledgePageWithTag(fragment, config)
    }

    @JvmStatic
    fun showKnowledgePageWithTag(fragment: BaseFragment?, config: KnowledgePageFragment.Config, tag: String? = null) {
        showKnowledgePagesWithTag(fragment, listOf(config), tag)
    }

    @JvmStatic
    fun showKnowledgePageInSettings(fragment: LoadingPreferenceFragment?, config: KnowledgePageFragment.Config, tag: String? = null) {
        showKnowledgePagesInSettings(fragment, listOf(config), tag)
    }

    @JvmStatic
    fun showKnowledgePageInDialog(fragment: AppDialogFragment?, config: KnowledgePageFragment.Config) {
        showKnowledgePageInDialogWithTag(fragment, config)
    }

    @JvmStatic
    fun showKnowledgePageInDialogWithTag(fragment: AppDialogFragment?, config: KnowledgePageFragment.Config, tag: String? = null) {
        showKnowledgePagesInDialog(fragment, listOf(config), tag)
    }

    @JvmStatic
    fun showKnowledgePages(fragment: BaseFragment?, knowledgePageConfig: List<KnowledgePageFragment.Config>) {
        showKnowledgePagesWithTag(fragment, knowledgePageConfig)
    }

    /**
     * A BaseFragment host shows the slider through showFragment.
     */
    @JvmStatic
    fun showKnowledgePagesWithTag(
        fragment: BaseFragment?,
        knowledgePageConfig: List<KnowledgePageFragment.Config>,
        tag: String? = null
    ) {
        fragment?.showFragment(KnowledgePageSliderDialogFragment.newInstance(knowledgePageConfig), tag)
    }

    /**
     * A settings screen shows the slider as a child fragment of the preference fragment.
     */
    @JvmStatic
    fun showKnowledgePagesInSettings(
        fragment: LoadingPreferenceFragment?,
        knowledgePageConfig: List<KnowledgePageFragment.Config>,
        tag: String? = null
    ) {
        fragment?.showChildFragment(KnowledgePageSliderDialogFragment.newInstance(knowledgePageConfig), tag)
    }

    /**
     * Inside a dialog, the slider is shown through showDialog.
     */
    @JvmStatic
    fun showKnowledgePagesInDialog(
        fragment: AppDialogFragment?,
        knowledgePageConfig: List<KnowledgePageFragment.Config>,
        tag: String? = null
    ) {
        fragment?.showDialog(KnowledgePageSliderDialogFragment.newInstance(knowledgePageConfig), tag)
    }

    /**
     * Shows the paywall carousel dialog on the fragment with no tag; openPurchase below also ends
     * here.
     */
    @JvmStatic
    fun showHelpPage(fragment: BaseFragment?) {
        showHelpPageWithTag(fragment)
    }

    @JvmStatic
    fun showHelpPageWithTag(baseFragment: BaseFragment?, tag: String? = null) {
        baseFragment?.showFragment(PaywallCarouselDialogFragment.newInstance(), tag)
    }

    @JvmStatic
    fun showHelpDialog(dialog: AppDialogFragment?) {
        showHelpDialogWithTag(dialog)
    }

    /**
     * Dialog-hosted variant that shows the paywall carousel through showDialog under the given
     * tag.
     */
    @JvmStatic
    fun showHelpDialogWithTag(baseDialogFragment: AppDialogFragment?, tag: String? = null) {
        baseDialogFragment?.showDialog(PaywallCarouselDialogFragment.newInstance(), tag)
    }

    /**
     * Runs the target-aware login flow with profile sync waited for and no tag.
     */
    @JvmStatic
    fun showRegistrationForFeature(fragment: BaseFragment?, target: NavItemType?) {
        showLoginOrRegistrationPageForTarget(fragment, target = target)
    }

    /**
     * Same as showRegistrationForFeature, but the caller decides whether to wait for profile sync.
     */
    @JvmStatic
    fun showRegistrationForFeatureWithFlag(fragment: BaseFragment?, waitForProfileSync: Boolean, target: NavItemType?) {
        showLoginOrRegistrationPageForTarget(fragment, waitForProfileSync, target)
    }

    /**
     * Dialog-hosted variant with profile sync waited for and no tag.
     */
    @JvmStatic
    fun showRegistrationForFeatureDialog(dialog: AppDialogFragment?, target: NavItemType?) {
        showLoginOrRegistrationDialogForTarget(dialog, target = target)
    }

    @JvmStatic
    @JvmOverloads
    fun showLoginDialog(fragment: BaseFragment?, dialogTag: String? = null) {
        showLoginOrRegistrationPage(fragment, tag = dialogTag)
    }

    /**
     * Dismisses the dialog shown under [tag] by [fragment] or by one of its parents.
     */
    @JvmStatic
    fun dismissDialog(fragment: androidx.fragment.app.Fragment, tag: String) {
        // The search starts in the fragment's own child manager and climbs parentFragment links,
        // stopping at the first DialogFragment under tag. The activity's manager is checked only
        // if no ancestor holds one. Example: a dialog shown by the grandparent is found in the
        // third child manager searched.
        var host: androidx.fragment.app.Fragment? = fragment
        while (host != null) {
            // A fragment under tag that is not a DialogFragment counts as absent, and the search
            // continues upward.
            val dialog = host.childFragmentManager.findFragmentByTag(tag) as? androidx.fragment.app.DialogFragment
            if (dialog != null) {
                // dismissAllowingStateLoss still succeeds after the host's state is saved, where
                // dismiss would throw.
                dialog.dismissAllowingStateLoss()
                return
            }
            host = host.parentFragment
        }
        (fragment.activity?.supportFragmentManager?.findFragmentByTag(tag) as? androidx.fragment.app.DialogFragment)
            ?.dismissAllowingStateLoss()
    }

    // The same navigation under the names other screens call it by.

    @JvmStatic
    fun showLogin(fragment: BaseFragment?) = showLoginOrRegistrationPageDefault(fragment)

    @JvmStatic
    fun openLogin(fragment: BaseFragment?) = showLoginOrRegistrationPageDefault(fragment)

    /**
     * Purchase leads to the paywall carousel through showHelpPage.
     */
    @JvmStatic
    fun openPurchase(fragment: BaseFragment?) = showHelpPage(fragment)

    @JvmStatic
    fun openImageGallery(fragment: BaseFragment, item: OoiDetailed, index: Int, sharedElements: List<Pair<View, String>>?) =
        showImageGallery(fragment, item, index, sharedElements)

    /**
     * Opens without shared elements.
     */
    @JvmStatic
    fun openItem(fragment: BaseFragment, item: OoiSnippet) = openSnippet(fragment, item, null)

    /**
     * Baskets go through the same dispatcher as any snippet, so built-in basket ids get their
     * special screens.
     */
    @JvmStatic
    fun openBasket(fragment: BaseFragment, basket: BasketSnippet, sharedElements: List<Pair<View, String>>?) =
        openSnippet(fragment, basket, sharedElements)

    @JvmStatic
    fun openAuthor(fragment: BaseFragment, author: Author) = showAuthor(fragment, author)

    @JvmStatic
    fun openReplies(fragment: BaseFragment, item: OoiDetailed, showCreateButton: Boolean) =
        showAnswers(fragment, item, showCreateButton)

    /**
     * As in showOoiSnippetWithImages, tours and tracks get the image screen and all other types
     * get the share dialog.
     */
    @JvmStatic
    fun share(fragment: BaseFragment, item: OoiSnippet, images: List<Image>) = showOoiSnippetWithImages(fragment, item, images)

    @JvmStatic
    fun report(fragment: BaseFragment, ooiId: String) = showUgcReport(fragment, ooiId)

    /**
     * Shows the full list behind a snippet gallery through showSnippetList.
     */
    @JvmStatic
    fun showCarousel(fragment: BaseFragment, carouselFragment: SnippetGalleryFragment) = showSnippetList(fragment, carouselFragment)
}
