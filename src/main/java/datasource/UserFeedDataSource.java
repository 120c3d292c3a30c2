/*
 * Supplies the feed of one owner, named by id and type, to a feed list. The parcel carries the
 * owner id and the type's name. CREATOR reads them back in that order and passes them to the
 * public constructor.
 */
package datasource;

import android.os.Parcel;

import androidx.annotation.Nullable;

import com.zendelix.sdk.OAX;
import com.zendelix.sdk.ResultListener;
import com.zendelix.sdk.api.community.query.FeedQuery;
import com.zendelix.sdk.api.coroutine.CachingOptions;
import com.zendelix.sdk.modules.community.CommunityModule;
import com.zendelix.sdk.objects.feed.FeedItem;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;
import com.zendelix.sdk.paging.Pager;

/**
 * The feed of one user or organization: what they published, newest first.
 */
public class UserFeedDataSource extends FeedDataSource {

    private final String ownerId;
    private final OoiType ownerType;

    public UserFeedDataSource(String ownerId, OoiType ownerType) {
        this.ownerId = ownerId;
        this.ownerType = ownerType;
    }

    @Override
    public void fetchPager(OAX oa, int pageSize, @Nullable CachingOptions cachingOptions, ResultListener<Pager<FeedItem>> listener) {
        CommunityModule community = oa.community();
        FeedQuery query = FeedQuery.builder().id(ownerId).ownerType(ownerType).build();
        // Null caching options are replaced by the community module's defaults. The pager loads
        // pageSize items per page.
        listener.onResult(community.loadFeed(query, cachingOptions != null ? cachingOptions : community.getDefaultCachingOptions()).pager(pageSize));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // No base fields are written, so the parcel starts with the owner id.
        dest.writeString(ownerId);
        dest.writeString(ownerType.name());
    }

    public static final Creator<UserFeedDataSource> CREATOR = new Creator<UserFeedDataSource>() {
        @Override
        public UserFeedDataSource createFromParcel(Parcel in) {
            // valueOf throws if the written name is not an OoiType constant.
            return new UserFeedDataSource(in.readString(), OoiType.valueOf(in.readString()));
        }

        @Override
        public UserFeedDataSource[] newArray(int size) {
            return new UserFeedDataSource[size];
        }
    };
}
