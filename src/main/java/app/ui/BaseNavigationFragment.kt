package app.ui

import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.core.util.Pair
import androidx.core.view.doOnLayout
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.ViewModelProvider
import app.menu.NavItemType
import app.menu.OoiNavigator
import app.viewmodel.MapViewModel
import com.mapbox.mapboxsdk.annotations.Marker
import com.mapbox.mapboxsdk.geometry.LatLng
import com.zendelix.sdk.objects.geojson.edit.Segment
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.showcase.AppEvents
import com.zendelix.showcase.framework.BottomSheet
import com.zendelix.showcase.framework.ModuleFragment
import com.zendelix.showcase.MainActivity
import com.zendelix.showcase.map.LocateButtonState
import com.zendelix.showcase.map.MapAppearance
import com.zendelix.showcase.map.MapBoxFragment
import com.zendelix.showcase.map.MapFragment
import com.zendelix.showcase.map.MapOptions
import com.zendelix.showcase.map.SpeedDialMenu
import com.zendelix.showcase.map.TrackingMode
import dialogs.AlertDialogFragment
import ec.DimensionUtils
import mapdata.GeoJsonFeature
import maps.SelectedMap
import java.util.function.Consumer

/**
 * A screen shown over the app's map, with tabs that switch between its list (the content view)
 * and the map. It hands the map its paddings ([buildMapOptions]), reaches the map's interaction
 * and the shared [MapViewModel], and gets the map's events through the open `on...` hooks.
 */
