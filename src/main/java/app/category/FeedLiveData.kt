/*
 * Pages feed items for a list, getting each pager from a FeedDataSource whose own intent filters
 * decide which broadcasts trigger a reload.
 */
package app.category

import android.app.Application
import android.content.Intent
import com.zendelix.sdk.OAX
import com.zendelix.sdk.ResultListener
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.feed.FeedItem
import com.zendelix.sdk.paging.Pager
import datasource.FeedDataSource

class FeedLiveData(application: Application,
                   pageSize: Int,
                   val feedDataSource: FeedDataSource) :
        PagerLiveData<FeedItem>(application, pageSize, false, false, feedDataSource.intentFilters()) {

    /**
     * Actions are ignored, so delete() has no effect here.
     */
    override fun handleAction(action: Action) {}

    override fun fetchPage(oa: OAX, pageSize: Int, forceRefresh: Boolean, listener: (Pager<FeedItem>?) -> Unit) {
        // A forced refresh asks with the UPDATE policy; otherwise null options leave caching to
        // the data source.
        val cachingOptions = if (forceRefresh) {
            CachingOptions.builder()
                    .policy(CachingOptions.Policy.UPDATE)
                    .build()
        } else {
            null
        }

        feedDataSource.fetchPager(oa, pageSize, cachingOptions, ResultListener(listener))
    }

    override fun onBroadcast(intent: Intent) {
        // Unlike the base class, any broadcast forces a refresh while still recovering as many
        // items as were shown before.
        initPager(true, true)
    }

}
