/*
 * Loads an object's detail, availability and content reach report as separate LiveData, and sends
 * a tour to connected accounts, publishing progress through state. Each loader is created and
 * started on its first request and cached in its field. As a result, refreshAll and loadAll reach
 * only loaders already requested, and onCleared stops them and cancels pending SDK work. Sending
 * runs as a chain: the local id is mapped to a backend id, the send call receives that id, and the
 * result moves state to SUCCESS or FAIL.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.category.ApplicationLiveData
import app.category.OoiDetailedLiveData
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.chain
import com.zendelix.sdk.objects.availability.Availability
import com.zendelix.sdk.objects.contentreach.ContentReachReport
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed

class OoiDetailViewModel2(application: Application) : AndroidViewModel(application) {

    enum class UiState {
        SHOW,
        BUSY,
        SUCCESS,
        FAIL,
        HIDE
    }

    private var detailLoader: OoiDetailedLiveData? = null
    private var availabilityLoader: ApplicationLiveData<List<Availability>>? = null
    private var contentReachLoader: ApplicationLiveData<ContentReachReport>? = null

    private val oax = OAX(application)
    /**
     * Starts at SHOW; sendToAccounts moves it to BUSY, and its callback moves it to SUCCESS or
     * FAIL.
     */
    val state = MutableLiveData(UiState.SHOW)

    override fun onCleared() {
        super.onCleared()
        detailLoader?.stop()
        availabilityLoader?.stop()
        contentReachLoader?.stop()
        oax.cancel()
    }

    fun loadDetail(id: String, type: OoiType?, shareToken: String? = null, forceRefreshOnInitialLoad: Boolean = false): LiveData<OoiDetailed> {
        // Arguments count only on the first call; afterwards the cached loader is returned
        // unchanged.
        return detailLoader ?: OoiDetailedLiveData(getApplication(), id, type, shareToken, forceRefreshOnInitialLoad)
                .apply { start() }
                .also { detailLoader = it }
    }

    fun loadAvailability(id: String, type: OoiType): LiveData<List<Availability>> {
        return availabilityLoader ?: AvailabilityLoader(id, type, getApplication())
                .apply { start() }
                .also { availabilityLoader = it }
    }

    fun loadContentReach(id: String): LiveData<ContentReachReport> {
        return contentReachLoader ?: ContentReachLoader(id, getApplication())
                .apply { start() }
                .also { contentReachLoader = it }
    }

    fun refreshAll() {
        detailLoader?.refresh()
        availabilityLoader?.refresh()
        contentReachLoader?.refresh()
    }

    fun loadAll() {
        detailLoader?.load()
        availabilityLoader?.load()
        contentReachLoader?.load()
    }

    fun sendToAccounts(id: String) {
        // Ignores a second request while one is in flight, so only one send runs at a time.
        if (state.value === UiState.BUSY)
            return

        state.value = UiState.BUSY

        oax.util()
                .block { mapToBackendId(id) }
                .chain { oax.community().synchronization().sendTourToConnectedAccounts(it) }
                .async { onSynced(it) }
    }

    private fun mapToBackendId(id: String) = RepositoryManager.instance(getApplication())
            .mapLocalIdsToBackendIds(listOf(id))[id]

    private fun onSynced(sent: Boolean?) {
        // A null result counts as failure, just like false.
        state.value = if (sent == true) UiState.SUCCESS else UiState.FAIL
    }

    private class ContentReachLoader(
            private val id: String,
            application: Application
    ) : ApplicationLiveData<ContentReachReport>(application, null) {

        override fun load() {
            oa.contentReach().loadReport(id)
                    .async(::onReport)
        }

        override fun refresh() {
            // Unlike load, refresh asks for the report with the UPDATE caching policy.
            oa.contentReach().loadReport(id, CachingOptions.builder()
                    .policy(CachingOptions.Policy.UPDATE)
                    .build())
                    .async(::onRefreshReport)
        }

        private fun onReport(report: ContentReachReport?) {
            setValue(report)
        }

        private fun onRefreshReport(report: ContentReachReport?) {
            setValue(report)
        }
    }

    private class AvailabilityLoader(
            private val id: String,
            private val type: OoiType,
            application: Application
    ) : ApplicationLiveData<List<Availability>>(application) {

        override fun load() {
            oa.contents()
                    .availability()
                    .loadAvailabilities(id, type)
                    .async(::onAvailabilities)
        }

        private fun onAvailabilities(list: List<Availability>?) {
            // Passes the loaded list, or null, straight to observers.
            setValue(list)
        }
    }
}
