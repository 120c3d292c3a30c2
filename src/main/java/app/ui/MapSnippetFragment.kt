/*
 * Hosts a map page with a horizontal, bottom-sheet-like snippet list and reacts to map, list,
 * dialog and intent events. View model content is throttled and pushed to the map once it is
 * ready. Loaded map items feed the snippet list, whose visibility is tracked in isMapSnippetShown
 * and saved across recreation. Map hooks are registered with the map host between onStart and
 * onStop. Selecting a point or snippet can show spot heights, temporarily hide the status banner
 * and build action buttons that lead to route planning, beacon sending or point creation. The
 * camera position can optionally be persisted per page.
 */
package app.ui

import android.location.Location
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.mapbox.mapboxsdk.annotations.Marker
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.geojson.edit.Segment
import com.zendelix.sdk.objects.ooi.snippet.BuddyBeaconSnippetData
import com.zendelix.sdk.objects.ooi.snippet.ImageSnippet
import com.zendelix.sdk.objects.ooi.snippet.LocationSnippetData
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.snippet.OtherSnippet
import com.zendelix.sdk.objects.ooi.snippet.OtherSnippetData
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.sdk.objects.project.map.BaseMapStyle
import com.zendelix.sdk.utils.CollectionUtils
import com.zendelix.sdk.utils.parcelable.ooi.OoiSnippetWrapper
import com.zendelix.showcase.content.verbose.views.elevationprofile.OoiElevationProfileView
import com.zendelix.showcase.framework.MapBaseFragment
import com.zendelix.showcase.framework.views.RecommendedFilterBarView
import com.zendelix.showcase.map.ClusterSnippetSheet
import com.zendelix.showcase.map.MapBoxFragment.MapInteraction
import com.zendelix.showcase.map.MapFragment
import com.zendelix.showcase.map.MapFragment.MapEvent
import com.zendelix.showcase.map.MapSnippetListFragment
import com.zendelix.showcase.map.MapSpotHeightsBannerView
import com.zendelix.showcase.map.MapStatusBannerView
import com.zendelix.showcase.map.MapUiConfiguration
import com.zendelix.showcase.map.TrackingMode
import com.zendelix.showcase.settings.PreferenceStore
import app.detail.modules.GettingThereDialogs
import app.menu.OoiNavigator
import app.menu.NavItemType
import app.viewmodel.CameraPositionViewModel
import app.viewmodel.MapViewModel
import app.viewmodel.UserViewModel
import buddybeacon.BuddyBeaconNavigator
import buddybeacon.BuddyBeaconFragment
import dialogs.AlertDialogFragment
import gallery.ImageGalleryFragment
import knowledge.KnowledgePageSliderDialogFragment
import utils.isFragmentReady
import ktx.isOtherType
import ktx.observeThrottled
import ktx.toApiLocation
import ktx.toBbox
import login.requireLogin
import mapdata.MapItems
import maps.SelectedMap
import fe.ListConfig
import overlay.MapOverlayFragment
import purchase.PurchaseManager
import util.DeviceUtils
import utils.RouteHelper
import utils.SnippetBackStackListener
import ui.AudioGuideFragment
import java.util.concurrent.atomic.AtomicReference

/**
 * A map context exposing a snippet bottom sheet.
 */
