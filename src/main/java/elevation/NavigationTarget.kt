package elevation

import com.mapbox.mapboxsdk.geometry.LatLng
import com.zendelix.sdk.OA
import java.util.Locale

/**
 * Where elevations are asked for: the elevation service of the API server the SDK is configured
 * with.
 */
class NavigationTarget {

    /**
     * The request address for [points]; null while no API server is configured.
     */
    fun url(points: List<LatLng>): String? {
        val base = OA.getSharedConfiguration()?.apiServer?.url ?: return null
        val query = points.joinToString(";") { String.format(Locale.ROOT, "%.6f,%.6f", it.latitude, it.longitude) }
        return base.trimEnd('/') + "/map/elevation?points=" + query
    }
}
