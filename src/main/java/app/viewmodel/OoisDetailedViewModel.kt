/*
 * Loads detailed OOIs for a list of ids and caches one LiveData keyed by the last id list. getOois
 * returns the cached one for an equal list; otherwise it destroys it, then creates, activates and
 * stores a replacement. reload calls load again on the current one, and onCleared destroys it.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.category.ApplicationLiveData
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed

/**
 * A ViewModel that loads OOI details (see [OoiDetailed]).
 */
class OoisDetailedViewModel(application: Application) : AndroidViewModel(application) {

    private var ooisLiveData: ApplicationLiveData<List<OoiDetailed>>? = null
    private var lastIds: List<String>? = null

    override fun onCleared() {
        super.onCleared()
        ooisLiveData?.destroy()
    }

    /**
     * Equality is checked element by element, so order matters: [a, b] and [b, a] build separate
     * loaders.
     */
    fun getOois(ids: List<String>): LiveData<List<OoiDetailed>> {
        ooisLiveData?.let { currentLiveData ->
            lastIds?.let { currentIds ->
                if (currentIds == ids) {
                    return currentLiveData
                }
            }
        }

        ooisLiveData?.destroy()

        return OoisDetailedLiveData(ids, getApplication()).also { liveData ->
            liveData.propagateActive()
            lastIds = ids
            ooisLiveData = liveData
        }
    }

    private class OoisDetailedLiveData(private val ids: List<String>, application: Application) :
        ApplicationLiveData<List<OoiDetailed>>(application) {

        override fun load() {
            oax().contents().loadOois(ids).async { result -> onOoisLoaded(result) }
        }

        /**
         * A failed load publishes null, replacing any earlier list.
         */
        private fun onOoisLoaded(result: List<OoiDetailed>?) {
            value = result
        }

    }

    // Force a reload with the same ID(s) if the data source exists
    fun reload() {
        ooisLiveData?.load()
    }

}
