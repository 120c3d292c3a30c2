package com.zendelix.navigation

import android.location.Location
import com.zendelix.sdk.objects.geojson.GeoJsonFeatureCollection

/**
 * Where the user is on the route being navigated: whether on it, the fix and the point of the
 * route it was matched to, the distance (m) and time (s) still to go, and the next crossing of
 * the route ahead with its distance (m).
 */
class RouteCourse(
    val onRoute: Boolean,
    val locationMatch: LocationMatch,
    val remainingDistance: Double,
    val remainingTime: Long,
    val nextCrossing: GeoJsonFeatureCollection.Feature?,
    val nextCrossingDistance: Double?,
    /** How far along the route (0..1) the matched point lies. */
    val progress: Double
) {
    /**
     * A fix and the point of the route closest to it.
     */
    class LocationMatch(val rawLocation: Location, val matchedLocation: Location) {
        val distance: Float get() = rawLocation.distanceTo(matchedLocation)
    }
}