open class MapSnippetFragment : MapBaseFragment(), MapSnippetListFragment.Listener,
    MapBaseFragment.MapHooks, ListConfig.SnippetSelectionListener,
    AlertDialogFragment.DialogClickListener, MapStatusBannerView.Listener,
    KnowledgePageSliderDialogFragment.Listener {

    companion object

    /**
     * Scoped to this fragment, so each map page gets its own map content and selected snippet.
     */
    val mapViewModel: MapViewModel by viewModels()
    /**
     * Scoped to the activity, so camera positions stored under fragmentClassName outlive this
     * fragment's view and can be read back when the page is opened again.
     */
    val mapStateViewModel: CameraPositionViewModel by activityViewModels()

    /**
     * Request code attached to the map items, -1 for none.
     */
    open val requestCode: Int
        get() = -1

    /**
     * Key under which the camera position of this page is persisted.
     */
    open val fragmentClassName: String
        get() = this::class.java.simpleName

    // Fragment listing the snippets selected on the map:
    private var snippetFragment: MapSnippetListFragment? = null
    /**
     * Added in onViewCreated and removed in onDestroyView, so each recreated view registers
     * exactly one listener on the child fragment manager.
     */
    private var snippetBackStackListener: FragmentManager.OnBackStackChangedListener? = null
    /**
     * Set only when the layout contains the snippet container; pages without it never create a
     * snippet list.
     */
    var snippetContainer: View? = null
        private set
    var elevationProfileView: OoiElevationProfileView? = null
        private set
    var recommendationsFilterBar: RecommendedFilterBarView? = null
        private set
    var statusBanner: MapStatusBannerView? = null
        private set
    var spotHeightsBanner: MapSpotHeightsBannerView? = null
        private set

    /** true if there is a banner shown and it was hidden when showing a snippet at a specific point */
    private var statusBannerHidden = false

    /** true while the map snippet fragment is shown */
    var isMapSnippetShown: Boolean = false
        private set

    /**
     * The snippet currently shown by the snippet fragment or `null` if there is none.
     */
    val selectedSnippet: OoiSnippet?
        get() = snippetFragment?.currentSnippet()

    /**
     * For example, a page opened as a bottom bar item hides the bar until a snippet is shown, then
     * shows it again; pages not opened as a bottom bar item never hide it.
     */
    override fun isBottomBarHidden(): Boolean {
        // True to hide:
        return isBottomBarItemArgument() && !isMapSnippetShown
    }

    /**
     * The camera position persistence is disabled by default. Subclasses return true to
     * save and restore the camera position under [fragmentClassName].
     */
    open fun isCameraPersistenceEnabled(): Boolean {
        // With false, onViewCreated reports onMapInteractionReady(false, …) right away and
        // saveCameraPosition stores nothing.
        return false
    }

    /**
     * Called once the initial camera position is applied; [restored] is true if a
     * persisted camera position was restored.
     */
    open fun onMapInteractionReady(restored: Boolean, savedInstanceState: Bundle?) {
    }

    /**
     * Runs after onViewCreated, so snippetFragment and the banner views are already resolved by
     * the time they are checked here.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Each map content change replaces all map items; the 250 ms throttle keeps bursts of
        // updates from rebuilding the map for each one.
        mapViewModel.content.observeThrottled(
            lifecycleOwner(),
            250L
        ) { content ->
            runWhenMapReady { mapInteraction -> addSnippetsToInteraction(content, mapInteraction) }
        }

        // Without a snippet list fragment there is nothing to fill, so the map items are not
        // observed at all.
        if (snippetFragment != null) {
            mapViewModel.getMapItems().observeThrottled(
                lifecycleOwner(),
                1000L
            ) { updateSnippetList(it) }
        }

        mapViewModel.cameraTarget.observe(lifecycleOwner()) { target ->
            if (target != null) {
                runWhenMapReady { mapInteraction ->
                    if (target.bbox != null) {
                        // A bbox takes precedence over a center when both are set; the zoom is
                        // capped at the given value when fitting the box.
                        mapInteraction.zoomToBbox(target.bbox, true, 13.0)
                    } else if (target.center != null) {
                        mapInteraction.moveToCenter(target.center)
                    }
                }
            }
        }

        // The status banner only serves the beacon and audio guide features, so with both disabled
        // it is taken out of the layout and the field is nulled, which turns every later banner
        // call into a no-op.
        if (resources.getBoolean(R.bool.buddy_beacon__enabled)
            || resources.getBoolean(R.bool.audioguide__enabled)
        ) {
            UserViewModel[this].observe(lifecycleOwner()) { updateStatusBannerVisibility(it) }
        } else {
            val parentView = statusBanner?.parent as? ViewGroup
            parentView?.removeView(statusBanner)
            statusBanner = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Restores whether the snippet list was visible, so the map padding and the bottom bar
        // state match it after recreation.
        isMapSnippetShown = savedInstanceState?.getBoolean("map_snippet_shown", false) == true
    }

    override fun onDestroyView() {
        // The position is still kept in that case because onSaveInstanceState also calls
        // saveCameraPosition.
        if (!requireActivity().isChangingConfigurations) {
            // Do not persist the camera position when only the configuration changes:
            saveCameraPosition()
        }

        // Without removing it, every view recreation would leave an extra listener on the child
        // fragment manager that still points at this fragment.
        snippetBackStackListener?.let { childFragmentManager.removeOnBackStackChangedListener(it) }
        snippetBackStackListener = null

        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()

        // Interaction is switched back on by restoreMapInteraction.
        if (shouldDisableInteraction()) {
            setMapInteractionEnabled(false)
        }

        // Hide elevation profile and status banner while a map overlay is shown
        if (hasFragment(MapOverlayFragment::class.java.name)) {
            // Setting alpha to 0 marks the view as hidden by this fragment; onFullscreenChanged
            // restores only views whose alpha is 0 when fullscreen ends.
            if (elevationProfileView?.visibility == View.VISIBLE) {
                elevationProfileView?.alpha = 0f
                elevationProfileView?.visibility = View.GONE
            }
            if (statusBanner?.visibility == View.VISIBLE) {
                statusBanner?.alpha = 0f
                statusBanner?.visibility = View.GONE
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Save the content visibility flags:
        outState.putBoolean("map_snippet_shown", isMapSnippetShown)

        saveCameraPosition()

        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        // Registering with the map host delivers the MapHooks callbacks; unregistering in onStop
        // keeps them from reaching a stopped page.
        mapHost?.register(this)
    }

    override fun onStop() {
        super.onStop()
        mapHost?.unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val initialPosition: CameraPosition? = if (isCameraPersistenceEnabled()) {
            mapStateViewModel.getCameraPosition(fragmentClassName)
        } else {
            null
        }

        // With a stored position, readiness is reported only after the camera move has been
        // applied, with restored set to true. Otherwise it is reported at once, possibly before
        // the map is ready.
        if (initialPosition != null) {
            runWhenMapReady { mapInteraction ->
                applyInitialCameraPosition(initialPosition, savedInstanceState, mapInteraction)
            }
        } else {
            onMapInteractionReady(false, savedInstanceState)
        }

        // The snippet list is optional; layouts without this container skip the list and its back
        // stack handling.
        val container = view.findViewById<View>(com.zendelix.zugspitzregion.R.id.map_snippets_fragment_container)
        if (container != null) {
            snippetContainer = container

            // After recreation the child fragment manager restores the list under its tag, so the
            // lookup reuses it instead of adding a second one.
            snippetFragment =
                childFragmentManager.findFragmentByTag("map_snippet_fragment") as? MapSnippetListFragment

            // The list is added hidden; onSnippetFragmentAttached shows it and adds a back stack
            // entry so the back button can close it.
            if (snippetFragment == null && isFragmentReady()) {
                val config = ListConfig.builder()
                    .setOrientation(RecyclerView.HORIZONTAL)
                snippetFragment = MapSnippetListFragment.newInstance(config)

                snippetFragment?.let { fragment ->
                    childFragmentManager.beginTransaction()
                        .replace(container.id, fragment, "map_snippet_fragment")
                        .hide(fragment)
                        .commit()
                }
            }

            // Watches back stack changes for the snippet list tag, so popping the entry added when
            // showing it is noticed.
            val backStackListener = SnippetBackStackListener(this).forTag("map_snippet_fragment")
            snippetBackStackListener = backStackListener
            childFragmentManager.addOnBackStackChangedListener(backStackListener)
        }

        elevationProfileView =
            view.findViewById(com.zendelix.zugspitzregion.R.id.elevation_profile_view)
        recommendationsFilterBar =
            view.findViewById(com.zendelix.zugspitzregion.R.id.recommendations_filter_bar)
        statusBanner =
            view.findViewById(com.zendelix.zugspitzregion.R.id.feature_status_view)
        spotHeightsBanner =
            view.findViewById(com.zendelix.zugspitzregion.R.id.map_spot_height_view)

        // Applies the current map style's dark or light state once the map is available, before
        // any style change is reported through onMapStyleSelected.
        runWhenMapReady { mapInteraction ->
            applyMapDarkMode(mapInteraction)
        }
    }

    /**
     * Saves the current camera position in the [mapStateViewModel] if [isCameraPersistenceEnabled]
     * is true.
     */
    fun saveCameraPosition() {
        // The AtomicReference is a mutable holder the lambda can write into. A position is stored
        // only if the callback has run and set a value by the time it is read below; otherwise,
        // for example with no map host, nothing is stored.
        if (isCameraPersistenceEnabled()) {
            // Read the current camera position from the map:
            val cameraPosition: AtomicReference<CameraPosition?> = AtomicReference(null)
            mapHost?.withMapInteraction { mapInteraction ->
                storeCameraPosition(cameraPosition, mapInteraction)
            }

            cameraPosition.get()?.let { position ->
                mapStateViewModel.putCameraPosition(fragmentClassName, position)
            }
        }
    }

    override fun onSnippetFragmentClosed(
        fragment: MapSnippetListFragment,
        snippet: OoiSnippet,
        closedByTap: Boolean
    ) {
        // Cleared before the refresher runs so that the compass and the top padding in
        // mapUIConfiguration go back to their no-snippet values.
        isMapSnippetShown = false

        mapViewModel.clearSelectedSnippet()

        // A tap removes the list fragment entirely; any other close only hides the spot heights
        // banner and brings back a status banner hidden for them.
        if (closedByTap) {
            removeFragment(fragment, "map_snippet_fragment", true)
        } else {
            hideStatusBanner()
        }

        refresher?.update()
    }

    override fun onSnippetFragmentAttached(fragment: MapSnippetListFragment, snippet: OoiSnippet) {
        // Fragment transactions are skipped when the fragment is not ready to run them.
        if (!isFragmentReady()) {
            return
        }

        // Segment points never make the list visible, so isMapSnippetShown stays false for them.
        if (isSnippetDisplayable(snippet)) {
            isMapSnippetShown = true

            // The back stack entry lets the back button hide the list again, which the
            // SnippetBackStackListener then observes.
            childFragmentManager.beginTransaction()
                .show(fragment)
                .addToBackStack("map_snippet_fragment")
                .commit()

            refresher?.update()
        }
    }

    /**
     * Returns `false` for segment point snippets, which are not displayed, otherwise `true`.
     */
    fun isSnippetDisplayable(snippet: OoiSnippet): Boolean {
        // Only these three types are checked, and only an OtherSnippet carries the data type. An
        // IMAGE snippet that is not an OtherSnippet gives a null type and counts as displayable.
        if (snippet.type == OoiType.OTHER || snippet.type == OoiType.IMAGE
            || snippet.type == OoiType.DOCUMENT
        ) {
            if ((snippet as? OtherSnippet)?.data?.type == OtherSnippetData.Type.SEGMENT_POINT) {
                return false
            }
        }
        return true
    }

    /**
     * Called when the map switches between a dark and a light style.
     */
    open fun onDarkModeChanged(isDarkMap: Boolean) {
    }

    private fun applyInitialCameraPosition(
        initialPosition: CameraPosition?,
        savedInstanceState: Bundle?,
        mapInteraction: MapInteraction
    ) {
        // The map is asked to move the camera, and onMapInteractionReady runs in its completion
        // callback with restored = true.
        mapInteraction.moveCamera(initialPosition, true) { _, _ ->
            onMapInteractionReady(true, savedInstanceState)
        }
    }

    private fun applyMapDarkMode(mapInteraction: MapInteraction) {
        refreshMapTheme(mapInteraction.isDarkMap())
    }

    private fun storeCameraPosition(output: AtomicReference<CameraPosition?>, mapInteraction: MapInteraction) {
        output.set(mapInteraction.currentCameraPosition())
    }

    /**
     * Updates the snippet list with the loaded map items.
     */
    private fun updateSnippetList(mapItems: MapItems?) {
        // Updates arriving while the page is paused are dropped; the throttled observer delivers
        // the next change after resuming.
        if (!isResumed) {
            return
        }

        val fragment = snippetFragment
        // Changing a list whose state is already saved could fail or be lost, so that case is
        // skipped.
        if (fragment == null || fragment.isStateSaved) {
            return
        }

        val snippets = mapItems?.snippets?.filter { snippet ->
            isSnippetDisplayable(snippet)
        }

        // Check whether the targeted snippet is part of the snippet list:
        val targetedSnippet = mapViewModel.getSelectedSnippet()
        // Membership is checked against the view model's snippet list by id, not against the
        // filtered items just loaded.
        val containsTargetedSnippet = targetedSnippet != null
                && mapViewModel.getSnippetList().any { it.id == targetedSnippet.id }

        // Example: the targeted snippet has id 7 and the view model list holds ids 1, 2 and 3. The
        // list then shows only snippet 7 and it is opened unless it is already the current
        // snippet.
        if (targetedSnippet != null && !containsTargetedSnippet) {
            // Set only the targeted snippet itself:
            fragment.setSnippets(listOf(targetedSnippet))

            if (targetedSnippet != selectedSnippet) {
                showMapSnippet(targetedSnippet)
            }
        } else {
            // A null item list is passed on as null. In that case the hide branch below never runs
            // because contains gives null, not false.
            fragment.setSnippets(snippets)

            // Redirect depending on the given targeted snippet:
            if (targetedSnippet != null && targetedSnippet != selectedSnippet) {
                showMapSnippet(targetedSnippet)
            } else if (targetedSnippet == null && selectedSnippet != null
                && snippets?.contains(selectedSnippet) == false
            ) {
                // With no targeted snippet, a current snippet missing from the new items would
                // point at content that is no longer on the map, so the list is hidden.
                hideSnippetFragmentIfNeeded()
            }
        }
    }

    private fun updateStatusBannerVisibility(user: User?) {
        // Example: beacons enabled, audio guide disabled and a non-pro or null user give a
        // disabled, gone banner. With the audio guide enabled, the banner stays enabled for
        // everyone.
        val isProUser = user?.membership?.isProUser() == true
        if (!isProUser && !resources.getBoolean(R.bool.audioguide__enabled)) {
            statusBanner?.isEnabled = false
            statusBanner?.visibility = View.GONE
        } else {
            statusBanner?.setListener(this)
            // Enabled is the gate setStatusBannerVisible checks before changing visibility.
            statusBanner?.isEnabled = true
        }
    }

    override fun handleIntentExtras(intentData: Bundle): Boolean {
        // Both known actions return true even when their extras are incomplete, so the intent
        // counts as handled and is not passed to the superclass.
        when (intentData.getString("intent_action")) {
            "com.zendelix.showcase.SHOW_MAP_INTENT_ACTION" -> {
                val identifier = intentData.getString("base_map_identifier")
                val variant =
                    BaseMapStyle.Name.from(intentData.getString("base_map_variant_identifier"))
                val newBounds = intentData.getParcelable<LatLngBounds>("lat_lng_bounds")

                if (identifier == null || newBounds == null) {
                    // An intent missing either the base map id or the bounds is consumed without
                    // moving the map.
                    return true
                }

                // The base map is switched only in the completion callback, after the camera has
                // reached the new bounds.
                runWhenMapReady { mapInteraction ->
                    mapInteraction.animateToBbox(newBounds.toBbox(), true, -1.0) { interaction, _ ->
                        interaction.setBaseMap(identifier, variant)
                    }
                }
            }
            "com.zendelix.showcase.SHOW_SNIPPET_INTENT_ACTION" -> {
                val fragment = snippetFragment
                // A cluster sheet left open would cover the snippet that is about to be shown.
                fragment?.removeFragmentByTag("cluster_map_snippet_bottom_sheet")

                runWhenMapReady { mapInteraction -> applyCurrentSnippets(mapInteraction) }

                // Show the given snippet:
                intentData.getParcelable<OoiSnippetWrapper>("ooi_snippet")?.value()?.let { snippet ->
                    if (!showMapSnippet(snippet, true)) {
                        mapViewModel.addContextualSnippet(snippet)
                    }
                }
            }

            else -> return super.handleIntentExtras(intentData)
        }

        return true
    }

    /**
     * Opens the getting-there dialog for the selected snippet or handles the option [which]
     * chosen in it.
     */
    fun handleGettingThereDialogSelection(which: Int? = null) {
        // Nothing happens without a current snippet; otherwise the list is hidden first so the
        // dialog is not shown over it.
        val snippet = selectedSnippet
        if (snippet != null) {
            hideSnippetFragmentIfNeeded()

            // Null opens the dialog itself; a value is the option picked in it, forwarded from
            // onDialogResult.
            if (which != null) {
                GettingThereDialogs.instance.showSelectionDialog(this, snippet, which)
            } else {
                GettingThereDialogs.instance.showDialog(this, snippet)
            }
        }
    }

    private fun applyCurrentSnippets(mapInteraction: MapInteraction) {
        // Unlike addSnippetsToInteraction, no selected snippet id, request code or view model
        // content is passed to the builder here.
        mapInteraction.setMapItems(mapInteraction.mapItemsBuilder().withIds().withDefaults().clear())
    }

    private fun addSnippetsToInteraction(
        mapContent: MapViewModel.MapContent?,
        mapInteraction: MapInteraction
    ) {
        // The id of the current snippet, null when none, and the page's requestCode go into the
        // builder before the view model content is added. A null content leaves only the defaults.
        val itemsBuilder = mapInteraction.mapItemsBuilder()
            .clear()
            .withDefaults()
            .withIds(selectedSnippet?.id)
            .withRequestCode(requestCode)

        // Add all snippets, segments and detailed objects to the map.
        mapContent?.addTo(itemsBuilder)

        mapInteraction.setMapItems(itemsBuilder)
    }

    fun setMapInteractionEnabled(enable: Boolean) {
        mapHost?.setInteractionEnabled(enable)
    }

    override fun restoreMapInteraction() {
        setMapInteractionEnabled(true)
    }

    override fun onMapClick(fragment: MapFragment, point: LatLng): Boolean {
        // The click counts as consumed even when the route planner is disabled and routeToPoint
        // does nothing.
        routeToPoint(point)
        return true
    }

    override fun onLocationLongPress(fragment: MapFragment, location: Location) {
        // The login result is passed on as useGeocoder, so the address lookup for the pressed
        // location is used only for logged-in users.
        requireLogin {
            mapViewModel.addContextualSnippet(location.toApiLocation(), useGeocoder = it, isOwnPosition = true)
        }
    }

    /**
     * The `MapUiConfiguration` used by the map fragment child.
     */
    override val mapUIConfiguration: MapUiConfiguration
        get() {
            // Example: on a portrait tablet with elevation data the layer button is hidden and the
            // speed dial is GONE. With the snippet list shown, the top padding comes from the list
            // and the compass is off.
            val isCompactLayout = isBannerLayoutCompact()

            return super.mapUIConfiguration
                .toBuilder()
                .setScaleBarVisible(true)
                .setPaddingTop(
                    if (isMapSnippetShown) MapSnippetListFragment.paddingFor(context) else 0
                )
                .setCompassEnabled(!isMapSnippetShown)
                .setLayerButtonVisible(!isCompactLayout)
                .setSpeedDialVisibility(if (isCompactLayout) View.GONE else View.VISIBLE)
                .build()
        }

    /**
     * Returns `true` if the elevation profile has data and the device is a tablet in
     * portrait orientation.
     */
    fun isBannerLayoutCompact(): Boolean {
        // All three conditions must hold; a phone, landscape orientation or an empty profile gives
        // false.
        return elevationProfileView?.hasData() == true
                && DeviceUtils.isTablet(requireContext())
                && !DeviceUtils.isLandscape(requireActivity())
    }

    /**
     * Returns `true` if the fragment is showed in the bottom tabs bar navigation.
     */
    fun isBottomBarItemArgument(): Boolean {
        return arguments?.getBoolean("module_is_bottom_bar_item", false) == true
    }

    override fun onDialogResult(fragment: AlertDialogFragment, which: Int) {
        // Only results from the getting-there dialog are handled; other dialogs with this listener
        // are ignored.
        if ("map_module_getting_there_dialog" != fragment.tag) {
            return
        }

        // The finished dialog is removed before the selection opens the next dialog.
        removeFragmentByTag("map_module_getting_there_dialog")
        handleGettingThereDialogSelection(which)
    }

    // Map Hooks:
    override fun onTrackingModeChanged(fragment: MapFragment, mode: TrackingMode) {}

    override fun onMarkerInfoClick(fragment: MapFragment, key: String, marker: Marker) {}

    override fun onMarkerInfoWindowClick(fragment: MapFragment, key: String, marker: Marker) {}

    override fun onSegmentClick(fragment: MapFragment, segment: Segment, position: LatLng) {}

    override fun onSegmentLongClick(fragment: MapFragment, segment: Segment, position: LatLng) {}

    override fun onMarkerDragged(fragment: MapFragment, snippet: OoiSnippet, from: LatLng, to: LatLng) {
        // Keeps the spot heights banner in sync with the marker's new position while it is
        // dragged.
        spotHeightsBanner?.update(fragment, to.toApiLocation())
    }

    override fun onMarkerInfo(fragment: MapFragment, key: String, marker: Marker) {}

    override fun getMarkerInfoView(fragment: MapFragment, key: String, marker: Marker): View? {
        return null
    }

    // Callback for Hooks and Other Classes:
    fun handleGeoJsonMarkerClick(
        fragment: MapFragment,
        snippet: OoiSnippet,
        zoomToBounds: Boolean = true
    ) {
        // Images open in the gallery instead of the snippet list, wrapped as a one-element
        // collection; the cast assumes every IMAGE snippet is an ImageSnippet.
        when (snippet.type) {
            OoiType.IMAGE -> {
                // Images open in the gallery instead of the snippet list:
                val container = ImageGalleryFragment.newInstance(CollectionUtils.wrap(snippet as ImageSnippet))
                navigationDelegate.showFragment(container, null)
            }
            else -> {
                // Without a snippet list fragment the click has no effect. When the list cannot
                // show the snippet, it is added to the view model as a contextual snippet instead.
                snippetFragment?.apply {
                    if (!tryShowSnippet(snippet, zoomToBounds)) {
                        mapViewModel.addContextualSnippet(snippet)
                    }
                }
            }
        }
    }

    override fun onSnippetSelected(fragment: ListConfig, item: OoiSnippet) {
        // Selections inside the cluster sheet stay on the map page, with the sheet dismissed and
        // the map zooming to the item; selections from any other list open the details page.
        if (fragment.parentFragment?.tag == "cluster_map_snippet_bottom_sheet") {
            // Hide the bottom sheet and continue with our regular handling:
            (fragment.parentFragment as? ClusterSnippetSheet)?.dismiss()

            if (showMapSnippet(item, true)) {
                return
            }

            mapViewModel.addContextualSnippet(item)
        } else {
            // Open details page.
            OoiNavigator.openSnippetFromFragment(fragment, item)
        }
    }

    override fun onSnippetsClustered(
        fragment: MapFragment,
        location: LatLng,
        snippets: List<OoiSnippet>
    ) {
    }

    override fun onRouteDragged(
        fragment: MapFragment,
        snippet: OoiSnippet,
        from: LatLng,
        to: LatLng
    ) {
        // The route is rebuilt toward the drop point, like a map click there.
        routeToPoint(to)
    }

    // Banner Callbacks

    override fun onStatusBannerTypeSelected(
        currentFeatureStatusType: MapStatusBannerView.StatusType?
    ) {
        // A null or any other status type is ignored.
        when (currentFeatureStatusType) {
            MapStatusBannerView.StatusType.SHOW_AUDIO_GUIDE_STATUS -> {
                navigationDelegate.showFragment(AudioGuideFragment.newInstance(), null)
            }
            MapStatusBannerView.StatusType.SHOW_BUDDY_BEACON_STATUS -> {
                navigationDelegate.showFragment(BuddyBeaconFragment.newInstance(null), null)
            }
            else -> {}
        }
    }

    // Snippet Details Sheet for a Long Map Click
    override fun onSnippetDeselected(fragment: MapFragment, snippet: OoiSnippet?) {
        // Hides the spot heights banner, brings back a status banner hidden for it, then clears
        // the selection in both the list and the view model.
        hideStatusBanner()
        snippetFragment?.clearSelection()
        mapViewModel.clearSelectedSnippet()
    }

    override fun onSnippetInfoClicked(fragment: MapFragment, snippet: OoiSnippet) {
    }

    override fun onSnippetDragStart(fragment: MapFragment, snippet: OoiSnippet, from: LatLng): Boolean {
        // Returning true lets every snippet drag start.
        return true
    }

    override fun onSnippetSelected(fragment: MapFragment, snippet: OoiSnippet) {
        handleGeoJsonMarkerClick(fragment, snippet)
    }

    override fun onSnippetLongClick(fragment: MapFragment, snippet: OoiSnippet) {
    }

    override fun onSnippetsAtPointSelected(
        fragment: MapFragment,
        location: LatLng,
        snippets: List<OoiSnippet>
    ) {
        // Hands the list a copy, so later changes to the callback's list do not reach it.
        snippetFragment?.setSnippetsAtPoint(snippets.toList())
    }

    override fun onSnippetChanged(fragment: MapSnippetListFragment, snippet: OoiSnippet) {
        // A different snippet than the selected one clears the selection:
        if (snippet != mapViewModel.getSelectedSnippet()) {
            // Keeps the view model from holding a targeted snippet the user has paged away from;
            // otherwise updateSnippetList would keep reopening it.
            mapViewModel.clearSelectedSnippet()
        }
    }

    /**
     * Builds the action buttons shown for a snippet selected on the map.
     */
    override fun buildSnippetActionView(fragment: MapFragment, snippet: OoiSnippet): View? {
        // No actions without the route planner:
        if (!resources.getBoolean(R.bool.route_planner__enabled)) {
            return null
        }

        // Do not show any actions when a region / avalanche region is selected:
        if (snippet.type == OoiType.REGION || snippet.type == OoiType.AVALANCHE_REPORT
            || snippet.type == OoiType.CONDITION
        ) {
            return null
        }

        // Do not show for crossings, wintersports items and lifts:
        val dataType: OtherSnippetData.Type? = (snippet as? OtherSnippet)?.data?.type

        // Example: a buddy beacon shown for a pro user with beacons enabled gets no Start Here
        // button, a Send my beacon button and, if its type is OTHER, a Create button. An own
        // LOCATION snippet under the same conditions gets Start Here, Send my beacon and Create.
        // If beacon sending is not allowed, an own position gets no Next button, only Start Here
        // and Create.
        if (dataType != OtherSnippetData.Type.CROSSING
            && snippet.type != OoiType.MOUNTAIN_LIFT
            && snippet.type != OoiType.SKI_RUN
            && snippet.type != OoiType.CROSS_COUNTRY_SKI_RUN
            && snippet.type != OoiType.WINTER_HIKING_TRACK
            && snippet.type != OoiType.SNOW_SHOEING_TRACK
            && snippet.type != OoiType.SLEDGING_TRACK
        ) {
            // Spot heights for the selected point take the banner area, which is why the status
            // banner is hidden next.
            spotHeightsBanner?.apply {
                visibility = View.VISIBLE
                update(fragment, snippet.point)
            }

            // Hide the status banner while the spot heights are shown:
            if (statusBanner?.visibility == View.VISIBLE) {
                // Remembered so hideStatusBanner shows the banner again only when it was hidden
                // here.
                statusBannerHidden = true
                setStatusBannerVisible(false)
            }

            val context = requireContext()
            // Buttons are added left to right, with spaces between them.
            val buttonLayout: LinearLayout = DeviceUtils.createButtonLayout(context)

            // Do not show the "Start Here" button if this is a ski resort or a buddy beacon.
            val isBuddyBeaconSnippet = isOtherType(snippet, OtherSnippetData.Type.BUDDY_BEACON)
            val showStartButton: Boolean = snippet.type != OoiType.SKIRESORT && !isBuddyBeaconSnippet

            if (showStartButton) {
                val startButton = DeviceUtils.createButton(context, R.string.start_here)
                startButton.setOnClickListener { onStartHereClicked(snippet, it) }
                buttonLayout.addView(startButton)

                buttonLayout.addView(DeviceUtils.createSpace(context))
            }

            val isBuddyBeaconEnabled = resources.getBoolean(R.bool.buddy_beacon__enabled)
            // Pro users, or purchases available. Because `or` does not short-circuit,
            // `PurchaseManager.isEnabled` is always called. For example, a null user with
            // purchases available still gives true.
            val isBuddyBeacon =
                (UserViewModel[this].value?.membership?.isProUser() == true) or
                        PurchaseManager.isEnabled(requireContext())

            // Check whether this location is your own location or not:
            val isOwnPosition =
                if (isOtherType(snippet, OtherSnippetData.Type.LOCATION)) {
                    val location =
                        (snippet as? OtherSnippet)?.data as? LocationSnippetData
                    // Only a LOCATION snippet whose data reports its own position counts; a
                    // missing or differently typed payload gives false.
                    location?.isOwnPosition == true
                } else false

            if (isBuddyBeaconEnabled && isBuddyBeacon && (isOwnPosition || isBuddyBeaconSnippet)) {
                val sharedBeaconButton =
                    DeviceUtils.createButton(context, R.string.buddybeacon_send_my_beacon)
                sharedBeaconButton.setOnClickListener { onBuddyBeaconSendClicked(snippet, it) }
                buttonLayout.addView(sharedBeaconButton)

                buttonLayout.addView(DeviceUtils.createSpace(context))
            } else if (!isOwnPosition) {
                val nextButton = DeviceUtils.createButton(context, R.string.tourplanner_next)
                nextButton.setOnClickListener { onGettingThereClicked(it) }
                buttonLayout.addView(nextButton)
            }

            // Button to create a new point:
            if (snippet.type == OoiType.OTHER || isOwnPosition) {
                buttonLayout.addView(DeviceUtils.createSpace(context))

                val createButton = DeviceUtils.createButton(context, R.string.poi_create)
                createButton.setOnClickListener { onPoiCreateClicked(snippet, it) }
                buttonLayout.addView(createButton)
            }

            return buttonLayout
        }

        return null
    }

    override fun setStatusBannerVisible(show: Boolean) {
        // A disabled or missing banner is never shown or hidden here; updateStatusBannerVisibility
        // and onFullscreenChanged set the enabled state.
        if (statusBanner?.isEnabled != true) {
            return
        }

        // Visibility is written only when it actually changes.
        if (show && statusBanner?.visibility != View.VISIBLE) {
            statusBanner?.visibility = View.VISIBLE
        } else if (!show && statusBanner?.visibility != View.GONE) {
            statusBanner?.visibility = View.GONE
        }
    }

    override fun onFullscreenChanged(fragment: MapFragment, event: MapEvent) {
        if (!isFragmentReady()) {
            return
        }

        // Entering fullscreen hides the elevation profile only while a map overlay is shown, and
        // hides the banner only when the map is not locked, marking each with alpha 0.
        if (event === MapEvent.FULLSCREEN_ENABLED) {
            if (elevationProfileView?.visibility == View.VISIBLE
                && hasFragment(MapOverlayFragment::class.java.name)
            ) {
                elevationProfileView?.alpha = 0f
                elevationProfileView?.visibility = View.GONE
            }

            if (statusBanner?.visibility == View.VISIBLE && !fragment.isMapLocked()) {
                statusBanner?.alpha = 0f
                statusBanner?.visibility = View.GONE
            }
        } else if (event === MapEvent.FULLSCREEN_DISABLED) {
            // Leaving fullscreen restores exactly the views marked with alpha 0, including those
            // hidden in onResume.
            if (elevationProfileView?.alpha == 0f) {
                elevationProfileView?.alpha = 1f
                elevationProfileView?.visibility = View.VISIBLE
            }

            if (statusBanner?.alpha == 0f) {
                statusBanner?.alpha = 1f
                statusBanner?.visibility = View.VISIBLE
            }
        }

        // A locked map disables the banner, so setStatusBannerVisible then leaves it alone.
        statusBanner?.isEnabled = !fragment.isMapLocked()
    }

    fun showMapSnippet(snippet: OoiSnippet, zoomToBounds: Boolean = false): Boolean {
        // False when there is no list fragment; callers then fall back to addContextualSnippet.
        return snippetFragment?.showSnippet(snippet, zoomToBounds) ?: false
    }

    override fun onOpenFeature(fragment: KnowledgePageSliderDialogFragment) {
        // Only the beacon knowledge pages dialog is handled here, by opening the beacon page.
        if ("dialog_bubbybeacon_sending_knowledgepages" == fragment.tag) {
            BuddyBeaconNavigator.openBuddyBeacon(this, null, true)
        }
    }

    override fun onCloseDialog(fragment: KnowledgePageSliderDialogFragment) {
        if ("dialog_bubbybeacon_sending_knowledgepages" == fragment.tag) {
            // Records that the beacon knowledge pages were seen when that dialog closes.
            PreferenceStore(fragment.requireContext())
                .markShown("buddybeacon_knowledgepages")
        }
    }

    fun hideSnippetFragmentIfNeeded() {
        snippetFragment?.hide(true)
    }

    private fun onPoiCreateClicked(snippet: OoiSnippet, view: View) {
        // The callback receives whether the user is logged in. Only then is the tour planner
        // opened with the snippet's point; otherwise the login page targets the route planner.
        requireLogin {
            if (it) {
                hideSnippetFragmentIfNeeded()
                navigationDelegate.showFragment(
                    TourPlannerModuleFragment.newInstanceWithPoints(snippet.point, null),
                    null
                )
            } else {
                OoiNavigator.showLoginOrRegistrationPageForTarget(this, target = NavItemType.ROUTE_PLANNER)
            }
        }
    }

    private fun onStartHereClicked(snippet: OoiSnippet, view: View) {
        // The list is hidden before the route planner opens with the snippet's point as its start.
        hideSnippetFragmentIfNeeded()
        OoiNavigator.openRoutePlannerWithPoints(navigationDelegate, snippet.point, null)
    }

    private fun onBuddyBeaconSendClicked(snippet: OoiSnippet, view: View) {
        // Collects the beacon message's user id; if any step is missing, sendBeacon receives an
        // empty list.
        val buddyBeacon = (snippet as? OtherSnippet)
            ?.data
            ?.let { it as? BuddyBeaconSnippetData }
            ?.buddyBeacon
            ?.let { it.message?.userId }

        BuddyBeaconNavigator.sendBeacon(this, listOfNotNull(buddyBeacon))
    }

    private fun onGettingThereClicked(view: View) {
        // Only when the getting-there dialog is not shown yet:
        if (!GettingThereDialogs.instance.isDialogShown(this, "map_module_getting_there_dialog")) {
            handleGettingThereDialogSelection()
        }
    }

    override fun onMapStyleSelected(fragment: MapFragment, map: SelectedMap) {
        // Update the dark mode when the selected map was changed:
        refreshMapTheme(map.isDarkMode(requireContext()))
    }

    /**
     * refreshes the map page state using the current dark mode situation
     */
    fun refreshMapTheme(isDarkMap: Boolean) {
        // A theme change reported while the fragment is detached, has no view or context, or has
        // already saved its state is dropped instead of reaching onDarkModeChanged.
        if (!isDetached && !isStateSaved && context != null && view != null) {
            onDarkModeChanged(isDarkMap)
        }
    }

    fun hideStatusBanner() {
        // The spot heights banner is always hidden; the status banner comes back only if
        // buildSnippetActionView hid it.
        spotHeightsBanner?.visibility = View.GONE

        if (statusBannerHidden) {
            statusBannerHidden = false
            setStatusBannerVisible(true)
        }
    }

    // Snippet Navigation Methods

    fun routeToPoint(location: LatLng) {
        // With the route planner disabled, map clicks and route drags have no effect.
        if (resources.getBoolean(R.bool.route_planner__enabled)) {
            // Clears the route state before the new point is added and the snippet list is hidden.
            RouteHelper.clear(context)
            hideSnippetFragmentIfNeeded()

            // Create a snippet for the clicked point:
            requireLogin { isLoggedIn ->
                mapViewModel.addContextualSnippet(location.toApiLocation(), useGeocoder = isLoggedIn)
            }
        }
    }
}
