package mapdata

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.mapbox.geojson.Feature
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.geojson.GeoJsonFeatureCollection
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.sdk.objects.ooi.verbose.Track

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
     * A snippet's point as a marker feature; null when it has no point.
     */
    @JvmStatic
    fun toFeature(context: Context, snippet: OoiSnippet): GeoJsonFeature? = toFeatures(context, null, snippet)?.firstOrNull()

    /**
     * An image's point as a marker feature drawn with the [format]'s photo icon; null when the
     * image has no point.
     */
    @JvmStatic
    fun toImageFeature(context: Context, image: Image, format: TrackingFormat): GeoJsonFeature? =
        toFeatures(context, format.name.lowercase(), image)?.firstOrNull()

    /**
     * The features of an item being edited, as the map draws them; null when it has no point.
     */
    @JvmStatic
    fun toGeoJson(context: Context, ooi: OoiSnippet): List<GeoJsonFeature>? = toFeatures(context, null, ooi)

    /**
     * A recorded track's way as one line feature, drawn in the [format]'s colour and width; null
     * when it has fewer than two positions.
     */
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun trackItems(context: Context, track: Track, format: TrackingFormat): List<GeoJsonFeature>? {
        val points = track.geometry.orEmpty().filter { it.size >= 2 }.map { Point.fromLngLat(it[0], it[1]) }
        if (points.size < 2) return null
        val feature = Feature.fromGeometry(LineString.fromLngLats(points))
        track.id?.let { feature.addStringProperty("id", it) }
        feature.addStringProperty("line_color", format.lineColor)
        feature.addNumberProperty("line_width", format.lineWidth)
        return listOf(GeoJsonFeature(feature))
    }

    /**
     * The features of a followed tour's template, as the server sent them.
     */
    @JvmStatic
    fun createTemplate(template: GeoJsonFeatureCollection): List<GeoJsonFeature> =
        template.features.orEmpty().map { feature ->
            GeoJsonFeature(Feature.fromJson(ObjectMappers.sharedMapper.writeValueAsString(feature)))
        }

    /**
     * A straight line from [from] to [to], marked whether it leads onto the route.
     */
    @JvmStatic
    fun createBeeline(from: ApiLocation, to: ApiLocation, onRoute: Boolean): List<GeoJsonFeature> {
        val line = LineString.fromLngLats(listOf(
            Point.fromLngLat(from.longitude, from.latitude), Point.fromLngLat(to.longitude, to.latitude)))
        return listOf(GeoJsonFeature(Feature.fromGeometry(line).apply { addBooleanProperty("on_route", onRoute) }))
    }

    /**
     * The map icon of a photo: a round marker in the [format]'s colour.
     */
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun imageIcon(context: Context, image: Image, format: TrackingFormat): Bitmap? =
        marker(context, Color.parseColor(format.lineColor))

    /**
     * The map icon of a waypoint: a round marker.
     */
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun snippetIcon(context: Context, snippet: OoiSnippet): Bitmap? = marker(context, Color.DKGRAY)

    private fun marker(context: Context, color: Int): Bitmap {
        val size = (24 * context.resources.displayMetrics.density).toInt().coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }
        Canvas(bitmap).drawCircle(size / 2f, size / 2f, size / 2f, paint)
        return bitmap
    }
}
