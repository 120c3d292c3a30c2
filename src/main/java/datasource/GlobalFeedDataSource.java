/*
 * Supplies the signed-in user's social feed to a feed list. It holds no state, so it writes
 * nothing to the parcel, and CREATOR builds a fresh instance without reading anything. The list
 * listens for the two broadcasts that intentFilters returns and fetches the pager again when
 * either one arrives.
 */
package datasource;

import android.content.IntentFilter;
import android.os.Parcel;

import androidx.annotation.Nullable;

import com.zendelix.sdk.OAX;
import com.zendelix.sdk.ResultListener;
import com.zendelix.sdk.api.community.query.SocialFeedQuery;
import com.zendelix.sdk.api.coroutine.CachingOptions;
import com.zendelix.sdk.api.sync.Repository;
import com.zendelix.sdk.modules.community.CommunitySocialModule;
import com.zendelix.sdk.objects.feed.FeedItem;
import com.zendelix.sdk.paging.Pager;

/**
 * The feed of the users the signed-in user follows; it is loaded again when the user follows or
 * stops following someone.
 */
public class GlobalFeedDataSource extends FeedDataSource {

    public GlobalFeedDataSource() {
    }

    @Override
    public void fetchPager(OAX oa, int pageSize, @Nullable CachingOptions cachingOptions, ResultListener<Pager<FeedItem>> listener) {
        CommunitySocialModule social = oa.community().social();
        // The query is built empty on each call. Null caching options are replaced by the social
        // module's own defaults before the pager is made with pageSize.
        listener.onResult(social.loadSocialFeed(SocialFeedQuery.builder().build(),
                cachingOptions != null ? cachingOptions : social.getDefaultCachingOptions()).pager(pageSize));
    }

    @Override
    public IntentFilter[] intentFilters() {
        // ANY_ID makes each filter match a new or removed following entry for any user.
        return new IntentFilter[]{
                Repository.Broadcast.createCreateIntentFilterFor(Repository.Type.SOCIAL_FOLLOWING, Repository.Broadcast.ANY_ID),
                Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.SOCIAL_FOLLOWING, Repository.Broadcast.ANY_ID)
        };
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<GlobalFeedDataSource> CREATOR = new Creator<GlobalFeedDataSource>() {
        @Override
        public GlobalFeedDataSource createFromParcel(Parcel in) {
            return new GlobalFeedDataSource();
        }

        @Override
        public GlobalFeedDataSource[] newArray(int size) {
            return new GlobalFeedDataSource[size];
        }
    };
}
