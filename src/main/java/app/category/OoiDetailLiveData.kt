package app.category

import android.app.Application
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.ResultRequest
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.chain
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.paging.Pager
import datasource.DataSource

/**
 * Pages through a data source's items in full (for lists that show whole comments or
 * conditions): each page of snippets is loaded in full, except items the source already holds in
 * full (content on the device).
 */
class OoiDetailLiveData @JvmOverloads constructor(
    application: Application,
    pageSize: Int,
    private val dataSource: DataSource,
    forceRefreshOnInitialLoad: Boolean = false
) : PagerLiveData<OoiDetailed>(application, pageSize, dataSource.isShuffled(), forceRefreshOnInitialLoad, dataSource.intentFilters()) {

    /**
     * Actions are ignored for lists of whole items.
     */
    override fun handleAction(action: Action) {}

    override fun fetchPage(oa: OAX, pageSize: Int, forceRefresh: Boolean, listener: (Pager<OoiDetailed>?) -> Unit) {
        val cachingOptions = if (forceRefresh) CachingOptions.builder().policy(CachingOptions.Policy.UPDATE).build() else null
        dataSource.loadPage(oa, pageSize, cachingOptions) { snippets ->
            listener(snippets?.let { DetailPager(oa, it, cachingOptions) })
        }
    }

    private class DetailPager(
        private val oa: OAX,
        private val snippets: Pager<OoiSnippet>,
        private val cachingOptions: CachingOptions?
    ) : Pager<OoiDetailed>() {

        override fun nextPage(): BaseRequest<List<OoiDetailed>>? = snippets.next()?.chain { page ->
            if (page.all { it is OoiDetailed }) {
                ResultRequest(page.filterIsInstance<OoiDetailed>())
            } else {
                oa.contents().loadOois(page.mapNotNull { it.id }, cachingOptions)
            }
        }.also { if (it == null) finished = true }
    }
}
