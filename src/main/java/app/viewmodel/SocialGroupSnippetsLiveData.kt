/*
 * Publishes snippets of the social groups found by a filter query built with builder defaults.
 * refresh requests them with UPDATE caching options, while loadCached passes null options. Each
 * async result, null included, becomes the value.
 */
package app.viewmodel

import android.app.Application
import android.content.IntentFilter

import app.category.ApplicationLiveData

import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.filter.SocialGroupFilterQuery
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet

class SocialGroupSnippetsLiveData(
        application: Application,
        vararg filters: IntentFilter
) : ApplicationLiveData<List<OoiSnippet>>(application, *filters) {

    override fun refresh() {
        client().filterX().findSocialGroupSnippets(
            SocialGroupFilterQuery.builder().build(),
            CachingOptions.builder()
                .policy(CachingOptions.Policy.UPDATE)
                .build()
        ).async { deliverUpdatedSnippets(this, it) }
    }

    override fun loadCached() {
        client().filterX().findSocialGroupSnippets(
            SocialGroupFilterQuery.builder().build(),
            null
        ).async { deliverInitialSnippets(this, it) }
    }

    companion object {

        private fun deliverInitialSnippets(viewModel: SocialGroupSnippetsLiveData, snippets: List<OoiSnippet>?) {
            viewModel.value = snippets
        }

        private fun deliverUpdatedSnippets(viewModel: SocialGroupSnippetsLiveData, snippets: List<OoiSnippet>?) {
            viewModel.value = snippets
        }
    }
}
