package app.geo

import com.zendelix.sdk.objects.ApiLocation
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
     * The box as a closed ring of its four corners (the first corner again at the end).
     */
    @JvmStatic
    fun toPolygon(box: BoundingBox): List<ApiLocation> = listOf(
        box.southWest, ApiLocation(box.south, box.east, null), box.northEast, ApiLocation(box.north, box.west, null), box.southWest
    )
}
