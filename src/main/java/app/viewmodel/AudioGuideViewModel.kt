/*
 * Publishes the ids of audio guides near the device's location. The first audioGuideIds call
 * builds one merged live data and feeds it location updates from LocationServices through
 * NearbyLoader; later calls return the same instance. NearbyLoader turns each location into a
 * bounding-box query and writes the resulting ids back into that live data. onCleared cancels the
 * client and deactivates the cached live data.
 */
package app.viewmodel

import android.app.Application
import android.location.Location
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.category.ApplicationLiveData
import app.category.MergedLiveData
import app.extensions.asLatLng
import app.location.LocationServices
import app.util.LocationChecks
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.IdListResponse
import com.zendelix.sdk.api.map.MapQuery
import com.zendelix.sdk.objects.BoundingBox

class AudioGuideViewModel(application: Application) : AndroidViewModel(application) {

    private val client: OAX = OAX(application)
    /**
     * Null until audioGuideIds first runs; after that it holds the single live data that every
     * caller gets and that onCleared deactivates.
     */
    private var cachedIds: ApplicationLiveData<List<String>>? = null

    fun audioGuideIds(): LiveData<List<String>> {
        cachedIds?.let { return it }
        return MergedLiveData<List<String>>(getApplication()).also { liveData ->
            liveData.addSource(LocationServices.getInstance(getApplication()), NearbyLoader(liveData, this))
            cachedIds = liveData
            // onActive is called by hand here, and onInactive in onCleared balances it.
            liveData.onActive()
        }
    }

    private class NearbyLoader(
        private val merged: MergedLiveData<List<String>>,
        private val viewModel: AudioGuideViewModel
    ) : (Location?) -> Unit {

        override fun invoke(location: Location?) = loadForLocation(location)

        fun loadForLocation(location: Location?) {
            // A missing location publishes null, while a location outside the region publishes an
            // empty list.
            if (location == null) {
                merged.setValue(null)
                return
            }
            // Outside the project's region an empty list is published and no request is made.
            if (LocationChecks.isOutsideProjectRegion(viewModel.getApplication<Application>(), location.asLatLng)) {
                merged.setValue(emptyList())
                return
            }
            // The box is built from the single current point, widened by a padding of 5000.
            val boundingBox = BoundingBox.builder()
                .points(listOf(location.asLatLng))
                .padding(5000)
                .build()
            val query = MapQuery.builder()
                .boundingBox(boundingBox)
                .build()
            // The result arrives in an async callback, so nothing stops a request for an older
            // location from finishing after a newer one.
            merged.client
                .map()
                .loadAudioGuideIds(query)
                .async { response -> publishIds(merged, response) }
        }

        /**
         * A null response publishes null, the same value as a missing location.
         */
        private fun publishIds(merged: MergedLiveData<List<String>>, response: IdListResponse?) =
            merged.setValue(response?.ids)
    }

    override fun onCleared() {
        super.onCleared()
        client.cancel()
        cachedIds?.onInactive()
    }
}
