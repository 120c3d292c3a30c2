/*
 * Turns GPX files into tours, and tours or tracks back into GPX, on top of the tours' content
 * repository. importGPXTrack reads a file through the content resolver, and parseGpx collects its
 * points. The companion's length and climb then derive distance, ascent and descent before the
 * tour is built and, when asked, stored through create. exportGPXTrack looks the object up on the
 * device first and on the server second, and gpx writes it as a track or a single waypoint. Each
 * public method returns a work request of the manager, so nothing is read or written until that
 * request runs.
 */
package com.zendelix.sdk.api.sync

import android.net.Uri
import android.util.Xml
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.api.sync.query.RepositoryQuery
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.ooi.verbose.Tour
import com.zendelix.sdk.objects.ooi.verbose.Track
import java.io.File
import java.io.InputStream
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import org.xmlpull.v1.XmlPullParser

/**
 * The user's tours on the device, with GPX import and export.
 */
class ToursRepository internal constructor(manager: RepositoryManager) :
    ContentRepository<Tour>(manager, Type.TOURS, OoiType.TOUR, Tour::class.java) {

    /**
     * A GPX file read as a tour (stored when it was imported to persist), or why it could not be.
     */
    class GPXImport(val tour: Tour?, val error: Error?) {
        /**
         * INVALID_FILE when the stream cannot be opened or parsed; NO_POINTS when fewer than two
         * usable points were read.
         */
        enum class Error {
            INVALID_FILE,
            NO_POINTS
        }
    }

    /**
     * The GPX file written, or why none was.
     */
    class GPXExport(val file: File?, val error: Error?) {
        /**
         * NOT_FOUND when there is no object or nothing to write; INVALID_FILE when creating the
         * directory or writing the file throws.
         */
        enum class Error {
            INVALID_FILE,
            NOT_FOUND
        }
    }

    /**
     * Counts by running the whole query and taking the size of its result.
     */
    fun loadTourCount(query: RepositoryQuery): BaseRequest<Int> = manager.work { query(query).size }

    /**
     * Reads the track points (or else route points) of a GPX file into a tour: its way, start,
     * length, ascent and descent, and its name as title.
     */
    fun importGPXTrack(uri: Uri, persist: Boolean): BaseRequest<GPXImport> = manager.work {
        // A null stream from the resolver and an exception while parsing both end as INVALID_FILE.
        val parsed = try {
            manager.applicationContext.contentResolver.openInputStream(uri)?.use { parseGpx(it) }
        } catch (e: Exception) {
            manager.syncLogger.w(TAG, "GPX import of $uri failed: $e")
            null
        } ?: return@work GPXImport(null, GPXImport.Error.INVALID_FILE)
        // One point gives no way and no length, so fewer than two is refused.
        if (parsed.points.size < 2) return@work GPXImport(null, GPXImport.Error.NO_POINTS)
        // Geometry positions are [longitude, latitude, altitude], with the altitude left out when
        // missing; for example a point at lat 47.1, lon 11.2 with no elevation becomes [11.2,
        // 47.1].
        val geometry = parsed.points.map { listOfNotNull(it.longitude, it.latitude, it.altitude) }
        // The title is the GPX name, else the uri's last segment without ".gpx", else "GPX".
        val tour = Tour.builder()
            .type(OoiType.TOUR)
            .title(parsed.name ?: uri.lastPathSegment?.substringAfterLast('/')?.removeSuffix(".gpx") ?: "GPX")
            .point(parsed.points.first())
            .geometry(geometry)
            .length(length(parsed.points))
            .ascent(climb(parsed.points, up = true))
            .descent(climb(parsed.points, up = false))
            .build()
        // When persisted, the answer holds the tour as create's request returns it rather than the
        // built one.
        if (persist) GPXImport(create(tour)?.sync(), null) else GPXImport(tour, null)
    }

    /**
     * Writes the way of a tour or track (the user's, or else the server's) to a GPX file; an item
     * with a point and no way, as a waypoint.
     */
    fun exportGPXTrack(id: String, file: File, type: OoiType): BaseRequest<GPXExport> = manager.work {
        // The track repository serves TRACK and this repository serves every other type; what the
        // device lacks is loaded from the server by its backend id, or by the id itself.
        val ooi: OoiDetailed? = when (type) {
            OoiType.TRACK -> manager.tracks.load(id)?.sync()
            else -> load(id)?.sync()
        } ?: manager.oa.contents().loadOoi(manager.backendIdOf(id) ?: id, type, null).sync()
        // Only tours and tracks carry a way; any other object gets here with a null geometry and
        // is written only if it has a point.
        val geometry = (ooi as? Tour)?.geometry ?: (ooi as? Track)?.geometry
        if (ooi == null || (geometry.isNullOrEmpty() && ooi.point == null)) return@work GPXExport(null, GPXExport.Error.NOT_FOUND)
        try {
            file.parentFile?.mkdirs()
            file.writeText(gpx(ooi.title, geometry, ooi.point))
            GPXExport(file, null)
        } catch (e: Exception) {
            GPXExport(null, GPXExport.Error.INVALID_FILE)
        }
    }

    private class ParsedGpx(val name: String?, val points: List<ApiLocation>)

    /**
     * Namespace processing is off, so tags compare by their bare names such as "trkpt".
     */
    private fun parseGpx(input: InputStream): ParsedGpx {
        val parser = Xml.newPullParser()
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
        parser.setInput(input, null)
        val trackPoints = mutableListOf<ApiLocation>()
        val routePoints = mutableListOf<ApiLocation>()
        var name: String? = null
        var depth = 0
        var point: Pair<Double, Double>? = null
        var pointIsTrack = false
        var elevation: Double? = null
        var text = StringBuilder()
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            when (parser.eventType) {
                XmlPullParser.START_TAG -> {
                    // The text buffer restarts at every start tag, so at an end tag it holds only
                    // that element's text.
                    depth++
                    text = StringBuilder()
                    if (parser.name == "trkpt" || parser.name == "rtept") {
                        val lat = parser.getAttributeValue(null, "lat")?.toDoubleOrNull()
                        val lon = parser.getAttributeValue(null, "lon")?.toDoubleOrNull()
                        // A point missing or with an unparsable lat or lon is dropped when its end
                        // tag comes.
                        point = if (lat != null && lon != null) lat to lon else null
                        pointIsTrack = parser.name == "trkpt"
                        // Resetting here keeps a point without an ele from taking the previous
                        // point's elevation.
                        elevation = null
                    }
                }
                XmlPullParser.TEXT -> text.append(parser.text)
                XmlPullParser.END_TAG -> {
                    // Only the first name seen outside a point is kept; names inside trkpt or
                    // rtept are skipped because point is set.
                    when (parser.name) {
                        "ele" -> elevation = text.toString().trim().toDoubleOrNull()
                        "name" -> if (name == null && point == null) name = text.toString().trim().ifEmpty { null }
                        "trkpt", "rtept" -> {
                            point?.let { (lat, lon) ->
                                (if (pointIsTrack) trackPoints else routePoints) += ApiLocation(lat, lon, elevation)
                            }
                            point = null
                        }
                    }
                    depth--
                }
            }
        }
        /**
         * Track points win; route points are used only when the file has no track points.
         */
        return ParsedGpx(name, trackPoints.ifEmpty { routePoints })
    }

    /**
     * Without a way, a single wpt is written from the point; otherwise one track segment.
     */
    private fun gpx(title: String?, geometry: List<List<Double>>?, point: ApiLocation?): String = buildString {
        append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
        append("<gpx version=\"1.1\" creator=\"zendelix\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n")
        if (geometry.isNullOrEmpty()) {
            append("  <wpt lat=\"").append(point?.latitude).append("\" lon=\"").append(point?.longitude).append("\">")
            append("<name>").append(escape(title.orEmpty())).append("</name></wpt>\n</gpx>\n")
            return@buildString
        }
        append("  <trk>\n    <name>").append(escape(title.orEmpty())).append("</name>\n    <trkseg>\n")
        // Positions with fewer than two values are skipped, and a third value is written as ele.
        for (position in geometry.filter { it.size >= 2 }) {
            append("      <trkpt lat=\"").append(position[1]).append("\" lon=\"").append(position[0]).append("\">")
            if (position.size > 2) append("<ele>").append(position[2]).append("</ele>")
            append("</trkpt>\n")
        }
        append("    </trkseg>\n  </trk>\n</gpx>\n")
    }

    /**
     * The ampersand is replaced first so that the entities made for < and > are not escaped again.
     */
    private fun escape(text: String) = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

    private companion object {
        const val TAG = "ToursRepository"
        // Mean Earth radius in metres, used by length.
        const val EARTH_RADIUS = 6_371_000.0

        /**
         * Metres along the points (great-circle distances).
         */
        fun length(points: List<ApiLocation>): Double = points.zipWithNext { a, b ->
            val dLat = Math.toRadians(b.latitude - a.latitude)
            val dLon = Math.toRadians(b.longitude - a.longitude)
            // Haversine formula: two points 0.001 degrees of latitude apart give h of about
            // 7.6e-11, so asin(sqrt(h)) is about 8.73e-6 and the distance is about 111.2 m.
            val h = sin(dLat / 2).pow(2) + cos(Math.toRadians(a.latitude)) * cos(Math.toRadians(b.latitude)) * sin(dLon / 2).pow(2)
            2 * EARTH_RADIUS * asin(sqrt(h))
        }.sum()

        // A pair with either altitude missing adds nothing; for altitudes 100, 120 and 110 the
        // ascent is 20 and the descent is 10.
        fun climb(points: List<ApiLocation>, up: Boolean): Double = points.zipWithNext { a, b ->
            val difference = (b.altitude ?: return@zipWithNext 0.0) - (a.altitude ?: return@zipWithNext 0.0)
            if (up) difference.coerceAtLeast(0.0) else (-difference).coerceAtLeast(0.0)
        }.sum()
    }

    /**
     * Makes a new tour of the user's track [trackId]: its title, category, start, way, length,
     * ascent and descent. The request answers null when the track is not on the device.
     */
    fun importTrack(trackId: String): BaseRequest<Tour> = manager.work {
        // The track's request runs synchronously inside this work request.
        val track = manager.tracks.load(trackId)?.sync() ?: return@work null
        val tour = Tour.builder()
            .type(OoiType.TOUR)
            .title(track.title)
            .category(track.category)
            .point(track.point)
            .geometry(track.geometry)
            .length(track.length)
            .ascent(track.ascent)
            .descent(track.descent)
            .build()
        // The answer is the tour from create's request, or null when create returns no request.
        create(tour)?.sync()
    }
}
