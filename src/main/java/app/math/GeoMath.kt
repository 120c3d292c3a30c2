package app.math

import com.zendelix.sdk.objects.ApiLocation
import kotlin.math.abs
import kotlin.math.sin

/**
 * Geometry on the earth's surface.
 */
object GeoMath {

    private const val EARTH_RADIUS_METRES = 6_371_008.8

    /**
     * The area in square metres enclosed by the ring of points (the last point may repeat the
     * first); 0 for fewer than three points.
     */
    @JvmStatic
    fun area(ring: List<ApiLocation>): Double {
        if (ring.size < 3) return 0.0
        var sum = 0.0
        for (i in ring.indices) {
            val a = ring[i]
            val b = ring[(i + 1) % ring.size]
            sum += Math.toRadians(b.longitude - a.longitude) *
                (2 + sin(Math.toRadians(a.latitude)) + sin(Math.toRadians(b.latitude)))
        }
        return abs(sum * EARTH_RADIUS_METRES * EARTH_RADIUS_METRES / 2.0)
    }
}
