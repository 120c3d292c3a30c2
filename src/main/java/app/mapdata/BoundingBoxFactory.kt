package app.mapdata

import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.BoundingBox
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.ooi.verbose.Route

/**
 * The box a map shows content in.
 */
object BoundingBoxFactory {

    /** Around a single point, the box reaches this far to each side. */
    private const val POINT_PADDING_METRES = 500

    /**
     * The content's own box; else the box around its way (tours and tracks) or around its point;
     * null when it has no position.
     */
    @JvmStatic
    fun fromOoi(ooi: OoiDetailed): BoundingBox? {
        ooi.bbox?.takeIf { it.isValid && !it.isEmptySpan }?.let { return it }
        val way = (ooi as? Route)?.geometry.orEmpty()
            .filter { it != null && it.size >= 2 }
            .map { ApiLocation(it[1], it[0], null) }
        if (way.size >= 2) {
            return BoundingBox.builder().points(way).build()
        }
        val point = ooi.point ?: return null
        return BoundingBox.builder().points(listOf(point)).padding(POINT_PADDING_METRES).build()
    }

    /**
     * The box around the snippets' boxes and points; null when none has a position.
     */
    @JvmStatic
    fun fromSnippets(snippets: List<OoiSnippet>): BoundingBox? {
        val points = snippets.flatMap { snippet ->
            val box = snippet.bbox
            if (box != null && box.isValid) listOf(box.northEast, box.southWest) else listOfNotNull(snippet.point)
        }
        if (points.isEmpty()) return null
        return BoundingBox.builder().points(points).padding(if (points.size == 1) POINT_PADDING_METRES else 0).build()
    }
}
