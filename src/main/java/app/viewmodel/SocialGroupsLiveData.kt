/*
 * Publishes the full list of social groups loaded from the app's RepositoryManager with an
 * unconfigured query. refresh adds UPDATE caching options and loadCached omits them; in both cases
 * the async result is assigned as the value. The SocialGroupsViewModel reference supplies the
 * Application needed by RepositoryManager.instance.
 */
package app.viewmodel

import android.app.Application
import android.content.IntentFilter

import app.category.ApplicationLiveData

import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.query.SocialGroupsRepositoryQuery
import com.zendelix.sdk.objects.ooi.verbose.SocialGroup

class SocialGroupsLiveData(
        private val viewModel: SocialGroupsViewModel,
        application: Application,
        vararg filters: IntentFilter
) : ApplicationLiveData<List<SocialGroup>>(application, *filters) {

    override fun refresh() {
        RepositoryManager.instance(viewModel.getApplication()).socialGroups.loadSocialGroups(
            SocialGroupsRepositoryQuery.builder().build(),
            CachingOptions.builder()
                .policy(CachingOptions.Policy.UPDATE)
                .build()
        ).async { deliverUpdatedSocialGroups(this, it) }

    }

    override fun loadCached() {
        RepositoryManager.instance(viewModel.getApplication()).socialGroups.loadSocialGroups(
            SocialGroupsRepositoryQuery.builder().build()
        ).async { deliverInitialSocialGroups(this, it) }
    }

    companion object {

        private fun deliverInitialSocialGroups(model: SocialGroupsLiveData, socialGroups: List<SocialGroup>?) {
            // setValue here and the value property below call the same LiveData setter, so both
            // must run on the main thread. A null list reaches observers as null.
            model.setValue(socialGroups)
        }

        private fun deliverUpdatedSocialGroups(model: SocialGroupsLiveData, socialGroups: List<SocialGroup>?) {
            model.value = socialGroups
        }
    }
}
