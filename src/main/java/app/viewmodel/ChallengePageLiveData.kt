/*
 * Keeps the challenges project page in a LiveData. loadCached asks the client for the page with no
 * caching options, and refresh asks again with the UPDATE policy. Each async result is written
 * straight into the value. Callers such as ChallengesViewModel choose which of the two runs.
 */
package app.viewmodel

import android.app.Application
import android.content.IntentFilter

import app.category.ApplicationLiveData

import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.project.ProjectPage

class ChallengePageLiveData(
        application: Application,
        vararg filters: IntentFilter
) : ApplicationLiveData<ProjectPage>(application, *filters) {

    override fun refresh() {
        client().project().loadPage(
            ProjectPage.Type.CHALLENGES_PAGE,
            CachingOptions.builder()
                .policy(CachingOptions.Policy.UPDATE)
                .build()
        ).async { deliverUpdatedPage(this, it) }

    }

    override fun loadCached() {
        client().project().loadPage(
            ProjectPage.Type.CHALLENGES_PAGE
        ).async { deliverInitialPage(this, it) }
    }

    companion object {

        private fun deliverInitialPage(model: ChallengePageLiveData, page: ProjectPage?) {
            // A null result clears the page to null for observers, exactly as deliverUpdatedPage
            // does.
            model.value = page
        }

        private fun deliverUpdatedPage(model: ChallengePageLiveData, page: ProjectPage?) {
            model.value = page
        }
    }
}
