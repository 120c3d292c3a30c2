package tracking

import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.geojson.GeoJsonFeatureCollection
import com.zendelix.sdk.objects.ooi.WaypointIcon
import com.zendelix.sdk.objects.ooi.verbose.Track

/**
 * What the track recorder holds and tells its screens.
 */
object TrackingModels {

    /**
     * How a tour is followed while recording: not at all, shown as a template, or navigated.
     */
    enum class TemplateMode { NONE, TEMPLATE, NAVIGATION }

    /**
     * A recorded position that a waypoint can be attached to; [id] is its index in the way.
     */
    class Segment(val id: String, val point: ApiLocation) {
        fun distanceTo(other: ApiLocation): Double = distance(point, other)
    }

    /**
     * A named place on the recorded way, attached to the segment [segmentId].
     */
    class Waypoint(
        val segmentId: String,
        val title: String?,
        val description: String?,
        val icon: WaypointIcon,
        val point: ApiLocation
    )

    /**
     * The recording as it is now: the track (length, times, way and photos), the template being
     * followed, the positions that waypoints attach to, and the waypoints.
     */
    class TrackingData(
        val track: Track?,
        val template: GeoJsonFeatureCollection?,
        val segments: List<Segment>,
        val waypoints: List<Waypoint>
    )

    /**
     * Something the recorder asks its screen to do once.
     */
    class TrackEvent(val type: EventType, val trackId: String?) {
        enum class EventType {
            /** The recording was finished and saved; the track may be edited. */
            EDIT_TRACK
        }
    }

    /**
     * Distance in metres between two positions on the sphere.
     */
    @JvmStatic
    fun distance(from: ApiLocation, to: ApiLocation): Double {
        val lat1 = Math.toRadians(from.latitude)
        val lat2 = Math.toRadians(to.latitude)
        val dLat = lat2 - lat1
        val dLon = Math.toRadians(to.longitude - from.longitude)
        val a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
            Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2)
        return 2 * EARTH_RADIUS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a))
    }

    private const val EARTH_RADIUS = 6_371_000.0
}
