/*
 * Drives the track-recording screen. It binds the recorder service in onStart and releases it in
 * onStop. Once connected, it registers itself as the service's data-collector and route-course
 * listener and observes the service's LiveData for tracking data, events, load state, tracking
 * mode and crash-resume prompts. Each accepted tracking update flows through onChanged, which
 * redraws the track, images, waypoints, template, crossings and beeline through the map view model
 * and binds the track to the elevation profile. Tools-card buttons, toolbar items and dialog
 * results go back to the service through the nullable service reference. Template arguments
 * written by create() are consumed once when observers are registered.
 */
package app.ui

import dialogs.AlertDialogFragment
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.os.PowerManager
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import binding.ViewBinding as ViewBinderFactory
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.zendelix.datacollector.DataCollectorBundle
import com.zendelix.navigation.NavigationUtils
import com.zendelix.navigation.RouteCourse
import com.zendelix.navigation.RouteCourseManager
import com.zendelix.sdk.OA
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.geojson.GeoJson
import com.zendelix.sdk.objects.ooi.Meta
import com.zendelix.sdk.objects.ooi.WaypointIcon
import com.zendelix.sdk.objects.ooi.snippet.ImageSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.snippet.OtherSnippet
import com.zendelix.sdk.objects.ooi.snippet.OtherSnippetData
import com.zendelix.sdk.objects.ooi.snippet.WaypointSnippetData
import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.sdk.objects.search.CoordinateSuggestion
import com.zendelix.sdk.objects.search.EnterCoordinatesSuggestion
import com.zendelix.sdk.objects.search.LocationSuggestion
import com.zendelix.sdk.objects.search.OoiSuggestion
import com.zendelix.sdk.objects.search.SearchSuggestion
import com.zendelix.showcase.AppEvents
import com.zendelix.showcase.IntentHelper
import com.zendelix.showcase.OAApplication
import com.zendelix.showcase.content.verbose.views.elevationprofile.OoiElevationProfileView
import com.zendelix.showcase.framework.views.AutoSizeFloatingActionButton
import com.zendelix.showcase.framework.views.ToolsCardView
import com.zendelix.showcase.map.MapFragment
import com.zendelix.showcase.map.MapOptions
import com.zendelix.showcase.map.TrackingMode
import com.zendelix.showcase.settings.OnboardingPreferences
import com.zendelix.showcase.trackrecorder.TrackRecorderService
import com.zendelix.zugspitzregion.R
import detail.TemplateDetailFragment
import app.edit.ImagePickerFragment
import dialogs.SingleSignOnResults
import ec.DimensionUtils
import utils.FragmentUtils
import geo.LatLngBoundsConverter
import app.livedata.LiveDataUtils
import features.NavigationFeature
import formatting.OoiFormatter
import knowledge.KnowledgePageFragment
import infopanel.InfoPanel
import infopanel.TrackingInfoListener
import location.LocationUtils
import errors.FragmentErrorUtils
import mapdata.GeoJsonConverter
import mapdata.TrackingFormat
import app.viewmodel.MapViewModel
import app.menu.NavItemType
import app.menu.OoiNavigator
import permissions.PermissionUtils
import app.util.LocationChecks
import recorder.RecorderApi
import recorder.RecorderApi.RecorderState
import routecourse.RouteCourseListener
import search.SearchFragment
import search.SuggestFragment
import tracking.TrackingModels.TemplateMode
import tracking.TrackingModels.TrackEvent
import tracking.TrackingModels.TrackingData
import tracking.TrackingSettings
import logging.AppLogger
import util.BackStackListener
import util.DeviceUtils
import util.KeyboardUtils
import util.ManufacturerUtils
import util.SnippetUtils
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * The fragment implements callbacks for recorder state, search and suggestions, tracking LiveData,
 * route course, the tools card, the finish dialog, the segment dialog and the image picker. Every
 * one of those sources calls back into this single instance and shares its fields.
 */
