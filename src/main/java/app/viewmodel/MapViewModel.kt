/*
 * Keeps the map screen's display state and camera requests. Snippets, segments, detailed objects
 * and tracks each sit in their own LiveData. Any change to one of them, or to the selected
 * snippet, rebuilds a single MapContent through a mediator, so observers get one merged view.
 * Camera moves go out as MapTarget events, and a load state tracks the OOI suggestion lookup. A
 * contextual snippet is shown at once from local data, then, when online, refined with converted
 * coordinates and optionally elevations; each stage replaces the selection only while its id still
 * matches.
 */
package app.viewmodel

import android.app.Application
import android.graphics.Bitmap
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import app.category.MapController
import app.category.SingleLiveEvent
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.BoundingBox
import com.zendelix.sdk.objects.geojson.edit.Segment
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.search.CoordinateSuggestion
import com.zendelix.sdk.objects.search.LocationSuggestion
import com.zendelix.sdk.objects.search.OoiSuggestion
import com.zendelix.sdk.utils.CollectionUtils
import com.zendelix.sdk.utils.ConnectivityUtils
import com.zendelix.showcase.map.MapBoxFragment
import elevation.ElevationLoader
import elevation.ElevationResult
import elevation.ElevationSource
import elevation.NavigationTarget
import elevation.SizeLimits
import geo.LatLngBoundsConverter
import mapdata.GeoJsonConverter
import mapdata.GeoJsonFeature
import mapdata.MapBounds
import mapdata.MapItems
import snippets.SnippetFactory