abstract class BaseNavigationFragment : ModuleFragment(), AlertDialogFragment.DialogClickListener,
    Toolbar.OnMenuItemClickListener {

    /**
     * The bottom sheet of the hosting activity that holds the screen; the activity implements it.
     */
    interface BottomSheetController {
        /** Lays the sheet out again after the screen's views changed in size or visibility. */
        fun update()

        /** Opens the app's main menu. */
        fun openMenu()
    }

    private var navigationTabs: NavigationTabs? = null
    private var tabProvider: TabProvider? = null
    private var tabSelectedListener: TabProvider.OnTabSelectedListener? = null
    private var contentView: View? = null
    private var toolbar: Toolbar? = null
    private var mapDisabled = false
    private var speedDialMenu: SpeedDialMenu? = null
    private var snippetDetails: View? = null

    // region Tabs

    /**
     * The screen's tabs when it shows no tab bar of its own; none by default.
     */
    open fun createNavigationTabs(): NavigationTabs? = null

    /**
     * The tabs the screen shows; by default those of [createNavigationTabs].
     */
    open fun createTabProvider(): TabProvider = navigationTabs()

    /**
     * The key of the tab that shows the map.
     */
    open fun getMapTabKey(): String? = MAP_TAB

    /**
     * The tab selected when the screen opens; null for the first one.
     */
    open fun getInitialTabTag(): String? = null

    fun navigationTabs(): NavigationTabs = navigationTabs
        ?: (createNavigationTabs() ?: NavigationTabs(emptyList())).also { tabs ->
            navigationTabs = tabs
        }

    fun getTabProvider(): TabProvider = tabProvider ?: createTabProvider().also { provider ->
        tabProvider = provider
        provider.setOnTabSelectedListener { tag, previousTag, fromUser ->
            applyTabSelection()
            tabSelectedListener?.onTabSelected(tag, previousTag, fromUser)
        }
        getInitialTabTag()?.let { provider.select(it, false) }
    }

    fun setOnTabSelectedListener(listener: TabProvider.OnTabSelectedListener?) {
        tabSelectedListener = listener
    }

    /**
     * Whether the map tab is selected, so the map fills the screen instead of the list.
     */
    fun isMapVisible(): Boolean {
        val mapKey = getMapTabKey() ?: return false
        return !mapDisabled && getTabProvider().isSelected(mapKey)
    }

    /**
     * Selects the map tab.
     */
    fun expandMap() {
        val mapKey = getMapTabKey() ?: return
        if (!mapDisabled) getTabProvider().select(mapKey, false)
    }

    fun isMapDisabled(): Boolean = mapDisabled

    /**
     * Takes the map tab away: the screen stays on its details.
     */
    fun disableMapTab() {
        mapDisabled = true
        invalidateTabs()
    }

    /**
     * Shows the screen again for the tab selected (and leaves a disabled map tab).
     */
    fun invalidateTabs() {
        val mapKey = getMapTabKey()
        val provider = getTabProvider()
        if (mapDisabled && mapKey != null && provider.isSelected(mapKey)) {
            navigationTabs().tabs.firstOrNull { it.key != mapKey }?.let { provider.select(it.key, false) }
        }
        applyTabSelection()
    }

    /**
     * Called when the details (not the map) are shown.
     */
    open fun onDetailsTabShown() {}

    /**
     * Whether the screen shows items of its own on the map besides its main one.
     */
    open fun displaysSubOois(): Boolean = false

    private fun applyTabSelection() {
        contentView?.visibility = if (isMapVisible()) View.GONE else View.VISIBLE
        snippetDetails?.visibility = if (isMapVisible()) View.VISIBLE else View.GONE
        updateMapOptions()
        getSpeedDial().update()
        bottomSheetController()?.update()
    }

    // endregion

    // region Views

    /**
     * Keeps [view] as the screen's list; it is hidden while the map tab is selected.
     */
    fun attachContentView(view: View?) {
        contentView = view
        setupRootView(view)
        view?.visibility = if (isMapVisible()) View.GONE else View.VISIBLE
    }

    /**
     * Keeps the toolbar set up, so that [setTitle] titles it, and hands its item taps to
     * [onMenuItemClick].
     */
    override fun setupToolbar(toolbar: Toolbar?) {
        this.toolbar = toolbar
        super.setupToolbar(toolbar)
        toolbar?.setOnMenuItemClickListener(this)
    }

    fun setTitle(title: String?) {
        toolbar?.title = title
    }

    /**
     * The header shown over the map by the hosting activity; null without one.
     */
    fun getHeaderState(): BottomSheet.BottomSheetState? = (activity as? BottomSheet)?.getHeaderState()

    /**
     * Called while the sheet holding the screen is dragged: which [handle], how far it is
     * expanded (0..1), its offset (px) and its orientation.
     */
    open fun onDrawerSlide(handle: Int, expandFactor: Float, offset: Float, orientation: Int) {}

    /**
     * Opens screens for this one and closes it.
     */
    inner class ScreenNavigator {
        fun push(fragment: Fragment, sharedElements: List<Pair<View, String>>?) =
            navigationDelegate.navigateTo(fragment, sharedElements)

        fun pop() = closeFragment()

        /**
         * Opens the navigation item [type] with [intent]; false when there is none for it.
         */
        fun navigateTo(type: NavItemType, intent: Intent?): Boolean = navigationDelegate.openNavItem(type, intent)
    }

    fun getNavigator(): ScreenNavigator = ScreenNavigator()

    fun bottomSheetController(): BottomSheetController? = activity as? BottomSheetController

    fun dismissDialogByTag(tag: String) {
        if (!isAdded) return
        (childFragmentManager.findFragmentByTag(tag) as? DialogFragment)?.dismissAllowingStateLoss()
    }

    /**
     * Pops the child back stack entry [tag] (with what lies on it), or hides [fragment] when it is
     * not on the back stack.
     */
    fun closeFragment(fragment: Fragment?, tag: String) {
        if (!isAdded || isStateSaved) return
        val manager = childFragmentManager
        val onStack = (0 until manager.backStackEntryCount).any { manager.getBackStackEntryAt(it).name == tag }
        if (onStack) {
            manager.popBackStack(tag, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE)
        } else if (fragment != null && fragment.isAdded && !fragment.isHidden) {
            manager.beginTransaction().hide(fragment).commit()
        }
    }

    // endregion

    // region Map

    fun currentMapState(): MapFragment? =
        activity?.supportFragmentManager?.fragments?.filterIsInstance<MapFragment>()?.firstOrNull()

    /**
     * Runs [block] with the map's interaction once the map is ready; never without a map.
     */
    fun withMapInteraction(block: (MapBoxFragment.MapInteraction) -> Unit) {
        currentMapState()?.withMapInteraction { interaction -> interaction?.let(block) }
    }

    fun withMap(consumer: Consumer<MapBoxFragment.MapInteraction>) = withMapInteraction { consumer.accept(it) }

    /**
     * Puts the screen's items on the map.
     */
    inner class MapLayer {
        fun setOois(oois: List<OoiDetailed>) = mapViewModel().setDetailedData(oois)

        fun setRelatedOois(snippets: List<OoiSnippet>) = mapViewModel().setSnippets(snippets, null)

        /**
         * Photos and waypoints (snippets) with the features they are drawn as.
         */
        fun setMediaPoints(points: Map<Any, GeoJsonFeature?>) = mapViewModel().mergeSnippetData(
            points.entries.mapNotNull { (item, feature) -> (item as? OoiSnippet)?.let { it to listOfNotNull(feature) } }.toMap())
    }

    fun getMapLayer(): MapLayer = MapLayer()

    /**
     * What the map's speed-dial button offers for this screen.
     */
    open fun createSpeedDialMenu(): SpeedDialMenu {
        val context = context
        val size = if (context != null) DimensionUtils.dpToPx(context, 56f) else 0
        return SpeedDialMenu.builder()
            .enabled(true)
            .mapVisible(isMapVisible())
            .itemHeight(size)
            .width(size)
            .bottomOffset(if (context != null) DimensionUtils.dpToPx(context, 16f) else 0)
            .build()
    }

    /**
     * The speed dial as the screen last made it.
     */
    fun currentSpeedDialMenu(): SpeedDialMenu? = speedDialMenu

    inner class SpeedDial {
        /**
         * Makes the speed dial's menu anew and has the main screen hand it to the map.
         */
        fun update() {
            if (!isAdded) return
            speedDialMenu = createSpeedDialMenu()
            (activity as? MainActivity)?.update()
        }
    }

    fun getSpeedDial(): SpeedDial = SpeedDial()

    /**
     * The map shows the speed dial's menu while it is enabled.
     */
    override fun getMapAppearance(): MapAppearance {
        val menu = speedDialMenu ?: createSpeedDialMenu().also { speedDialMenu = it }
        return MapAppearance(menuResId = menu.menuRes.takeIf { menu.isEnabled && it != 0 })
    }

    /**
     * The map's content, shared by the screens of the activity.
     */
    fun mapViewModel(): MapViewModel = ViewModelProvider(requireActivity()).get(MapViewModel::class.java)

    open fun buildMapOptions(): MapOptions = MapOptions.builder()
        .setPaddingTop(toolbar?.height ?: 0)
        .build()

    /**
     * Hands the map the paddings of [buildMapOptions].
     */
    fun updateMapOptions() {
        if (!isAdded || !showsMapFragment()) return
        val options = buildMapOptions()
        currentMapState()?.updatePadding(options.paddingLeft, options.paddingTop, options.paddingRight, options.paddingBottom, 0)
    }

    /**
     * Whether the map is shown behind the screen.
     */
    open fun showsMapFragment(): Boolean = false

    /**
     * Called when the screen comes to the front over the map.
     */
    open fun attachMapInteraction() {
        updateMapOptions()
    }

    /**
     * Whether the map takes touches while the screen is shown.
     */
    open fun isMapInteractive(): Boolean = true

    /**
     * Whether the skyline (the peak finder) and the camera are hidden, as the screen's
     * "hide_skyline" argument says.
     */
    fun isSkylineHidden(): Boolean = arguments?.getBoolean(ARG_HIDE_SKYLINE) == true

    fun isBottomNavigationVisible(): Boolean = showsBottomBar() && currentMapState()?.isFullscreen() != true

    open fun onMapActionPerformed(mapFragment: MapFragment, mapEvent: MapFragment.MapEvent) {
        onMapEvent(mapFragment, mapEvent)
        if (mapEvent == MapFragment.MapEvent.FULLSCREEN_ENABLED || mapEvent == MapFragment.MapEvent.FULLSCREEN_DISABLED) {
            updateMapOptions()
        }
    }

    open fun onTrackingModeChanged(mapFragment: MapFragment, trackingMode: TrackingMode) {}

    /**
     * An event of the map, also told by [onMapActionPerformed].
     */
    open fun onMapEvent(mapFragment: MapFragment, event: MapFragment.MapEvent) {}

    /**
     * A snippet tapped on the map; by default it becomes the map's selection, and its card shows.
     */
    open fun onSnippetClicked(mapFragment: MapFragment, snippet: OoiSnippet) {
        mapViewModel().addContextualSnippet(snippet, false)
    }

    /**
     * An item tapped on the map opens as its type has it: an item its detail page, a waypoint its coordinates.
     */
    open fun onOoiClicked(mapFragment: MapFragment, snippet: OoiSnippet) {
        OoiNavigator.openSnippet(this, snippet, null)
    }

    /**
     * A place picked on the map (a position and its name).
     */
    open fun onLocationSelected(location: ApiLocation, name: String?) {}

    /**
     * The view shown under a selected snippet; none by default.
     */
    open fun createSnippetView(mapFragment: MapFragment, ooiSnippet: OoiSnippet): View? = null

    /**
     * A click on the map; true when the screen consumed it.
     */
    open fun onMapClick(mapFragment: MapFragment, latLng: LatLng): Boolean = false

    open fun applyMapTheme(useDarkMap: Boolean) {}

    /**
     * Shows the card of [snippet], the map's selection, under the toolbar's bar (hidden while
     * another tab than the map is chosen): its title, then [createSnippetView]; a tap on it opens
     * it ([onOoiClicked]). Null takes the card away.
     */
    private fun showSnippetDetails(root: ViewGroup, mapFragment: MapFragment, snippet: OoiSnippet?) {
        // A card built again keeps the shown one's visibility, which the tab selection sets; a new one shows on the map tapped.
        val shown = snippetDetails?.visibility ?: View.VISIBLE
        snippetDetails?.let { root.removeView(it) }
        snippetDetails = snippet?.let {
            LinearLayout(root.context).apply {
                orientation = LinearLayout.VERTICAL
                setBackgroundColor(android.graphics.Color.WHITE)
                DimensionUtils.dpToPx(context, 12f).let { setPadding(it, it, it, it) }
                addView(TextView(context).apply { text = snippet.title })
                createSnippetView(mapFragment, snippet)?.let { addView(it) }
                setOnClickListener { onOoiClicked(mapFragment, snippet) }
                visibility = shown
                root.addView(this, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                // Under the bar once it is laid out: a view made again (after back) isn't yet.
                (toolbar?.parent as? View)?.doOnLayout { bar -> updateLayoutParams<ViewGroup.MarginLayoutParams> { topMargin = bar.bottom } }
            }
        }
    }

    /**
     * Takes the selected snippet off the map.
     */
    fun hideSnippetDetails() {
        if (isAdded) mapViewModel().clearSelection()
    }

    // endregion

    // region Search

    open fun supportsSearch(): Boolean = false

    open fun isSearchVisible(): Boolean = supportsSearch()

    // endregion

    // region Back and close

    /**
     * True when the screen handled the back button.
     */
    open fun interceptBackPress(): Boolean = false

    override fun handleBackPressed(): Boolean = interceptBackPress() || childFragmentManager.popBackStackImmediate()

    open fun onCloseRequested() {
        closeFragment()
    }

    // endregion

    /**
     * Whether the screen is logged for analytics from its "tracking_screen" argument by this base;
     * a screen without it logs itself.
     */
    fun hasTrackingFeature(): Boolean = arguments?.getString(ARG_TRACKING_SCREEN) != null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.getString(ARG_TRACKING_SCREEN)?.let { AppEvents.logScreen(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getTabProvider()
        contentView?.visibility = if (isMapVisible()) View.GONE else View.VISIBLE
        // The screen's map layer (its items, tracks and selection) goes on the map while its view lives, the selection's card over it.
        val model = mapViewModel()
        model.content.observe(viewLifecycleOwner) { content ->
            withMapInteraction { map ->
                if (this@BaseNavigationFragment.view == null) return@withMapInteraction
                map.setMapItems(content.addTo(map.mapItemsBuilder().clear().withDefaults().withIds(model.getSelectedSnippet()?.id)))
            }
            val mapFragment = currentMapState()
            if (view is ViewGroup && mapFragment != null) showSnippetDetails(view, mapFragment, model.getSelectedSnippet())
        }
    }

    /**
     * Hands the activity's map events to the screen's `on...` hooks while it is started.
     */
    private val mapListener = object : MapFragment.MapFragmentListener {
        override fun onMapTypeChanged(fragment: MapFragment, buttonState: LocateButtonState) =
            fragment.withMapInteraction { map -> map?.getTrackingMode()?.let { onTrackingModeChanged(fragment, it) } }
        override fun onSnippetClick(fragment: MapFragment, snippet: OoiSnippet) = onSnippetClicked(fragment, snippet)
        override fun onMapClicked(fragment: MapFragment, at: LatLng): Boolean = onMapClick(fragment, at)
        override fun onMapEvent(fragment: MapFragment, event: MapFragment.MapEvent) = onMapActionPerformed(fragment, event)
        override fun shouldInterceptSnippet(fragment: MapFragment, snippet: OoiSnippet, at: LatLng): Boolean = isMapInteractive()
        override fun getSnippetView(fragment: MapFragment, snippet: OoiSnippet): View? = createSnippetView(fragment, snippet)
        override fun onMarkerClick(fragment: MapFragment, tag: String, marker: Marker) {}
        override fun onMarkerSelected(fragment: MapFragment, tag: String, marker: Marker) {}
        override fun onMarkerInfoClick(fragment: MapFragment, tag: String, marker: Marker) {}
        override fun onSegmentClick(fragment: MapFragment, segment: Segment, latLng: LatLng) {}
        override fun onSegmentLongClick(fragment: MapFragment, segment: Segment, latLng: LatLng) {}
        override fun onSnippetCallout(fragment: MapFragment, snippet: OoiSnippet) {}
        override fun onSnippetSelected(fragment: MapFragment, snippet: OoiSnippet, from: LatLng, to: LatLng) {}
        override fun onSnippetDeselected(fragment: MapFragment, snippet: OoiSnippet?) {}
        override fun onSnippetDragEnd(fragment: MapFragment, snippet: OoiSnippet, position: LatLng, origin: LatLng) {}
        override fun onSnippetInfoClick(fragment: MapFragment, snippet: OoiSnippet) {}
        override fun onLocationChanged(fragment: MapFragment, location: Location) {}
        override fun onMapLongClick(fragment: MapFragment, at: LatLng, snippets: List<OoiSnippet>) {}
        // Of the items at one spot, the nearest is the one tapped.
        override fun onMapClickWithSnippets(fragment: MapFragment, at: LatLng, snippets: List<OoiSnippet>) =
            onSnippetClicked(fragment, snippets.first())
        override fun getInfoWindow(fragment: MapFragment, tag: String, marker: Marker): View? = null
        override fun onMapStyleChanged(fragment: MapFragment, selectedMap: SelectedMap) {}
    }

    override fun onStart() {
        super.onStart()
        (activity as? MainActivity)?.addMapListener(mapListener)
    }

    override fun onStop() {
        super.onStop()
        (activity as? MainActivity)?.removeMapListener(mapListener)
    }

    override fun onResume() {
        super.onResume()
        if (showsMapFragment()) {
            attachMapInteraction()
        }
    }

    override fun onDestroy() {
        navigationTabs?.destroy()
        navigationTabs = null
        tabProvider?.setOnTabSelectedListener(null)
        tabProvider = null
        super.onDestroy()
    }

    override fun onDestroyView() {
        tabProvider?.setOnTabSelectedListener(null)
        tabProvider = null
        contentView = null
        toolbar = null
        snippetDetails = null
        super.onDestroyView()
    }

    override fun onDialogResult(dialog: AlertDialogFragment, which: Int) {}

    override fun onMenuItemClick(item: MenuItem): Boolean = false

    companion object {
        const val ARG_HIDE_SKYLINE = "hide_skyline"
        const val ARG_TRACKING_SCREEN = "tracking_screen"
        const val MAP_TAB = "navigation_item_map"
    }
}
