package mapdata

import android.content.Context
import com.mapbox.geojson.Feature
import com.mapbox.geojson.Point
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet

/**
 * The features the map draws for items.
 */
object GeoJsonConverter {

    /**
     * A snippet's point as a marker feature carrying its id, type, title and the marker's
     * [iconName] (null: the default marker); null when the snippet has no point.
     */
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun toFeatures(context: Context, iconName: String?, snippet: OoiSnippet): List<GeoJsonFeature>? {
        val point = snippet.point ?: return null
        val feature = Feature.fromGeometry(Point.fromLngLat(point.longitude, point.latitude))
        snippet.id?.let { feature.addStringProperty("id", it) }
        snippet.type?.let { feature.addStringProperty("type", it.mRawValue) }
        snippet.title?.let { feature.addStringProperty("title", it) }
        iconName?.let { feature.addStringProperty("icon", it) }
        return listOf(GeoJsonFeature(feature))
    }

    /**
     * The features of an item being edited, as the map draws them; null when it has no point.
     */
    @JvmStatic
    fun toGeoJson(context: Context, ooi: OoiSnippet): List<GeoJsonFeature>? = toFeatures(context, null, ooi)
}
