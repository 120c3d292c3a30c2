package elevation

import com.fasterxml.jackson.databind.ObjectMapper
import com.mapbox.mapboxsdk.geometry.LatLng
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

/**
 * Reads the heights of points from the elevation service, for points spanning at most [limits].
 */
class ElevationSource(private val limits: SizeLimits) {

    /**
     * The heights of [points] in their order; null when they span more than the limits, or the
     * service can't be reached or answers no heights. Waits for the answer, so it is called off the
     * main thread.
     */
    fun load(target: NavigationTarget, points: List<LatLng>): List<Double?>? {
        if (points.isEmpty() || !withinLimits(points)) return null
        val url = target.url(points) ?: return null
        return try {
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (!response.isSuccessful) return null
                val heights = mapper.readTree(response.body?.string() ?: return null).path("elevations")
                if (!heights.isArray || heights.size() != points.size) return null
                heights.map { if (it.isNumber) it.asDouble() else null }
            }
        } catch (e: IOException) {
            null
        }
    }

    private fun withinLimits(points: List<LatLng>): Boolean {
        val south = points.minOf { it.latitude }
        val north = points.maxOf { it.latitude }
        val west = points.minOf { it.longitude }
        val east = points.maxOf { it.longitude }
        val middle = LatLng((south + north) / 2, west)
        val width = middle.distanceTo(LatLng(middle.latitude, east))
        val height = LatLng(south, west).distanceTo(LatLng(north, west))
        return width <= limits.getMaxWidth() && height <= limits.getMaxHeight()
    }

    private companion object {
        val client = OkHttpClient()
        val mapper = ObjectMapper()
    }
}
