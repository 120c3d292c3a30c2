package extensions

import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.category.Category
import com.zendelix.sdk.objects.geojson.edit.Path
import com.zendelix.sdk.objects.ooi.Metrics
import com.zendelix.sdk.objects.ooi.RatingInfo
import com.zendelix.sdk.objects.ooi.TourClientEdit
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt

private const val EARTH_RADIUS_M = 6_371_000.0

// Walking times after DIN 33466: 4 km an hour on the flat, 300 m an hour up, 500 m an hour down.
private const val FLAT_M_PER_MIN = 4000.0 / 60.0
private const val ASCENT_M_PER_MIN = 300.0 / 60.0
private const val DESCENT_M_PER_MIN = 500.0 / 60.0

/**
 * The way fitted to another activity: it keeps its positions and takes the category as the one
 * it is made for.
 */
fun Path.applyCategory(category: Category): Path =
    newBuilder().meta(meta.newBuilder().categoryId(category.id).build()).build()

/**
 * The way's length, ascent and descent from its positions, and a walking time for them: the
 * longer of the time on the flat and the climbing time, plus half of the shorter.
 */
fun Path.calculateMetrics(): Metrics {
    var length = 0.0
    var ascent = 0.0
    var descent = 0.0
    points.zipWithNext().forEach { (from, to) ->
        length += distance(from, to)
        val fromAltitude = from.altitude
        val toAltitude = to.altitude
        if (fromAltitude != null && toAltitude != null) {
            if (toAltitude > fromAltitude) ascent += toAltitude - fromAltitude else descent += fromAltitude - toAltitude
        }
    }
    val flat = length / FLAT_M_PER_MIN
    val climb = ascent / ASCENT_M_PER_MIN + descent / DESCENT_M_PER_MIN
    val duration = max(flat, climb) + min(flat, climb) / 2
    return Metrics.builder().length(length).duration(duration).ascent(ascent).descent(descent).build()
}

private fun distance(from: ApiLocation, to: ApiLocation): Double {
    val lat1 = Math.toRadians(from.latitude)
    val lat2 = Math.toRadians(to.latitude)
    val dLat = lat2 - lat1
    val dLon = Math.toRadians(to.longitude - from.longitude)
    val a = sin(dLat / 2) * sin(dLat / 2) + cos(lat1) * cos(lat2) * sin(dLon / 2) * sin(dLon / 2)
    return 2 * EARTH_RADIUS_M * atan2(sqrt(a), sqrt(1 - a))
}

fun clientEditBuilder(clientEdit: TourClientEdit?): TourClientEdit.Builder = clientEdit?.newBuilder() ?: TourClientEdit.builder()

fun ratingInfoBuilder(ratingInfo: RatingInfo?): RatingInfo.Builder = ratingInfo?.newBuilder() ?: RatingInfo.builder()
