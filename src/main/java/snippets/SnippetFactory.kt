package snippets

import android.content.Context
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.ooi.CoordinatesItem
import com.zendelix.sdk.objects.ooi.snippet.LocationSnippetData
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.OtherSnippet
import com.zendelix.sdk.objects.ooi.snippet.OtherSnippetData
import com.zendelix.sdk.objects.search.CoordinateSuggestion
import com.zendelix.sdk.objects.search.LocationSuggestion
import com.zendelix.sdk.objects.search.OoiSuggestion
import com.zendelix.zugspitzregion.R
import elevation.ElevationResult
import java.util.Locale
import java.util.UUID

/**
 * Snippets for what is picked on the map that is not an item of its own: a point, the user's own
 * position, a searched place or coordinates, or an item found by search before it is loaded.
 */
object SnippetFactory {

    /**
     * The card of a point: titled as the user's own position, or with the point in decimal degrees;
     * its other written forms ([previousPlaces], as the server converted the point) are its teaser.
     * With [isOnlyStartingPoint] it is a way point to start planning from. Each card gets its own
     * id.
     */
    @JvmStatic
    fun create(
        context: Context,
        point: ApiLocation,
        isOwnPosition: Boolean = false,
        previousPlaces: List<ApiLocation>? = null,
        isOnlyStartingPoint: Boolean = false
    ): OtherSnippet {
        val forms = previousPlaces.orEmpty().filterIsInstance<CoordinatesItem>().filter { !it.value.isNullOrEmpty() }
        val decimal = forms.firstOrNull { it.type == CoordinatesItem.Type.DD }?.value
            ?: String.format(Locale.ROOT, "%.5f, %.5f", point.latitude, point.longitude)
        val teaser = forms.filter { it.type != CoordinatesItem.Type.DD }.joinToString("\n") { it.value }
        val builder = if (isOnlyStartingPoint) OtherSnippet.builder(OtherSnippetData.Type.WAYPOINT)
            else OtherSnippet.builder(LocationSnippetData(forms, null, isOwnPosition))
        builder.id("location-" + UUID.randomUUID())
            .title(if (isOwnPosition) context.getString(R.string.current_location) else decimal)
            .point(point)
            .teaserText(teaser.ifEmpty { null })
        return builder.build()
    }

    /**
     * As [create], with the point's height from [elevationResult] when it has one.
     */
    @JvmStatic
    fun createWithElevations(
        context: Context,
        point: ApiLocation,
        elevationResult: ElevationResult,
        isOwnPosition: Boolean,
        previousPlaces: List<ApiLocation>?,
        isOnlyStartingPoint: Boolean
    ): OtherSnippet {
        val withHeight = elevationResult.elevation?.let { ApiLocation(point.latitude, point.longitude, it) } ?: point
        return create(context, withHeight, isOwnPosition, previousPlaces, isOnlyStartingPoint)
    }

    @JvmStatic
    fun fromCoordinateSuggestion(suggestion: CoordinateSuggestion): OoiSnippet =
        OtherSnippet.builder(OtherSnippetData.Type.LOCATION)
            .id("coordinate-" + suggestion.point.latitude + "," + suggestion.point.longitude)
            .title(suggestion.title)
            .point(suggestion.point)
            .build()

    @JvmStatic
    fun fromLocationSuggestion(suggestion: LocationSuggestion): OoiSnippet =
        OtherSnippet.builder(OtherSnippetData.Type.LOCATION)
            .id("place-" + suggestion.title)
            .title(suggestion.title)
            .point(suggestion.point)
            .bbox(suggestion.bbox)
            .build()

    /**
     * The found item as far as the suggestion tells it (id, kind, title, point, box), until it is
     * loaded.
     */
    @JvmStatic
    fun fromOoiSuggestion(suggestion: OoiSuggestion): OoiSnippet =
        OoiSnippet.Builder()
            .id(suggestion.id)
            .type(suggestion.ooiType)
            .title(suggestion.title)
            .point(suggestion.point)
            .bbox(suggestion.bbox)
            .build()
}
