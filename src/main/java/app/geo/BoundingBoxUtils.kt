package app.geo

import com.mapbox.geojson.Point
import com.mapbox.geojson.Polygon
import com.zendelix.sdk.objects.BoundingBox
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet

/**
 * Areas to show items in on the map.
 */
object BoundingBoxUtils {

    private const val POINT_PADDING_METRES = 500

    /**
     * The item's own bounding box; for an item with only a point, an area around the point; null
     * for an item with neither.
     */
    @JvmStatic
    fun fromOoi(ooi: OoiSnippet?): BoundingBox? {
        ooi ?: return null
        ooi.bbox?.takeIf { it.isValid }?.let { return it }
        val point = ooi.point ?: return null
        return BoundingBox.builder().points(listOf(point)).padding(POINT_PADDING_METRES).build()
    }

    /**
     * The box as a closed ring of its four corners.
     */
    @JvmStatic
    fun toPolygon(box: BoundingBox): Polygon = Polygon.fromLngLats(listOf(listOf(
        Point.fromLngLat(box.west, box.south), Point.fromLngLat(box.east, box.south),
        Point.fromLngLat(box.east, box.north), Point.fromLngLat(box.west, box.north),
        Point.fromLngLat(box.west, box.south)
    )))
}
