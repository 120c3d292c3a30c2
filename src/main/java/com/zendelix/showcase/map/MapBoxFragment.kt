/*
 * Hosts a MapLibre map view built in code and connects it to the app's controllers, the location
 * service and the listeners of its parent. The map arrives asynchronously, and then its style.
 * Calls to requestInteraction queue in pending until a style has loaded; after that they get the
 * one Interaction object that carries out all camera, base map, overlay, tracking and item calls.
 * LiveData from OverlayController, LayerController and MapController feeds in the base map choice
 * and the items of the visible area. Every camera idle sends zoom and bounds back to
 * MapController. Positions come from LocationManager, or from a LiveData attached through the
 * interaction, and pass through onLocation.
 */
package com.zendelix.showcase.map

import android.Manifest
import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.PointF
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import app.category.LayerController
import app.category.MapController
import app.category.OverlayController
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.Mapbox
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.style.expressions.Expression
import com.mapbox.mapboxsdk.style.layers.CircleLayer
import com.mapbox.mapboxsdk.style.layers.LineLayer
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import com.mapbox.mapboxsdk.annotations.Marker
import com.zendelix.sdk.ResultListener
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.BoundingBox
import com.zendelix.sdk.objects.geojson.edit.Segment
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.project.map.BaseMapOverlay
import com.zendelix.sdk.objects.project.map.BaseMapStyle
import com.zendelix.sdk.objects.search.CoordinateSuggestion
import com.zendelix.sdk.objects.search.LocationSuggestion
import com.zendelix.sdk.utils.ConnectivityUtils
import com.zendelix.showcase.framework.BaseFragment
import common.LocationButtons
import geo.LatLngBoundsConverter
import mapdata.CompassHeading
import mapdata.GeoJsonFeature
import mapdata.MapBounds
import maps.MapLayerFeatures
import maps.SelectedMap
import overlayfilter.MapState
import permissions.PermissionChecks
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.pow

/**
 * The fragment that holds the app's map: a MapLibre map view drawing the selected base map, the
 * items a screen puts on it ([MapInteraction.setMapItems]), the content of the visible area
 * ([MapController]) and the user's position. Its parent (or activity) hears the map's events as a
 * [MapListener] and the taps on items as a [FeatureListener].
 */
open class MapBoxFragment : Fragment() {

    /**
     * What a screen may ask of the map while it is shown over it.
     */
    interface MapInteraction {
        /**
         * Where the camera is now.
         */
        val cameraPosition: CameraPosition

        /**
         * The area the map shows now.
         */
        val boundingBox: BoundingBox
            get() = BoundingBox.builder().points(listOfNotNull(cameraPosition.target?.let { ApiLocation(it.latitude, it.longitude, null) })).build()!!

        /**
         * Same as the boundingBox property; Interaction's version gives the map's visible region.
         */
        fun boundingBox(): BoundingBox = boundingBox

        /**
         * Plain alias of cameraPosition, like getZoom and getVisibleBounds below.
         */
        fun currentCameraPosition(): CameraPosition = cameraPosition

        fun getZoom(): Double = cameraPosition.zoom

        fun getVisibleBounds(): BoundingBox = boundingBox

        /**
         * Whether the base map drawn is a dark one.
         */
        fun isDarkMap(): Boolean = false

        /**
         * Moves the camera to [position] (null: it stays), then calls [callback] with this
         * interaction and whether it moved.
         */
        fun moveCamera(position: CameraPosition?, animate: Boolean, callback: ((MapInteraction, Boolean) -> Unit)?) {
            // The default moves nothing and reports false at once; Interaction overrides it.
            callback?.invoke(this, false)
        }

        /**
         * The default does nothing; Interaction eases the camera to the point and keeps the zoom.
         */
        fun moveToCenter(center: ApiLocation) {}

        /**
         * Shows [bbox] as a whole, zoomed in no further than [maxZoom] (a negative value: no
         * limit).
         */
        fun zoomToBbox(bbox: BoundingBox, animate: Boolean, maxZoom: Double) = animateToBbox(bbox, animate, maxZoom, null)

        /**
         * The default reports false without moving; a negative maxZoom means no zoom cap in
         * Interaction.
         */
        fun animateToBbox(bbox: BoundingBox, animate: Boolean, maxZoom: Double, callback: ((MapInteraction, Boolean) -> Unit)?) {
            callback?.invoke(this, false)
        }

        /**
         * Where the camera would be to show [bbox] as a whole.
         */
        fun getCameraForBounds(bbox: BoundingBox): CameraPosition? = null

        /**
         * Draws the base map [identifier] in the style [variant] (null: its first style).
         */
        fun setBaseMap(identifier: String, variant: BaseMapStyle.Name?) {}

        /**
         * Interaction records the overlay as on or off even before a style is loaded, so a later
         * style load re-applies it.
         */
        fun setOverlayEnabled(name: BaseMapOverlay.Name, enabled: Boolean) {}

        /**
         * The default reports NONE; Interaction returns the fragment's trackingMode.
         */
        fun getTrackingMode(): TrackingMode = TrackingMode.NONE

        /**
         * The default does nothing; in Interaction an unchanged mode is a no-op.
         */
        fun setTrackingMode(mode: TrackingMode) {}

        /**
         * Hands a picture of the map as it is drawn now (null: none can be had).
         */
        fun takeSnapshot(callback: (Bitmap?) -> Unit) = callback(null)

        /**
         * The default zooms without a limit (-1.0); Interaction overrides both select methods to
         * cap the zoom at SELECT_MAX_ZOOM.
         */
        fun selectLocation(suggestion: LocationSuggestion, animate: Boolean) {
            MapBounds.fromLocationSuggestion(suggestion)?.let { zoomToBbox(it, animate, -1.0) }
        }

        /**
         * Does nothing when MapBounds can't make a box from the suggestion.
         */
        fun selectCoordinate(suggestion: CoordinateSuggestion, animate: Boolean) {
            MapBounds.fromCoordinateSuggestion(suggestion)?.let { zoomToBbox(it, animate, -1.0) }
        }