class MapViewModel(application: Application) :
    AndroidViewModel(application) {

    /**
     * IDLE is set at init and after an OOI snippet load, and BUSY while that load runs; nothing in
     * this class sets ERROR.
     */
    enum class LoadState { IDLE, BUSY, ERROR }

    /**
     * Any of the three maps may be null, and a null feature list for an entry is handed to the
     * builder unchanged.
     */
    class MapContent(
        val snippets: Map<OoiSnippet, List<GeoJsonFeature>?>?,
        val segments: Map<Segment, List<GeoJsonFeature>?>?,
        val detailedObjects: Map<OoiDetailed, List<GeoJsonFeature>?>?
    ) {
        /**
         * Adds the snippets, segments and detailed objects to [builder], each with its features.
         */
        fun addTo(builder: MapBoxFragment.MapItemsBuilder): MapBoxFragment.MapItemsBuilder {
            // The builder receives all snippets first, then segments, then detailed objects.
            snippets?.forEach { (snippet, features) -> builder.addSnippet(snippet, features) }
            segments?.forEach { (segment, features) -> builder.addSegment(segment, features) }
            detailedObjects?.forEach { (ooi, features) -> builder.addDetailed(ooi, features) }
            return builder
        }
    }

    /**
     * Normally carries either a bounding box or a center; each secondary constructor leaves the
     * other value null.
     */
    class MapTarget(
        val bbox: BoundingBox?, val center: ApiLocation?
    ) {
        constructor(bbox: BoundingBox?) : this(bbox, null)
        constructor(center: ApiLocation?) : this(null, center)
    }

    /**
     * Its pending requests are cancelled in onCleared.
     */
    val client: OAX = OAX(application)

    /**
     * Uses DefaultLimits as its size limits; loads run inside client.util().block, off the
     * caller's thread.
     */
    private val elevationLoader =
        ElevationLoader.builder()
            .withSource(ElevationSource(DefaultLimits()))
            .withNavigation(NavigationTarget())

    val snippets: MutableSet<OoiSnippet> = LinkedHashSet()

    private val snippetData = MutableLiveData<Map<OoiSnippet, List<GeoJsonFeature>?>?>()
    private val selectedSnippet = MutableLiveData<OoiSnippet?>()
    private val segmentData = MutableLiveData<Map<Segment, List<GeoJsonFeature>?>?>()
    private val detailedData = MutableLiveData<Map<OoiDetailed, List<GeoJsonFeature>?>?>()
    /**
     * Keys may be any OoiSnippet subtype; buildContent merges these entries into the snippet map.
     */
    private val trackData = MutableLiveData<Map<out OoiSnippet, List<GeoJsonFeature>>?>()

    /**
     * The marker images of shown snippets, by the icon name their features carry.
     */
    val icons: MutableMap<String, Bitmap> = LinkedHashMap()
    /**
     * Recomputed from scratch by buildContent on every source change, never patched in place.
     */
    private val combined =
        MediatorLiveData<MapContent>()
    val content: LiveData<MapContent> = combined
    val cameraTarget = SingleLiveEvent<MapTarget>()
    val cameraUpdates: LiveData<MapTarget>
        get() = cameraTarget
    val state = MutableLiveData<LoadState>()
    val loadState: LiveData<LoadState>
        get() = state
    private var mapService: MapController? = null

    init {
        // Seeded before any source is added, so an observer gets a MapContent even before any
        // source holds a value.
        combined.value = buildContent()
        // Each callback ignores the emitted value and rereads all sources, so the order in which
        // the sources change does not matter.
        combined.addSource(snippetData) { combined.value = buildContent() }
        combined.addSource(selectedSnippet) { combined.value = buildContent() }
        combined.addSource(segmentData) { combined.value = buildContent() }
        combined.addSource(detailedData) { combined.value = buildContent() }
        combined.addSource(trackData) { combined.value = buildContent() }

        state.value = LoadState.IDLE
    }

    override fun onCleared() {
        super.onCleared()

        client.cancel()
        // Only runs if getMapItems was called at least once; otherwise no controller was created.
        mapService?.propagateInactive()
    }

    // Creates the map controller lazily and activates it on first use
    fun getMapItems(): LiveData<MapItems> {
        // The controller is cached, so propagateActive runs at most once per view model.
        mapService?.let { return it }
        val service = MapController.getInstance(getApplication())
        service.propagateActive()
        mapService = service
        return service
    }

    // region Contextual snippets

    fun addContextualSnippet(
        point: ApiLocation,
        useGeocoder: Boolean = true,
        isOwnPosition: Boolean = false,
        injectExtraCoordinatesItems: Boolean = false
    ) {
        // Built purely from the point, with no network, so something is shown even offline.
        val snippet = SnippetFactory.create(
            getApplication(), point
            , isOwnPosition = isOwnPosition
            , isOnlyStartingPoint = injectExtraCoordinatesItems
        )
        // Display instant result
        selectedSnippet.value = snippet
        cameraTarget.value = MapTarget(point)

        // Only progress further if online
        if (!ConnectivityUtils.isNetworkAvailable(getApplication())) {
            return
        }

        // The original snippet is passed along so its id can be carried into each refined version.
        client.platformData()
            .convertCoordinate(point)
            .async { previousPlaces ->
                onCoordinatesConverted(
                    point, isOwnPosition, injectExtraCoordinatesItems, snippet, useGeocoder, previousPlaces
                )
            }
    }

    private fun fetchElevations(snippet: OoiSnippet): ElevationResult {
        val point = snippet.point
        return elevationLoader.loadElevations(LatLngBoundsConverter.toLatLng(point))
    }

    fun addContextualSnippet(snippet: OoiSnippet, updateMapPosition: Boolean = true) {
        // A snippet without a point is ignored entirely: neither the selection nor the camera
        // changes.
        if (snippet.point != null) {
            selectedSnippet.value = snippet
            if (updateMapPosition) {
                cameraTarget.value = MapTarget(MapBounds.fromSnippet(snippet))
            }
        }
    }

    fun hasSelectedSnippet(): Boolean {
        return selectedSnippet.value != null
    }

    fun getSelectedSnippet(): OoiSnippet? {
        return selectedSnippet.value
    }

    fun clearSelectedSnippet() {
        // The rebuild drops the selected entry, but the same snippet still shows if it is also a
        // key in snippetData or trackData.
        selectedSnippet.value = null
    }

    fun clearSelection() = clearSelectedSnippet()

    // endregion

    // region Suggestions

    fun selectCoordinateSuggestion(coordinateSuggestion: CoordinateSuggestion) {
        val snippet =
            SnippetFactory.fromCoordinateSuggestion(coordinateSuggestion)
        selectedSnippet.value = snippet
        // The suggestion selections replace the selection and move the camera in the same step.
        cameraTarget.value = MapTarget(MapBounds.fromCoordinateSuggestion(coordinateSuggestion))
    }

    fun selectLocationSuggestion(locationSuggestion: LocationSuggestion) {
        val snippet =
            SnippetFactory.fromLocationSuggestion(locationSuggestion)
        selectedSnippet.value = snippet
        cameraTarget.value = MapTarget(MapBounds.fromLocationSuggestion(locationSuggestion))
    }

    fun selectOoiSuggestion(ooiSuggestion: OoiSuggestion) {
        val snippet =
            SnippetFactory.fromOoiSuggestion(ooiSuggestion)
        selectedSnippet.value = snippet

        var bbox = ooiSuggestion.bbox
        // Without a bbox, the camera frames a box built from the single suggestion point.
        if (bbox == null) {
            bbox = BoundingBox.builder()
                .points(CollectionUtils.wrap(ooiSuggestion.point))
                .build()
        }
        cameraTarget.value = MapTarget(bbox)

        if (!ConnectivityUtils.isNetworkAvailable(getApplication())) {
            return
        }

        // Reset to IDLE in onOoiSnippetLoaded.
        state.value = LoadState.BUSY

        client.contents()
            .loadOoiSnippet(ooiSuggestion.id)
            .async { loadedSnippet: OoiSnippet? -> onOoiSnippetLoaded(loadedSnippet) }
    }

    // endregion

    // region staging

    fun addSnippets(snippets: List<OoiSnippet>) {
        // Every new entry gets null features, and an existing key has its features replaced with
        // null. For example, a snippet already shown with features ends up with null after being
        // added again.
        mergeSnippetData(
            snippets.map { it to null }.toMap()
        )
    }

    /**
     * Returns the keys in the map's iteration order, or an empty list when no snippet data is set.
     */
    fun getSnippetList(): List<OoiSnippet> {
        val data = snippetData.value
        if (data != null) {
            val snippets: MutableList<OoiSnippet> = ArrayList()
            for (snippet in data.keys) {
                if (snippet != null) {
                    snippets.add(snippet)
                }
            }
            return snippets
        }
        return emptyList()
    }

    /**
     * Later puts override earlier ones: snippetData first, then trackData, then the selection. A
     * selected snippet of type OTHER gets features from GeoJsonConverter; any other type gets
     * null, which also overrides features the same snippet had in snippetData.
     */
    private fun buildContent(): MapContent {
        val mergedSnippets = LinkedHashMap<OoiSnippet, List<GeoJsonFeature>?>()
        snippetData.value?.let { mergedSnippets.putAll(it) }
        trackData.value?.let { mergedSnippets.putAll(it) }
        selectedSnippet.value?.let {
            val selected =
                if (it.type == OoiType.OTHER) GeoJsonConverter.toFeatures(
                    getApplication(),
                    null,
                    it
                ) else null
            mergedSnippets[it] = selected
        }
        return MapContent(mergedSnippets, segmentData.value, detailedData.value)
    }

    // endregion staging

    // region Set data

    // region Combos

    fun setDetailedObjectsWithoutBounds(detailedObjects: List<OoiDetailed>?) {
        // No bounding box is passed, so the camera never moves.
        setDetailedData(detailedObjects)
    }

    fun clearAllData() {
        // Tracks and the selected snippet are left untouched.
        clearSnippetData()
        clearSegmentData()
        clearDetailedData()
    }

    // endregion

    // region Normal data

    fun setSnippets(snippets: List<OoiSnippet>?, boundingBox: BoundingBox?) {
        setSnippetData(
            snippets?.associate { it to null },
            boundingBox
        )
    }

    fun setSnippetData(
        snippets: Map<OoiSnippet, List<GeoJsonFeature>?>?,
        boundingBox: BoundingBox? = null
    ) {
        // The camera moves only if a box is given and the previous data was null or empty. For
        // example, the first call with a box frames it; a second call with another box leaves the
        // camera still.
        var isEmpty = true
        val current = snippetData.value
        if (current != null) {
            isEmpty = current.isEmpty()
        }
        snippetData.value = snippets
        if (boundingBox != null && isEmpty) {
            cameraTarget.setValue(MapTarget(boundingBox))
        }
    }

    fun mergeSnippetData(snippets: Map<OoiSnippet, List<GeoJsonFeature>?>) {
        val current = snippetData.value
        // Works on a copy so the previously published map is not changed; existing keys keep their
        // position.
        val newSnippetData = current?.toMutableMap() ?: LinkedHashMap()
        newSnippetData.putAll(snippets)
        // No bounding box is passed, so a merge never moves the camera.
        setSnippetData(newSnippetData)
    }

    fun clearSnippetData() {
        snippetData.value = null
    }

    /**
     * Shows [snippets] as markers, each with its image (null: the default marker).
     */
    fun showSnippets(snippets: Map<OoiSnippet, Bitmap?>) {
        val application = getApplication<Application>()
        // Each non-null bitmap is stored in icons as "snippet_icon_<id>", and that name goes into
        // the features, so a snippet with id 42 refers to "snippet_icon_42". A null bitmap gives a
        // null name. Entries in icons are never removed in this class.
        setSnippetData(snippets.entries.associate { (snippet, icon) ->
            val iconName = icon?.let { "snippet_icon_${snippet.id}".also { name -> icons[name] = icon } }
            snippet to GeoJsonConverter.toFeatures(application, iconName, snippet)
        })
    }

    /**
     * Shows the lines of [tracks] and frames the camera on them.
     */
    fun showTracks(tracks: Map<out OoiSnippet, List<GeoJsonFeature>>) {
        trackData.value = tracks
        // Collects each track's bbox corners and point, skipping nulls. For example, one track
        // with a full bbox plus a point and one with only a point give 4 points.
        val points = tracks.keys.flatMap { listOfNotNull(it.bbox?.northEast, it.bbox?.southWest, it.point) }
        // With no points at all, the camera stays where it is.
        if (points.isNotEmpty()) {
            cameraTarget.value = MapTarget(BoundingBox.builder().points(points).build())
        }
    }

    fun clearTracks() {
        // Tracks are separate from snippetData, so clearSnippetData and clearAllData leave them on
        // the map.
        trackData.value = null
    }

    fun setSegmentData(
        segments: Map<Segment, List<GeoJsonFeature>?>?,
        boundingBox: BoundingBox? = null
    ) {
        // Follows the same rule as setSnippetData: the camera moves only when a box is given and
        // the previous segments were null or empty.
        var isEmpty = true
        val current = segmentData.value
        if (current != null) {
            isEmpty = current.isEmpty()
        }
        segmentData.value = segments
        if (boundingBox != null && isEmpty) {
            cameraTarget.setValue(MapTarget(boundingBox))
        }
    }

    fun clearSegmentData() {
        segmentData.value = null
    }

    fun setDetailedData(detailedObjects: List<OoiDetailed>?, boundingBox: BoundingBox? = null) {
        // Duplicate objects collapse into one key with null features.
        setDetailedData(
            detailedObjects?.associate { it to null },
            boundingBox
        )
    }

    fun setDetailedData(
        detailedObjects: Map<OoiDetailed, List<GeoJsonFeature>?>?,
        boundingBox: BoundingBox? = null
    ) {
        // The flag ends up true only when the previous map was non-empty, so the camera moves when
        // a box is given and the previous data was null or empty, as in setSnippetData.
        var isEmpty = false
        val detailed = detailedData.value
        if (detailed != null) {
            isEmpty = !detailed.isEmpty()
        }
        detailedData.value = detailedObjects
        if (boundingBox != null && !isEmpty) {
            cameraTarget.setValue(MapTarget(boundingBox))
        }
    }

    fun clearDetailedData() {
        detailedData.value = null
    }

    // endregion

    // endregion

    private fun onOoiSnippetLoaded(loadedSnippet: OoiSnippet?) {
        // Goes back to IDLE whatever the result, including null.
        state.value = LoadState.IDLE
        // A late result for a suggestion the user has moved away from is dropped.
        if (loadedSnippet != null && selectedSnippet.value?.id == loadedSnippet.id) {
            selectedSnippet.value = loadedSnippet
            cameraTarget.value = MapTarget(MapBounds.fromSnippet(loadedSnippet))
        }
    }

    private fun onCoordinatesConverted(
        point: ApiLocation,
        isOwnLocation: Boolean,
        isOnlyStartingPoint: Boolean,
        previous: OoiSnippet,
        withElevation: Boolean,
        previousPlaces: List<ApiLocation>?
    ) {
        val application = getApplication<Application>()
        // Display update with more precise address
        val update = SnippetFactory.create(
            application, point,
            isOwnPosition = isOwnLocation,
            previousPlaces = previousPlaces,
            isOnlyStartingPoint = isOnlyStartingPoint
        )
            .newBuilder()
            .id(previous.id)
            .build()

        // Drops the result if the selection was cleared or replaced while the conversion ran.
        if (selectedSnippet.value?.id != update.id) {
            // Avoid further processing
            return
        }

        selectedSnippet.value = update

        // Elevations are skipped when the flag is false, when offline, or when the connection is
        // poor, leaving the address-level snippet as final.
        if (!withElevation ||
            !ConnectivityUtils.isNetworkAvailable(getApplication()) ||
            ConnectivityUtils.isBadNetworkConnection(getApplication())
        ) {
            return
        }

        // fetchElevations runs as a blocking call inside block, and its result comes back through
        // async.
        client.util()
            .block { fetchElevations(update) }
            .async { elevationResult: ElevationResult? ->
                onElevationsLoaded(
                    previous, isOwnLocation, previousPlaces, isOnlyStartingPoint, elevationResult
                )
            }
    }

    private fun onElevationsLoaded(
        snippet: OoiSnippet,
        isOwnLocation: Boolean,
        previousPlaces: List<ApiLocation>?,
        isOnlyStartingPoint: Boolean,
        elevationResult: ElevationResult?
    ) {
        // A null result leaves the coordinate-refined snippet selected.
        if (elevationResult != null) {
            val application = getApplication<Application>()
            // Display update with elevation values
            val result = SnippetFactory.createWithElevations(
                application, snippet.point, elevationResult, isOwnLocation, previousPlaces, isOnlyStartingPoint
            )
                .newBuilder()
                .id(snippet.id)
                .build()

            if (selectedSnippet.value?.id != result.id) {
                // Avoid further processing
                return
            }

            selectedSnippet.value = result
        }
    }

    /**
     * Fixed size limits of 5000 for both width and height, passed to the elevation source.
     */
    class DefaultLimits : SizeLimits {
        private val maxWidth = 5000
        private val maxHeight = 5000

        override fun getMaxWidth(): Int {
            return maxWidth
        }

        override fun getMaxHeight(): Int {
            return maxHeight
        }
    }
}
