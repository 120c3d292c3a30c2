package planner

import android.location.Location
import com.mapbox.mapboxsdk.geometry.LatLng
import com.zendelix.sdk.objects.geojson.GeoJson

/**
 * How far a position is from the first and from the last point of a way.
 */
object StartEndpointCalculator {

    /**
     * The distances in metres to the start and to the end point, or null for a way without points.
     */
    fun startAndEndpoint(geoJson: GeoJson?, position: LatLng): Pair<Float, Float>? {
        val points = geoJson?.points?.takeIf { it.isNotEmpty() } ?: return null
        return distanceTo(points.first().latitude, points.first().longitude, position) to
            distanceTo(points.last().latitude, points.last().longitude, position)
    }

    private fun distanceTo(latitude: Double, longitude: Double, position: LatLng): Float {
        val result = FloatArray(1)
        Location.distanceBetween(position.latitude, position.longitude, latitude, longitude, result)
        return result[0]
    }
}
