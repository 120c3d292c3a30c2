package app.viewmodel

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import app.category.OoiRepositoryLiveData
import app.category.TrackEditLoader
import app.livedata.LiveDataUtils
import app.util.recordedPath
import app.util.stretchStarts
import com.zendelix.navigation.NavigationUtils
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.ooi.verbose.Track
import tracking.TrackingModels

/**
 * Trims the start and end of a recorded track: the part kept is given as fractions (0..1) of the
 * track's length; cropping saves the track with only that part of its way, its length, duration,
 * ascent and descent.
 */
class CropViewModel(application: Application) : OoiEditViewModel<Track, Track.Builder>(application) {

    /**
     * The track as loaded, before cropping.
     */
    class Result(val track: Track)

    private val ooi = MediatorLiveData<Track>()
    private val cropResult = MediatorLiveData<Result?>()
    private var original: Track? = null
    private var startFraction = 0.0
    private var endFraction = 1.0

    /**
     * Whether a part of the track is cut off.
     */
    val isModified: Boolean
        get() = startFraction > 0.0 || endFraction < 1.0

    override fun createRepository(
        application: Application,
        id: String?,
        fragmentArgs: Bundle?,
        initialArgs: Bundle?
    ): OoiRepositoryLiveData<Track> = TrackEditLoader(application, id, initialArgs).also { repository ->
        ooi.addSource(repository) { track ->
            if (track != null && original == null) original = track
            original?.let { ooi.value = it } ?: run { ooi.value = null }
        }
        cropResult.addSource(repository) { track -> cropResult.value = track?.let { Result(original ?: it) } }
    }

    override fun editDetailed(block: (Track.Builder, Track) -> Unit) {
        LiveDataUtils.observeOnce(repositoryLiveData) { current ->
            current?.run {
                newBuilder()
                    .apply { block(this, this@run) }
                    .build()
                    .also { repositoryLiveData.update(it) }
            }
        }
    }

    fun getOoi(): LiveData<Track> = ooi

    fun getCropResult(): LiveData<Result?> = cropResult

    /**
     * The number of steps the range can be set in.
     */
    fun getMaxProgress(): Int = MAX_PROGRESS

    fun updateTrimFraction(start: Double, end: Double) {
        startFraction = start.coerceIn(0.0, 1.0)
        endFraction = end.coerceIn(startFraction, 1.0)
        original?.let { ooi.value = it }
    }

    fun resetCrop() = updateTrimFraction(0.0, 1.0)

    /**
     * The part of the track that is kept; null before it is loaded.
     */
    fun getKeptTrack(): Track? {
        val track = original ?: return null
        val points = track.geometry.map { NavigationUtils.toApiLocation(it) }
        val keptIndices = keptIndices(points)
        val kept = keptIndices.map { track.geometry[it] }
        // As the recorder reckons it: the way across a pause, into the next stretch, isn't counted.
        val starts = track.stretchStarts
        var length = 0.0
        var ascent = 0.0
        var descent = 0.0
        keptIndices.zipWithNext { i, j ->
            val a = points[i]
            val b = points[j]
            if (a != null && b != null && j !in starts) {
                length += TrackingModels.distance(a, b)
                climb(a, b)?.let { if (it > 0) ascent += it else descent -= it }
            }
        }
        return track.newBuilder()
            .geometry(kept)
            .path(recordedPath(kept, starts.map { it - (keptIndices.firstOrNull() ?: 0) }))
            .length(length)
            .duration(track.duration * (endFraction - startFraction))
            .ascent(ascent)
            .descent(descent)
            .build()
    }

    /**
     * When the kept part starts, reckoned from the recording's start and duration (ms).
     */
    fun getTimeStarted(): Long = startTime() + (durationMillis() * startFraction).toLong()

    fun getTimeEnded(): Long = startTime() + (durationMillis() * endFraction).toLong()

    /**
     * Saves the track with only its kept part; the screen closes on CLOSE_SAVED.
     */
    fun cropTrack() {
        val cropped = getKeptTrack() ?: return
        editDetailed { builder, _ ->
            builder.geometry(cropped.geometry)
                .path(cropped.path)
                .length(cropped.length)
                .duration(cropped.duration)
                .ascent(cropped.ascent)
                .descent(cropped.descent)
        }
        original = cropped
        startFraction = 0.0
        endFraction = 1.0
        saveAndNavigate(NavigationEvent.CLOSE_SAVED)
    }

    /** The indices of the [points] (the track's positions) within the kept fractions of its way. */
    private fun keptIndices(points: List<ApiLocation?>): List<Int> {
        if (points.size < 2) return points.indices.toList()
        val along = DoubleArray(points.size)
        for (i in 1 until points.size) {
            val a = points[i - 1]
            val b = points[i]
            along[i] = along[i - 1] + if (a != null && b != null) TrackingModels.distance(a, b) else 0.0
        }
        val total = along.last()
        if (total <= 0.0) return points.indices.toList()
        return points.indices.filter { i -> along[i] / total in startFraction..endFraction }
    }

    private fun climb(a: ApiLocation, b: ApiLocation): Double? {
        val from = a.altitude ?: return null
        val to = b.altitude ?: return null
        return to - from
    }

    private fun startTime(): Long = original?.meta?.createdAt?.time ?: 0L

    private fun durationMillis(): Long = ((original?.duration ?: 0.0) * 60_000).toLong()

    private companion object {
        const val MAX_PROGRESS = 101
    }
}
