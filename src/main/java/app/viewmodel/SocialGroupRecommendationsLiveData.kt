/*
 * Publishes social-group recommendations for the user as OOI snippets from the community
 * recommendations API. Both paths build the same query restricted to SOCIAL_GROUPS. refresh adds
 * caching options with the UPDATE policy, loadCached leaves the options out, and each async result
 * replaces the value.
 */
package app.viewmodel

import android.app.Application
import android.content.IntentFilter

import app.category.ApplicationLiveData

import com.zendelix.sdk.api.community.query.UserRecommendationsQuery
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet

class SocialGroupRecommendationsLiveData(
        application: Application,
        vararg filters: IntentFilter
) : ApplicationLiveData<List<OoiSnippet>>(application, *filters) {

    override fun refresh() {
        // The query is rebuilt on every call rather than stored, so refresh and loadCached send
        // identical query settings.
        client().communityX().recommendations()
            .findOoiSnippets(
                UserRecommendationsQuery.builder()
                    .type(UserRecommendationsQuery.Type.SOCIAL_GROUPS)
                    .build(),
                CachingOptions.builder()
                    .policy(CachingOptions.Policy.UPDATE)
                    .build()
            ).async { deliverUpdatedRecommendations(this, it) }

    }

    override fun loadCached() {
        client().communityX().recommendations()
            .findOoiSnippets(
                UserRecommendationsQuery.builder()
                    .type(UserRecommendationsQuery.Type.SOCIAL_GROUPS)
                    .build()
            ).async { deliverInitialRecommendations(this, it) }
    }

    companion object {

        private fun deliverInitialRecommendations(model: SocialGroupRecommendationsLiveData, recommendations: List<OoiSnippet>?) {
            // A null result clears the value. deliverUpdatedRecommendations assigns the same way,
            // so observers cannot tell which path produced a list.
            model.value = recommendations
        }

        private fun deliverUpdatedRecommendations(model: SocialGroupRecommendationsLiveData, recommendations: List<OoiSnippet>?) {
            model.value = recommendations
        }
    }
}
