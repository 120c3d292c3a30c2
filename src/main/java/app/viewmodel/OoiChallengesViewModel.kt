/*
 * Loads the challenges related to one OOI as live data and keeps a single loader for the life of
 * the view model. loadChallenges creates and starts the loader on the first call and returns that
 * same instance afterwards, so a later call with a different ooiId still gets the first id's data.
 * fetch uses default caching and refresh requests the UPDATE policy; both store the async result
 * in value. onCleared cancels the loader.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.category.ApplicationLiveData
import com.zendelix.sdk.api.contents.related.RelatedQuery
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed

class OoiChallengesViewModel(application: Application) : AndroidViewModel(application) {

    private var ooiChallengesData: ApplicationLiveData<List<OoiDetailed>>? = null

    override fun onCleared() {
        super.onCleared()
        ooiChallengesData?.cancel()
    }

    fun loadChallenges(ooiId: String): LiveData<List<OoiDetailed>> {
        return ooiChallengesData
            ?: OoiChallengesData(ooiId, getApplication()).also {
                ooiChallengesData = it
                // Started, so that its observer doesn't load it a second time.
                it.start()
            }
    }

    private class OoiChallengesData(private val ooiId: String, application: Application) :
        ApplicationLiveData<List<OoiDetailed>>(application, null) {

        override fun fetch() {
            fetch(null)
        }

        override fun refresh() {
            fetch(CachingOptions.builder().policy(CachingOptions.Policy.UPDATE).build())
        }

        /**
         * Null options go straight to findOois; refresh is the only path that sets a caching
         * policy.
         */
        private fun fetch(cachingOptions: CachingOptions?) {
            oa.contents()
                .related()
                .findOois(
                    RelatedQuery.builder()
                        .id(ooiId)
                        .type(RelatedQuery.Type.CHALLENGES)
                        .build(),
                    cachingOptions
                )
                .async { resolved -> value = resolved }
        }
    }
}
