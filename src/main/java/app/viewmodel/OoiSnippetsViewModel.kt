/*
 * Loads OOI snippets for a list of ids and hands back one LiveData per distinct id list.
 * getSnippets reuses the current LiveData while the ids are equal; otherwise it destroys the
 * current one and builds a new one. refresh reruns load on whichever LiveData is current, and
 * onCleared destroys it.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.category.ApplicationLiveData
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet

/**
 * A ViewModel that loads OOI snippets (see [OoiSnippet]).
 */
class OoiSnippetsViewModel(application: Application) : AndroidViewModel(application) {

    private var snippetsLiveData: ApplicationLiveData<List<OoiSnippet>>? = null
    private var lastIds: List<String>? = null

    override fun onCleared() {
        super.onCleared()
        snippetsLiveData?.destroy()
    }

    /**
     * Ids are compared by list equality, so the same ids in a different order count as new and
     * start a fresh load.
     */
    fun getSnippets(ids: List<String>): LiveData<List<OoiSnippet>> {
        snippetsLiveData?.let { currentLiveData ->
            lastIds?.let { currentIds ->
                if (currentIds == ids) {
                    return currentLiveData
                }
            }
        }

        snippetsLiveData?.destroy()

        return OoiSnippetsLiveData(ids, getApplication()).also { liveData ->
            liveData.propagateActive()
            lastIds = ids
            snippetsLiveData = liveData
        }
    }

    private class OoiSnippetsLiveData(private val ids: List<String>, application: Application) :
        ApplicationLiveData<List<OoiSnippet>>(application) {

        override fun load() {
            oax().contents().loadOoiSnippets(ids).async { result ->
                onSnippetsLoaded(result)
            }
        }

        /**
         * A null result is published as null and replaces any earlier snippets.
         */
        private fun onSnippetsLoaded(snippets: List<OoiSnippet>?) {
            value = snippets
        }
    }

    fun refresh() {
        snippetsLiveData?.load()
    }

}
