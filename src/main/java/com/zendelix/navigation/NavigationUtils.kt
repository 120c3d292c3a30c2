package com.zendelix.navigation

import android.content.Context
import android.graphics.Bitmap
import android.location.Location
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.geojson.GeoJsonFeatureCollection
import java.io.File
import java.io.FileOutputStream

/**
 * Helpers of the navigation along a tour: the texts of its end, reading the tour's template
 * (its line and crossings) and the debug report.
 */
object NavigationUtils {

    @JvmField val ENDED_NAVIGATION_HEAD_RES_ID = R.string.nav_ended_head
    @JvmField val ENDED_NAVIGATION_TEXT_RES_ID = R.string.nav_ended_text
    @JvmField val PROCEED_TEXT_RES_ID = R.string.nav_proceed_tracking
    @JvmField val STOP_TEXT_RES_ID = R.string.nav_stop_tracking

    private const val PROPERTY_TYPE = "type"
    private const val TYPE_CROSSING = "crossing"

    /**
     * Whether [feature] is a crossing of the route (a point whose "type" property is "crossing"),
     * and, when [crossingId] is given, the one with that "id".
     */
    @JvmStatic
    fun isCrossingFeature(feature: GeoJsonFeatureCollection.Feature, crossingId: String?): Boolean {
        val properties = feature.properties ?: return false
        if (properties[PROPERTY_TYPE] != TYPE_CROSSING) return false
        return crossingId == null || properties["id"]?.toString() == crossingId
    }

    /**
     * The positions of the template's lines, joined in order.
     */
    @JvmStatic
    fun routePoints(template: GeoJsonFeatureCollection?): List<ApiLocation> {
        val features = template?.features ?: return emptyList()
        return features.filter { it.geometry?.type == "LineString" }
            .flatMap { feature -> feature.geometry?.coordinates.orEmpty().mapNotNull { toApiLocation(it) } }
    }

    /**
     * A GeoJSON position ([lon, lat] or [lon, lat, alt]) as an [ApiLocation].
     */
    @JvmStatic
    fun toApiLocation(position: Any?): ApiLocation? {
        val values = when (position) {
            is List<*> -> position.map { (it as? Number)?.toDouble() }
            is DoubleArray -> position.toList()
            else -> return null
        }
        val lon = values.getOrNull(0) ?: return null
        val lat = values.getOrNull(1) ?: return null
        return ApiLocation(lat, lon, values.getOrNull(2))
    }

    /**
     * The crossings of the template, as points.
     */
    @JvmStatic
    fun crossings(template: GeoJsonFeatureCollection?): List<GeoJsonFeatureCollection.Feature> =
        template?.features.orEmpty().filter { isCrossingFeature(it, null) }

    /**
     * Writes the report of a navigation (the course and, when given, a picture of the map) to the
     * cache and hands its files to [callback].
     */
    @JvmStatic
    fun sendDebugReport(context: Context, routeCourse: RouteCourse, mapSnapshot: Bitmap?, callback: (List<File>) -> Unit) {
        val directory = File(context.cacheDir, "navigation_report").apply { mkdirs() }
        val files = mutableListOf<File>()
        val raw = routeCourse.locationMatch.rawLocation
        val matched = routeCourse.locationMatch.matchedLocation
        File(directory, "course.txt").also { file ->
            file.writeText(buildString {
                appendLine("onRoute=${routeCourse.onRoute}")
                appendLine("raw=${describe(raw)}")
                appendLine("matched=${describe(matched)}")
                appendLine("offRouteDistance=${routeCourse.locationMatch.distance}")
                appendLine("remainingDistance=${routeCourse.remainingDistance}")
                appendLine("remainingTime=${routeCourse.remainingTime}")
                appendLine("progress=${routeCourse.progress}")
            })
            files.add(file)
        }
        if (mapSnapshot != null) {
            File(directory, "map.png").also { file ->
                FileOutputStream(file).use { mapSnapshot.compress(Bitmap.CompressFormat.PNG, 100, it) }
                files.add(file)
            }
        }
        callback(files)
    }

    private fun describe(location: Location): String =
        "${location.latitude},${location.longitude} accuracy=${location.accuracy} time=${location.time}"
}
