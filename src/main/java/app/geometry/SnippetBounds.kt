package app.geometry

import com.zendelix.sdk.objects.BoundingBox
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet

/**
 * The area a snippet covers on the map.
 */
object SnippetBounds {

    private const val POINT_PADDING_METRES = 500

    /**
     * The snippet's own box, else the area around its point; null when it has neither.
     */
    @JvmStatic
    fun getBoundingBox(snippet: OoiSnippet): BoundingBox? =
        snippet.bbox ?: snippet.point?.let { BoundingBox.builder().points(listOf(it)).padding(POINT_PADDING_METRES).build() }
}
