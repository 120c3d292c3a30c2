package mapdata

import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.BoundingBox
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.search.CoordinateSuggestion
import com.zendelix.sdk.objects.search.LocationSuggestion

/**
 * The area the map shows for a picked item or place: its own box, or the surroundings of its point.
 */
object MapBounds {

    /**
     * How far the map reaches around a single point, in metres.
     */
    private const val POINT_PADDING_METRES = 1000

    @JvmStatic
    fun fromSnippet(snippet: OoiSnippet): BoundingBox? = snippet.bbox?.takeIf { it.isValid } ?: around(snippet.point)

    @JvmStatic
    fun fromCoordinateSuggestion(suggestion: CoordinateSuggestion): BoundingBox? = around(suggestion.point)

    @JvmStatic
    fun fromLocationSuggestion(suggestion: LocationSuggestion): BoundingBox? =
        suggestion.bbox?.takeIf { it.isValid } ?: around(suggestion.point)

    private fun around(point: ApiLocation?): BoundingBox? =
        point?.let { BoundingBox.builder().points(listOf(it)).padding(POINT_PADDING_METRES).build() }
}