        /**
         * The user's position comes from [source] while [owner] is started, instead of the
         * device's location service.
         */
        fun attachExternalLocationSource(owner: LifecycleOwner, source: LiveData<Location>) {}

        /**
         * Moves to the user's position and follows it.
         */
        fun performLocate() {}

        /**
         * Shows or hides the map's scale.
         */
        fun setInteractionLocked(scaleVisible: Boolean) {}

        /**
         * A locked map takes no gestures.
         */
        fun setMapLocked(locked: Boolean) {}

        /**
         * A new, empty set of items to draw.
         */
        fun mapItemsBuilder(): MapItemsBuilder = MapItemsBuilder()

        /**
         * Draws the items of [builder] instead of the ones drawn so far.
         */
        fun setMapItems(builder: MapItemsBuilder) {}

        /**
         * Whether the base map drawn is an aerial picture (satellite style).
         */
        fun isAerialMode(): Boolean = false

        /**
         * The splash screen (or the registration shown at the start) was closed: the map may now
         * ask for the user's position.
         */
        fun onSplashScreenClosed() {}

        /**
         * Handled exactly like closing the splash screen.
         */
        fun onRegistrationClosed() = onSplashScreenClosed()

        /**
         * Takes away what a screen put on the map: its items, and the following of the user.
         */
        fun reset() {
            // Passes a fresh, empty builder, so the area content is dropped too, because
            // showDefaults starts false.
            setMapItems(mapItemsBuilder())
            // Changing the tracking mode also updates the locate button through onMapTypeChanged.
            setTrackingMode(TrackingMode.NONE)
        }

        /**
         * Shows [bbox] as a whole, kept [padding] (left, top, right, bottom, in pixels) from the
         * map's edges, then calls [callback] with this interaction and whether it moved.
         */
        fun fitBounds(bbox: BoundingBox, animate: Boolean, padding: IntArray, callback: ((MapInteraction, Boolean) -> Unit)?) {
            // The default reports false without moving; Interaction uses padding[0] to padding[3]
            // and needs at least four entries.
            callback?.invoke(this, false)
        }
    }

    /**
     * Hears the map's own events.
     */
    interface MapListener {
        /**
         * Called for every fix from either location source, before the camera follows it.
         */
        fun onLocationChanged(fragment: MapBoxFragment, location: Location)
        /**
         * Receives LocateButtonState.of(mode, known position) on each change of tracking mode.
         */
        fun onMapTypeChanged(fragment: MapBoxFragment, buttonState: LocateButtonState)
        /**
         * Called once per map load, with true when ConnectivityUtils reports no network.
         */
        fun onOfflineModeChanged(fragment: MapBoxFragment, offlineMode: Boolean)
        /**
         * Called from onCameraIdle when zoom crosses MIN_OFFLINE_ZOOM; the flag is true at zoom 10
         * or more.
         */
        fun onOfflineSavingAvailabilityChanged(fragment: MapBoxFragment, offlineMode: Boolean)

        /**
         * True when the tap was handled and the map should do nothing more with it.
         */
        fun interceptMapClick(fragment: MapBoxFragment, at: LatLng): Boolean
        /**
         * Its result becomes the return value of the map's click listener; a null listener gives
         * false.
         */
        fun onMapClicked(fragment: MapBoxFragment, at: LatLng): Boolean
        /**
         * The snippets are those within tap reach, nearest first, and may be empty.
         */
        fun onMapLongPress(fragment: MapBoxFragment, at: LatLng, snippets: List<OoiSnippet>)
        /**
         * Called instead of onSnippetClick when more than one snippet lies within reach of the
         * tap.
         */
        fun onMapClickWithSnippets(fragment: MapBoxFragment, at: LatLng, snippets: List<OoiSnippet>)
        /**
         * Called on each camera idle, before MapController receives the new area.
         */
        fun onCameraIdle(fragment: MapBoxFragment)
        /**
         * Called on every camera move, whether caused by a gesture or by code.
         */
        fun onCameraChanged(fragment: MapBoxFragment, position: CameraPosition, bounds: LatLngBounds)
        /**
         * Called only for fixes that carry a bearing.
         */
        fun onCompassChanged(fragment: MapBoxFragment, heading: CompassHeading?)
        /**
         * Begin, scroll and end are paired through the scrolling flag; the end comes on the next
         * camera idle.
         */
        fun onMapScrollBegin(fragment: MapBoxFragment)
        fun onMapScroll(fragment: MapBoxFragment)
        fun onMapScrollEnd(fragment: MapBoxFragment)
        /**
         * Forwarded one-to-one from the map's scale gesture listener.
         */
        fun onMapScaleBegin(fragment: MapBoxFragment)
        fun onMapScale(fragment: MapBoxFragment)
        fun onMapScaleEnd(fragment: MapBoxFragment)
        /**
         * Called only when setInteractionLocked changes the scale view's visibility.
         */
        fun onScaleViewVisibilityChanged(fragment: MapBoxFragment, visible: Boolean)
        /**
         * Called after each style load, once the app's sources and layers exist again.
         */
        fun onMapStyleChanged(fragment: MapBoxFragment, selectedMap: SelectedMap)
    }

    /**
     * Hears taps on the items drawn on the map.
     */
    interface FeatureListener {
        /**
         * Segments are drawn without an id, so the drawn map gives them no selected state.
         */
        fun onSegmentClick(fragment: MapBoxFragment, segment: Segment, at: LatLng)
        fun onSegmentLongClick(fragment: MapBoxFragment, segment: Segment, at: LatLng)
        fun onMarkerClick(fragment: MapBoxFragment, tag: String, marker: Marker)
        fun onMarkerSelected(fragment: MapBoxFragment, tag: String, marker: Marker)
        fun onMarkerInfoClick(fragment: MapBoxFragment, tag: String, marker: Marker)
        fun onSnippetClick(fragment: MapBoxFragment, snippet: OoiSnippet)
        fun onSnippetCallout(fragment: MapBoxFragment, snippet: OoiSnippet)
        fun onSnippetInfoClick(fragment: MapBoxFragment, snippet: OoiSnippet)
        fun onSnippetSelected(fragment: MapBoxFragment, snippet: OoiSnippet, from: LatLng, to: LatLng)
        fun onSnippetDeselected(fragment: MapBoxFragment, snippet: OoiSnippet)
        fun onSnippetDragEnd(fragment: MapBoxFragment, snippet: OoiSnippet, position: LatLng, origin: LatLng)

