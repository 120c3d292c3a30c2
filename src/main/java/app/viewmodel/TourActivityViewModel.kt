package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.category.ApplicationLiveData
import app.category.OoiDetailedLiveData
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.ooi.TeamActivityDuration
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.ooi.verbose.Tour

class TourActivityViewModel(application: Application) : AndroidViewModel(application) {

    private val durationSelection = MutableLiveData<Pair<String, String>>()
    private val time = MutableLiveData<Long?>()

    private var teamDurations: ApplicationLiveData<List<TeamActivityDuration>>? = null
    private var tour: ApplicationLiveData<Tour>? = null
    private var relatedTour: OoiDetailedLiveData? = null

    override fun onCleared() {
        super.onCleared()
        teamDurations?.cancel()
        tour?.cancel()
        relatedTour?.cancel()
    }

    /**
     * An observable LiveData with a list of team activity durations. The results are cached and the
     * client will only load the list if it was last updated one day ago or before.
     */
    fun getTeamActivityDurations(): LiveData<List<TeamActivityDuration>> {
        // Created and started once per view model; later calls return the same instance, and
        // reload() reloads it.
        if (teamDurations != null) return teamDurations!!

        return TeamActivityDurationsLiveData(getApplication()).also {
            teamDurations = it
            it.start()
        }
    }

    /**
     * Returns the observable tour with [tourId], reusing the current LiveData if it already holds that tour.
     */
    fun getTour(tourId: String): ApplicationLiveData<Tour> {
        // Reuse is decided by the loaded tour's id. Until the first load delivers a value it is
        // null, so a repeated call with the same id still replaces the LiveData.
        if (tour != null && tour!!.value?.id == tourId) return tour!!

        // The replaced LiveData is cancelled so it cannot keep loading for a tour no longer shown.
        tour?.cancel()

        return TourLiveData(tourId, getApplication()).also {
            tour = it
            it.start()
        }
    }

    /**
     * Returns the observable related tour with [relatedTourId], reusing the current LiveData if it is for the same id.
     */
    fun getRelatedTour(relatedTourId: String): LiveData<OoiDetailed> {
        // Unlike getTour, this compares the requested id, so reuse also works before the first
        // load finishes.
        if (relatedTour != null && relatedTour!!.id == relatedTourId) return relatedTour!!

        relatedTour?.cancel()

        return OoiDetailedLiveData(getApplication(), relatedTourId).also {
            relatedTour = it
            it.start()
        }
    }

    /**
     * The data for the duration picker.
     *
     * @return Pair( display name, duration name )
     */
    fun getDurationSelection(): LiveData<Pair<String, String>> {
        return durationSelection
    }

    fun getTime(): LiveData<Long?> {
        return time
    }

    fun setDuration(durationDisplayName: String, durationName: String) {
        // First is the display name and second is the duration name, matching
        // getDurationSelection.
        durationSelection.value = Pair(durationDisplayName, durationName)
    }

    fun setTime(time: Long?) {
        this.time.value = time
    }

    fun reload() {
        // tour is not reloaded here; only the durations and the related tour are.
        teamDurations?.load()
        relatedTour?.load()
    }

    private class TeamActivityDurationsLiveData(application: Application) : ApplicationLiveData<List<TeamActivityDuration>>(application, null) {
        override fun load() {
            oax().platformData().loadTeamActivityDurations(
                CachingOptions.builder()
                    .maxStale(86400)
                    .build()
            ).async {
                value = it
            }
        }
    }

    private class TourLiveData(
        private val tourId: String,
        application: Application
    ) : ApplicationLiveData<Tour>(application) {
        override fun load() {
            oax().contents().loadTour(tourId)
                .async {
                    value = it
                }
        }

        /**
         * A refresh asks for an update with the UPDATE policy and maxStale(-1). load() uses the
         * SDK's default caching.
         */
        override fun refresh() {
            oax().contents().loadTour(
                tourId,
                CachingOptions.builder()
                    .policy(CachingOptions.Policy.UPDATE)
                    .maxStale(-1)
                    .build()
            ).async {
                value = it
            }
        }
    }

}
