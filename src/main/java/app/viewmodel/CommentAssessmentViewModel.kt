/*
 * Supplies a live assessment for one ooi id at a time, built with intent filters for sync resets
 * and for comment create, update and delete broadcasts. The current id and its loader are kept
 * together, so a repeat request reuses the loader and a new id stops the old one first; onCleared
 * stops whichever is left.
 */
package app.viewmodel

import android.app.Application
import android.content.IntentFilter
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.category.ApplicationLiveData
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager

class CommentAssessmentViewModel(application: Application) : AndroidViewModel(application) {

    private var currentRequest: Pair<String, AssessmentLoader>? = null

    override fun onCleared() {
        super.onCleared()

        currentRequest?.second?.stop()
    }

    fun loadAssessment(ooiId: String): LiveData<Assessment> {
        // The same id returns the running loader without restarting it; otherwise the old loader
        // is stopped before it is replaced.
        currentRequest?.let { (id, loader) ->
            if (ooiId == id) {
                return loader
            }

            loader.stop()
        }

        return AssessmentLoader(ooiId, getApplication(), arrayOf(
            IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
            IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET"),
            Repository.Broadcast.createCreateIntentFilterFor(Repository.Type.COMMENTS, "*"),
            Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.COMMENTS, "*"),
            Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.COMMENTS, "*")
        )).also {
            it.start()

            // Recorded after start, so onCleared or the next request can stop this loader.
            currentRequest = Pair(ooiId, it)
        }
    }

    private inner class AssessmentLoader(private val ooiId: String, application: Application, filters: Array<IntentFilter>) : ApplicationLiveData<Assessment>(application, filters) {

        override fun load() {
            oax().util().block {
                RepositoryManager.instance(this@CommentAssessmentViewModel.getApplication<Application>()).comments.getAssessmentFor(ooiId)
            }
                    .async {
                        // A null result still sets a value, with both fields null.
                        value = Assessment(it?.first, it?.second)
                    }
        }
    }

    class Assessment(val ooiId: String?, val assessment: Double?)
}
