/*
 * Owns two lazily built LiveData sources for the challenges screen: the challenges page and the
 * challenge list. Both are wired to the same sync-reset actions and to the challenge repository's
 * create, update and delete broadcast filters. A getter builds and starts its source on first
 * access and returns the same instance afterwards. refresh and loadCached forward only to sources
 * already built, and onCleared cancels them.
 */
package app.viewmodel

import android.app.Application
import android.content.IntentFilter

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import app.category.ApplicationLiveData

import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.project.ProjectPage

class ChallengesViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Stays null until projectPageLiveData is first read. If only challengesLiveData is used, it
     * remains null, so refresh, loadCached and onCleared skip it.
     */
    private var projectPage: ApplicationLiveData<ProjectPage>? = null
    private var challenges: ApplicationLiveData<List<OoiDetailed>>? = null

    override fun onCleared() {
        super.onCleared()
        // Every source started by a getter is cancelled when the ViewModel is cleared. A source
        // that was never built is null and skipped by the safe call.
        challenges?.cancel()
        projectPage?.cancel()
    }

    val projectPageLiveData: LiveData<ProjectPage>
        get() {
            return projectPage ?: run {
                projectPage =
                        ChallengePageLiveData(
                            getApplication(),
                            IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
                            IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET"),
                            Repository.Broadcast.createCreateIntentFilterFor(Repository.Type.CHALLENGES, "*"),
                            Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.CHALLENGES, "*"),
                            Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.CHALLENGES, "*")
                        )

                // start() runs only on this first-build path, so repeated reads neither rebuild
                // nor restart the source.
                projectPage!!.also { it.start() }
            }
        }

    val challengesLiveData: LiveData<List<OoiDetailed>>
        get() {
            return challenges ?: run {
                challenges =
                        ChallengesLiveData(
                            this,
                            getApplication(),
                            IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
                            IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET"),
                            Repository.Broadcast.createCreateIntentFilterFor(Repository.Type.CHALLENGES, "*"),
                            Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.CHALLENGES, "*"),
                            Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.CHALLENGES, "*")
                        )

                challenges!!.also { it.start() }
            }
        }

    /**
     * Refreshes the challenges before the page. Calling this before either getter has been read
     * does nothing.
     */
    fun refresh() {
        challenges?.refresh()
        projectPage?.refresh()
    }

    fun loadCached() {
        challenges?.loadCached()
        projectPage?.loadCached()
    }
}
