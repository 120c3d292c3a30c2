/*
 * Writes one WGS84 point, given as degrees or as an ApiLocation, as text in a chosen
 * CoordinateSystem. formatterFor checks a rough latitude/longitude box where the system has one
 * and wraps the text in a SystemFormatter. The British and Irish grids first move the point to
 * their own datum with helmert. They then project it with the shared transverseMercator series and
 * turn the 100 km squares into letters. UTM projects straight on WGS84, and LV95 uses a
 * polynomial. The static format works separately, on a text pair of decimal degrees.
 */
package app.format

import app.geo.CoordinateSystem
import com.zendelix.sdk.objects.ApiLocation
import java.util.Locale
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.pow
import kotlin.math.roundToLong
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.math.tan

/**
 * Writes one point (WGS84) in the coordinate systems of [CoordinateSystem]. The national grids
 * answer only for points within their country.
 */
class CoordinateFormatter(private val latitude: Double, private val longitude: Double) {

    constructor(point: ApiLocation) : this(point.latitude, point.longitude)

    /**
     * The point in [system]; null where that system doesn't cover the point.
     */
    fun formatterFor(system: CoordinateSystem): SystemFormatter? {
        val text = when (system) {
            CoordinateSystem.DECIMAL -> String.format(Locale.ROOT, "%.5f, %.5f", latitude, longitude)
            CoordinateSystem.GEOGRAPHIC -> dms(latitude, "N", "S") + " " + dms(longitude, "E", "W")
            // UTM is only written between 80° S and 84° N inclusive; outside, the result is null.
            CoordinateSystem.UTM -> if (latitude in -80.0..84.0) utm() else null
            // Each national grid is only written inside a rough latitude/longitude box around its
            // country; points outside give null.
            CoordinateSystem.BRITISH_GRID -> if (latitude in 49.8..60.9 && longitude in -8.7..1.8) britishGrid() else null
            CoordinateSystem.IRISH_GRID -> if (latitude in 51.3..55.5 && longitude in -10.7..-5.4) irishGrid() else null
            CoordinateSystem.SWISS_LV95 -> if (latitude in 45.8..47.9 && longitude in 5.9..10.6) swissLv95() else null
        }
        return text?.let { SystemFormatter(it) }
    }

    /**
     * The point written in one system.
     */
    class SystemFormatter internal constructor(private val text: String) {

        fun format(): String = text

        fun formatted(): String = text
    }

    private fun dms(value: Double, positive: String, negative: String): String {
        // Works on the absolute value; the sign only picks the letter. For 47.4211: 170715.96 s,
        // 2845 whole minutes, so 47°, 25' and 15.96 s, written "47°25'16.0"N".
        val seconds = abs(value) * 3600
        val whole = floor(seconds / 60).toLong()
        return String.format(
            Locale.ROOT, "%d°%02d'%04.1f\"%s", whole / 60, whole % 60, seconds - whole * 60,
            if (value >= 0) positive else negative
        )
    }

    private fun utm(): String {
        // Six-degree zones counted from 180° W. For longitude 10.98: floor(190.98 / 6) + 1 = 32,
        // and the central meridian is 31 * 6 - 180 + 3 = 9°.
        val zone = floor((longitude + 180) / 6).toInt() + 1
        // False easting 500000; southern points get a false northing of 10000000, so northings
        // stay positive.
        val (easting, northing) = transverseMercator(
            Math.toRadians(latitude), Math.toRadians(longitude), WGS84_A, WGS84_B, 0.9996,
            0.0, Math.toRadians((zone - 1) * 6 - 180 + 3.0), 500000.0, if (latitude < 0) 10000000.0 else 0.0
        )
        // One letter for each 8° of latitude from 80° S. For 47.4: floor(127.4 / 8) = 15, giving
        // 'T'. Latitude 84 gives index 20, which is why the string ends in a second X.
        val band = "CDEFGHJKLMNPQRSTUVWXX"[floor((latitude + 80) / 8).toInt()]
        return String.format(Locale.ROOT, "%d%c %d %d", zone, band, easting.roundToLong(), northing.roundToLong())
    }

