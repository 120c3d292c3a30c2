package datasource;

import android.content.IntentFilter;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.zendelix.sdk.OAX;
import com.zendelix.sdk.ResultListener;
import com.zendelix.sdk.api.coroutine.CachingOptions;
import com.zendelix.sdk.objects.feed.FeedItem;
import com.zendelix.sdk.paging.Pager;

/**
 * Where a feed's items come from; it travels in fragment arguments as a parcel.
 */
public abstract class FeedDataSource implements Parcelable {

    /**
     * Hands the pager over the feed to the listener; null caching options leave caching to the
     * SDK's defaults.
     */
    public abstract void fetchPager(OAX oa, int pageSize, @Nullable CachingOptions cachingOptions, ResultListener<Pager<FeedItem>> listener);

    /**
     * The broadcasts after which the feed is loaded again.
     */
    public IntentFilter[] intentFilters() {
        return new IntentFilter[0];
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
