/*
 * Loads the discover project page and the ad campaign ids as two lazily started live data, and
 * merges them into one pair for the screen. Reading combinedLiveData also creates and starts both
 * sources through their getters. The pair is emitted only once both sources report a value.
 * refresh reloads both with the update caching policy, while load repeats the normal request. Both
 * are no-ops for any source that has not been created yet. onCleared stops both sources.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.category.ApplicationLiveData
import app.category.MergedLiveData
import com.zendelix.navigation.R
import com.zendelix.sdk.api.adscampaign.AdsCampaignQuery
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.project.ProjectPage

internal class ProjectPageViewModel(application: Application) : AndroidViewModel(application) {

    private var page: ApplicationLiveData<ProjectPage?>? = null
    private var adIds: ApplicationLiveData<List<String>?>? = null
    private var combined: MergedLiveData<Pair<ProjectPage?, List<String>?>>? = null

    override fun onCleared() {
        super.onCleared()

        page?.stop()
        adIds?.stop()
    }

    /**
     * The merged value is cached, so only the first read adds the sources. Reading pageLiveData
     * and adIdsLiveData here is what starts those loads.
     */
    val combinedLiveData: LiveData<Pair<ProjectPage?, List<String>?>> get() {
        combined?.let {
            return it
        }

        val liveData = MergedLiveData<Pair<ProjectPage?, List<String>?>>(getApplication(), null)
        // The emitted value is ignored and both fields are read again, so whichever source
        // changes, the pair always holds the latest value of each.
        liveData.addSource(pageLiveData) {
            page?.let { page ->
                adIds?.let { adIds ->
                    if (page.hasValue() && adIds.hasValue()) {
                        liveData.value = page.value to adIds.value
                    }
                }
            }
        }
        liveData.addSource(adIdsLiveData) {
            page?.let { page ->
                adIds?.let { adIds ->
                    if (page.hasValue() && adIds.hasValue()) {
                        liveData.value = page.value to adIds.value
                    }
                }
            }
        }

        combined = liveData
        // Propagates active state from the merged live data to its sources.
        liveData.propagateActive()

        return liveData
    }

    val pageLiveData: LiveData<ProjectPage?> get() {
        page?.let {
            return it
        }

        val liveData = PageLiveData(getApplication())
        page = liveData
        liveData.start()

        return liveData
    }

    val adIdsLiveData: LiveData<List<String>?> get() {
        adIds?.let {
            return it
        }

        val liveData = AdIdsLiveData(getApplication())
        adIds = liveData
        liveData.start()

        return liveData
    }

    /**
     * This bypasses the cache through each class's refresh override, whereas load uses the default
     * caching options.
     */
    fun refresh() {
        page?.refresh()
        adIds?.refresh()
    }

    fun load() {
        page?.load()
        adIds?.load()
    }

    /**
     * Loads the discover [ProjectPage]; [refresh] requests it with the update caching policy.
     */
    private class PageLiveData(application: Application) : ApplicationLiveData<ProjectPage?>(application, null) {
        override fun load() {
            client.project().loadPage(ProjectPage.Type.DISCOVER_PAGE)
                .async {
                    value = it
                }
        }

        override fun refresh() {
            client.project().loadPage(
                ProjectPage.Type.DISCOVER_PAGE,
                CachingOptions.builder().policy(CachingOptions.Policy.UPDATE).build()
            ).async {
                value = it
            }
        }
    }

    /**
     * Loads the ad campaign ids; the value is null while ad campaigns are disabled.
     */
    private class AdIdsLiveData(application: Application) : ApplicationLiveData<List<String>?>(application, null) {
        override fun load() {
            // When ad campaigns are turned off in resources, the value is set to null straight
            // away and no request is made.
            if (!client.context.resources.getBoolean(R.bool.ads_campaign__enabled)) {
                value = null
                return
            }

            client.adsCampaign().findAdIds(AdsCampaignQuery.builder().build())
                .async {
                    // A null result gives a null id list.
                    value = it?.ids
                }
        }

        override fun refresh() {
            // This repeats the flag check from load so that refresh also never queries when ads
            // are disabled.
            if (!client.context.resources.getBoolean(R.bool.ads_campaign__enabled)) {
                value = null
                return
            }

            client.adsCampaign().findAdIds(
                AdsCampaignQuery.builder().build(),
                CachingOptions.builder().policy(CachingOptions.Policy.UPDATE).build()
            ).async {
                value = it?.ids
            }
        }
    }

}