    /**
     * OSGB36 by a Helmert transformation, then the National Grid with its two grid letters.
     */
    private fun britishGrid(): String {
        val (lat, lon) = helmert(
            -446.448, 125.157, -542.060, 20.4894, -0.1502, -0.2470, -0.8421, AIRY_A, AIRY_B
        )
        val (e, n) = transverseMercator(
            lat, lon, AIRY_A, AIRY_B, 0.9996012717, Math.toRadians(49.0), Math.toRadians(-2.0), 400000.0, -100000.0
        )
        // Index of the 100 km square in each direction; the digits after the letters are the rest
        // within that square.
        val e100k = floor(e / 100000).toInt()
        val n100k = floor(n / 100000).toInt()
        // For e100k 4 and n100k 3: first = 16 - 1 + 2 = 17, second = 80 % 25 + 4 = 9.
        var first = (19 - n100k) - (19 - n100k) % 5 + (e100k + 10) / 5
        var second = (19 - n100k) * 5 % 25 + e100k % 5
        // Index 8 would be 'I', so every index above 7 moves up one; the example above becomes 18
        // and 10, written "SK".
        if (first > 7) first++
        if (second > 7) second++
        return String.format(
            Locale.ROOT, "%c%c %05d %05d", 'A' + first, 'A' + second,
            floor(e % 100000).toInt(), floor(n % 100000).toInt()
        )
    }

    /**
     * Ireland 1965 by a Helmert transformation, then the Irish Grid with its grid letter.
     */
    private fun irishGrid(): String {
        val (lat, lon) = helmert(
            -482.530, 130.596, -564.557, -8.150, -1.042, -0.214, -0.631, AIRY_MODIFIED_A, AIRY_MODIFIED_B
        )
        val (e, n) = transverseMercator(
            lat, lon, AIRY_MODIFIED_A, AIRY_MODIFIED_B, 1.000035, Math.toRadians(53.5), Math.toRadians(-8.0),
            200000.0, 250000.0
        )
        // IRISH_LETTERS has no 'I', giving 25 squares in rows of five from the north. For e 300000
        // and n 200000: (4 - 2) * 5 + 3 = 13, giving 'O'.
        val letter = IRISH_LETTERS[(4 - floor(n / 100000).toInt()) * 5 + floor(e / 100000).toInt()]
        return String.format(Locale.ROOT, "%c %05d %05d", letter, floor(e % 100000).toInt(), floor(n % 100000).toInt())
    }

    /**
     * swisstopo's approximate formulas from WGS84 to LV95 (about a metre).
     */
    private fun swissLv95(): String {
        // Latitude and longitude in arc seconds, moved to the formula's origin and scaled by
        // 10000, as the polynomial expects.
        val phi = (latitude * 3600 - 169028.66) / 10000
        val lambda = (longitude * 3600 - 26782.5) / 10000
        val east = 2600072.37 + 211455.93 * lambda - 10938.51 * lambda * phi - 0.36 * lambda * phi * phi -
            44.54 * lambda.pow(3)
        val north = 1200147.07 + 308807.95 * phi + 3745.25 * lambda * lambda + 76.63 * phi * phi -
            194.56 * lambda * lambda * phi + 119.79 * phi.pow(3)
        return "${grouped(east.roundToLong())}, ${grouped(north.roundToLong())}"
    }

    /**
     * Locale.ROOT groups with commas, which are then swapped for apostrophes: 2600000 becomes
     * "2'600'000".
     */
    private fun grouped(value: Long): String =
        String.format(Locale.ROOT, "%,d", value).replace(',', '\'')

    /**
     * This point moved from WGS84 to another datum (position vector convention; translations in
     * metres, scale in ppm, rotations in arc seconds); latitude and longitude in radians.
     */
    private fun helmert(
        tx: Double, ty: Double, tz: Double, scalePpm: Double, rxSeconds: Double, rySeconds: Double, rzSeconds: Double,
        a: Double, b: Double
    ): Pair<Double, Double> {
        val phi = Math.toRadians(latitude)
        val lambda = Math.toRadians(longitude)
        // The point goes to Earth-centred x, y, z on the WGS84 ellipsoid, with the height taken as
        // zero.
        val wgsE2 = 1 - WGS84_B * WGS84_B / (WGS84_A * WGS84_A)
        val nu = WGS84_A / sqrt(1 - wgsE2 * sin(phi) * sin(phi))
        val x = nu * cos(phi) * cos(lambda)
        val y = nu * cos(phi) * sin(lambda)
        val z = (1 - wgsE2) * nu * sin(phi)
        val s = 1 + scalePpm * 1e-6
        val rx = Math.toRadians(rxSeconds / 3600)
        val ry = Math.toRadians(rySeconds / 3600)
        val rz = Math.toRadians(rzSeconds / 3600)
        // Small-angle seven-parameter transform: scale, rotations in radians, then the shift in
        // metres.
        val x2 = tx + x * s - y * rz + z * ry
        val y2 = ty + x * rz + y * s - z * rx
        val z2 = tz - x * ry + y * rx + z * s
        val targetE2 = 1 - b * b / (a * a)
        val p = sqrt(x2 * x2 + y2 * y2)
        // Latitude on the target ellipsoid has no closed form here. Starting from this guess, six
        // passes refine it, each using the radius of curvature at the last value.
        var lat = atan2(z2, p * (1 - targetE2))
        repeat(6) {
            val nu2 = a / sqrt(1 - targetE2 * sin(lat) * sin(lat))
            lat = atan2(z2 + targetE2 * nu2 * sin(lat), p)
        }
        // Longitude needs no iteration; any height on the target datum is discarded.
        return lat to atan2(y2, x2)
    }

