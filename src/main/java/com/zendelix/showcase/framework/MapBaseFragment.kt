package com.zendelix.showcase.framework

import android.location.Location
import android.view.View
import androidx.fragment.app.Fragment
import com.mapbox.mapboxsdk.annotations.Marker
import com.mapbox.mapboxsdk.geometry.LatLng
import com.zendelix.sdk.objects.geojson.edit.Segment
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.showcase.map.MapBoxFragment
import com.zendelix.showcase.map.MapFragment
import com.zendelix.showcase.map.MapUiConfiguration
import com.zendelix.showcase.map.TrackingMode
import maps.SelectedMap

/**
 * The base of the screens that work on the app's map: they reach the map through the activity
 * that holds it (a [MapHost]) and hear its events as [MapHooks] while they are started.
 */
open class MapBaseFragment : ModuleFragment() {

    /**
     * The activity that holds the map.
     */
    interface MapHost {
        fun register(hooks: MapHooks)

        fun unregister(hooks: MapHooks)

        /**
         * Runs [block] with the map's interaction once the map is ready.
         */
        fun withMapInteraction(block: (MapBoxFragment.MapInteraction) -> Unit)

        fun setInteractionEnabled(enabled: Boolean)
    }

    /**
     * Lays the activity out again (bottom bar, map padding) after the screen changed what it
     * shows.
     */
    interface Refresher {
        fun update()
    }

    /**
     * The map's events for the screen shown over it.
     */
    interface MapHooks {
        fun onTrackingModeChanged(fragment: MapFragment, mode: TrackingMode)
        fun onMarkerInfoClick(fragment: MapFragment, key: String, marker: Marker)
        fun onMarkerInfoWindowClick(fragment: MapFragment, key: String, marker: Marker)
        fun onSegmentClick(fragment: MapFragment, segment: Segment, position: LatLng)
        fun onSegmentLongClick(fragment: MapFragment, segment: Segment, position: LatLng)
        fun onMarkerDragged(fragment: MapFragment, snippet: OoiSnippet, from: LatLng, to: LatLng)
        fun onMarkerInfo(fragment: MapFragment, key: String, marker: Marker)
        fun getMarkerInfoView(fragment: MapFragment, key: String, marker: Marker): View?
        fun onSnippetsClustered(fragment: MapFragment, location: LatLng, snippets: List<OoiSnippet>)
        fun onRouteDragged(fragment: MapFragment, snippet: OoiSnippet, from: LatLng, to: LatLng)
        fun onSnippetDeselected(fragment: MapFragment, snippet: OoiSnippet?)
        fun onSnippetInfoClicked(fragment: MapFragment, snippet: OoiSnippet)
        fun onSnippetDragStart(fragment: MapFragment, snippet: OoiSnippet, from: LatLng): Boolean
        fun onSnippetSelected(fragment: MapFragment, snippet: OoiSnippet)
        fun onSnippetLongClick(fragment: MapFragment, snippet: OoiSnippet)
        fun onSnippetsAtPointSelected(fragment: MapFragment, location: LatLng, snippets: List<OoiSnippet>)
        fun buildSnippetActionView(fragment: MapFragment, snippet: OoiSnippet): View?
        fun onFullscreenChanged(fragment: MapFragment, event: MapFragment.MapEvent)
        fun onMapStyleSelected(fragment: MapFragment, map: SelectedMap)
        fun onMapClick(fragment: MapFragment, point: LatLng): Boolean
        fun onLocationLongPress(fragment: MapFragment, location: Location)
    }

    /**
     * The activity's map listener that hands the map's events to [hooks]; equal for the same
     * hooks, so the activity keeps it once and removes it by a new one.
     */
    class HooksListener(private val hooks: MapHooks) : MapFragment.MapFragmentListener {
        override fun onMapTypeChanged(fragment: MapFragment, buttonState: com.zendelix.showcase.map.LocateButtonState) {}
        override fun onMarkerClick(fragment: MapFragment, tag: String, marker: Marker) {}
        override fun onMarkerSelected(fragment: MapFragment, tag: String, marker: Marker) {}
        override fun onMarkerInfoClick(fragment: MapFragment, tag: String, marker: Marker) = hooks.onMarkerInfoClick(fragment, tag, marker)
        override fun onSegmentClick(fragment: MapFragment, segment: Segment, latLng: LatLng) = hooks.onSegmentClick(fragment, segment, latLng)
        override fun onSegmentLongClick(fragment: MapFragment, segment: Segment, latLng: LatLng) = hooks.onSegmentLongClick(fragment, segment, latLng)
        override fun onSnippetClick(fragment: MapFragment, snippet: OoiSnippet) = hooks.onSnippetSelected(fragment, snippet)
        override fun onSnippetCallout(fragment: MapFragment, snippet: OoiSnippet) {}
        override fun onSnippetSelected(fragment: MapFragment, snippet: OoiSnippet, from: LatLng, to: LatLng) {}
        override fun onSnippetDeselected(fragment: MapFragment, snippet: OoiSnippet?) = hooks.onSnippetDeselected(fragment, snippet)
        override fun onSnippetDragEnd(fragment: MapFragment, snippet: OoiSnippet, position: LatLng, origin: LatLng) =
            hooks.onMarkerDragged(fragment, snippet, origin, position)
        override fun onSnippetInfoClick(fragment: MapFragment, snippet: OoiSnippet) = hooks.onSnippetInfoClicked(fragment, snippet)
        override fun onLocationChanged(fragment: MapFragment, location: Location) {}
        override fun onMapClicked(fragment: MapFragment, at: LatLng): Boolean = hooks.onMapClick(fragment, at)

