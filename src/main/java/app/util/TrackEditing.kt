package app.util

import com.zendelix.navigation.NavigationUtils
import com.zendelix.sdk.objects.BoundingBox
import com.zendelix.sdk.objects.ooi.Meta
import com.zendelix.sdk.objects.ooi.TrackMetrics
import com.zendelix.sdk.objects.ooi.TrackPath
import com.zendelix.sdk.objects.ooi.verbose.Track
import tracking.TrackingModels

// What the track editor needs of a track beyond the SDK's model.

/**
 * A track is finished once it is stored on the server; one that is new on the device (being
 * recorded, or never synchronised) is not.
 */
val Track.isFinishedRecording: Boolean
    get() = meta?.workflow.let { it != null && it != Meta.WorkflowState.NEW }

/**
 * Gives the track its start point from its recorded way and, with [withBounds], the box around
 * the way, so that the editor's map shows where it lies. A track without positions stays as it is.
 */
fun Track.Builder.prepareForEditing(withBounds: Boolean): Track.Builder {
    val points = build().geometry.orEmpty().mapNotNull { NavigationUtils.toApiLocation(it) }
    if (points.isEmpty()) return this
    point(points.first())
    if (withBounds) bbox(BoundingBox.builder().points(points).build())
    return this
}

/**
 * The metrics of the way from its positions: length, ascent, descent, highest and lowest altitude,
 * and the duration from the first to the last time the features carry ("times", ms). Null for a
 * way with fewer than two positions. No speed is reckoned.
 */
fun TrackPath.computeMetrics(): TrackMetrics? {
    val points = points
    if (points.size < 2) return null
    var length = 0.0
    var ascent = 0.0
    var descent = 0.0
    points.zipWithNext { a, b ->
        length += TrackingModels.distance(a, b)
        val from = a.altitude
        val to = b.altitude
        if (from != null && to != null) {
            if (to > from) ascent += to - from else descent += from - to
        }
    }
    val altitudes = points.mapNotNull { it.altitude }
    val times = segments.flatMap { it.main?.features.orEmpty() }
        .flatMap { feature -> feature.properties?.path("times")?.mapNotNull { if (it.isNumber) it.asLong() else null }.orEmpty() }
    val seconds = if (times.size >= 2) (times.max() - times.min()) / 1000.0 else null
    return TrackMetrics(
        TrackMetrics.Duration(seconds, null),
        TrackMetrics.Distance(length),
        length,
        TrackMetrics.Elevation(ascent, descent, altitudes.maxOrNull(), altitudes.minOrNull()),
        null
    )
}
