/*
 * Loads the list of challenges from the app's RepositoryManager into a LiveData, using a query
 * built from an unconfigured builder. refresh passes UPDATE caching options and loadCached omits
 * them. Both hand the async result to a companion function that assigns it as the value. The
 * owning ChallengesViewModel is kept only to reach its Application for RepositoryManager.instance.
 */
package app.viewmodel

import android.app.Application
import android.content.IntentFilter

import app.category.ApplicationLiveData

import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.query.ChallengesRepositoryQuery
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed

class ChallengesLiveData(
        private val viewModel: ChallengesViewModel,
        application: Application,
        vararg filters: IntentFilter
) : ApplicationLiveData<List<OoiDetailed>>(application, *filters) {

    override fun refresh() {
        RepositoryManager.instance(viewModel.getApplication()).challenges.loadChallenges(
            ChallengesRepositoryQuery.builder().build(),
            CachingOptions.builder()
                .policy(CachingOptions.Policy.UPDATE)
                .build()
        ).async { deliverUpdatedChallenges(this, it) }

    }

    override fun loadCached() {
        RepositoryManager.instance(viewModel.getApplication()).challenges.loadChallenges(
            ChallengesRepositoryQuery.builder().build()
        ).async { deliverInitialChallenges(this, it) }
    }

    companion object {

        private fun deliverInitialChallenges(model: ChallengesLiveData, challenges: List<OoiDetailed>?) {
            // LiveData.setValue must run on the main thread, so this relies on async calling back
            // there. A null list is passed through to observers as null.
            model.value = challenges
        }

        private fun deliverUpdatedChallenges(model: ChallengesLiveData, challenges: List<OoiDetailed>?) {
            model.value = challenges
        }
    }
}