    companion object {

        private const val WGS84_A = 6378137.0
        private const val WGS84_B = 6356752.314245
        private const val AIRY_A = 6377563.396
        private const val AIRY_B = 6356256.909
        private const val AIRY_MODIFIED_A = 6377340.189
        private const val AIRY_MODIFIED_B = 6356034.447
        private const val IRISH_LETTERS = "ABCDEFGHJKLMNOPQRSTUVWXYZ"

        /**
         * A "latitude, longitude" text in decimal degrees, written with its hemispheres
         * ("47.42110° N, 10.98530° E"); any other text is answered as it is.
         */
        @JvmStatic
        fun format(coordinates: String): String {
            // Splits at every comma, so a text with more than one comma fails the size check
            // below.
            val parts = coordinates.split(",").map { it.trim().toDoubleOrNull() }
            val latitude = parts.getOrNull(0)
            val longitude = parts.getOrNull(1)
            // "47.4211, 10.9853" becomes "47.42110° N, 10.98530° E". Any text that is not exactly
            // two numbers, such as "abc", comes back unchanged.
            if (parts.size != 2 || latitude == null || longitude == null) return coordinates
            return String.format(
                Locale.ROOT, "%.5f° %s, %.5f° %s", abs(latitude), if (latitude >= 0) "N" else "S",
                abs(longitude), if (longitude >= 0) "E" else "W"
            )
        }

        /**
         * Easting and northing of a transverse Mercator projection (Ordnance Survey's series);
         * angles in radians.
         */
        private fun transverseMercator(
            phi: Double, lambda: Double, a: Double, b: Double, f0: Double, phi0: Double, lambda0: Double,
            e0: Double, n0: Double
        ): Pair<Double, Double> {
            // n, e² and the radii nu and rho, already scaled by f0, feed the series terms below.
            val n = (a - b) / (a + b)
            val e2 = 1 - b * b / (a * a)
            val sinPhi = sin(phi)
            val cosPhi = cos(phi)
            val tan2 = tan(phi) * tan(phi)
            val nu = a * f0 / sqrt(1 - e2 * sinPhi * sinPhi)
            val rho = a * f0 * (1 - e2) / (1 - e2 * sinPhi * sinPhi).pow(1.5)
            val eta2 = nu / rho - 1
            val dPhi = phi - phi0
            val sPhi = phi + phi0
            // Meridional arc from the origin latitude phi0 to phi.
            val m = b * f0 * ((1 + n + 5.0 / 4 * n * n + 5.0 / 4 * n * n * n) * dPhi -
                (3 * n + 3 * n * n + 21.0 / 8 * n * n * n) * sin(dPhi) * cos(sPhi) +
                (15.0 / 8 * n * n + 15.0 / 8 * n * n * n) * sin(2 * dPhi) * cos(2 * sPhi) -
                35.0 / 24 * n * n * n * sin(3 * dPhi) * cos(3 * sPhi))
            val i = m + n0
            val ii = nu / 2 * sinPhi * cosPhi
            val iii = nu / 24 * sinPhi * cosPhi.pow(3) * (5 - tan2 + 9 * eta2)
            val iiiA = nu / 720 * sinPhi * cosPhi.pow(5) * (61 - 58 * tan2 + tan2 * tan2)
            val iv = nu * cosPhi
            val v = nu / 6 * cosPhi.pow(3) * (nu / rho - tan2)
            val vi = nu / 120 * cosPhi.pow(5) * (5 - 18 * tan2 + tan2 * tan2 + 14 * eta2 - 58 * tan2 * eta2)
            val dl = lambda - lambda0
            // Northing uses even powers and easting odd powers of dl, so a point on the central
            // meridian gets exactly e0 and I.
            val northing = i + ii * dl * dl + iii * dl.pow(4) + iiiA * dl.pow(6)
            val easting = e0 + iv * dl + v * dl.pow(3) + vi * dl.pow(5)
            return easting to northing
        }
    }
}