class TrackRecorderModuleFragment : BaseNavigationFragment(), RecorderApi.RecorderStateListener,
    SearchFragment.Listener, SuggestFragment.Listener, Observer<TrackingData>,
    RouteCourseManager.Listener, ToolsCardView.ActionListener, FinishRecordingDialog.DataCollectorListener,
    SingleSignOnResults.DialogListener, ImagePickerFragment.Callbacks {
    //region Variables
    private lateinit var formatter: OoiFormatter

    /**
     * Holds the bound service between onServiceConnected and unbind or disconnect. Recording
     * actions reach it through safe calls, so an action taken while the service is unbound has no
     * effect.
     */
    private var service: TrackRecorderService? = null

    /**
     * This is the service whose LiveData is currently observed. tryRegisterObservers compares it
     * by identity so that observers are registered only once per service and view. onDestroyView
     * resets it so the next view registers again.
     */
    private var observedService: TrackRecorderService? = null

    private var searchFragment: SearchFragment? = null
    private var suggestFragment: SuggestFragment? = null

    private var toolbar: Toolbar? = null

    /**
     * The snackbar and its overlay are created together in showStatusSnackbar and removed together
     * in dismissSnackbar.
     */
    private var snackbar: Snackbar? = null

    private var snackbarOverlay: ViewGroup? = null

    private var elevationProfileView: OoiElevationProfileView? = null
    private var toolsCardView: ToolsCardView? = null
    private var cameraButton: View? = null
    private lateinit var trackingSettings: TrackingSettings

    private var navigationInfoView: InfoPanel? = null
    private var recordingInfoView: InfoPanel? = null

    /**
     * Survives recreation as a string under STATE_IMAGE_URI.
     */
    private var imageUri: Uri? = null

    /**
     * Holds images that arrived while no service was bound. onServiceConnected drains them in
     * arrival order by removing index 0 until the list is empty.
     */
    private var pendingImages = mutableListOf<Image>()

    /**
     * Holds the last tracking data that passed the throttle in onChanged. Snippet clicks, image
     * placement, waypoint editing, the finish dialog and the chrome animation all read it.
     */
    private var trackingData: TrackingData? = null

    /**
     * Wall-clock time in milliseconds of the last accepted update. It starts at 0, so the first
     * update always passes the throttle.
     */
    private var lastTrackUpdateTime: Long = 0

    /**
     * Holds the id of the active track, which becomes the parent id of new images. It is null when
     * no recording is active, and handleImageUri then adds no image.
     */
    private var ooiId: String? = null

    /**
     * Holds the latest course from the service. It is cleared on route changes during navigation
     * and must be set for the send-report menu item to do anything.
     */
    private var routeCourse: RouteCourse? = null

    /**
     * Refreshed from settings on every onChanged call. onRouteChanged reacts only while it is
     * NAVIGATION.
     */
    private var templateMode: TemplateMode? = null

    /**
     * Holds the elevation-profile page to restore after recreation, where -1 means the profile was
     * collapsed. applyPendingPageIndex uses it once and then clears it.
     */
    private var pendingPageIndex: Int? = null

    /**
     * routeListeners receive route-course updates and infoViews receive data-collector bundles.
     * Both info panels are in both lists, and the elevation profile is only a route listener. Both
     * lists are rebuilt for each view hierarchy.
     */
    private val routeListeners: MutableList<RouteCourseListener> = mutableListOf()
    private val infoViews: MutableList<TrackingInfoListener> = mutableListOf()

    /**
     * Kept in a field so that the same listener instance registered in onStart can be unregistered
     * in onStop.
     */
    private val preferenceListener =
        SharedPreferences.OnSharedPreferenceChangeListener { preferences, key ->
            onPreferenceChanged(preferences, key)
        }
    //endregion

    //region Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        formatter = OoiFormatter.create(requireContext())

        // Restores the camera image uri and the active track id. Both stay null on a first start.
        imageUri = savedInstanceState?.getString(STATE_IMAGE_URI)?.let { Uri.parse(it) }
        ooiId = savedInstanceState?.getString(STATE_OOI_ID)

        // Bundle.getInt returns 0 for a missing key, so a saved bundle without this entry yields
        // page 0 rather than null.
        pendingPageIndex =
            savedInstanceState?.getInt(STATE_VISIBLE_ELEVATION_PROFILE_PAGE_INDEX)

        trackingSettings = TrackingSettings(requireContext())

        // Restore the map's tracking mode from the saved state.
        savedInstanceState?.getString(STATE_TRACKING_MODE)?.let {
            // An unknown enum name makes valueOf throw. The exception is only printed, and the map
            // keeps its current tracking mode.
            try {
                val trackingMode = TrackingMode.valueOf(it)
                withMapInteraction { mapInteraction ->
                    mapInteraction.setTrackingMode(trackingMode)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        if (!hasTrackingFeature()) {
            AppEvents.logScreen(AppEvents.Screen.TRACK)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val viewBinding =
            ViewBinderFactory.create(R.layout.fragment_track_recorder_module, inflater, container)

        // The lists are cleared before the new views register, so panels from an earlier view
        // hierarchy no longer receive updates.
        routeListeners.clear()
        infoViews.clear()

        toolbar = viewBinding.findView<View?>(R.id.app_bar_start)?.findViewById(R.id.toolbar)
        setupToolbar(toolbar)
        toolbar?.inflateMenu(R.menu.track_recorder_menu)

        val appConfig = OAApplication.getMainComponent(context)
        // The debug group is shown only when the app component exists and reports the debug menu
        // as enabled. A null component hides it.
        toolbar?.menu?.findItem(R.id.item_group_debug_menu)?.isVisible =
            appConfig?.isDebugMenuEnabled() == true

        // The TTS item mirrors the stored setting: checked shows the speaker icon and unchecked
        // the muted one. onPreferenceChanged and handleToolbarMenuItem apply the same rule.
        toolbar?.menu?.findItem(R.id.item_enable_navigation_tts)?.let {
            it.isChecked = trackingSettings.isTtsEnabled()
            it.icon = ContextCompat.getDrawable(requireContext(),
                if (it.isChecked) R.drawable.ic_speaker_24dp else R.drawable.ic_speaker_mute_24dp)
        }

        toolbar?.menu?.findItem(R.id.item_group_debug_menu)?.isVisible =
            appConfig?.isDebugMenuEnabled() == true

        toolbar?.setOnMenuItemClickListener {
            handleToolbarMenuItem(it)
        }

        elevationProfileView =
            viewBinding.findView(R.id.elevation_profile_view) as OoiElevationProfileView?

        elevationProfileView?.apply {
            setSimplificationEnabled(false)
            setTimeFormatWithSecondsEnabled(true)

            // The profile reports expand and collapse to ElevationProfileListener, which fades the
            // tools card and camera button on tablets. It also joins the route listeners so it can
            // draw the route course.
            addListener(ElevationProfileListener(this@TrackRecorderModuleFragment))
            routeListeners.add(this)
        }

        toolsCardView = (viewBinding.findView(R.id.tools_card_view) as ToolsCardView?)?.apply {
            setActionListener(this@TrackRecorderModuleFragment)
            isClickable = true
        }

        cameraButton = viewBinding.findView(R.id.fab_camera)
        // A mini camera FAB gets a smaller bottom margin: the margin is divided by 1.3 and
        // rounded, so 26 px becomes 20 px.
        if ((cameraButton as? AutoSizeFloatingActionButton)?.size == FloatingActionButton.SIZE_MINI) {
            val params = cameraButton?.layoutParams as? ViewGroup.MarginLayoutParams
            if (params != null) {
                params.bottomMargin = (params.bottomMargin / 1.3f).roundToInt()
            }
            cameraButton?.layoutParams = params
        }
        // The camera button starts hidden. onChanged shows it only after an active track has a
        // positive length.
        cameraButton?.visibility = View.GONE
        cameraButton?.setOnClickListener { onCameraButtonClick(it) }

        // The navigation panel is created here but becomes a profile page only when
        // updateTemplateOverlay sees NAVIGATION mode. It still receives route and data updates
        // through both lists.
        navigationInfoView = InfoPanel(
            requireContext(),
            listOf(
                InfoPanel.Item.CROSSING_VIEW,
                null,
                InfoPanel.Item.REMAINING_DISTANCE_VIEW,
                InfoPanel.Item.REMAINING_TIME_VIEW))
            .also {
                routeListeners.add(it)
                infoViews.add(it)
            }

        // The recording panel is page 0 at creation. When the navigation panel is later inserted
        // at index 0, the recording panel moves to page 1.
        recordingInfoView = InfoPanel(
            requireContext(), listOf(
                InfoPanel.Item.CURRENT_ALTITUDE_VIEW, InfoPanel.Item.RECORDING_TIME_VIEW,
                InfoPanel.Item.CURRENT_SPEED_VIEW, InfoPanel.Item.AVERAGE_SPEED_VIEW)
        ).also {
            routeListeners.add(it)
            infoViews.add(it)

            elevationProfileView?.addPage(0, it)
        }

        // Whenever the child back stack changes, the bottom sheet is relaid out. When the stack
        // becomes empty, for example after the suggestions are popped, the search bar is cleared
        // and reopened.
        childFragmentManager.addOnBackStackChangedListener(object :
            BackStackListener(this) {
            override fun onBackStackChanged(
                currentEntryName: String?, previousEntryName: String?,
                entryCount: Int, previousEntryCount: Int,
            ) {
                bottomSheetController()?.update()

                if (entryCount == 0) {
                    searchFragment?.apply {
                        clear()
                        open()
                    }
                }
            }
        }.forEntry("suggest_fragment"))

        attachContentView(viewBinding.findView(R.id.fragment_container_list))

        return viewBinding.root
    }

    override fun onStart() {
        OA.getSharedConfiguration()?.logger?.d(javaClass.simpleName, "onStart()")
        super.onStart()

        // Binding happens on every start and unbinding on every stop, so the service reference
        // only exists between onStart and onStop.
        bindTrackRecorderService()

        context?.let {
            TrackingSettings.registerListener(it.applicationContext, preferenceListener)
        }
    }

    override fun onResume() {
        OA.getSharedConfiguration()?.logger?.d(javaClass.simpleName, "onResume()")
        super.onResume()

        // Observers are registered here and also from onServiceConnected. Whichever call runs with
        // a bound service does the work, and the identity check on observedService stops a second
        // registration.
        tryRegisterObservers()
    }

    override fun onStop() {
        OA.getSharedConfiguration()?.logger?.d(javaClass.simpleName, "onStop()")
        super.onStop()

        unbindTrackRecorderService()

        // unregister the preference listener registered in onStart()
        context?.let {
            TrackingSettings.unregisterListener(it.applicationContext, preferenceListener)
        }

        // The map's tracking mode is reset to NONE only when this fragment itself is being removed
        // and the activity is neither changing configuration nor finishing, so a rotation keeps
        // the current mode.
        if (isRemoving) {
            if (activity?.isChangingConfigurations == false && activity?.isFinishing == false) {
                withMapInteraction { mapInteraction ->
                    mapInteraction.setTrackingMode(TrackingMode.NONE)
                }
            }
        }
    }

    override fun onDestroyView() {
        oax().getConfiguration().logger.d(javaClass.simpleName, "onDestroyView() called")

        // Clearing the lists drops references to views that are being destroyed. Resetting
        // observedService makes tryRegisterObservers register observers again for the next view.
        routeListeners.clear()
        infoViews.clear()

        dismissSnackbar()
        observedService = null

        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        OA.getSharedConfiguration()?.logger?.d(javaClass.simpleName, "onSaveInstanceState()")

        // The uri is written only when present, while ooiId is written even when it is null.
        imageUri?.let { outState.putString(STATE_IMAGE_URI, it.toString()) }

        elevationProfileView?.let {
            // A collapsed profile saves -1, so restoring it expands nothing. An expanded profile
            // saves its current page.
            outState.putInt(STATE_VISIBLE_ELEVATION_PROFILE_PAGE_INDEX,
                if (it.isExpanded()) it.currentPageIndex else -1)
        }

        outState.putString(STATE_OOI_ID, ooiId)

        // The mode is saved only if withMapInteraction runs its block before the next line reads
        // the variable. Otherwise nothing is stored and onCreate restores nothing.
        var trackingMode: TrackingMode? = null
        withMapInteraction { trackingMode = it.getTrackingMode() }
        trackingMode?.let { outState.putString(STATE_TRACKING_MODE, it.name) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any result code other than 1 from the voice-data check counts as a failure and offers
        // the install dialog.
        if (requestCode == REQUEST_CODE_TTS_CHECK) {
            if (resultCode != 1) {
                AppLogger.log("TrackRecorderModuleFragment",
                    "TTS: check voice data fail, resultCode = $resultCode")
                showTtsInstallDialog()
            } else {
                AppLogger.log("TrackRecorderModuleFragment", "TTS: check voice data pass")
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>, grantResults: IntArray,
    ) {
        // Recording is retried only when PermissionUtils reports the permission result as handled
        // successfully. The whole pre-start check chain then runs again.
        if (PermissionUtils.handleResult(requireContext(), requestCode, permissions, grantResults)) {
            tryStartRecording()
        }
    }

    /**
     * A template from new intent data starts only when both a template id and a TemplateMode are
     * present and the service is bound. The base class still handles the bundle either way.
     */
    override fun handleIntentData(intentData: Bundle): Boolean {
        intentData.getString("template_id")?.also { templateId ->
            (intentData.getSerializable("template_mode") as? TemplateMode)?.also { templateMode ->
                service?.startTemplate(
                    templateMode,
                    templateId,
                    deleteTemplate = false
                )
            }
        }

        return super.handleIntentData(intentData)
    }
    //endregion

    //region NavigationFragment
    override fun getMapTabKey() = "navigation_item_map"

    /**
     * Two tabs are defined, list and map. The map key matches getMapTabKey and the selectTab calls
     * in the suggestion handlers. The tab callbacks do nothing here.
     */
    override fun createNavigationTabs(): NavigationTabs {
        return object : NavigationTabs(
            listOf(
                NavigationTab(
                    R.string.list,
                    R.drawable.ic_menu_list_group_b_24dp,
                    "item_list"),
                NavigationTab(
                    R.string.map,
                    R.drawable.ic_menu_map_group_b,
                    "navigation_item_map")
            )
        ) {
            override fun onItemSelected(navigationTab: NavigationTab) {}

            override fun onReselected() {}

            override fun onEnabledChanged(enabled: Boolean) {}

            override fun onDestroyed() {}
        }
    }

    /**
     * Besides building the options, this animates the tools card and camera button to follow the
     * map padding and fullscreen state, so it has visible side effects on every rebuild.
     */
    override fun buildMapOptions(): MapOptions {
        val context = context
        val oldOptions = super.buildMapOptions()

        val builder = oldOptions.newBuilder()
            .setCompassEnabled(!isSkylineHidden())
            .apply {
                // A visible snackbar raises the bottom padding by the larger of its measured
                // height and 55 dp. For example, a 120 px snackbar at 3x density adds max(120,
                // 165) = 165 px.
                var isSnackBarVisible = false
                snackbar?.view?.let {
                    if (it.visibility == View.VISIBLE) isSnackBarVisible = true
                }
                if (isSnackBarVisible) {
                    setPaddingBottom(getPaddingBottom() + max(snackbar?.view?.measuredHeight ?: 0,
                        DimensionUtils.dpToPx(requireContext(), 55f)))
                }

                setLogoEnabled(false)

                // The top padding is cleared only while no child fragment is stacked, that is,
                // while the suggestions are closed.
                if (context != null && childFragmentManager.backStackEntryCount == 0) {
                    setPaddingTop(0)
                }
            }

        // This is the alpha for the floating controls: 0 in fullscreen or when isMapVisible() is
        // true, otherwise 1. Below, clickability follows the alpha, so faded controls ignore taps.
        val visibility = if (currentMapState()?.isFullscreen() == true) {
            0f
        } else {
            if (isMapVisible()) 0f else 1f
        }

        // The controls are lifted above the bottom padding, plus the bottom navigation when it is
        // shown. For example, a 168 px navigation bar plus 200 px padding gives translationY -368.
        // Fullscreen resets the shift to 0.
        val maxTranslation = if (currentMapState()?.isFullscreen() == true) {
            0f
        } else {
            if (isBottomNavigationVisible() && context != null) {
                DimensionUtils.bottomNavigationHeight(context).toFloat() + builder.getPaddingBottom()
            } else {
                builder.getPaddingBottom().toFloat()
            }
        }
        // The horizontal shift is half the left padding, so 400 px of padding moves the controls
        // 200 px right. Fullscreen uses 0.
        val xTranslation = if (currentMapState()?.isFullscreen() == true) {
            0f
        } else {
            builder.getPaddingLeft() / 2f
        }

        toolsCardView?.apply {
            isClickable = visibility == 1f

            // Any running animation is cancelled first, so the new target replaces the old one
            // instead of both animations competing.
            animate()?.cancel()
            animate()?.alpha(visibility)
                ?.translationX(xTranslation)
                ?.translationY(-maxTranslation)
                ?.start()
        }
        cameraButton?.apply {
            isClickable = visibility == 1f

            animate()?.cancel()
            animate()?.alpha(visibility)
                ?.translationX(xTranslation)
                ?.translationY(-maxTranslation)
                ?.start()
        }

        return builder.build()
    }

    override fun showsMapFragment() = true

    /**
     * A newly attached map follows the user unless a mode is already set, for example one restored
     * in onCreate.
     */
    override fun attachMapInteraction() {
        super.attachMapInteraction()
        withMapInteraction {
            if (it.getTrackingMode() == TrackingMode.NONE) {
                it.setTrackingMode(TrackingMode.FOLLOW)
            }
        }
    }

    override fun onMapActionPerformed(mapFragment: MapFragment, mapEvent: MapFragment.MapEvent) {
        super.onMapActionPerformed(mapFragment, mapEvent)
        if (!FragmentUtils.canAttach(this)) return

        // The elevation profile stops taking input while the map is locked.
        elevationProfileView?.isEnabled = !mapFragment.isMapLocked()
    }

    /**
     * This handles the map-to-service direction of the tracking-mode sync. NONE is never
     * forwarded, and bearing mode becomes heading mode while recording. The observer in
     * tryRegisterObservers pushes service changes back to the map only when they differ, so the
     * two sides do not keep resetting each other.
     */
    override fun onTrackingModeChanged(mapFragment: MapFragment, trackingMode: TrackingMode) {
        OA.getSharedConfiguration()?.logger?.d(
            javaClass.simpleName,
            "onTrackingModeChanged(). TrackingMode: $trackingMode")

        if (trackingMode == TrackingMode.NONE) return

        var newMode = trackingMode
        if (newMode == TrackingMode.FOLLOW_WITH_BEARING && service?.getState() == RecorderState.STARTED) {
            // Prefer heading mode when tracking is already running.
            newMode = TrackingMode.FOLLOW_WITH_HEADING
        }

        service?.apply {
            getTrackingMode().value = newMode
        }
    }
    //endregion

    override fun supportsSearch() = true

    override fun isSearchVisible(): Boolean {
        return false
    }

    fun submitQuery(searchFragment: SearchFragment?, query: String) {
        onSearchQuerySubmitted(searchFragment, query)
    }

    /**
     * Submitting only forwards the query to the suggestion list. Search suggestions reuse this
     * path with their title.
     */
    override fun onSearchQuerySubmitted(searchFragment: SearchFragment?, query: String) {
        suggestFragment?.setQuery(query)
    }

    override fun onSearchBarAction(
        searchFragment: SearchFragment,
        action: SearchFragment.Action
    ) {
        if (!FragmentUtils.canAttach(this)) return

        when (action) {
            SearchFragment.Action.MENU -> {
                // MENU opens the bottom-sheet menu when nothing is stacked. Otherwise it pops
                // every child back-stack entry, which closes the suggestions.
                if (childFragmentManager.backStackEntryCount == 0) {
                    bottomSheetController()?.openMenu()
                } else {
                    childFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                }
            }

            SearchFragment.Action.OPEN -> {
                // OPEN shows the suggestions as a back-stack entry named suggest_fragment, which
                // the back-stack listener in onCreateView watches. The list is cleared only when
                // opening from an empty stack.
                suggestFragment?.let { fragment ->
                    if (childFragmentManager.backStackEntryCount == 0) fragment.clear()

                    childFragmentManager.beginTransaction()
                        .show(fragment)
                        .addToBackStack("suggest_fragment")
                        .commit()
                }
            }

            SearchFragment.Action.CLOSE -> closeFragment(suggestFragment, "suggest_fragment")
            else -> {}
        }
    }

    override fun onLoadingStateChanged(suggestFragment: SuggestFragment, busy: Boolean) {
        // The search bar shows the busy state only while the suggestions are actually visible.
        searchFragment?.setBusy(busy && !suggestFragment.isHidden)
    }

    override fun onOoiSuggestionSelected(
        suggestFragment: SuggestFragment,
        suggestion: OoiSuggestion
    ) {
        navigationDelegate.navigateTo(OoiDetailFragment.newInstanceForSuggestion(suggestion), null)
    }

    override fun onLocationSuggestionSelected(
        suggestFragment: SuggestFragment,
        suggestion: LocationSuggestion
    ) {
        // A picked place clears the search, switches to the map tab and selects the place on the
        // map. Coordinate suggestions follow the same steps below.
        searchFragment?.clear()

        navigationTabs().selectTab("navigation_item_map", true)

        withMapInteraction {
            it.selectLocation(suggestion, true)
        }
    }

    override fun onSearchSuggestionSelected(
        suggestFragment: SuggestFragment,
        suggestion: SearchSuggestion
    ) {
        submitQuery(searchFragment, suggestion.title)
    }

    override fun onCoordinateSuggestionSelected(
        suggestFragment: SuggestFragment,
        suggestion: CoordinateSuggestion
    ) {
        searchFragment?.clear()

        navigationTabs().selectTab("navigation_item_map", true)

        withMapInteraction {
            it.selectCoordinate(suggestion, true)
        }
    }

    override fun onEnterCoordinatesSuggestion(
        suggestFragment: SuggestFragment,
        suggestion: EnterCoordinatesSuggestion
    ) {
        // do nothing here
    }

    /**
     * An image snippet that belongs to the current track opens a gallery of the track's images at
     * its position, so the third image opens at index 2. Every other snippet falls through to the
     * default handling.
     */
    override fun onSnippetClicked(mapFragment: MapFragment, snippet: OoiSnippet) {
        trackingData?.track?.apply {
            if (images.isNotEmpty() && snippet.type == OoiType.IMAGE) {
                val index =
                    images.indexOfFirst { it.id == snippet.id }

                if (index != -1) {
                    navigationDelegate.navigateTo(
                        TemplateDetailFragment.newInstance(images, index),
                        null)
                    return
                }
            }
        }

        super.onSnippetClicked(mapFragment, snippet)
    }

    //region Actions
    fun showNavigationEndedDialog() {
        // The tag check keeps a second copy from stacking when the route is lost again. The
        // negative (stop) answer is handled in onDialogResult.
        if (childFragmentManager.findFragmentByTag("proceed_with_tracking_dialog") == null) {
            showDialog(
                AlertDialogFragment.builder()
                    .title(getString(NavigationUtils.ENDED_NAVIGATION_HEAD_RES_ID))
                    .message(getString(NavigationUtils.ENDED_NAVIGATION_TEXT_RES_ID))
                    .cancelable(false)
                    .positiveButton(getString(NavigationUtils.PROCEED_TEXT_RES_ID))
                    .negativeButton(getString(NavigationUtils.STOP_TEXT_RES_ID))
                    .build(),
                "proceed_with_tracking_dialog"
            )
        }
    }

    fun showTtsInstallDialog() {
        AlertDialogFragment.builder()
            .message(getString(R.string.voice_output_missing_package))
            .positiveButton(getString(R.string.yes))
            .negativeButton(getString(R.string.no))
            .build()
            .show(childFragmentManager, "install_tts_data_dialog")
    }

    /**
     * The template arguments are removed first so that a later tryRegisterObservers call cannot
     * start the template again. The service then drops it.
     */
    fun deleteTemplate() {
        arguments?.apply {
            remove("template_id")
            remove("delete_template")
        }

        service?.removeTemplate()
    }

    private fun startRecording() {
        OA.getSharedConfiguration()?.logger?.d(javaClass.simpleName, "startRecording()")

        // The start event is logged only when the recorder is not paused, so resuming after a
        // pause does not count as a new recording.
        if (service?.getState() != RecorderState.PAUSED) {
            AppEvents.logRecordingStarted()
        }

        withMapInteraction {
            if (it.getTrackingMode() == TrackingMode.NONE) {
                it.setTrackingMode(TrackingMode.FOLLOW)
            }
        }

        service?.startRecording()
    }

    fun pauseRecording() {
        OA.getSharedConfiguration()?.logger?.d(javaClass.simpleName, "pauseRecording()")

        service?.pauseRecording()
    }

    fun stopRecording() {
        OA.getSharedConfiguration()?.logger?.d(javaClass.simpleName, "stopRecording()")

        // Stopping pauses first and leaves the decision to FinishRecordingDialog, whose listener
        // calls onSessionStopped to finish or onSessionResumed to record again.
        service?.pauseRecording()
        showDialog(FinishRecordingDialog.newInstance(requireContext(), trackingData?.track), null)
    }
    //endregion

    //region RouteCourseListener
    override fun onRouteCourseUpdated(routeCourse: RouteCourse) {
        // The course is kept for the beeline and debug report. Each route listener (the elevation
        // profile and both info panels) then receives it with one shared image request manager.
        OA.getSharedConfiguration()?.logger?.d(javaClass.simpleName, "onRouteCourseUpdated()")

        this.routeCourse = routeCourse
        val requests = OAGlide.with(this)
        for (listener in routeListeners) {
            listener.updateRouteCourse(oax(), requests, formatter, routeCourse)
        }
    }

    override fun onRouteChanged(oldRoute: GeoJson?, newRoute: GeoJson?, destinationReached: Boolean) {
        OA.getSharedConfiguration()?.logger?.d(
            javaClass.simpleName,
            "onRouteChanged(). DestinationReached: $destinationReached")

        val context = context ?: return

        if (!NavigationFeature.isEnabled(context)) {
            return
        }

        // Only an active service in navigation mode reacts. A route appearing logs a start when
        // auto-reroute is on. A route vanishing ends navigation, with a toast if the destination
        // was reached, otherwise a proceed/stop dialog and a route-left event. A route swap logs a
        // recalculation with auto-reroute on, otherwise a route-left event.
        if (service?.isActive() == true
            && templateMode == TemplateMode.NAVIGATION
        ) {
            // The stored course is dropped here, so the beeline is not drawn until the service
            // reports a new course.
            routeCourse = null

            if (oldRoute == null && newRoute != null) {
                if (trackingSettings.isAutoRerouteEnabled()) AppEvents.logRouteStarted()
            } else if (oldRoute != null && newRoute == null) {
                if (destinationReached) {
                    showNavigationEndedToast()
                } else {
                    showNavigationEndedDialog()
                }

                if (!destinationReached) {
                    AppEvents.logRouteLeft()
                }
            } else if (oldRoute != null && newRoute != null) {
                if (trackingSettings.isAutoRerouteEnabled()) AppEvents.logRouteRecalculated()
                else AppEvents.logRouteLeft()
            }
        }
    }

    override fun onGPSSignalStateChanged(gpsSignalMissing: Boolean, gpsEnabled: Boolean) {}
    override fun onTrackingThresholdCrossed(isLowSpeed: Boolean) {}
    override fun onLocationsUpdated(locations: List<Location>) {}
    //endregion

    override fun onStateChanged(oldState: RecorderState, newState: RecorderState) {
        OA.getSharedConfiguration()?.logger?.d(
            javaClass.simpleName,
            "onStateChanged(). Previous: $oldState, current: $newState")

        // Every recorder state change rebuilds the tools-card buttons and the recording panel.
        updateToolsCard(newState)
    }

    /**
     * This is the main render path. An accepted update refreshes the title, toolbar and navigation
     * overlay. For an active recording it then redraws the track, images, waypoints, template,
     * crossings and beeline on the map and binds the track to the elevation profile.
     */
    override fun onChanged(trackingData: TrackingData?) {
        OA.getSharedConfiguration()?.logger?.d(javaClass.simpleName, "onChanged(). TrackingData Changed")

        // An unbound service counts as inactive, which hides the camera, the panel and the tracks.
        val isActive = service?.isActive() ?: false

        templateMode = trackingSettings.getTemplateMode()
        val showCrossings =
            NavigationFeature.isEnabled(requireContext()) && templateMode == TemplateMode.NAVIGATION

        val timeSinceLastUpdate = System.currentTimeMillis() - lastTrackUpdateTime
        // Throttle track updates while recording.
        val minUpdateInterval = if (isMapVisible()) 5000 else 1000
        // While recording, an update is dropped if it arrives within 5 s of the last accepted one
        // with the map visible, or within 1 s otherwise. For example, an update 3000 ms later with
        // the map visible is skipped. An inactive recording is never throttled.
        if (isActive && timeSinceLastUpdate < minUpdateInterval) {
            AppLogger.log(TrackRecorderModuleFragment::class.java.name,
                "Skipping track update, last update was $timeSinceLastUpdate ago")
            return
        }

        lastTrackUpdateTime = System.currentTimeMillis()
        // The data is stored before refreshTrackingUi because the template overlay reads it.
        this.trackingData = trackingData
        refreshTrackingUi()

        val templateJson = trackingData?.template
        val track = trackingData?.track

        if (track != null && isActive) {
            ooiId = track.id

            val length = track.length
            // The camera button appears only after the track has a positive length, the device
            // reports a camera, and the skyline is not hidden. A track of zero or unknown length
            // hides it.
            if (length != null && length > 0) {
                if (cameraButton?.visibility != View.VISIBLE) {
                    if (context?.packageManager?.hasSystemFeature("android.hardware.camera") == true) {
                        cameraButton?.visibility = if (!isSkylineHidden()) View.VISIBLE else View.GONE
                    }
                }
            } else {
                cameraButton?.visibility = View.GONE
            }

            elevationProfileView?.bindTrack(oax(), OAGlide.with(this), formatter, track)

            // This builds a map from snippet to icon. Track images get image icons and waypoints
            // get snippet icons. Each putAll lets a later entry replace an existing one with an
            // equal key.
            val snippets = track.images
                .map {
                    (it as OoiSnippet) to GeoJsonConverter.imageIcon(
                        requireContext(), it, TrackingFormat.GEOJSON_TRACKING_IMAGE_ICONS)
                }
                .toMap()
                .toMutableMap()

            snippets.putAll(
                SnippetUtils.fromWaypoints(requireContext(), trackingData?.waypoints.orEmpty())
                    .map { it to GeoJsonConverter.snippetIcon(requireContext(), it) }
                    .toMap())

            // The base map items come from the track itself. A null result becomes an empty list
            // so the template items can still be added.
            val mapItems =
                GeoJsonConverter.trackItems(requireContext(), track, TrackingFormat.GEOJSON_TRACKING)
                    ?.toMutableList() ?: mutableListOf()

            if (templateJson != null) {
                mapItems.addAll(GeoJsonConverter.createTemplate(templateJson))

                // Crossing features are shown as snippets without an icon, and only when
                // navigation is enabled and the mode is NAVIGATION.
                if (showCrossings) {
                    val crossings = templateJson.features.orEmpty().filter {
                        NavigationUtils.isCrossingFeature(it, null)
                    }
                    snippets.putAll(
                        SnippetUtils.fromFeatures(requireContext(), crossings)
                            .map { it to null }
                            .toMap())
                }

                // A beeline from the raw to the route-matched position is drawn while the user is
                // off route, or always when the app component asks for it. It needs both a
                // template and a route course.
                routeCourse?.let { routeCourse ->
                    val alwaysShowBeeline =
                        OAApplication.getMainComponent(context)?.isBeelineAlwaysShown() ?: false
                    if (!routeCourse.onRoute || alwaysShowBeeline) {
                        mapItems.addAll(
                            GeoJsonConverter.createBeeline(
                                LatLngBoundsConverter.toApiLocation(routeCourse.locationMatch.rawLocation),
                                LatLngBoundsConverter.toApiLocation(routeCourse.locationMatch.matchedLocation),
                                routeCourse.onRoute))
                    }
                }
            }

            // The track is the key for its own item list. The map view model receives the snippets
            // and tracks as separate calls.
            val tracks = mapOf(track to mapItems.toList())
            mapViewModel().showSnippets(snippets)
            mapViewModel().showTracks(tracks)
        } else {
            ooiId = null
            cameraButton?.visibility = View.GONE
        }

        updateRecordingPanel()

        // Once recording is inactive, the tracks are cleared from the map. The recording panel has
        // already been hidden by the call above.
        if (!isActive) {
            mapViewModel().clearTracks()
        }
    }

    //region DataCollectorListener
    override fun onDataUpdated(dataCollectorBundle: DataCollectorBundle) {
        OA.getSharedConfiguration()?.logger?.d(javaClass.simpleName, "onDataUpdated()")

        // Every info panel receives the same bundle with one shared request manager.
        val requests = OAGlide.with(this)
        for (listener in infoViews) {
            listener.updateData(
                oax(),
                requests,
                formatter,
                dataCollectorBundle)
        }
    }
    //endregion

    override fun onSessionStopped() {
        AppEvents.logRecordingFinished()

        // This runs when the finish dialog confirms. The finish event is logged before the service
        // finishes the session.
        service?.finishRecording()
    }

    override fun onSessionResumed() {
        service?.startRecording()
    }

    override fun onToolActionClick(tag: String) {
        KeyboardUtils.hide(context)

        OA.getSharedConfiguration()?.logger?.d(javaClass.simpleName, "onToolActionClick(). Tag: $tag")

        // Tags are the ToolAction names set in updateToolsCard, so they must match the enum
        // exactly for valueOf.
        when (TrackRecorderService.ToolAction.valueOf(tag)) {
            TrackRecorderService.ToolAction.START -> tryStartRecording()
            TrackRecorderService.ToolAction.PAUSE -> pauseRecording()
            TrackRecorderService.ToolAction.STOP -> stopRecording()
            else -> {}
        }
    }

    override fun onSegmentUpdated(
        segmentOptionsFragment: SingleSignOnResults,
        segmentId: String?,
        title: String,
        icon: WaypointIcon,
        description: String?,
    ) {
        // With no explicit id, the service's current segment is used. If there is no segment
        // either, nothing is updated.
        val id = segmentId ?: service?.getSegment()?.id ?: return

        service?.updateSegment(id, title, icon, description)
    }

    override fun onSegmentDeleteRequested(
        segmentOptionsFragment: SingleSignOnResults,
        segmentId: String,
    ) {
        OA.getSharedConfiguration()?.logger?.d(
            javaClass.simpleName,
            "onDeleteRequested(). SegmentId: $segmentId")

        service?.deleteSegment(segmentId)
    }

    override fun handleImageUri(
        imagePickerFragment: ImagePickerFragment,
        uri: Uri,
        location: Location?
    ): Boolean {
        // The image is built only after the user has loaded and only while an active track id
        // exists. The method returns true right away, whatever happens afterwards.
        FragmentErrorUtils.loadUser(this) { user ->
            val ooiId = ooiId ?: return@loadUser

            // The image position depends on the recorder. While recording, it is the last point of
            // the track geometry. Otherwise it is the picker's location, falling back to the last
            // known device location, or null when neither exists.
            val geoPoint: ApiLocation? = if (service?.getState() == RecorderState.STARTED) {
                trackingData?.track?.let { track ->
                    track.geometry
                        .lastOrNull()
                        ?.let { NavigationUtils.toApiLocation(it) }
                }
            } else {
                location?.let { LatLngBoundsConverter.toApiLocation(it) }
                    ?: LocationUtils.lastKnownLocation(context)?.let { LatLngBoundsConverter.toApiLocation(it) }
            }

            val images = RepositoryManager.instance(requireContext()).images

            // The image is created in the image repository as a child of the track, marked as a
            // gallery image, and carries the user's author and source meta when available.
            val image = images.newItem(
                bundleOf(
                    "image_uri" to uri.toString(),
                    "parent_id" to ooiId)
            )
                .newBuilder()
                .point(geoPoint)
                .addRelation(ImageSnippet.Relation.IS_GALLERY)
                .meta(Meta.builder()
                    .author(user?.meta?.author)
                    .source(user?.meta?.source)
                    .build())
                .build()

            // A false or null result means no service accepted the image, so it waits in
            // pendingImages. The success toast appears in both cases.
            if (service?.addImage(image) == true) {
                // success
            } else {
                // service not connected yet, wait for onServiceConnected
                pendingImages.add(image)
            }

            Toast.makeText(
                requireContext(),
                R.string.alert_image_success_text,
                Toast.LENGTH_SHORT).show()
        }

        return true
    }

    /**
     * This runs the checks in order before recording: login, a one-time cycling knowledge page, a
     * one-time Huawei page, location permission and location services, the built-in GPS, the
     * project region, and power-save mode. Only the paths that reach startRecording actually
     * start.
     */
    private fun tryStartRecording() {
        FragmentErrorUtils.checkLoggedIn(this) { loggedIn ->
            OA.getSharedConfiguration()?.logger?.d(
                javaClass.simpleName,
                "tryStartRecording(). LoggedIn: $loggedIn")

            if (!loggedIn) {
                OoiNavigator.showLoginDialog(this, dialogTag = "login_dialog")
                return@checkLoggedIn
            }

            val onboardingPreferences = OnboardingPreferences(requireContext().applicationContext)

            // The cycling page is shown once and does not block, so the start continues after it.
            if (trackingSettings.isCyclingMode() && onboardingPreferences.shouldShow("map_lock_cycling_knowledge_page")) {
                OoiNavigator.showKnowledgePage(
                    this,
                    KnowledgePageFragment.Config(OoiNavigator.HelpPage.MAP_LOCK_CYCLING, KnowledgePageFragment.Action.MAP_LOCK))
                onboardingPreferences.markShown("map_lock_cycling_knowledge_page")
            }

            // The Huawei page is shown once and ends this attempt, so the user has to press start
            // again afterwards.
            if (ManufacturerUtils.isHuawei(requireContext()) && onboardingPreferences.shouldShow("help_page_huawei_tracking")) {
                OoiNavigator.showKnowledgePage(
                    this,
                    KnowledgePageFragment.Config(OoiNavigator.HelpPage.HUAWEI_SETTINGS, KnowledgePageFragment.Action.OPEN_HUAWEI_SETTINGS))
                onboardingPreferences.markShown("help_page_huawei_tracking")
                return@checkLoggedIn
            }

            // Nothing happens here unless permission is already granted and location is enabled. A
            // granted permission result re-enters through onRequestPermissionsResult.
            if (PermissionUtils.requestLocationPermission(this) && LocationUtils.checkLocationEnabled(requireContext())) {
                if (!LocationUtils.hasGps(requireContext())) {
                    // Without a built-in GPS, recording still starts after the warning toast.
                    Toast.makeText(context, R.string.no_build_in_GPS, Toast.LENGTH_LONG).show()
                    startRecording()
                } else {
                    val lastLocation = LocationUtils.lastKnownLocation(context)
                    // A missing last location does not block the start. A known location outside
                    // the project region shows a toast and does not record.
                    if (lastLocation == null || !LocationChecks.isOutsideProjectRegion(requireContext(), LatLngBoundsConverter.toApiLocation(lastLocation))) {
                        val powerManager = activity?.getSystemService(Context.POWER_SERVICE) as PowerManager
                        // In power-save mode only the dialog is shown. Its positive button opens
                        // battery settings in onDialogResult, and recording is not started on this
                        // path.
                        if (powerManager.isPowerSaveMode) {
                            showDialog(
                                AlertDialogFragment.builder()
                                    .title(getString(R.string.alert_power_saving_head))
                                    .message(getString(R.string.alert_power_saving_text))
                                    .positiveButton(getString(R.string.settings))
                                    .neutralButton(getString(R.string.cancel))
                                    .build(),
                                "power_save_dialog"
                            )
                        } else {
                            startRecording()
                        }
                    } else {
                        Toast.makeText(context, R.string.alert_trackrecorder_not_in_project_bounds,
                            Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
    }

    private fun tryRegisterObservers() {
        OA.getSharedConfiguration()?.logger?.d(
            javaClass.simpleName,
            "tryRegisterObservers() called. Is Service null: ${service == null}")

        service?.let {
            OA.getSharedConfiguration()?.logger?.d(
                javaClass.simpleName,
                "service.isActive: ${it.isActive()}, service.state: ${it.getState()}")

            // Nested intent data is merged into the arguments once, so the reads below also see
            // values delivered in that bundle.
            arguments?.getBundle("intent_data")?.let { data ->
                arguments?.putAll(data)
                arguments?.remove("intent_data")
            }

            val templateMode = arguments?.getSerializable("template_mode") as? TemplateMode ?: TemplateMode.NONE
            val templateTourId = arguments?.getString("template_id")
            val templateShareToken = arguments?.getString("template_share_token")
            val deleteTemplate = arguments?.getBoolean("delete_template") ?: false
            val startDirectly = arguments?.getBoolean("start_directly") ?: false

            // The launch arguments are consumed once. After they are removed, a later call, for
            // example after rebinding, finds no template id and does not start the template again.
            arguments?.apply {
                remove("start_directly")
                remove("template_mode")
                remove("template_id")
                remove("delete_template")
            }

            // Only a navigation that starts directly changes the loading text shown for the BUSY
            // state.
            val isNavigation = startDirectly && templateMode == TemplateMode.NAVIGATION

            withMapInteraction { mapInteraction ->
                OA.getSharedConfiguration()?.logger?.d(javaClass.simpleName, "attachExternalLocationSource()")
                // The map takes its location from the service's location source instead of its
                // own, so the map and the recording use the same positions.
                mapInteraction.attachExternalLocationSource(lifecycleOwner(), it.getLocationSource())
            }

            // Observers are registered only for a service not yet observed. The first throttled
            // stream delivers at most every 1000 ms before onChanged applies its own throttle.
            val registerObservers = observedService !== it
            observedService = it
            if (registerObservers) LiveDataUtils.observeThrottled(
                it.getTrackingLiveData(null, startDirectly),
                lifecycleOwner(), 1000L, this@TrackRecorderModuleFragment)

            // The template start runs even when observers already exist, but only if a template id
            // was still present in the arguments.
            if (templateTourId != null) {
                it.startTemplate(templateMode, templateTourId, templateShareToken, deleteTemplate)
            }

            if (!registerObservers) return@let

            // An edit-track event opens the track details for that id. Events without an id are
            // ignored.
            it.getEvents().observe(lifecycleOwner()) { event ->
                when (event.type) {
                    TrackEvent.EventType.EDIT_TRACK -> {
                        event.trackId?.let { tourId ->
                            navigationDelegate.navigateTo(
                                TrackDetailFragment.newInstance(
                                    tourId, TrackDetailFragment.Origin.TRACK_RECORDER,
                                    true
                                ), null)
                        }
                    }

                    else -> {}
                }
            }

            // The load state drives the status bar. IDLE removes it, and BUSY shows a progress
            // message. A null state or ERROR shows an offline dialog plus an error message with a
            // reload action. Each branch relays out the bottom sheet.
            it.getLoadStateLiveData().observe(lifecycleOwner()) { loadState ->
                when (loadState) {
                    MapViewModel.LoadState.IDLE -> {
                        dismissSnackbar()
                        // The status bar consumes some space. Update the bottom sheet layout.
                        bottomSheetController()?.update()
                    }

                    MapViewModel.LoadState.BUSY -> {
                        showStatusSnackbar(
                            getString(if (isNavigation)
                                R.string.nav_loading_navigation_template
                            else
                                R.string.nav_loading_template), true
                        )
                        // The status bar consumes some space. Update the bottom sheet layout.
                        bottomSheetController()?.update()
                    }

                    null, MapViewModel.LoadState.ERROR -> {
                        val dialog =
                            AlertDialogFragment.builder()
                                .title(resources.getString(R.string.nav_loading_offline_header))
                                .message(resources.getString(R.string.nav_loading_offline))
                                .positiveButton(resources.getString(R.string.start))
                                .negativeButton(resources.getString(R.string.cancel))
                                .cancelable(true)
                                .cancelOnTouchOutside(true)

                        showDialog(dialog.build(), "track_recorder_nav_error")

                        showStatusSnackbar(
                            getString(R.string.nav_loading_error),
                            false
                        )

                        // The status bar consumes some space. Update the bottom sheet layout.
                        bottomSheetController()?.update()

                        // The reload action removes the status bar and asks the service that
                        // produced the error to reload the template.
                        snackbar?.setAction(R.string.action_try_reload) { _ ->
                            dismissSnackbar()
                            it.reloadTemplate()
                        }
                    }

                    else -> {}
                }
            }

            // This handles the service-to-map direction of the mode sync. The map is updated only
            // when it is already tracking and its mode differs, so a map set to NONE stays
            // untracked.
            it.getTrackingMode().observe(lifecycleOwner()) { trackingMode ->
                withMapInteraction { mapInteraction ->
                    if (mapInteraction.getTrackingMode() != TrackingMode.NONE
                        && trackingMode != mapInteraction.getTrackingMode()
                    ) {
                        mapInteraction.setTrackingMode(trackingMode)
                    }
                }
            }

            // A non-null value describes an interrupted recording. The non-cancelable dialog's
            // answer resumes or discards it in onDialogResult.
            it.getResumeEvents().observe(lifecycleOwner()) { crashedTracking ->
                if (crashedTracking != null) {
                    showDialog(
                        AlertDialogFragment.builder()
                            .title(getString(R.string.alert_continue_tracking_title))
                            .cancelable(false)
                            .cancelOnTouchOutside(false)
                            .message(getString(R.string.alert_continue_tracking_text))
                            .positiveButton(getString(R.string.yes))
                            .negativeButton(getString(R.string.no))
                            .build(),
                        "resume_crashed_tracking_dialog"
                    )
                }
            }
        }
    }

    private fun bindTrackRecorderService() {
        OA.getSharedConfiguration()?.logger?.d(javaClass.simpleName, "bindService() called")

        // The service is started before binding, so it can outlive this binding. A bound-only
        // service ends when its last client unbinds, while a started one runs until it is stopped.
        startTrackingService()

        val activity = requireActivity()
        activity.bindService(
            Intent(activity, TrackRecorderService::class.java),
            serviceConnection,
            Context.BIND_AUTO_CREATE
        )
    }

    private fun unbindTrackRecorderService() {
        OA.getSharedConfiguration()?.logger?.d(javaClass.simpleName, "unbindService() called")

        // The listeners are removed because the service can outlive this fragment. If no recording
        // is active, the started service is stopped as well, while an active recording keeps it
        // running.
        requireActivity().unbindService(serviceConnection)
        service?.apply {
            removeDataCollectorListener(this@TrackRecorderModuleFragment)
            removeRouteCourseListener(this@TrackRecorderModuleFragment)

            if (!isActive()) {
                requireActivity().stopService(
                    Intent(
                        requireActivity(),
                        TrackRecorderService::class.java
                    )
                )
            }
        }

        service = null
    }

    private fun startTrackingService() {
        activity?.apply {
            // startService can throw, for example when the app may not start services in the
            // background. The failure is logged and binding still proceeds.
            try {
                startService(Intent(this, TrackRecorderService::class.java))
            } catch (e: Exception) {
                e.printStackTrace()
                OA.getSharedConfiguration()?.logger?.e(
                    javaClass.simpleName,
                    "startService() failed", e
                )
            }
        }
    }

    /**
     * Returns whether addPage reported success. A null view or a missing profile gives false.
     */
    private fun attachViewToElevationProfile(view: View?, index: Int? = null) =
        view != null && elevationProfileView?.addPage(index ?: 0, view) ?: false

    /**
     * Removes the view from the profile's pages and returns whether the removal reported success.
     * A null view or a missing profile gives false.
     */
    private fun isViewInElevationProfile(view: View?) =
        view != null && elevationProfileView?.removePage(view) ?: false

    private fun updateToolsCard(
        state: RecorderState,
        initialSetup: Boolean = false
    ) {
        // The card changes only while the fragment is resumed, not being removed, and has not
        // saved its state.
        if (!isResumed || isRemoving || isStateSaved) return

        toolsCardView?.apply {
            val context = context ?: return

            clearActions()
            // Any state change dismisses the proceed-or-stop dialog, so it cannot act on a state
            // that no longer applies.
            dismissDialogByTag("proceed_with_tracking_dialog")

            when (state) {
                // The action tags are ToolAction names read back in onToolActionClick. STARTED
                // offers pause and finish, PAUSED offers resume (START) and finish, and STOPPED
                // offers only start.
                RecorderState.STARTED -> {
                    addAction(context.getString(R.string.tourplanner_pause), "PAUSE")
                    addAction(context.getString(R.string.finish), "STOP")
                }

                RecorderState.PAUSED -> {
                    addAction(context.getString(R.string.finish_tracking_btn_resume), "START")
                    addAction(context.getString(R.string.finish), "STOP")
                }

                RecorderState.STOPPED -> {
                    addAction(context.getString(R.string.start), "START")
                }

                else -> {}
            }

            updateRecordingPanel()

            if (initialSetup) {
                // The profile is refreshed fully only on the first setup after the service
                // connects.
                elevationProfileView?.refresh(null, null, true)
            }
        }
    }

    private fun refreshTrackingUi() {
        (trackingSettings.getTemplateMode() ?: TemplateMode.NONE).also { templateMode ->
            updateActionBarTitle(templateMode)
            updateToolbarForMode(templateMode)
            updateTemplateOverlay(templateMode, trackingData)
        }
    }

    private fun onPreferenceChanged(
        preferences: SharedPreferences,
        key: String?,
    ) {
        // This keeps the TTS item in step when the setting changes elsewhere, using the same icon
        // rule as onCreateView.
        when (key) {
            "navigation_tts_enabled" -> {
                toolbar?.menu?.findItem(R.id.item_enable_navigation_tts)?.let {
                    it.isChecked = trackingSettings.isTtsEnabled()
                    it.icon = ContextCompat.getDrawable(requireContext(),
                        if (it.isChecked) R.drawable.ic_speaker_24dp else R.drawable.ic_speaker_mute_24dp)
                }
            }
        }
    }

    private fun updateActionBarTitle(templateMode: TemplateMode) {
        setTitle(
            getString(if (templateMode == TemplateMode.NAVIGATION)
                R.string.nav_start_short
            else
                R.string.notification_channel_tracking))
    }

    private fun updateToolbarForMode(templateMode: TemplateMode) {
        val menu = toolbar?.menu

        val deleteTemplateItem = menu?.findItem(R.id.item_delete_template)
        val sendReportItem = menu?.findItem(R.id.item_send_report)
        val enableTtsItem = menu?.findItem(R.id.item_enable_navigation_tts)
        val createWaypointItem = menu?.findItem(R.id.item_create_waypoint)

        // NAVIGATION shows the end-navigation, report and TTS items. TEMPLATE shows only the
        // remove-template item. NONE hides all three. In every mode, the waypoint item is visible
        // only while recording is STARTED.
        when (templateMode) {
            TemplateMode.NAVIGATION -> {
                deleteTemplateItem?.apply {
                    setTitle(R.string.nav_end)
                    isVisible = true
                }

                sendReportItem?.apply {
                    isVisible = true
                }

                enableTtsItem?.apply {
                    isVisible = true
                }

                createWaypointItem?.apply {
                    isVisible = service?.getState() == RecorderState.STARTED
                }
            }

            TemplateMode.TEMPLATE -> {
                deleteTemplateItem?.apply {
                    setTitle(R.string.remove_template)
                    isVisible = true
                }

                sendReportItem?.apply {
                    isVisible = false
                }

                enableTtsItem?.apply {
                    isVisible = false
                }

                createWaypointItem?.apply {
                    isVisible = service?.getState() == RecorderState.STARTED
                }
            }

            TemplateMode.NONE -> {
                deleteTemplateItem?.apply {
                    isVisible = false
                }

                sendReportItem?.apply {
                    isVisible = false
                }

                enableTtsItem?.apply {
                    isVisible = false
                }

                createWaypointItem?.apply {
                    isVisible = service?.getState() == RecorderState.STARTED
                }
            }

            else -> {}
        }
    }

    private fun updateTemplateOverlay(templateMode: TemplateMode, trackingData: TrackingData?) {
        // When the navigation panel is newly added as a page, the template is set and any saved
        // page index is applied. Otherwise the template is set only when it differs. Leaving
        // navigation removes the panel and clears the template.
        if (templateMode == TemplateMode.NAVIGATION) {
            if (attachViewToElevationProfile(navigationInfoView)) {
                elevationProfileView?.setTemplate(trackingData?.template)
                applyPendingPageIndex()
            } else if (elevationProfileView?.getTemplate() != trackingData?.template) {
                elevationProfileView?.setTemplate(trackingData?.template)
            }
        } else if (isViewInElevationProfile(navigationInfoView)) {
            elevationProfileView?.setTemplate(null)
        }
    }

    private fun applyPendingPageIndex() {
        val pageIndex = pendingPageIndex
        pendingPageIndex = null

        // With no saved index, a collapsed profile is expanded. A missing profile counts as
        // expanded, so nothing happens.
        if (pageIndex == null && !(elevationProfileView?.isExpanded() ?: true)) {
            elevationProfileView?.expand(false)
            return
        }

        // A saved -1 (collapsed) does nothing. A saved index such as 2 expands the profile if
        // needed and then shows page 2.
        if (pageIndex != null && pageIndex >= 0) {
            if (!(elevationProfileView?.isExpanded() ?: true)) {
                elevationProfileView?.expand(false)
            }

            elevationProfileView?.setPageIndex(pageIndex)
        }
    }

    private fun updateRecordingPanel() {
        val shouldShow = service?.isActive() == true

        // The panel is visible only while recording is active. The bottom sheet is relaid out only
        // when the visibility actually changes.
        if (shouldShow && elevationProfileView?.visibility != View.VISIBLE) {
            elevationProfileView?.visibility = View.VISIBLE
            bottomSheetController()?.update()
        } else if (!shouldShow && elevationProfileView?.visibility != View.GONE) {
            elevationProfileView?.visibility = View.GONE
            bottomSheetController()?.update()
        }
    }

    override fun onDialogResult(
        alertDialogFragment: AlertDialogFragment,
        which: Int,
    ) {
        super.onDialogResult(alertDialogFragment, which)

        // Results are dispatched by dialog tag. Each tag matches the one used where its dialog was
        // shown.
        when (alertDialogFragment.tag) {
            "power_save_dialog" -> {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    startActivity(IntentHelper.batterySettingsIntent(requireContext()))
                }
            }

            "resume_crashed_tracking_dialog" -> {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    service?.resumeCrashedTracking()
                } else {
                    service?.discardCrashedTracking()
                }
            }

            "proceed_with_tracking_dialog" -> {
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    stopRecording()
                }
            }

            "track_recorder_nav_error" -> {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // After a navigation load error, the positive answer reopens the screen with
                    // the same template as a plain template that starts directly.
                    val navFragment = create(
                        requireContext(),
                        TemplateMode.TEMPLATE,
                        service?.getTemplateId(),
                        deleteTemplateTour = false,
                        startDirectly = true)

                    val intent = Intent()
                    navFragment.arguments?.let { intent.putExtras(it) }

                    // The new arguments travel as intent extras to the track-recorder navigation
                    // item. If that item cannot be opened, the fragment is pushed directly.
                    if (!navigationDelegate.openNavItem(NavItemType.TRACK_RECORDER, intent)) {
                        navigationDelegate.navigateTo(navFragment, null)
                    }
                }
            }

            "camera_not_logged_in_dialog" -> {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    OoiNavigator.showLoginDialog(this, dialogTag = "login_dialog")
                }
            }
        }
    }

    override fun onMenuItemClick(menuItem: MenuItem): Boolean {
        return OoiNavigator.handleCreateMenuItem(this, menuItem)
    }

    private fun handleToolbarMenuItem(menuItem: MenuItem): Boolean {
        return when (menuItem.itemId) {
            R.id.item_create_waypoint -> {
                // A new waypoint gets no segment id, so onSegmentUpdated falls back to the
                // service's current segment.
                showDialog(
                    SingleSignOnResults.newInstance(
                        SingleSignOnResults.Mode.TRACKRECORDER, null, null, null, null, false),
                    "waypoint_bottom_sheet_dialog"
                )
                true
            }
            R.id.item_debug_view -> {
                navigationDelegate.navigateTo(NavigationDebugFragment(), null)
                true
            }
            R.id.item_delete_template -> {
                deleteTemplate()
                true
            }
            R.id.item_enable_navigation_tts -> {
                menuItem.apply {
                    // The check state is toggled and stored first. The icon follows it with the
                    // same rule used elsewhere.
                    isChecked = !isChecked
                    icon = ContextCompat.getDrawable(requireContext(),
                        if (isChecked) R.drawable.ic_speaker_24dp else R.drawable.ic_speaker_mute_24dp)
                }
                trackingSettings.setTtsEnabled(menuItem.isChecked)

                if (menuItem.isChecked) {
                    val checkIntent = IntentHelper.ttsCheckDataIntent(requireContext())
                    val installIntent = IntentHelper.ttsInstallDataIntent(requireContext())
                    // With both intents available, voice data is checked through onActivityResult.
                    // With only an install intent, the install dialog is offered directly. With
                    // neither, a not-supported toast is shown.
                    if (checkIntent != null && installIntent != null) {
                        startActivityForResult(checkIntent, REQUEST_CODE_TTS_CHECK)
                    } else if (installIntent != null) {
                        showTtsInstallDialog()
                    } else {
                        Toast.makeText(requireContext(), R.string.voice_output_not_supported,
                            Toast.LENGTH_LONG).show()
                    }
                }
                true
            }
            R.id.item_send_report -> {
                // The report needs a route course. The map snapshot and course are packed into
                // debug files and offered through a share intent.
                routeCourse?.let { routeCourse ->
                    withMapInteraction { mapInteraction ->
                        mapInteraction.takeSnapshot { mapSnapshot ->
                            NavigationUtils.sendDebugReport(requireContext(), routeCourse, mapSnapshot) { debugFiles ->
                                IntentHelper.shareFilesIntent(requireContext(), debugFiles, "Navigation log")
                                    ?.let { startActivity(it) }
                            }
                        }
                    }
                }
                true
            }
            else -> false
        }
    }

    private fun onCameraButtonClick(view: View) {
        // Taking a photo requires a login, and CameraLoginCallback receives the result of that
        // check.
        FragmentErrorUtils.checkLoggedIn(this, CameraLoginCallback(this))
    }

    private fun onEditWaypointClick(snippet: OoiSnippet, view: View) {
        mapViewModel().clearSelection()
        hideSnippetDetails()

        val segments = trackingData?.segments ?: return

        val waypoint =
            ((snippet as? OtherSnippet)?.data as? WaypointSnippetData)?.waypoint ?: return

        // Attach the waypoint to the closest segment of the recorded track.
        val segmentId = segments
            .minByOrNull { it.distanceTo(waypoint.point) }
            ?.id ?: return

        showDialog(
            SingleSignOnResults.newInstance(
                SingleSignOnResults.Mode.TRACKRECORDER,
                segmentId,
                waypoint.title,
                waypoint.description,
                waypoint.icon.name),
            "waypoint_bottom_sheet_dialog"
        )
    }

    override fun onImagesSelected(
        imagePickerFragment: ImagePickerFragment,
        images: List<Image>,
    ) {
        OA.getSharedConfiguration()?.logger?.d(
            javaClass.simpleName,
            "onAddedImages(). Image-Size: ${images.size}")

        if (images.isEmpty()) return

        // Each image goes to the service when it is bound and is queued otherwise. One toast
        // covers the whole batch.
        images.forEach { image ->
            if (service?.addImage(image) == true) {
                // success
            } else {
                // service not connected yet, wait for onServiceConnected
                pendingImages.add(image)
            }
        }

        Toast.makeText(
            requireContext(), R.string.alert_image_success_text,
            Toast.LENGTH_SHORT
        ).show()
    }

    fun showNavigationEndedToast() {
        Toast.makeText(
            requireContext(), getString(NavigationUtils.ENDED_NAVIGATION_HEAD_RES_ID),
            Toast.LENGTH_LONG).show()
    }

    private fun showStatusSnackbar(text: String, showInProgress: Boolean): Snackbar? {
        // The overlay's anchor height equals the bottom navigation height, or 0 in fullscreen, so
        // the bar sits just above the navigation.
        val height: Int =
            if (currentMapState()?.isFullscreen() == true) 0 else DimensionUtils.bottomNavigationHeight(requireContext())

        if (snackbar == null) {
            view?.also {
                // A full-size overlay is added beside this fragment's view, and a bottom-aligned
                // TextView inside it serves as the snackbar anchor.
                val parent = it.parent as ViewGroup

                val layout = RelativeLayout(context).apply {
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                }

                val textView = TextView(context).apply {
                    id = View.generateViewId()
                    layoutParams = RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, height
                    ).apply {
                        addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    }
                }

                layout.addView(textView)
                parent.addView(layout)
                snackbarOverlay = layout

                snackbar = DeviceUtils.createStatusSnackbar(
                    requireContext(), textView, text, showInProgress, height)
                snackbar?.setAnchorView(textView)
                snackbar?.view?.elevation = 0f
            }
        } else {
            // An existing snackbar is only updated. The overlay and anchor created on the first
            // call are reused.
            DeviceUtils.updateStatusSnackbar(snackbar, text, showInProgress, height)
        }

        return snackbar
    }

    private fun dismissSnackbar() {
        // The snackbar and its overlay are removed together, so the next showStatusSnackbar builds
        // a fresh overlay.
        snackbar?.apply {
            dismiss()
            snackbar = null
        }
        snackbarOverlay?.let { (it.parent as? ViewGroup)?.removeView(it) }
        snackbarOverlay = null
    }

    override fun applyMapTheme(useDarkMap: Boolean) {
        super.applyMapTheme(useDarkMap)

        // The camera button is tinted gray on dark maps and white otherwise, and only on devices
        // where DeviceUtils reports that FABs can be tinted.
        if (!DeviceUtils.hasTintableFab(requireContext())) return

        cameraButton?.backgroundTintList = ContextCompat.getColorStateList(requireContext(),
            if (useDarkMap) R.color.oa_gray_3f else R.color.oa_white)
    }

    override fun createSnippetView(mapFragment: MapFragment, ooiSnippet: OoiSnippet): View? {
        // Waypoint snippets get an action bar with an edit button. All other snippets use the
        // default view.
        if (ooiSnippet.type == OoiType.OTHER && (ooiSnippet as? OtherSnippet)?.data?.type == OtherSnippetData.Type.WAYPOINT) {
            return DeviceUtils.createActionBar(requireContext()).apply {
                addView(
                    DeviceUtils.createActionButton(requireContext(), R.string.edit)
                        .apply {
                            setOnClickListener { onEditWaypointClick(ooiSnippet, it) }
                        }
                )
            }
        }

        return super.createSnippetView(mapFragment, ooiSnippet)
    }

    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            OA.getSharedConfiguration()?.logger?.d(javaClass.simpleName, "onServiceConnected() called")

            startTrackingService()

            // The binder is cast to the service's local binder, so the service must run in this
            // process.
            this@TrackRecorderModuleFragment.service =
                (service as TrackRecorderService.LocalBinder).getService().apply {
                    setNotificationConfigurator(
                        NotificationConfigurator(
                            this@TrackRecorderModuleFragment,
                            this))
                }

            // The tools card is built for the current state with initialSetup set, which also
            // refreshes the elevation profile.
            this@TrackRecorderModuleFragment.service?.apply {
                getState()?.also {
                    updateToolsCard(it, true)
                }
            }

            this@TrackRecorderModuleFragment.service?.apply {
                addDataCollectorListener(this@TrackRecorderModuleFragment)
                addRouteCourseListener(this@TrackRecorderModuleFragment)
            }
            // Registered after the listeners, so a recording started directly shows its state.
            tryRegisterObservers()

            // Queued images are handed over in arrival order, and each one is removed from the
            // queue before it is added.
            if (pendingImages.isNotEmpty()) {
                while (pendingImages.isNotEmpty()) {
                    this@TrackRecorderModuleFragment.service?.addImage(pendingImages.removeAt(
                        0))
                }
            }
        }

        // Android calls this when the service's process is lost, not on a normal unbind, which
        // unbindTrackRecorderService already handles.
        override fun onServiceDisconnected(className: ComponentName) {
            OA.getSharedConfiguration()?.logger?.d(
                javaClass.simpleName, "onServiceDisconnected() called")
            this@TrackRecorderModuleFragment.service?.apply {
                removeDataCollectorListener(this@TrackRecorderModuleFragment)
                removeRouteCourseListener(this@TrackRecorderModuleFragment)
            }

            service = null
        }
    }

    /**
     * Hides the tools card and camera button while the elevation profile is expanded and shows
     * them again when it collapses.
     */
    class ElevationProfileListener(
        private val fragment: TrackRecorderModuleFragment?
    ) : OoiElevationProfileView.Listener(fragment) {
        override fun onCollapsed() {
            setChromeVisible(true)

            super.onCollapsed()
        }

        override fun onExpanded() {
            setChromeVisible(false)

            super.onExpanded()
        }

        fun setChromeVisible(visible: Boolean) {
            val fragment = fragment
            // Does nothing if the fragment is missing or cannot attach. On phones or in
            // multi-window mode, it also leaves the controls alone.
            if (fragment == null || !FragmentUtils.canAttach(fragment)) {
                return
            }
            if (!DeviceUtils.isTablet(fragment.requireContext())
                || DeviceUtils.isInMultiWindow(fragment.requireActivity())) {
                return
            }

            // The camera button takes part only once tracking data exists. Before that, only the
            // tools card fades.
            val views = if (fragment.trackingData != null) {
                listOf(
                    fragment.toolsCardView,
                    fragment.cameraButton
                )
            } else {
                listOf(
                    fragment.toolsCardView
                )
            }

            for (view in views.filterNotNull()) {
                // Views are made visible before a 200 ms alpha animation, so a fade-in actually
                // shows. VisibilityAnimatorListener receives the target state.
                view.visibility = View.VISIBLE
                view.animate()
                    .setDuration(200)
                    .alpha(if (visible) 1f else 0f)
                    .setListener(VisibilityAnimatorListener(visible, view))
            }
        }
    }

    companion object {
        const val STATE_VISIBLE_BBOX = "state_visible_bbox"
        const val STATE_TRACKING_MODE = "state_tracking_mode"

        private const val STATE_IMAGE_URI = "image_uri"
        private const val STATE_VISIBLE_ELEVATION_PROFILE_PAGE_INDEX = "state_visible_elevation_profile_page_index"
        private const val STATE_OOI_ID = "ooi_id"
        private const val REQUEST_CODE_TTS_CHECK = 2405

        @JvmStatic
        fun newInstance(context: Context): TrackRecorderModuleFragment = create(context)

        @JvmStatic
        fun create(
            context: Context, templateMode: TemplateMode? = TemplateMode.NONE,
            templateTourId: String? = null, templateShareToken: String? = null,
            deleteTemplateTour: Boolean = false, startDirectly: Boolean = false,
        ): TrackRecorderModuleFragment {
            // Without a template id the mode is NONE. A null mode with an id becomes NAVIGATION,
            // and NAVIGATION falls back to TEMPLATE when navigation is disabled. For example, mode
            // null with id "x" and navigation off gives TEMPLATE.
            val newTemplateMode =
                if (templateTourId == null) TemplateMode.NONE
                else (templateMode
                    ?: TemplateMode.NAVIGATION).let {
                    // fall back to template mode if navigation is not available
                    return@let if (!NavigationFeature.isEnabled(context) && it === TemplateMode.NAVIGATION) {
                        TemplateMode.TEMPLATE
                    } else it
                }

            return TrackRecorderModuleFragment().apply {
                // These arguments are read once by tryRegisterObservers. The delete flag is kept
                // only when a template id exists.
                arguments = bundleOf(
                    "template_mode" to newTemplateMode,
                    "template_id" to templateTourId,
                    "template_share_token" to templateShareToken,
                    "delete_template" to (deleteTemplateTour && templateTourId != null),
                    "start_directly" to startDirectly
                )
            }
        }
    }
}