        /**
         * True when a tap on [snippet] is handled as a tap on it (rather than on the map).
         */
        fun shouldInterceptSnippet(fragment: MapBoxFragment, snippet: OoiSnippet, at: LatLng): Boolean
        /**
         * A null return leaves the choice of view to the caller.
         */
        fun getInfoWindow(fragment: MapBoxFragment, tag: String, marker: Marker): View?
        fun getSnippetView(fragment: MapBoxFragment, snippet: OoiSnippet): View?
    }

    /**
     * The items a screen draws on the map: snippets, segments and detailed items, each with the
     * features that draw it (null: a marker at its point); [withIds] names the selected ones.
     */
    class MapItemsBuilder {
        /**
         * LinkedHashMap keeps insertion order, which becomes the drawing order; adding the same
         * key again replaces its features and keeps its first position.
         */
        internal val snippets = LinkedHashMap<OoiSnippet, List<GeoJsonFeature>?>()
        internal val segments = LinkedHashMap<Segment, List<GeoJsonFeature>?>()
        internal val detailed = LinkedHashMap<OoiDetailed, List<GeoJsonFeature>?>()
        /**
         * Ids matched against snippet and detailed ids in drawItems; a match draws the point with
         * the larger radius.
         */
        internal var selectedIds: Set<String> = emptySet()
        /**
         * When true, area snippets from MapController are drawn and can be tapped.
         */
        internal var showDefaults = false
        /**
         * Stays -1 until withRequestCode sets it.
         */
        var requestCode = -1
            private set

        /**
         * Empties the three maps only; selected ids, showDefaults and requestCode stay as they
         * were.
         */
        fun clear() = apply {
            snippets.clear()
            segments.clear()
            detailed.clear()
        }

        /**
         * The content of the visible area is drawn too.
         */
        fun withDefaults() = apply { showDefaults = true }

        /**
         * Replaces the earlier set; nulls are dropped and duplicates fold into one.
         */
        fun withIds(vararg ids: String?) = apply { selectedIds = ids.filterNotNull().toSet() }

        fun withRequestCode(requestCode: Int) = apply { this.requestCode = requestCode }

        fun addSnippet(snippet: OoiSnippet, features: List<GeoJsonFeature>?) = apply { snippets[snippet] = features }

        fun addSegment(segment: Segment, features: List<GeoJsonFeature>?) = apply { segments[segment] = features }

        fun addDetailed(detailedItem: OoiDetailed, features: List<GeoJsonFeature>?) = apply { detailed[detailedItem] = features }
    }

    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private var mapView: MapView? = null
    private var scaleView: TextView? = null
    private var mapboxMap: MapboxMap? = null
    /**
     * Set only once a style has loaded, and cleared while a new one loads, so isMapReady and every
     * drawing step depend on it.
     */
    private var style: Style? = null
    /**
     * Requests made before a style loaded; onStyleLoaded serves and empties them.
     */
    private val pending = mutableListOf<ResultListener<MapInteraction>>()
    /**
     * One instance is handed to every caller, so callers share a single view of the map.
     */
    private val interaction = Interaction()

    /**
     * Outlives the view, so a recreated view loads the same base map again.
     */
    private var selectedMap: SelectedMap? = null
    private var layerFeatures: MapLayerFeatures? = null
    /**
     * Overlay names switched on; re-applied to each newly loaded style.
     */
    private val overlays = LinkedHashSet<BaseMapOverlay.Name>()
    /**
     * Current items, kept by reference; redrawn on each style load and on each area update.
     */
    private var items = MapItemsBuilder()
    /**
     * Snippets of the visible area from MapController; drawn only when the builder asks for
     * defaults.
     */
    private var areaSnippets: List<OoiSnippet> = emptyList()

    private var trackingMode = TrackingMode.NONE
    private var lastLocation: Location? = null
    /**
     * Listener of a locate call made without permission, retried after the permission result.
     */
    private var locateAfterPermission: LocationButtons.LocateMeListener? = null
    /**
     * While set, device location updates are not started.
     */
    private var externalSource: LiveData<Location>? = null
    /**
     * Gestures work only when this is true and mapLocked is false.
     */
    private var interactionEnabled = true
    private var mapLocked = false
    /**
     * True from a gesture-driven camera move until the next camera idle.
     */
    private var scrolling = false
    /**
     * Starts null, so the first camera idle always reports availability.
     */
    private var offlineSavingAvailable: Boolean? = null

    /**
     * Looked up on every access through the application context, so it needs an attached fragment.
     */
    private val mapController: MapController
        get() = MapController.getInstance(requireContext().applicationContext as Application)

    /**
     * Found on every access, so it is null while no parent or activity implements MapListener.
     */
    private val mapListener: MapListener?
        get() = BaseFragment.findListener(this, MapListener::class.java)

    private val featureListener: FeatureListener?
        get() = BaseFragment.findListener(this, FeatureListener::class.java)

    /**
     * Created on first use, in onViewCreated.
     */
    private val overlayController by lazy {
        OverlayController.factory.create(requireContext().applicationContext as Application)
    }

    /**
     * A single instance, so removeUpdates can remove the same object that requestLocationUpdates
     * registered.
     */
    private val locationListener = LocationListener { onLocation(it) }

    /**
     * Null values are skipped.
     */
    private val externalObserver = Observer<Location> { it?.let { location -> onLocation(location) } }