        // A long press on the map picks its point, on a snippet that snippet.
        override fun onMapLongClick(fragment: MapFragment, at: LatLng, snippets: List<OoiSnippet>) {
            snippets.firstOrNull()?.let { hooks.onSnippetLongClick(fragment, it) } ?: hooks.onMapClick(fragment, at)
        }
        override fun onMapClickWithSnippets(fragment: MapFragment, at: LatLng, snippets: List<OoiSnippet>) =
            hooks.onSnippetsAtPointSelected(fragment, at, snippets)
        override fun onMapEvent(fragment: MapFragment, event: MapFragment.MapEvent) {
            if (event == MapFragment.MapEvent.FULLSCREEN_ENABLED || event == MapFragment.MapEvent.FULLSCREEN_DISABLED) hooks.onFullscreenChanged(fragment, event)
        }
        override fun shouldInterceptSnippet(fragment: MapFragment, snippet: OoiSnippet, at: LatLng): Boolean = true
        override fun getInfoWindow(fragment: MapFragment, tag: String, marker: Marker): View? = hooks.getMarkerInfoView(fragment, tag, marker)
        override fun getSnippetView(fragment: MapFragment, snippet: OoiSnippet): View? = hooks.buildSnippetActionView(fragment, snippet)
        override fun onMapStyleChanged(fragment: MapFragment, selectedMap: SelectedMap) = hooks.onMapStyleSelected(fragment, selectedMap)
        override fun equals(other: Any?): Boolean = other is HooksListener && other.hooks === hooks
        override fun hashCode(): Int = System.identityHashCode(hooks)
    }

    val mapHost: MapHost?
        get() = activity as? MapHost

    val refresher: Refresher?
        get() = activity as? Refresher

    /**
     * How this screen wants the map's controls.
     */
    open val mapUIConfiguration: MapUiConfiguration
        get() = MapUiConfiguration.builder().build()

    /**
     * True to hide the activity's bottom bar while this screen is shown.
     */
    open fun isBottomBarHidden(): Boolean = false

    /**
     * True while the map should take no gestures (the screen shows something over it).
     */
    open fun shouldDisableInteraction(): Boolean = false

    /**
     * Gives the map its gestures back after [shouldDisableInteraction].
     */
    open fun restoreMapInteraction() {}

    open fun setStatusBannerVisible(show: Boolean) {}

    /**
     * Back closes what the screen keeps on its own back stack (the map's card) first.
     */
    override fun handleBackPressed(): Boolean = childFragmentManager.popBackStackImmediate()

    /**
     * Runs [block] with the map's interaction once the map is ready.
     */
    fun runWhenMapReady(block: (MapBoxFragment.MapInteraction) -> Unit) {
        val host = mapHost
        if (host != null) {
            host.withMapInteraction(block)
        } else {
            (activity as? MapInteractionSource)?.forEachMapInteraction { block(it) }
        }
    }

    /**
     * Whether a fragment with [tag] is shown, here or over the map.
     */
    fun hasFragment(tag: String): Boolean =
        childFragmentManager.findFragmentByTag(tag) != null ||
                activity?.supportFragmentManager?.findFragmentByTag(tag) != null

    /**
     * Removes the child [fragment]; with [popBackStack], together with its back stack entry [tag].
     */
    fun removeFragment(fragment: Fragment, tag: String, popBackStack: Boolean) {
        if (isStateSaved) return
        if (popBackStack && (0 until childFragmentManager.backStackEntryCount)
                .any { childFragmentManager.getBackStackEntryAt(it).name == tag }) {
            childFragmentManager.popBackStack(tag, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE)
        } else {
            childFragmentManager.beginTransaction().hide(fragment).commit()
        }
    }
}
