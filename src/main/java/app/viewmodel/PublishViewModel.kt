/*
 * Publishes a Track or Tour by copying it with its workflow set to PUBLISHED, saving the copy
 * through RepositoryManager and then syncing that repository. The result arrives as a
 * PublishState: ERROR if the update returns null or the sync reports an error, SUCCESS otherwise.
 * It also holds the flight video settings: the music choice is stored in FlightVideoSettings, the
 * list of available audios is loaded through a cached request, and responses to flight video
 * requests land in videoCreations. The detail and audio sources are created on first request,
 * activated once and deactivated in onCleared, where oax.cancel also stops outstanding jobs.
 * publish acts only after getOoiDetails has loaded a Track or Tour.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.SyncTrigger
import com.zendelix.sdk.api.sync.engine.SyncError
import com.zendelix.sdk.objects.ooi.MediaValue
import com.zendelix.sdk.objects.ooi.Meta
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.ooi.verbose.Tour
import com.zendelix.sdk.objects.ooi.verbose.Track
import com.zendelix.sdk.objects.project.FlightVideoCreationResponse
import app.ui.FlightVideoSettings
import te.MetaUtils
import te.SyncHelper
import app.category.ApplicationLiveData
import app.category.OoiDetailedLiveData

/**
 * View model to publish an ooi, sync it and request flight videos for it
 */
class PublishViewModel(application: Application) : AndroidViewModel(application) {

    private val oax = OAX(application)

    /**
     * Set by getOoiDetails and removed by clearDetail; publish reads its current value.
     */
    private var detailSource: OoiDetailedLiveData? = null

    private var audios: ApplicationLiveData<List<MediaValue>>? = null

    /**
     * Null means there is no result yet; clearPublishState resets it so an observer does not
     * handle an old result again.
     */
    private var publishState: MutableLiveData<PublishState?> = MutableLiveData(null)

    enum class PublishState {
        ERROR,
        SUCCESS
    }

    /**
     * Starts from the stored settings, so a new view model shows the last saved choice as (title,
     * name).
     */
    private val musicSelection: MutableLiveData<Pair<String?, String?>> = MutableLiveData(
        Pair(
            FlightVideoSettings.getMusicTitle(application),
            FlightVideoSettings.getMusicName(application)
        )
    )

    fun getMusicSelection(): LiveData<Pair<String?, String?>> {
        return musicSelection
    }

    /**
     * Updates the observable pair and writes both values to the settings, so the next view model
     * starts with them.
     */
    fun saveMusic(musicDisplayName: String, musicName: String?) {
        musicSelection.value = Pair(musicDisplayName, musicName)
        FlightVideoSettings(getApplication()).apply {
            musicTitle = musicDisplayName
            this.musicName = musicName
        }
    }

    private var videoCreations: MutableLiveData<List<FlightVideoCreationResponse>?> = MutableLiveData(null)

    private fun onVideosLoaded(creations: List<FlightVideoCreationResponse>?) {
        videoCreations.value = creations
    }

    fun getVideoCreations(): LiveData<List<FlightVideoCreationResponse>?> {
        return videoCreations
    }

    fun clearVideos() {
        videoCreations.value = null
    }

    fun getPublishState(): LiveData<PublishState?> {
        return publishState
    }

    private fun onTrackUpdated(repositoryManager: RepositoryManager, track: Track?){
        // A null result from tryUpdate counts as failure, and no sync is started.
        if (track == null) {
            publishState.value = PublishState.ERROR
            return
        }

        // The sync starts only after the local update succeeded; TrackSyncListener turns its
        // outcome into a PublishState.
        SyncHelper.sync(repositoryManager, SyncTrigger.USER, Repository.Type.TRACKS, TrackSyncListener(this))
    }

    private fun onTourUpdated(repositoryManager: RepositoryManager, tour: Tour?){
        if (tour == null) {
            publishState.value = PublishState.ERROR
            return
        }

        SyncHelper.sync(repositoryManager, SyncTrigger.USER, Repository.Type.TOURS, TourSyncListener(this))
    }