    /**
     * A null result empties the area snippets; the redraw waits for a loaded style.
     */
    private val areaObserver = Observer<mapdata.MapItems> { mapItems ->
        areaSnippets = mapItems?.snippets.orEmpty()
        drawItems()
    }

    /**
     * Layer features are needed before applyLayerState can pick a base map.
     */
    private val layersObserver = Observer<MapLayerFeatures> { features ->
        layerFeatures = features
        applyLayerState()
    }

    /**
     * The state value itself is read again from layerController inside applyLayerState.
     */
    private val layerStateObserver = Observer<MapState> { applyLayerState() }

    /**
     * Draws the base map the user picked (the project's default while none is picked or the
     * picked one is gone) and the overlays switched on.
     */
    private fun applyLayerState() {
        // Nothing happens until OverlayController has delivered layer features.
        val features = layerFeatures ?: return
        val state = layerController.value
        // A picked name the features can't resolve, or no pick at all, falls back to the project's
        // default map.
        val picked = state?.baseMapName?.let {
            features.findSelectedMap(requireContext(), it, BaseMapStyle.Name.from(state.styleName))
        } ?: features.defaultMap(requireContext())
        // Reloads only when name or style URL differ; for example, the same base map in another
        // style has another URL and reloads, while an equal one is skipped.
        if (picked != null && (picked.baseMapName != selectedMap?.baseMapName || picked.styleUrl != selectedMap?.styleUrl)) {
            applyMap(picked)
        }
        // With no state every overlay is switched off, since null state gives false.
        features.overlays.mapNotNull { it.overlayName }.forEach {
            interaction.setOverlayEnabled(it, state?.isOverlayEnabled(it) == true)
        }
    }

    private val layerController: LayerController
        get() = LayerController.getInstance(requireContext().applicationContext as Application)

    /**
     * Also false during a style switch, because applyMap clears style until the new one loads.
     */
    fun isMapReady(): Boolean = style != null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // MapLibre must be initialised before a MapView is created.
        Mapbox.getInstance(requireContext().applicationContext)
        val frame = FrameLayout(inflater.context)
        val map = MapView(inflater.context)
        // The map view receives the saved state, so it can restore what it stored in
        // onSaveInstanceState.
        map.onCreate(savedInstanceState)
        frame.addView(map, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        mapView = map

        val scale = TextView(inflater.context)
        // Hidden until setInteractionLocked(true) shows it.
        scale.visibility = View.GONE
        frame.addView(scale, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.START))
        scaleView = scale

