/*
 * Builds, from an id-list answer, which object ids belong on which Mapbox halo layer, keeping only
 * object types that the given overlay allows, and then shows, hides and filters style layers from
 * that state. The init block fills idsByLayer and symbolsByLayer first, then derives snippets from
 * the collected ids and filterOptions from the overlay name. applyLayerFilters reads that state
 * with the chosen FilterOption; for line layers it also calls queryDmsIds to highlight features
 * matching the selected id. Companion tables map object types to halo layer ids and general layer
 * ids, and overlay names to their allowed types.
 */
package overlayfilter

import android.graphics.Color
import android.graphics.RectF
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.style.layers.CircleLayer
import com.mapbox.mapboxsdk.style.layers.FillExtrusionLayer
import com.mapbox.mapboxsdk.style.layers.FillLayer
import com.mapbox.mapboxsdk.style.layers.HeatmapLayer
import com.mapbox.mapboxsdk.style.layers.LineLayer
import com.mapbox.mapboxsdk.style.layers.SymbolLayer
import com.zendelix.sdk.api.IdListAnswer
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.project.map.BaseMapOverlay
import com.zendelix.zugspitzregion.R
import mapdata.GeoJsonFeature
import com.mapbox.mapboxsdk.style.expressions.Expression
import com.mapbox.mapboxsdk.style.layers.PropertyFactory

/**
 * Utils that help managing Mapbox layers and their filtering UI for overlays
 */