    fun publish() {
        val repositoryManager = RepositoryManager.instance(getApplication())

        // If the details have not loaded, or the ooi is neither a Track nor a Tour, nothing
        // happens and publishState stays unchanged.
        when (val ooiDetailed = detailSource?.value) {
            is Track -> {
                // Copies the track and its meta, changing only the workflow state.
                val track = ooiDetailed.newBuilder()
                    .meta(MetaUtils.builder(ooiDetailed.meta)
                        .workflow(Meta.WorkflowState.PUBLISHED)
                        .build())
                    .build()
                repositoryManager.tracks.tryUpdate(track).async { onTrackUpdated(repositoryManager, it) }
            }

            is Tour -> {
                val tour = ooiDetailed.newBuilder()
                    .meta(MetaUtils.builder(ooiDetailed.meta)
                        .workflow(Meta.WorkflowState.PUBLISHED)
                        .build())
                    .build()
                repositoryManager.tours.tryUpdate(tour).async { onTourUpdated(repositoryManager, it) }
            }
        }
    }

    /**
     * Maps any SyncError to ERROR and a null error to SUCCESS.
     */
    private class TrackSyncListener(private val viewModel: PublishViewModel) : (SyncError?) -> Unit {

        override fun invoke(error: SyncError?) {
            if (error != null) {
                viewModel.publishState.value = PublishState.ERROR
                return
            }

            viewModel.publishState.value = PublishState.SUCCESS
        }
    }

    /**
     * Same mapping as TrackSyncListener, used after the tours sync.
     */
    private class TourSyncListener(private val viewModel: PublishViewModel) : (SyncError?) -> Unit {

        override fun invoke(error: SyncError?) {
            if (error != null) {
                viewModel.publishState.value = PublishState.ERROR
                return
            }

            viewModel.publishState.value = PublishState.SUCCESS
        }
    }

    private class FlightVideoAudiosLiveData(application: Application) : ApplicationLiveData<List<MediaValue>>(application, null) {

        override fun load() {
            // The maxStale option lets a cached response be used instead of always fetching from
            // the server.
            oax().platformData().loadFlightVideoAudios(
                CachingOptions.builder()
                    .maxStale(86400)
                    .build()
            ).async {
                // A null result also replaces the current list with null.
                postAudios(it)
            }
        }

        fun postAudios(audios: List<MediaValue>?) {
            value = audios
        }
    }

    fun clearDetail() {
        // Deactivates and drops the source, so the next getOoiDetails call builds a new one and
        // can take a different id or type.
        detailSource?.propagateInactive()
        detailSource = null
    }

    fun disposeSources() {
        // Calls load on whichever sources exist; neither is deactivated or removed here.
        audios?.load()
        detailSource?.load()
    }

    override fun onCleared() {
        super.onCleared()
        audios?.propagateInactive()
        detailSource?.propagateInactive()
        // Make sure we cancel all ongoing jobs
        oax.cancel()
    }

    /**
     * After the first call the id and type are ignored until clearDetail removes the cached
     * source.
     */
    fun getOoiDetails(id: String, type: OoiType?): LiveData<OoiDetailed> {
        if (detailSource != null) {
            return detailSource!!
        }

        detailSource = OoiDetailedLiveData(getApplication(), id, type)
        detailSource!!.propagateActive()
        return detailSource!!
    }

     /**
      * Creates the audio source on first call and activates it once; later calls share it.
      */
     fun getFlightVideoAudios(): LiveData<List<MediaValue>> {
        if (audios != null) {
            return audios!!
        }

        val source = FlightVideoAudiosLiveData(getApplication())
        audios = source
        source.propagateActive()
        return source
    }

    fun clearPublishState() {
        publishState.value = null
    }

    fun setDirectDownload(isChecked: Boolean){
        // The checkbox value is stored in FlightVideoSettings.isUploadToYoutube.
        FlightVideoSettings(getApplication()).isUploadToYoutube = isChecked
    }

    fun setOneMinuteVideo(isChecked: Boolean){
        FlightVideoSettings(getApplication()).isOneMinuteVideoEnabled = isChecked
    }

    /**
     * Request the server to create flight videos
     */
     fun requestFlightVideo(ooiId: String,
                           ooiType: String,
                           audio: String?,
                           oneMinuteVideo: Boolean,
                           publishToYouTube: Boolean,
                           directDownload: Boolean
    ) {

        // Each response replaces videoCreations; a null result clears it, just like clearVideos.
        oax
            .projectX()
            .requestFlightVideoCreation(
                ooiId, ooiType, audio, oneMinuteVideo, publishToYouTube, directDownload
            )
            .async { this.onVideosLoaded(it) }
    }

}
