/*
 * Loads the avalanche reports for a fixed list of ids and sets each result as this live data's
 * value. loadCachedData calls the loader without caching options, while refreshData passes options
 * built with the UPDATE policy.
 */
package app.viewmodel

import android.app.Application
import app.category.ApplicationLiveData
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.ooi.verbose.AvalancheReport

class AvalancheReportsLiveData(
    private val ids: List<String>,
    application: Application
) : ApplicationLiveData<List<AvalancheReport>>(application, null) {

    override fun loadCachedData() {
        oa
            .contents()
            .loadAvalancheReports(ids)
            .async {
                value = it
            }
    }

    override fun refreshData() {
        oa
            .contents()
            .loadAvalancheReports(ids, CachingOptions.builder()
                .policy(CachingOptions.Policy.UPDATE)
                .build())
            .async {
                value = it
            }
    }
}
