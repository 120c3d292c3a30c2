package app.deeplink

import android.content.Context
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.ooi.verbose.Route
import java.io.File
import java.io.IOException

/**
 * Writes a content item as a GPX file for sharing: a tour's or track's way as a track, any other
 * item's position as a waypoint. The file goes to the app's cache (where the share provider finds
 * it) and the [Listener] hears of it.
 */
class GpxExporter(private val context: Context) {

    interface Listener {
        /**
         * The written file, or null when the item has no position or the file could not be written.
         */
        fun onGpxExported(caller: GpxExporter, gpxFile: File?)
    }

    fun export(ooi: OoiDetailed, listener: Listener) {
        listener.onGpxExported(this, write(ooi))
    }

    private fun write(ooi: OoiDetailed): File? {
        val gpx = toGpx(ooi) ?: return null
        return try {
            val directory = File(context.cacheDir, "gpx").apply { mkdirs() }
            File(directory, "${ooi.id}.gpx").apply { writeText(gpx) }
        } catch (e: IOException) {
            null
        }
    }

    private fun toGpx(ooi: OoiDetailed): String? {
        val name = escape(ooi.title ?: ooi.id)
        val body = StringBuilder()
        val way = (ooi as? Route)?.geometry.orEmpty().filter { it != null && it.size >= 2 }
        if (way.isNotEmpty()) {
            body.append("  <trk>\n    <name>").append(name).append("</name>\n    <trkseg>\n")
            for (position in way) {
                body.append("      <trkpt lat=\"").append(position[1]).append("\" lon=\"").append(position[0]).append("\">")
                if (position.size > 2) body.append("<ele>").append(position[2]).append("</ele>")
                body.append("</trkpt>\n")
            }
            body.append("    </trkseg>\n  </trk>\n")
        } else {
            val point = ooi.point ?: return null
            body.append("  <wpt lat=\"").append(point.latitude).append("\" lon=\"").append(point.longitude).append("\">")
                .append("<name>").append(name).append("</name></wpt>\n")
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
            "<gpx version=\"1.1\" creator=\"zugspitzregion\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n" +
            body + "</gpx>\n"
    }

    private fun escape(text: String?): String = (text ?: "")
        .replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
}
