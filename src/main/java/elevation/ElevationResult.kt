package elevation

import com.mapbox.mapboxsdk.geometry.LatLng

/**
 * The heights of the points asked for, in metres, in their order (null where none is known).
 */
class ElevationResult(val points: List<LatLng>, val elevations: List<Double?>) {

    /**
     * The height of the first point.
     */
    val elevation: Double?
        get() = elevations.firstOrNull()
}
