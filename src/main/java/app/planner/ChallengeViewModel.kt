package app.planner

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.geojson.edit.InputType
import com.zendelix.sdk.objects.geojson.edit.Path
import com.zendelix.sdk.objects.geojson.edit.Segment
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.Tour
import java.util.Locale
import java.util.UUID

/**
 * The tour being planned in the route planner. Its way ([Tour.getPath]) is a list of segments,
 * one per way point: the first holds the start point alone, each further one the way from the
 * way point before to its own ([Segment.getPoint]). A segment made here runs straight from one
 * way point to the next.
 */
class ChallengeViewModel(application: Application) : AndroidViewModel(application) {

    private val tour = MutableLiveData<Tour>()
    private var loaded = false
    private var loadedId: String? = null

    /**
     * The way points in order, as snippets: the segment's id, its way point and the point's
     * coordinates as title.
     */
    val segmentSnippets: List<OoiSnippet>
        get() = segments().map { segment ->
            OoiSnippet.Builder()
                .id(segment.id)
                .type(OoiType.OTHER)
                .point(segment.point)
                .title(segment.point?.let { String.format(Locale.US, "%.5f, %.5f", it.latitude, it.longitude) })
                .build()
        }

    /**
     * The user's tour of [id] (else the server's), or a new tour without an id; loaded once per id.
     */
    fun load(id: String?): LiveData<Tour> {
        if (!loaded || id != loadedId) {
            loaded = true
            loadedId = id
            val repository = RepositoryManager.instance(getApplication()).tours
            val stored = id?.let { repository.load(it) }
            when {
                stored != null -> stored.async { show(it ?: repository.newItem(null)) }
                id != null -> OAX(getApplication()).contents().loadOoi(id, OoiType.TOUR, null)
                    .async { show(it as? Tour ?: repository.newItem(null)) }
                else -> show(repository.newItem(null))
            }
        }
        return tour
    }

    /**
     * Replaces the way by the track of the GPX file at [uri]: its start, and one segment to its
     * end. A file without a track leaves the way as it is.
     */
    fun importGpx(uri: Uri) {
        RepositoryManager.instance(getApplication()).tours.importGPXTrack(uri, false).async { result ->
            val points = result?.tour?.path?.points.orEmpty()
            if (points.isNotEmpty()) {
                update(listOf(segment(listOf(points.first())), segment(points)), InputType.GPX)
            }
        }
    }

    /**
     * Starts a new tour's way at [points]: the first, then a segment to each further one.
     */
    fun startWith(points: List<ApiLocation>) {
        load(null)
        update(reconnect(points.map { segment(listOf(it)) }))
    }

    /**
     * Adds [point] as the last way point, reached straight from the one before.
     */
    fun addWayPoint(point: ApiLocation) = update(reconnect(segments() + segment(listOf(point))))

    /**
     * Turns the way round: the last way point becomes the start.
     */
    fun reverseTrack() {
        val segments = segments()
        if (segments.size < 2) return
        val last = segments.size - 1
        // Each way point keeps its id; the segment leading to it is the one that left it, reversed.
        update(listOf(segments[last].newBuilder().points(listOfNotNull(segments[last].point)).build()) +
                (1..last).map { k -> segments[last - k].newBuilder().points(segments[last - k + 1].points.reversed()).build() })
    }

    /**
     * Takes away every way point.
     */
    fun resetTrack() = update(emptyList())

    /**
     * Goes the same way back to the start: the segments after the first, reversed, in reverse order.
     */
    fun sameWayBack() {
        val segments = segments()
        if (segments.size < 2) return
        update(segments + segments.drop(1).reversed().map { segment(it.points.reversed()) })
    }

    /**
     * Leads the way from its last way point back to the start.
     */
    fun closeLoop() {
        val segments = segments()
        val start = segments.firstOrNull()?.point ?: return
        val end = segments.last().point ?: return
        update(segments + segment(listOf(end, start)))
    }

    /**
     * The way point at [fromIndex] was dragged to [toIndex].
     */
    fun onSegmentsMoved(fromIndex: Int, toIndex: Int) {
        val segments = segments().toMutableList()
        if (fromIndex !in segments.indices || toIndex !in segments.indices || fromIndex == toIndex) return
        segments.add(toIndex, segments.removeAt(fromIndex))
        update(reconnect(segments))
    }

    /**
     * Takes away the way point of segment [id].
     */
    fun onSegmentRemoved(id: String?) {
        val segments = segments()
        val kept = segments.filter { it.id != id }
        if (kept.size != segments.size) {
            update(reconnect(kept))
        }
    }

    private fun show(loadedTour: Tour) {
        // Segments without an id get one, so that each way point can be told apart.
        val segments = loadedTour.path.segments
        tour.value = if (segments.any { it.id == null }) {
            loadedTour.newBuilder().path(loadedTour.path.newBuilder()
                .segments(segments.map { if (it.id == null) it.newBuilder().id(UUID.randomUUID().toString()).build() else it })
                .build()).build()
        } else {
            loadedTour
        }
    }

    private fun segments(): List<Segment> = tour.value?.path?.segments.orEmpty()

    private fun segment(points: List<ApiLocation>): Segment =
        Segment.builder().id(UUID.randomUUID().toString()).points(points).build()

    /**
     * Segments whose way point before changed lead straight to their way point from the new one.
     */
    private fun reconnect(segments: List<Segment>): List<Segment> = segments.mapIndexed { index, segment ->
        val point = segment.point
        val previous = segments.getOrNull(index - 1)?.point
        when {
            point == null -> segment
            previous == null -> segment.newBuilder().points(listOf(point)).build()
            segment.points.size > 1 && segment.points.first() == previous -> segment
            else -> segment.newBuilder().points(listOf(previous, point)).build()
        }
    }

    private fun update(segments: List<Segment>, inputType: InputType? = null) {
        val current = tour.value ?: return
        val meta = inputType?.let { current.path.meta.newBuilder().inputType(it).build() } ?: current.path.meta
        tour.value = current.newBuilder().path(Path.builder().meta(meta).segments(segments).build()).build()
    }
}
