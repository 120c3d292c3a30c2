package app.util

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.JsonNodeFactory
import com.zendelix.navigation.NavigationUtils
import com.zendelix.sdk.api.ObjectMappers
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

/**
 * Where each recorded stretch of the track's way starts among its positions (a pause lies between
 * two stretches): the first position of each segment of its path; 0 alone for a way without.
 */
val Track.stretchStarts: List<Int>
    get() = path?.segments.orEmpty().dropLast(1)
        .runningFold(0) { start, segment -> start + TrackPath(listOf(segment), null, null).points.size }

/**
 * The recorded way of [positions] ([lon, lat, alt]) as a path with a segment for each stretch:
 * the first begins at 0, the others at [starts] within the way.
 */
fun recordedPath(positions: List<List<Double>>, starts: List<Int>): TrackPath =
    TrackPath((listOf(0) + starts.filter { it in positions.indices } + positions.size).distinct().zipWithNext { from, to ->
        val line = JsonNodeFactory.instance.objectNode().put("type", "LineString")
            .set<JsonNode>("coordinates", ObjectMappers.sharedMapper.valueToTree(positions.subList(from, to)))
        TrackPath.Segment(TrackPath.Part(listOf(TrackPath.Feature(null, line))))
    }, null, null)
