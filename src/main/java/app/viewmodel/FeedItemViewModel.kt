/*
 * Builds paged feed data from a FeedDataSource passed in the arguments Bundle, using a page size
 * of 10.
 */
package app.viewmodel

import android.app.Application
import android.os.Bundle
import app.category.FeedLiveData
import app.category.PagerLiveData
import datasource.FeedDataSource
import com.zendelix.sdk.objects.feed.FeedItem

/**
 * ViewModel with a paginated data source that contains feed items.
 */
class FeedItemViewModel(application: Application) : ResourceViewModel<FeedItem>(application) {

    /**
     * Returns null when the Bundle or the parcelable under the key is missing; canLoad applies the
     * same test, so the two agree on when data exists.
     */
    override fun createData(arguments: Bundle?): PagerLiveData<FeedItem>? {
        val dataSource: FeedDataSource? = arguments?.getParcelable("feed_item_data_source")
        if (dataSource == null) {
            return null
        }
        return FeedLiveData(getApplication(), 10, dataSource)
    }

    override fun canLoad(arguments: Bundle?): Boolean {
        return arguments?.getParcelable<FeedDataSource>("feed_item_data_source") != null
    }

}
