/*
 * Edits a Track through a repository supplied by createRepository, and also loads and updates the
 * current user's data. Edits go through editDetailed, which waits for one repository value,
 * applies the caller's block to a builder of that track and writes the result back.
 * recomputeMetrics uses this path to restore the original geometry. The user loader is created
 * lazily and, when the view model is cleared, saves pending changes before it is stopped.
 */
package app.viewmodel

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.LiveData
import app.category.AppRepositories
import app.category.RepositoryLiveData
import app.category.TrackEditLoader
import app.util.computeMetrics
import app.util.isFinishedRecording
import te.observeOnce
import app.util.prepareForEditing
import com.zendelix.sdk.objects.ooi.verbose.Track
import com.zendelix.sdk.objects.ooi.verbose.User

class TrackEditViewModel(application: Application) : OoiEditViewModel<Track, Track.Builder>(application) {

    private var loader: AppRepositories? = null

    override fun onCleared() {
        super.onCleared()

        loader?.takeIf { it.hasPendingChanges() }?.apply { savePendingChanges() }
        loader?.stop()
    }

    /**
     * Prepares the detailed object to be edited.
     */
    override fun prepareDetailed(current: Track): Track? {
        // A track whose recording is finished yields null; any other track is rebuilt with
        // prepareForEditing(true).
        return if (current.isFinishedRecording) {
            null
        } else {
            current.newBuilder().prepareForEditing(true).build()
        }
    }

    override fun editDetailed(block: (Track.Builder, Track) -> Unit) {
        repositoryLiveData.observeOnce {
            applyUpdate(block, it)
        }
    }

    private fun applyUpdate(block: (Track.Builder, Track) -> Unit, track: Track?) {
        // A null track makes the edit a no-op.
        if (track == null) return

        val builder = track.newBuilder()
        block(builder, track)
        repositoryLiveData.update(builder.build())
    }

    fun refresh() {
        loader?.reload()
    }

    fun getUserData(): LiveData<User> {
        if (loader != null) {
            return loader!!
        }

        // The loader is created and started only on the first request; later calls return the same
        // loader.
        loader = AppRepositories.getInstance(getApplication<Application>())
            .apply { start() }
        return loader!!
    }

    fun updateUser(updatedData: User) {
        loader?.update(updatedData)
    }

    /**
     * Restores the original path of the current track
     * and recomputes its metrics, keeping the speed.
     */
    fun recomputeMetrics(): Boolean {
        val track = detailed.value ?: return false
        val geometry = track.path.original ?: return false

        val path = track.path.newBuilder()
            .meta(geometry.meta)
            .segments(geometry.segments)
            .original(geometry)
            .build()

        // Speed is copied from the current metrics, so only the other values come from the
        // restored path; a null result aborts with false.
        val metrics = path.computeMetrics()?.run {
            newBuilder()
                ?.speed(track.metrics.speed)
                ?.build()
        } ?: return false

        editDetailed { builder, _ ->
            builder.point(path.point)
            builder.path(path)
            builder.bbox(path.bbox)
            builder.metrics(metrics)
        }
        // True only means the edit was handed to editDetailed.
        return true
    }

    override fun createRepository(
        application: Application,
        id: String?,
        fragmentArgs: Bundle?,
        initialArgs: Bundle?
    ): RepositoryLiveData<Track> = TrackEditLoader(application, id, initialArgs)
}
