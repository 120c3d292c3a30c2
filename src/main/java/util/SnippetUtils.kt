package util

import android.content.Context
import com.zendelix.navigation.NavigationUtils
import com.zendelix.sdk.objects.geojson.GeoJsonFeatureCollection
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.OtherSnippet
import com.zendelix.sdk.objects.ooi.snippet.OtherSnippetData
import com.zendelix.sdk.objects.ooi.snippet.WaypointSnippetData
import tracking.TrackingModels

/**
 * Snippets for the map made of what the recorder holds: its waypoints and the crossings of a
 * navigated template.
 */
object SnippetUtils {

    @JvmStatic
    fun fromWaypoints(context: Context, waypoints: List<TrackingModels.Waypoint>): List<OoiSnippet> =
        waypoints.map { waypoint ->
            OtherSnippet.builder(WaypointSnippetData(waypoint))
                .id("waypoint-" + waypoint.segmentId)
                .title(waypoint.title)
                .point(waypoint.point)
                .build()
        }

    /**
     * One snippet for each point feature, titled by its "name" property.
     */
    @JvmStatic
    fun fromFeatures(context: Context, features: List<GeoJsonFeatureCollection.Feature>): List<OoiSnippet> =
        features.mapIndexedNotNull { index, feature ->
            val point = NavigationUtils.toApiLocation(feature.geometry?.coordinates) ?: return@mapIndexedNotNull null
            val properties = feature.properties.orEmpty()
            val type = if (NavigationUtils.isCrossingFeature(feature, null)) OtherSnippetData.Type.CROSSING else OtherSnippetData.Type.LOCATION
            OtherSnippet.builder(type)
                .id(properties["id"]?.toString() ?: "feature-$index")
                .title(properties["name"]?.toString())
                .point(point)
                .build()
        }
}
