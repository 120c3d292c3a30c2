package app.util

import android.content.Context
import com.zendelix.sdk.objects.ooi.Waypoint
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiType

/**
 * Waypoints of a way as snippets the map can show.
 */
object WaypointUtils {

    /**
     * One snippet per waypoint with a position (waypoints without one are left out), titled as the
     * waypoint and identified by its place in the list.
     */
    @JvmStatic
    fun toSnippets(context: Context, waypoints: List<Waypoint>): List<OoiSnippet> =
        waypoints.mapIndexedNotNull { index, waypoint ->
            val point = waypoint.point ?: return@mapIndexedNotNull null
            OoiSnippet.Builder()
                .id("waypoint_$index")
                .type(OoiType.OTHER)
                .title(waypoint.title)
                .point(point)
                .build()
        }
}
