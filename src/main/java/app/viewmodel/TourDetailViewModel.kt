/*
 * Loads one tour's details and wraps the loader in a MergedLiveData that copies every value the
 * loader emits. getTour reuses the wrapper while the id is unchanged. Otherwise it destroys both
 * the old wrapper and the old loader before building new ones.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.category.ApplicationLiveData
import app.category.MergedLiveData
import app.category.OoiDetailedLiveData
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed

class TourDetailViewModel(application: Application) : AndroidViewModel(application) {

    private var detailLiveData: ApplicationLiveData<OoiDetailed>? = null
    private var loader: OoiDetailedLiveData? = null

    override fun onCleared() {
        super.onCleared()
        detailLiveData?.destroy()
    }

    //Get the tour detailed
    fun getTour(id: String): LiveData<OoiDetailed> {
        // Reuse needs both a loader with a matching id and an existing wrapper.
        if (loader?.id == id && detailLiveData != null)
            return detailLiveData!!
        else {
            detailLiveData?.destroy()
            loader?.destroy()
        }

        val loaderLocal = OoiDetailedLiveData(getApplication(), id, OoiType.TOUR)

        return MergedLiveData<OoiDetailed>(getApplication()).also { merged ->
            merged.addSource(loaderLocal) {
                // Each loader value, including null, is forwarded unchanged.
                merged.value = it
            }
            merged.propagateActive()
            this.loader = loaderLocal
            detailLiveData = merged
        }
    }
}