        // The map is configured in onMapReady; until then mapboxMap stays null and map calls are
        // skipped.
        map.getMapAsync { onMapReady(it) }
        return frame
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are bound to the view's lifecycle, so they stop with the view and restart when
        // a new one is made.
        overlayController.observe(viewLifecycleOwner, layersObserver)
        layerController.observe(viewLifecycleOwner, layerStateObserver)
        mapController.observe(viewLifecycleOwner, areaObserver)
    }

    /**
     * The map view needs each lifecycle step forwarded; location updates follow start and stop.
     */
    override fun onStart() {
        super.onStart()
        mapView?.onStart()
        startLocationUpdates()
    }

    override fun onResume() {
        super.onResume()
        mapView?.onResume()
    }

    override fun onPause() {
        mapView?.onPause()
        super.onPause()
    }

    override fun onStop() {
        // Updates are removed before the map view stops, so no fix arrives for a stopped map.
        stopLocationUpdates()
        mapView?.onStop()
        super.onStop()
    }

    /**
     * The map view writes its own state into the same bundle.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView?.onSaveInstanceState(outState)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView?.onLowMemory()
    }

    /**
     * Clearing the references makes later calls skip their map work; items, selectedMap and
     * overlays stay for the next view.
     */
    override fun onDestroyView() {
        externalSource?.removeObserver(externalObserver)
        externalSource = null
        mapView?.onDestroy()
        mapView = null
        scaleView = null
        mapboxMap = null
        style = null
        super.onDestroyView()
    }

    /**
     * [listener] gets the map's interaction once the map is ready (at once when it is).
     */
    fun requestInteraction(listener: ResultListener<MapInteraction>) {
        // A caller whose request was queued is answered once a style has loaded.
        if (isMapReady()) listener.onResult(interaction) else pending.add(listener)
    }

    /**
     * Ignored while the map isn't ready.
     */
    fun setMapPadding(start: Int, top: Int, end: Int, bottom: Int) {
        mapboxMap?.setPadding(start, top, end, bottom)
    }

    /**
     * Places the map's scale [left] pixels from the map's left edge.
     */
    fun setScaleLeft(left: Float) {
        // Sets the view's x, so it takes effect only while the scale view exists.
        scaleView?.x = left
    }

    /**
     * Before the map is ready the flag is only stored; onMapReady applies it.
     */
    fun setInteractionEnabled(enabled: Boolean) {
        interactionEnabled = enabled
        applyGestures()
    }

    /**
     * Draws the selected base map again.
     */
    fun reloadMap() {
        // Goes through applyMap, which waits for the map if it isn't ready yet.
        selectedMap?.let { applyMap(it) }
    }

    /**
     * Moves to the user's position and follows it; [listener] hears whether a position is known.
     * Without the location permission the user is asked for it first.
     */
    fun locateUser(listener: LocationButtons.LocateMeListener?) {
        // Without permission the listener is stored and nothing else happens here;
        // onRequestPermissionsResult calls this again.
        if (!PermissionChecks.hasLocationPermission(this)) {
            locateAfterPermission = listener
            return
        }
        listener?.onLocating()
        // The last fix received is preferred; otherwise the newest last known fix from any enabled
        // provider.
        val location = lastLocation ?: lastKnownLocation()
        // Gets null when no position is known, and following is then not switched on.
        listener?.onLocated(location)
        if (location != null) {
            // Draws and reports the position and, when following is already on, moves the camera.
            onLocation(location)
            // Switching to FOLLOW handles the same location again and updates the locate button.
            interaction.setTrackingMode(TrackingMode.FOLLOW)
        }
    }

    /**
     * PermissionChecks decides whether this result is a granted location permission.
     */
    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        @Suppress("UNCHECKED_CAST")
        if (PermissionChecks.onLocationResult(requireContext(), requestCode, permissions as Array<String>, grantResults)) {
            // Starts updates only when already started; otherwise onStart will do it.
            if (isStarted()) startLocationUpdates()
            // A null listener still moves to the user's position and follows it.
            locateUser(locateAfterPermission)
        }
    }

    /**
     * Runs once per map view, before any style has loaded.
     */
    private fun onMapReady(map: MapboxMap) {
        mapboxMap = map
        map.uiSettings.isAttributionEnabled = false
        map.uiSettings.isLogoEnabled = false
        // The map opens on the project's region.
        app.util.LocationChecks.projectRegion(requireContext())?.let {
            // Zero padding: the region's bounds fill the view.
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(LatLngBoundsConverter.toLatLngBounds(it), 0))
        }
        map.addOnMapClickListener { onMapClick(it) }
        map.addOnMapLongClickListener { at ->
            mapListener?.onMapLongPress(this, at, snippetsAt(at))
            true
        }
        map.addOnCameraMoveStartedListener { reason ->
            if (reason == MapboxMap.OnCameraMoveStartedListener.REASON_API_GESTURE) {
                scrolling = true
                // A gesture ends following the user.
                if (trackingMode != TrackingMode.NONE) interaction.setTrackingMode(TrackingMode.NONE)
                mapListener?.onMapScrollBegin(this)
            }
        }
        map.addOnCameraMoveListener {
            // Every camera move reports position and visible bounds and updates the scale.
            if (scrolling) mapListener?.onMapScroll(this)
            mapListener?.onCameraChanged(this, map.cameraPosition, map.projection.visibleRegion.latLngBounds)
            updateScale()
        }
        map.addOnCameraIdleListener { onCameraIdle(map) }
        map.addOnScaleListener(object : MapboxMap.OnScaleListener {
            override fun onScaleBegin(detector: com.mapbox.android.gestures.StandardScaleGestureDetector) {
                mapListener?.onMapScaleBegin(this@MapBoxFragment)
            }

            override fun onScale(detector: com.mapbox.android.gestures.StandardScaleGestureDetector) {
                mapListener?.onMapScale(this@MapBoxFragment)
            }

            override fun onScaleEnd(detector: com.mapbox.android.gestures.StandardScaleGestureDetector) {
                mapListener?.onMapScaleEnd(this@MapBoxFragment)
            }
        })
        // Applies gesture flags set before the map existed.
        applyGestures()
        val picked = selectedMap
        // A map picked before the map was ready (through setBaseMap or an earlier layer state)
        // wins; otherwise the layer state decides.
        if (picked != null) applyMap(picked) else applyLayerState()
        // Reports offline mode once per map load, from network availability at this moment.
        mapListener?.onOfflineModeChanged(this, !ConnectivityUtils.isNetworkAvailable(requireContext()))
    }

    /**
     * Stores the choice even when map or URL is missing, so onMapReady or reloadMap can apply it
     * later.
     */
    private fun applyMap(map: SelectedMap) {
        selectedMap = map
        val mapboxMap = mapboxMap ?: return
        val url = map.styleUrl ?: return
        // Marks the map as not ready, so requests queue until the new style has loaded.
        style = null
        // A new style drops the old sources and layers, which onStyleLoaded adds again.
        mapboxMap.setStyle(Style.Builder().fromUri(url)) { loaded -> onStyleLoaded(map, loaded) }
    }

    /**
     * Runs after each style load; the app's sources and layers must be added again each time.
     */
    private fun onStyleLoaded(map: SelectedMap, loaded: Style) {
        style = loaded
        // Layers are drawn in the order added: area points, item lines, item points, then own
        // location on top.
        loaded.addSource(GeoJsonSource(SOURCE_AREA))
        loaded.addSource(GeoJsonSource(SOURCE_ITEMS))
        loaded.addSource(GeoJsonSource(SOURCE_OWN_LOCATION))
        loaded.addLayer(CircleLayer(LAYER_AREA, SOURCE_AREA).withProperties(
            PropertyFactory.circleRadius(5f), PropertyFactory.circleColor("#7a8a99")))
        // Only LineString features show as lines; polygons and multi-geometries in the items
        // source have no layer here.
        loaded.addLayer(LineLayer(LAYER_ITEM_LINES, SOURCE_ITEMS).withProperties(
            PropertyFactory.lineWidth(4f), PropertyFactory.lineColor("#d0342c"))
            .withFilter(Expression.eq(Expression.geometryType(), Expression.literal("LineString"))))
        // A feature whose selected property is true gets radius 9, others 6.
        loaded.addLayer(CircleLayer(LAYER_ITEM_POINTS, SOURCE_ITEMS).withProperties(
            PropertyFactory.circleRadius(Expression.switchCase(
                Expression.get(PROPERTY_SELECTED), Expression.literal(9f), Expression.literal(6f))),
            PropertyFactory.circleColor("#d0342c"))
            .withFilter(Expression.eq(Expression.geometryType(), Expression.literal("Point"))))
        loaded.addLayer(CircleLayer(LAYER_OWN_LOCATION, SOURCE_OWN_LOCATION).withProperties(
            PropertyFactory.circleRadius(7f), PropertyFactory.circleColor("#1e88e5")))
        // Items, overlays and own position set before the load are drawn now.
        drawItems()
        layerFeatures?.overlays?.mapNotNull { it.overlayName }?.forEach { interaction.setOverlayEnabled(it, it in overlays) }
        lastLocation?.let { drawOwnLocation(it) }
        mapListener?.onMapStyleChanged(this, map)
        // A copy is taken before clearing, so the list is not changed while it is being iterated.
        val waiting = pending.toList()
        pending.clear()
        waiting.forEach { it.onResult(interaction) }
    }

    /**
     * Snippets come nearest first from snippetsAt; a tap near a snippet is taken as a snippet tap
     * unless the FeatureListener returns false, and a missing FeatureListener counts as taking it.
     */
    private fun onMapClick(at: LatLng): Boolean {
        val listener = mapListener
        val hits = snippetsAt(at)
        val hit = hits.firstOrNull()
        if (hit != null && (featureListener?.shouldInterceptSnippet(this, hit, at) != false)) {
            // Two or more snippets in reach go to the MapListener as a list, for example for a
            // cluster choice; one goes to onSnippetClick.
            if (hits.size > 1) {
                listener?.onMapClickWithSnippets(this, at, hits)
            } else {
                featureListener?.onSnippetClick(this, hit)
            }
            return true
        }
        // A tap on no drawn item is the map's: the map's fragment takes it first.
        if (listener?.interceptMapClick(this, at) == true) return true
        // Without a MapListener the tap is not consumed.
        return listener?.onMapClicked(this, at) ?: false
    }

    /**
     * The single place where a gesture scroll ends and where MapController learns the new area.
     */
    private fun onCameraIdle(map: MapboxMap) {
        if (scrolling) {
            scrolling = false
            mapListener?.onMapScrollEnd(this)
        }
        mapListener?.onCameraIdle(this)
        val position = map.cameraPosition
        // MapController then loads the area's content, which returns through areaObserver.
        mapController.setZoomAndBounds(position.zoom, LatLngBoundsConverter.convert(map.projection.visibleRegion.latLngBounds))
        // For example, zoom 9.5 gives false and zoom 10.0 gives true; the listener hears it only
        // when the value flips.
        val available = position.zoom >= MIN_OFFLINE_ZOOM
        if (available != offlineSavingAvailable) {
            offlineSavingAvailable = available
            mapListener?.onOfflineSavingAvailabilityChanged(this, available)
        }
        updateScale()
    }

    /**
     * The drawn snippets whose point lies within a finger's reach of [at] on the screen, nearest
     * first.
     */
    private fun snippetsAt(at: LatLng): List<OoiSnippet> {
        val map = mapboxMap ?: return emptyList()
        val tapped = map.projection.toScreenLocation(at)
        val reach = TAP_REACH_DP * resources.displayMetrics.density
        // distinctBy keeps the first of equal ids, so a screen's own snippet wins over the area
        // copy.
        return (items.snippets.keys + (if (items.showDefaults) areaSnippets else emptyList())).distinctBy { it.id }
            .mapNotNull { snippet ->
                val point = snippet.point ?: return@mapNotNull null
                val screen: PointF = map.projection.toScreenLocation(LatLng(point.latitude, point.longitude))
                val distance = hypot((screen.x - tapped.x).toDouble(), (screen.y - tapped.y).toDouble())
                if (distance <= reach) snippet to distance else null
            }
            .sortedBy { it.second }
            .map { it.first }
    }

    /**
     * Rebuilds both item sources from scratch; does nothing until a style has loaded.
     */
    private fun drawItems() {
        val loaded = style ?: return
        val builder = items
        val features = ArrayList<Feature>()
        // Uses the given features, or else one Point at the item's position, or nothing when both
        // are null; each feature gets the id (when there is one) and the selected flag.
        fun add(id: String?, point: ApiLocation?, drawn: List<GeoJsonFeature>?) {
            val selected = id != null && id in builder.selectedIds
            // The features handed in get these properties added to them directly.
            val own = drawn?.map { it.feature }
                ?: listOfNotNull(point?.let { Feature.fromGeometry(Point.fromLngLat(it.longitude, it.latitude)) })
            own.forEach { feature ->
                id?.let { feature.addStringProperty("id", it) }
                feature.addBooleanProperty(PROPERTY_SELECTED, selected)
                features.add(feature)
            }
        }
        builder.snippets.forEach { (snippet, drawn) -> add(snippet.id, snippet.point, drawn) }
        // Segments have no id, so they are never selected; their fallback point is their first
        // point.
        builder.segments.forEach { (segment, drawn) -> add(null, segment.points.firstOrNull(), drawn) }
        builder.detailed.forEach { (detailed, drawn) -> add(detailed.id, detailed.point, drawn) }
        loaded.getSourceAs<GeoJsonSource>(SOURCE_ITEMS)?.setGeoJson(FeatureCollection.fromFeatures(features))

        // Area snippets are drawn only when the current builder asked for defaults, so a builder
        // without them hides the area.
        val area = if (builder.showDefaults) areaSnippets.mapNotNull { snippet ->
            snippet.point?.let { Feature.fromGeometry(Point.fromLngLat(it.longitude, it.latitude)) }
        } else emptyList()
        loaded.getSourceAs<GeoJsonSource>(SOURCE_AREA)?.setGeoJson(FeatureCollection.fromFeatures(area))
    }

    /**
     * Replaces the single point; before a style has loaded nothing is drawn, but onStyleLoaded
     * draws lastLocation later.
     */
    private fun drawOwnLocation(location: Location) {
        style?.getSourceAs<GeoJsonSource>(SOURCE_OWN_LOCATION)
            ?.setGeoJson(Feature.fromGeometry(Point.fromLngLat(location.longitude, location.latitude)))
    }

    /**
     * Every fix from either source passes through here: stored, drawn, reported, and followed when
     * tracking.
     */
    private fun onLocation(location: Location) {
        lastLocation = location
        drawOwnLocation(location)
        mapListener?.onLocationChanged(this, location)
        if (location.hasBearing()) {
            mapListener?.onCompassChanged(this, CompassHeading(location.bearing))
        }
        val map = mapboxMap ?: return
        // FOLLOW moves only the target and keeps bearing and zoom; any mode other than NONE and
        // FOLLOW also turns the map to a fix's bearing.
        if (trackingMode != TrackingMode.NONE) {
            val builder = CameraPosition.Builder(map.cameraPosition).target(LatLng(location.latitude, location.longitude))
            if (trackingMode != TrackingMode.FOLLOW && location.hasBearing()) builder.bearing(location.bearing.toDouble())
            map.easeCamera(CameraUpdateFactory.newCameraPosition(builder.build()))
        }
    }

    private fun hasLocationPermission(): Boolean =
        ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED

    /**
     * Newest by fix time across enabled providers; null without permission or without any stored
     * fix.
     */
    @SuppressLint("MissingPermission")
    private fun lastKnownLocation(): Location? {
        if (!hasLocationPermission()) return null
        val manager = requireContext().getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return null
        return manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
    }

    /**
     * Registers every enabled provider, each at most every 1000 ms with no minimum distance, with
     * callbacks on the main thread.
     */
    @SuppressLint("MissingPermission")
    private fun startLocationUpdates() {
        // An attached external source replaces device updates entirely.
        if (externalSource != null || !hasLocationPermission()) return
        val manager = requireContext().getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return
        manager.getProviders(true).forEach {
            manager.requestLocationUpdates(it, LOCATION_INTERVAL_MS, 0f, locationListener, Looper.getMainLooper())
        }
        // Seeds lastLocation without drawing or reporting it.
        lastKnownLocation()?.let { lastLocation = it }
    }

    /**
     * Used where updates may start outside onStart, so they never begin for a stopped fragment.
     */
    private fun isStarted(): Boolean = lifecycle.currentState.isAtLeast(androidx.lifecycle.Lifecycle.State.STARTED)

    private fun stopLocationUpdates() {
        // Uses the nullable context, so it is skipped rather than crashing when the fragment is
        // detached.
        val manager = context?.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return
        manager.removeUpdates(locationListener)
    }

    private fun applyGestures() {
        // Before the map is ready nothing happens; onMapReady calls this again.
        mapboxMap?.uiSettings?.setAllGesturesEnabled(interactionEnabled && !mapLocked)
    }

    /**
     * Shows the length of 100 dp on the map at the camera's latitude.
     */
    private fun updateScale() {
        val scale = scaleView ?: return
        val map = mapboxMap ?: return
        val position = map.cameraPosition
        val latitude = position.target?.latitude ?: return
        val metresPerPixel = EARTH_CIRCUMFERENCE * cos(Math.toRadians(latitude)) / (TILE_SIZE * 2.0.pow(position.zoom))
        val metres = metresPerPixel * 100 // dp-based map: a map pixel is a dp
        // String.format uses the default locale, so the decimal separator can differ.
        scale.text = if (metres >= 1000) String.format("%.1f km", metres / 1000) else String.format("%.0f m", metres)
    }

    /**
     * The real MapInteraction; a reference kept after onDestroyView throws on map access, because
     * mapboxMap is then null.
     */
    private inner class Interaction : MapInteraction {

        private val map: MapboxMap
            get() = mapboxMap ?: throw IllegalStateException("The map is not ready")

        override val cameraPosition: CameraPosition
            get() = map.cameraPosition

        /**
         * Gives the visible region, unlike the interface default, which makes a box from the
         * camera target only.
         */
        override val boundingBox: BoundingBox
            get() = LatLngBoundsConverter.convert(map.projection.visibleRegion.latLngBounds)

        override fun isDarkMap(): Boolean = selectedMap?.isDarkMode(requireContext()) ?: false

        /**
         * A null position reports false without moving.
         */
        override fun moveCamera(position: CameraPosition?, animate: Boolean, callback: ((MapInteraction, Boolean) -> Unit)?) {
            if (position == null) {
                callback?.invoke(this, false)
                return
            }
            move(CameraUpdateFactory.newCameraPosition(position), animate, callback)
        }

        override fun moveToCenter(center: ApiLocation) {
            map.easeCamera(CameraUpdateFactory.newLatLng(LatLng(center.latitude, center.longitude)))
        }

        /**
         * A maxZoom of zero or more caps the zoom; for example, bounds giving zoom 16 with a cap
         * of 14 end at 14, and -1.0 leaves 16.
         */
        override fun animateToBbox(bbox: BoundingBox, animate: Boolean, maxZoom: Double,
                                   callback: ((MapInteraction, Boolean) -> Unit)?) {
            // A null camera for the bounds reports false without moving.
            val position = getCameraForBounds(bbox)
            if (position == null) {
                callback?.invoke(this, false)
                return
            }
            val limited = if (maxZoom >= 0 && position.zoom > maxZoom)
                CameraPosition.Builder(position).zoom(maxZoom).build() else position
            move(CameraUpdateFactory.newCameraPosition(limited), animate, callback)
        }

        /**
         * Without animation the callback gets true right away; with animation it gets true on
         * finish and false when the animation is cancelled.
         */
        private fun move(update: com.mapbox.mapboxsdk.camera.CameraUpdate, animate: Boolean,
                         callback: ((MapInteraction, Boolean) -> Unit)?) {
            if (!animate) {
                map.moveCamera(update)
                callback?.invoke(this, true)
                return
            }
            map.easeCamera(update, object : MapboxMap.CancelableCallback {
                override fun onCancel() {
                    callback?.invoke(this@Interaction, false)
                }

                override fun onFinish() {
                    callback?.invoke(this@Interaction, true)
                }
            })
        }

        /**
         * 32 dp of padding on each side; with density 2 that is 64 px.
         */
        override fun getCameraForBounds(bbox: BoundingBox): CameraPosition? {
            val padding = (BOUNDS_PADDING_DP * resources.displayMetrics.density).toInt()
            return map.getCameraForLatLngBounds(LatLngBoundsConverter.toLatLngBounds(bbox), intArrayOf(padding, padding, padding, padding))
        }

        /**
         * Falls back to the identifier's first style when the variant is unknown; does nothing
         * before layer features arrive or when neither is found.
         */
        override fun setBaseMap(identifier: String, variant: BaseMapStyle.Name?) {
            val features = layerFeatures ?: return
            val found = features.findSelectedMap(requireContext(), identifier, variant)
                ?: features.findSelectedMap(requireContext(), identifier, null) ?: return
            applyMap(found)
        }

        /**
         * Switches each of the overlay's layers that exist in the current style; layers missing
         * from it are skipped.
         */
        override fun setOverlayEnabled(name: BaseMapOverlay.Name, enabled: Boolean) {
            if (enabled) overlays.add(name) else overlays.remove(name)
            val loaded = style ?: return
            val layerIds = layerFeatures?.findOverlay(name)?.layerIds.orEmpty()
            layerIds.mapNotNull { loaded.getLayer(it) }.forEach {
                it.setProperties(PropertyFactory.visibility(if (enabled) "visible" else "none"))
            }
        }

        override fun getTrackingMode(): TrackingMode = trackingMode

        /**
         * Handling the last fix again moves the camera at once instead of waiting for the next
         * one.
         */
        override fun setTrackingMode(mode: TrackingMode) {
            if (mode == trackingMode) return
            trackingMode = mode
            lastLocation?.let { onLocation(it) }
            mapListener?.onMapTypeChanged(this@MapBoxFragment, LocateButtonState.of(mode, lastLocation != null))
        }

        /**
         * Gives null when the view is gone, the map isn't ready or the view has no size yet.
         */
        override fun takeSnapshot(callback: (Bitmap?) -> Unit) {
            val view = mapView
            val current = mapboxMap
            if (view == null || current == null || view.width == 0 || view.height == 0) {
                callback(null)
                return
            }
            current.snapshot { bitmap -> callback(bitmap) }
        }

        /**
         * Unlike the interface default, the zoom is capped at SELECT_MAX_ZOOM.
         */
        override fun selectLocation(suggestion: LocationSuggestion, animate: Boolean) {
            MapBounds.fromLocationSuggestion(suggestion)?.let { animateToBbox(it, animate, SELECT_MAX_ZOOM, null) }
        }

        override fun selectCoordinate(suggestion: CoordinateSuggestion, animate: Boolean) {
            MapBounds.fromCoordinateSuggestion(suggestion)?.let { animateToBbox(it, animate, SELECT_MAX_ZOOM, null) }
        }

        /**
         * Device updates stop and the previous source is dropped; the new one is observed for as
         * long as owner is started, and onDestroyView detaches it again.
         */
        override fun attachExternalLocationSource(owner: LifecycleOwner, source: LiveData<Location>) {
            stopLocationUpdates()
            externalSource?.removeObserver(externalObserver)
            externalSource = source
            source.observe(owner, externalObserver)
        }

        /**
         * Passes no listener: moves and follows when permitted and a position is known.
         */
        override fun performLocate() = locateUser(null)

        /**
         * Refreshes the text before showing the scale, and reports only actual changes of
         * visibility.
         */
        override fun setInteractionLocked(scaleVisible: Boolean) {
            val scale = scaleView ?: return
            val visibility = if (scaleVisible) View.VISIBLE else View.GONE
            if (scale.visibility != visibility) {
                scale.visibility = visibility
                updateScale()
                mapListener?.onScaleViewVisibilityChanged(this@MapBoxFragment, scaleVisible)
            }
        }

        override fun setMapLocked(locked: Boolean) {
            mapLocked = locked
            applyGestures()
        }

        /**
         * Compares the style name of the selected map with SATELLITE; false while no map is
         * selected.
         */
        override fun isAerialMode(): Boolean = selectedMap?.styleName == BaseMapStyle.Name.SATELLITE

        /**
         * Starts device updates again, for a permission granted after onStart had run.
         */
        override fun onSplashScreenClosed() {
            if (isStarted()) startLocationUpdates()
        }

        override fun mapItemsBuilder(): MapItemsBuilder = MapItemsBuilder()

        /**
         * The builder is kept by reference, so later changes to it show at the next redraw.
         */
        override fun setMapItems(builder: MapItemsBuilder) {
            items = builder
            drawItems()
        }

        /**
         * Padding is in pixels, in the order left, top, right, bottom.
         */
        override fun fitBounds(bbox: BoundingBox, animate: Boolean, padding: IntArray,
                               callback: ((MapInteraction, Boolean) -> Unit)?) {
            move(CameraUpdateFactory.newLatLngBounds(LatLngBoundsConverter.toLatLngBounds(bbox),
                padding[0], padding[1], padding[2], padding[3]), animate, callback)
        }
    }

    companion object {
        /**
         * These ids tie onStyleLoaded to drawItems and drawOwnLocation; each must match between
         * adding and lookup.
         */
        private const val SOURCE_AREA = "app-area-items"
        private const val SOURCE_ITEMS = "app-items"
        private const val SOURCE_OWN_LOCATION = "app-own-location"
        private const val LAYER_AREA = "app-area-items-points"
        private const val LAYER_ITEM_LINES = "app-items-lines"
        private const val LAYER_ITEM_POINTS = "app-items-points"
        private const val LAYER_OWN_LOCATION = "app-own-location-point"
        private const val PROPERTY_SELECTED = "selected"
        /**
         * Tap reach in dp, turned into pixels with the screen density in snippetsAt.
         */
        private const val TAP_REACH_DP = 24f
        private const val BOUNDS_PADDING_DP = 32f
        private const val SELECT_MAX_ZOOM = 14.0
        /**
         * Zoom from which offline saving counts as available.
         */
        private const val MIN_OFFLINE_ZOOM = 10.0
        private const val LOCATION_INTERVAL_MS = 1000L
        /**
         * Earth's equatorial circumference in metres, used by updateScale.
         */
        private const val EARTH_CIRCUMFERENCE = 40_075_016.686
        /**
         * Tile size in pixels in the metres-per-pixel formula of updateScale.
         */
        private const val TILE_SIZE = 512.0

        @JvmStatic
        fun newInstance(): MapBoxFragment = MapBoxFragment()
    }
}
