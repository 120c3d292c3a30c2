package app.category

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style
import com.zendelix.sdk.api.contents.related.RelatedQuery
import com.zendelix.sdk.api.filter.FilterQueryX
import com.zendelix.sdk.objects.BoundingBox
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import mapdata.MapItems
import maps.SelectedMap
import overlayfilter.MapFilter
import overlayfilter.OoiRelations
import ve.RelationsListener

/**
 * The items the map shows in its visible area: from zoom level [MIN_ZOOM] on, the content found
 * in the area is looked up whenever the camera comes to rest ([setZoomAndBounds]). While
 * suppressed (a screen shows its own items on the map) nothing is looked up.
 */
class MapController private constructor(application: Application) : ApplicationLiveData<MapItems>(application) {

    private var zoomLevel = 0.0
    private var bounds: BoundingBox? = null
    private var selectedId: String? = null
    private var selectedMap: SelectedMap? = null
    private var suppressed = false
    private var detailPageActive = false
    private val filters = mutableListOf<MapFilter.Item>()
    private val recommendedLiveData = RecommendedLiveData(application)

    /**
     * The map content options of the detail pages, by content id.
     */
    val contentOptions = ContentOptions()

    fun setZoomAndBounds(zoomLevel: Double, bounds: BoundingBox) {
        this.zoomLevel = zoomLevel
        this.bounds = bounds
        load()
    }

    /**
     * Draws [selectedMap]'s style on [mapboxMap] unless it already shows it.
     */
    fun applySelectedMap(selectedMap: SelectedMap, mapboxMap: MapboxMap) {
        this.selectedMap = selectedMap
        val url = selectedMap.styleUrl ?: return
        if (mapboxMap.style?.uri != url) {
            mapboxMap.setStyle(Style.Builder().fromUri(url))
        }
    }

    fun selectSnippet(selectedSnippetId: String?) {
        selectedId = selectedSnippetId
        value?.let { value = MapItems(it.snippets, it.bounds, selectedSnippetId) }
    }

    fun selectedFilters(): List<MapFilter.Item> = filters.toList()

    /**
     * The map shows the content of the visible area again (after a screen showed its own items).
     */
    fun update() = setSuppressed(false)

    fun setSuppressed(suppressed: Boolean) {
        this.suppressed = suppressed
        if (!suppressed) load()
    }

    /**
     * While a detail page is shown, the map also shows the items related to it.
     */
    fun setDetailPageActive(active: Boolean) {
        detailPageActive = active
        if (!active) recommendedLiveData.clear()
        value?.let { value = MapItems(mergeRecommended(it.snippets), it.bounds, selectedId) }
    }

    fun getRecommendedLiveData(): RecommendedLiveData = recommendedLiveData

    override fun load() {
        val area = bounds ?: return
        if (suppressed || zoomLevel < MIN_ZOOM) {
            value = MapItems(mergeRecommended(emptyList()), area, selectedId)
            return
        }
        val query = FilterQueryX.builder().set("bbox", area.asQueryValue()).count(MAX_ITEMS)
        filters.forEach { query.category(it.categoryId) }
        oa.filterX().findOoiSnippets(query.build(), null).async { snippets ->
            // A result for an area the camera has left since is dropped.
            if (area == bounds) {
                value = MapItems(mergeRecommended(snippets ?: emptyList()), area, selectedId)
            }
        }
    }

    private fun mergeRecommended(snippets: List<OoiSnippet>): List<OoiSnippet> {
        val recommended = if (detailPageActive) recommendedLiveData.value.orEmpty() else emptyList()
        return (snippets + recommended).distinctBy { it.id }
    }

    /**
     * Holds the map content options of detail pages, by content id.
     */
    class ContentOptions {
        private val options = LinkedHashMap<String, List<*>>()

        operator fun set(id: String, contentOptions: List<*>) {
            options[id] = contentOptions
        }

        operator fun get(id: String): List<*>? = options[id]

        fun clear() = options.clear()
    }

    /**
     * The items related to a tour that its map shows (waypoints, rest stops, tips and
     * recommendations), of the relations selected with the filter chips.
     */
    class RecommendedLiveData(application: Application) : ApplicationLiveData<List<OoiSnippet>>(application) {

        private val selected = LinkedHashSet<OoiRelations.OoiRelation>()
        private var listener: RelationsListener? = null
        private var tourId: String? = null

        fun setListener(listener: RelationsListener?) {
            this.listener = listener
        }

        fun load(id: String?) {
            tourId = id
            load()
        }

        override fun load() {
            val id = tourId ?: return
            val requested = selected.toList()
            if (requested.isEmpty()) {
                value = emptyList()
                return
            }
            oa.contents().related()
                .findOoiSnippets(RelatedQuery.builder().id(id).type(RelatedQuery.Type.ALL_CONTENTS).build(), null)
                .async { snippets ->
                    if (id != tourId) return@async
                    val related = snippets.orEmpty()
                    val pois = related.filter { it.type == OoiType.POI }
                    val found = if (pois.isNotEmpty()) listOf(OoiRelations.OoiRelation.WAYPOINTS.rawValue) else emptyList<String>()
                    value = if (OoiRelations.OoiRelation.WAYPOINTS in requested) pois else emptyList()
                    listener?.updateChipVisibility(found, requested)
                }
        }

        fun clear() {
            tourId = null
            value = null
        }

        fun selectAll() {
            selected.addAll(OoiRelations.OoiRelation.values())
            load()
        }

        fun deselect(relation: OoiRelations.OoiRelation) {
            selected.remove(relation)
            load()
        }

        /**
         * Switches [relation] on or off; true when it is on afterwards.
         */
        fun toggle(relation: OoiRelations.OoiRelation): Boolean {
            val on = if (relation in selected) !selected.remove(relation) else selected.add(relation)
            load()
            return on
        }
    }

    /**
     * Gives the map controller all screens share.
     */
    class SharedState {
        fun get(application: Application): MapController = getInstance(application)
    }

    /**
     * Makes a map controller of a screen's own.
     */
    class Factory {
        fun create(application: Application): MapController = MapController(application)
    }

    companion object {
        /** Below this zoom level the map shows no content items. */
        const val MIN_ZOOM = 9.0
        private const val MAX_ITEMS = 100

        private var instance: MapController? = null

        @JvmField
        val sharedState = SharedState()

        @JvmField
        val factory = Factory()

        @JvmStatic
        fun getInstance(application: Application): MapController =
            instance ?: MapController(application).also { instance = it }
    }
}