class OverlayFilterManager(
    overlay: BaseMapOverlay? = null,
    data: Pair<IdListAnswer, List<OoiSnippet>>? = null,
) {

    /**
     * State of the filter, pre-processed from the state received in the
     * constructor
     */
    val idsByLayer: MutableMap<String, List<String>> = mutableMapOf()
    /**
     * Layer id to a map from object id to that object's mapSymbol; an id gets an entry only when
     * its mapSymbol is a String, so a layer appears here only if at least one of its objects had
     * one.
     */
    val symbolsByLayer: MutableMap<String, Map<String, String>> = mutableMapOf()

    /**
     * Cache for groupSnippets; stays null until the first call.
     */
    private var groupedSnippets: Map<OoiSnippet, List<GeoJsonFeature>>? = null

    /**
     * Snippets to display, filtered to only
     * contain ids that are included in the current overlay
     */
    val snippets: List<OoiSnippet>

    /**
     * Options for the model and UI of the pop-menu
     * that should be displayed, if needed.
     */
    val filterOptions: FilterOptions?

    /**
     * Maps every snippet to an initially empty feature list, computed once.
     */
    fun groupSnippets(): Map<OoiSnippet, List<GeoJsonFeature>> {
        // Computed once; because snippets is a val, the cached map stays valid. For snippets A and
        // B the result is {A: [], B: []}, and equal snippets collapse into one key.
        if (groupedSnippets == null) {
            groupedSnippets = snippets.associateWith { listOf() }
        }
        return groupedSnippets ?: hashMapOf()
    }

    /**
     * Query the DMS IDs of the visible halo features that match the selected id
     */
    fun queryDmsIds(mapboxMap: MapboxMap, selectedId: String?): List<String> {
        val style = mapboxMap.style
        // Without a selection, or before the style has fully loaded, there is nothing to
        // highlight.
        if (selectedId == null || style == null || !style.isFullyLoaded) {
            return emptyList()
        }

        // Only the line-drawn halo layers are queried; outline, icon and symbol halo layers from
        // haloLayers are not searched.
        val layers = listOf(
            "downhill_halo",
            "pists-nordic-halo",
            "pists-sled_halo",
            "snowshoe_halo",
            "winterhiking_halo",
            "lifts_dms_big_lines",
            "lifts_dms_small_lines",
            "lifts_dms_funicular"
        ).toTypedArray()

        // The northwest corner of the visible bounds becomes the left/top pixel and the southeast
        // corner the right/bottom pixel, giving a screen rectangle for the rendered-feature query.
        val projection = mapboxMap.projection.visibleRegion

        val screenLeftTop =
            mapboxMap.projection.toScreenLocation(projection.latLngBounds.northWest)
        val screenRightBottom =
            mapboxMap.projection.toScreenLocation(projection.latLngBounds.southEast)

        val rect = RectF(screenLeftTop.x, screenLeftTop.y, screenRightBottom.x, screenRightBottom.y)

        // A dms_id may join several ids with "+": "12+34" matches selectedId "34" but not "3",
        // because split yields exact tokens. Without "+" the whole value must equal selectedId.
        val dmsIds = mapboxMap.queryRenderedFeatures(rect, *layers).filter { feature ->
            val featureDmsId = if (feature.hasProperty("dms_id")) feature.getStringProperty("dms_id") else null
            featureDmsId?.let { id ->
                if (id.contains("+")) {
                    val ids = id.split("+")
                    return@filter ids.contains(selectedId)
                } else {
                    return@filter id == selectedId
                }
            }
            return@filter false
        }.mapNotNull {
            // The raw property is kept, so a joined value such as "12+34" stays whole, matching
            // how the line-colour expression compares the full dms_id.
            it.getStringProperty("dms_id")
        }

        // A feature can be returned more than once (several layers or tiles); toSet drops the
        // repeats while keeping first-seen order.
        return dmsIds.toSet().toList()
    }

    /**
     * Clear/show all layers that are enabled/disabled in the
     * current style depending on the given filter option.
     */
    fun applyLayerFilters(mapboxMap: MapboxMap, style: Style, filterOption: FilterOption?, selectedId: String?) {
        // Until the style has fully loaded, every layer is left as it is.
        if (!style.isFullyLoaded) {
            return
        }

        // Halo layers
        for (layerId in haloIds()) {
            // Layer ids from the tables that this style does not contain are skipped.
            val layer = style.getLayer(layerId) ?: continue
            val ids = idsByLayer[layerId]
            // A halo layer that received no ids for this overlay is hidden.
            if (ids == null) {
                layer.setProperties(PropertyFactory.visibility("none"))
                continue
            }

            // A null filterOption means no restriction, so every halo layer with ids is shown.
            if (filterOption != null && !filterOption.enabledLayers.contains(layerId)) {
                layer.setProperties(PropertyFactory.visibility("none"))
                continue
            }

            // Features carrying dms_id_status are matched on that value instead of dms_id.
            val conditionStatus = Expression.switchCase(
                Expression.has("dms_id_status"),
                Expression.get("dms_id_status"),
                Expression.get("dms_id")
            )
            layer.setProperties(PropertyFactory.visibility("visible"))

            // Keeps only features whose chosen key is one of the ids collected for this layer in
            // init.
            val theCondition = Expression.`in`(conditionStatus, Expression.literal(ids.toTypedArray()))

            // setFilter is declared per concrete layer class, hence the type switch; any other
            // layer type is made visible but left unfiltered.
            when (layer) {
                is CircleLayer -> layer.setFilter(theCondition)
                is FillExtrusionLayer -> layer.setFilter(theCondition)
                is FillLayer -> layer.setFilter(theCondition)
                is HeatmapLayer -> layer.setFilter(theCondition)
                is LineLayer -> {
                    layer.setFilter(theCondition)

                    // Runs a rendered-feature query for each line layer on each call; the result
                    // depends on the current viewport.
                    val dmsIds = queryDmsIds(mapboxMap, selectedId)

                    // The dark colour is for lift lines and white for piste halos; any other line
                    // layer, such as an outline layer, keeps its filter but skips the recolouring.
                    val color = when (layerId) {
                        "lifts_dms_funicular", "lifts_dms_big_lines", "lifts_dms_small_lines" -> "#3f3f3f"
                        "downhill_halo", "pists-nordic-halo", "snowshoe_halo", "winterhiking_halo", "pists-sled_halo" -> "#ffffff"
                        else -> continue
                    }

                    // Lines whose dms_id is among the matched ids are drawn in the highlight
                    // colour, and all others in the base colour chosen above.
                    layer.setProperties(
                        PropertyFactory.lineColor(
                            Expression.switchCase(
                                Expression.`in`(Expression.get("dms_id"), Expression.literal(dmsIds.toTypedArray())),
                                Expression.literal("#f3f34c"),
                                Expression.literal(color)
                            )
                        )
                    )
                }

                is SymbolLayer -> {
                    layer.setFilter(theCondition)
                    // Per-layer object id to symbol name, built in init.
                    val symbolDict = symbolsByLayer[layerId]

                    if (symbolDict != null) {
                        // Flattens the map into match pairs: {"12": "lift"} gives
                        // match(get("dms_id"), "12", "lift", ""). Ids without an entry fall back
                        // to the empty image name.
                        layer.setProperties(
                            PropertyFactory.iconImage(
                                Expression.match(
                                    Expression.get("dms_id"),
                                    *symbolDict.flatMap { (key, symbol) ->
                                        listOf(Expression.literal(key), Expression.literal(symbol))
                                    }.toTypedArray(),
                                    Expression.literal(""),
                                )
                            )
                        )
                    } else {
                        // A symbol layer with no symbols for any object gets its icon cleared.
                        layer.setProperties(PropertyFactory.iconImage(""))
                    }
                }
            }
        }

        // General layers
        for (layerId in layerIds()) {
            // General layers are only shown or hidden and are never filtered by id.
            val layer = style.getLayer(layerId) ?: continue

            if (filterOption != null && !filterOption.enabledLayers.contains(layerId)) {
                layer.setProperties(PropertyFactory.visibility("none"))
                continue
            }

            layer.setProperties(PropertyFactory.visibility("visible"))
        }

    }

    // Init
    init {
        // With null data, nothing is collected and every later derived value is empty.
        for (ooi in data?.first?.contents ?: emptyList()) {
            // Entries whose type string is missing or unknown are skipped.
            val type = OoiType.from(ooi["type"] as? String) ?: continue
            // With a null overlay, the lookup yields null and every entry is skipped. Otherwise
            // only types listed for the overlay pass.
            if (overlayTypes[overlay?.overlayName]?.contains(type) != true) {
                continue
            }

            // The id is recorded on every halo layer of its type, e.g. a MOUNTAIN_LIFT id lands on
            // all five lift halo layers.
            val layerIds = haloLayers[type] ?: continue

            for (layerId in layerIds) {
                // Appends by building a new list, so an id that occurs twice in the contents is
                // stored twice.
                idsByLayer[layerId] =
                    idsByLayer[layerId].orEmpty().toMutableList() + ooi.id

                // Symbol
                (ooi["mapSymbol"] as? String)?.let { symbol ->
                    symbolsByLayer[layerId] =
                        symbolsByLayer[layerId].orEmpty().toMutableMap() + (ooi.id to symbol)
                }
            }
        }

        // An id appears once per layer it was stored on, so this list can hold repeats; it is only
        // used for membership tests.
        val ids = idsByLayer.values.flatten()

        // Keeps the order of data.second and drops snippets whose id was not collected above.
        snippets = data?.second?.filter { ooi: OoiSnippet ->
            ids.contains(ooi.id)
        } ?: listOf()

        // Only the winter overlay offers a filter menu; null means no menu is shown.
        filterOptions = when (overlay?.overlayName) {
            // The first option enables every layer. Each later option enables the lift layers plus
            // one type's layers. With defaultSelection 0, the all-layers option starts selected.
            BaseMapOverlay.Name.WINTER_ALPINE -> FilterOptions(
                icon = R.drawable.ic_snowflake_24dp,
                options = listOf(
                    FilterOption(
                        R.drawable.ic_snowflake_24dp,
                        color = Color.parseColor("#39bcdb"),
                        enabledLayers = allIds(),
                        contentDescription = null
                    ),
                    FilterOption(
                        R.drawable.ic_ski_trail_cross_country,
                        color = Color.parseColor("#347cb3"),
                        enabledLayers = allIds(
                            OoiType.MOUNTAIN_LIFT,
                            OoiType.CROSS_COUNTRY_SKI_RUN
                        ),
                        contentDescription = null
                    ),
                    FilterOption(
                        R.drawable.ic_ski_alpine,
                        color = Color.parseColor("#3451b3"),
                        enabledLayers = allIds(
                            OoiType.MOUNTAIN_LIFT,
                            OoiType.SKI_RUN
                        ),
                        contentDescription = null
                    ),
                    FilterOption(
                        R.drawable.ic_sledging,
                        color = Color.parseColor("#4134b3"),
                        enabledLayers = allIds(
                            OoiType.MOUNTAIN_LIFT,
                            OoiType.SLEDGING_TRACK
                        ),
                        contentDescription = null
                    ),
                    FilterOption(
                        R.drawable.ic_winter_hiking,
                        color = Color.parseColor("#c73588"),
                        enabledLayers = allIds(
                            OoiType.MOUNTAIN_LIFT,
                            OoiType.WINTER_HIKING_TRACK
                        ),
                        contentDescription = null
                    )
                )
            )
            else -> null
        }
    }

    /**
     * Menu model: the menu icon, its options, and the index of the option selected at first.
     */
    data class FilterOptions(
        val icon: Int,
        val options: List<FilterOption>,
        val defaultSelection: Int = 0
    )

    /**
     * One menu entry; enabledLayers is matched against layer ids in applyLayerFilters, both halo
     * and general.
     */
    data class FilterOption(
        val icon: Int,
        val contentDescription: String?,
        val color: Int,
        val enabledLayers: List<String>,
    )

    companion object {

        /**
         * Halo layer ids per type; these layers get id filters, line colours and symbols in
         * applyLayerFilters.
         */
        val haloLayers = mapOf(
            OoiType.CROSS_COUNTRY_SKI_RUN to listOf(
                "pists-nordic-halo-outline",
                "pists-nordic-halo",
                "skitrail_crosscountry_dms_category_symbol"
            ),
            OoiType.MOUNTAIN_LIFT to listOf(
                "lifts_dms_big_lines",
                "lifts_dms_small_lines",
                "lifts_dms_icon",
                "lifts_dms_funicular",
                "lifts_dms_funicular_icon",
            ),
            OoiType.SLEDGING_TRACK to listOf(
                "pists-sled_halo_outline",
                "pists-sled_halo",
                "sledging_dms_Symbol"
            ),
            OoiType.SKI_RUN to listOf(
                "downhill_halo_outline",
                "downhill_halo",
                "downhill_dms_icon"
            ),
            OoiType.SNOW_SHOEING_TRACK to listOf(
                "snowshoe_halo_outline",
                "snowshoe_halo",
                "snowshoe_dms_Symbol"
            ),
            OoiType.WINTER_HIKING_TRACK to listOf(
                "winterhiking_halo_outline",
                "winterhiking_halo",
                "winterHiking_dms_Symbol"
            ),
        )

        /**
         * General layer ids per type; applyLayerFilters only toggles their visibility.
         */
        val layers = mapOf(
            OoiType.CROSS_COUNTRY_SKI_RUN to listOf(
                "pists-nordic",
                "pists-nordic-middle-line",
                "pists-nordic-label",
                "skitrail_crosscountry_symbol"
            ),
            OoiType.MOUNTAIN_LIFT to listOf(
                "lifts_big_lines",
                "lifts_small_lines",
                "lifts_icon",
                "lifts_big_icon",
                "lifts_small_icon",
                "lifts_funicular",
                "lifts_funicular_icon",
                "lifts_small_lines_magic_carpet",
                "lifts_small_icon_magic_carpet"
            ),
            OoiType.SLEDGING_TRACK to listOf(
                "pists-sled",
                "pists-sled-label",
                "sledging_Symbol"
            ),
            OoiType.SKI_RUN to listOf(
                "downhill_skiroute_halo",
                "downhill_skiroute",
                "downhill_advanced",
                "downhill_intermediate",
                "downhill_easy",
                "pists-downhill-label"
            ),
            OoiType.SNOW_SHOEING_TRACK to listOf(
                "snowshoe",
                "snowshoehiking_Symbol"
            ),
            OoiType.WINTER_HIKING_TRACK to listOf(
                "winterhiking",
                "winterHiking_Symbol"
            ),
        )

        /**
         * Types whose objects count for each overlay. Snow-shoeing layers are enabled only by the
         * first winter option, since no later option names that type.
         */
        val overlayTypes = mapOf(
            BaseMapOverlay.Name.CYCLING to listOf(
                OoiType.MOUNTAIN_LIFT,
            ),
            BaseMapOverlay.Name.HIKING to listOf(
                OoiType.MOUNTAIN_LIFT,
            ),
            BaseMapOverlay.Name.HORSE to listOf(
                OoiType.MOUNTAIN_LIFT,
            ),
            BaseMapOverlay.Name.MTB to listOf(
                OoiType.MOUNTAIN_LIFT,
            ),
            BaseMapOverlay.Name.WINTER_ALPINE to listOf(
                OoiType.MOUNTAIN_LIFT,
                OoiType.CROSS_COUNTRY_SKI_RUN,
                OoiType.SLEDGING_TRACK,
                OoiType.SKI_RUN,
                OoiType.SNOW_SHOEING_TRACK,
                OoiType.WINTER_HIKING_TRACK,
            )
        )

        // Grouping of layers; no types given means all types
        private fun haloIds(
            vararg includedTypes: OoiType
        ): List<String> {
            // An empty vararg means all types, flattened in map order.
            if (includedTypes.isEmpty()) {
                return haloLayers.values.flatten()
            }
            return haloLayers.filter {
                includedTypes.contains(it.key)
            }.values.flatten()
        }

        private fun layerIds(
            vararg includedTypes: OoiType
        ): List<String> {
            if (includedTypes.isEmpty()) {
                return layers.values.flatten()
            }
            return layers.filter {
                includedTypes.contains(it.key)
            }.values.flatten()
        }

        private fun allIds(
            vararg includedTypes: OoiType
        ): List<String> {
            // Halo ids come first, then general ids. For example, allIds(MOUNTAIN_LIFT, SKI_RUN)
            // gives 5 + 3 halo ids and 9 + 6 general ids, 23 in total.
            return haloIds(*includedTypes) + layerIds(*includedTypes)
        }
    }
}
