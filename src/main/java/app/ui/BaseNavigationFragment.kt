package app.ui

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.viewmodel.MapViewModel
import com.mapbox.mapboxsdk.geometry.LatLng
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.showcase.AppEvents
import com.zendelix.showcase.framework.ModuleFragment
import com.zendelix.showcase.map.MapBoxFragment
import com.zendelix.showcase.map.MapFragment
import com.zendelix.showcase.map.MapOptions
import com.zendelix.showcase.map.TrackingMode
import dialogs.AlertDialogFragment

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
    private var contentView: View? = null
    private var toolbar: Toolbar? = null

    // region Tabs

    /**
     * The screen's tabs; none by default.
     */
    open fun createNavigationTabs(): NavigationTabs? = null

    /**
     * The key of the tab that shows the map.
     */
    open fun getMapTabKey(): String? = null

    fun navigationTabs(): NavigationTabs = navigationTabs
        ?: (createNavigationTabs() ?: NavigationTabs(emptyList())).also { tabs ->
            navigationTabs = tabs
            tabs.onSelectionChanged = { onTabSelected() }
        }

    /**
     * Whether the map tab is selected, so the map fills the screen instead of the list.
     */
    fun isMapVisible(): Boolean {
        val mapKey = getMapTabKey() ?: return false
        return navigationTabs().selectedKey == mapKey
    }

    private fun onTabSelected() {
        contentView?.visibility = if (isMapVisible()) View.GONE else View.VISIBLE
        updateMapOptions()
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
     * Titles the toolbar and gives it the back arrow.
     */
    fun applyToolbarStyle(toolbar: Toolbar?) {
        this.toolbar = toolbar
        setupToolbar(toolbar)
    }

    fun setTitle(title: String?) {
        toolbar?.title = title
    }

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

    /**
     * The map's content, shared by the screens of the activity.
     */
    fun mapViewModel(): MapViewModel = ViewModelProvider(requireActivity()).get(MapViewModel::class.java)

    open fun buildMapOptions(): MapOptions = MapOptions.builder()
        .setPaddingTop(toolbar?.height ?: 0)
        .setPaddingBottom(if (!isMapVisible()) contentView?.height ?: 0 else 0)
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
        if (mapEvent == MapFragment.MapEvent.FULLSCREEN_ENABLED || mapEvent == MapFragment.MapEvent.FULLSCREEN_DISABLED) {
            updateMapOptions()
        }
    }

    open fun onTrackingModeChanged(mapFragment: MapFragment, trackingMode: TrackingMode) {}

    /**
     * A snippet tapped on the map opens its detail page.
     */
    open fun onSnippetClicked(mapFragment: MapFragment, snippet: OoiSnippet) {
        navigationDelegate.navigateTo(OoiDetailFragment.newInstanceWithDefaultMode(snippet), null)
    }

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

    override fun handleBackPressed(): Boolean = interceptBackPress()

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

    override fun onResume() {
        super.onResume()
        if (showsMapFragment()) {
            attachMapInteraction()
        }
    }

    override fun onDestroy() {
        navigationTabs?.destroy()
        navigationTabs = null
        super.onDestroy()
    }

    override fun onDestroyView() {
        contentView = null
        toolbar = null
        super.onDestroyView()
    }

    override fun onDialogResult(dialog: AlertDialogFragment, which: Int) {}

    override fun onMenuItemClick(item: MenuItem): Boolean = false

    companion object {
        const val ARG_HIDE_SKYLINE = "hide_skyline"
        const val ARG_TRACKING_SCREEN = "tracking_screen"
    }
}
