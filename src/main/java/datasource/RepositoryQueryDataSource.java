/*
 * Loads the user's device content for a repository query. loadPage hands repositorySnippets to
 * ListPager, so the whole result is read in one request on the first page, and later pages slice
 * it, capped by getMaxItems. writeRepositoryQuery parcels the query. readRepositoryQuery rebuilds
 * it from its class name and its builder fields.
 */
package datasource;

import android.content.IntentFilter;
import android.os.Parcel;

import androidx.annotation.Nullable;

import com.zendelix.sdk.OAX;
import com.zendelix.sdk.ResultListener;
import com.zendelix.sdk.api.coroutine.CachingOptions;
import com.zendelix.sdk.api.sync.Repository;
import com.zendelix.sdk.api.sync.query.RepositoryQuery;
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet;
import com.zendelix.sdk.paging.Pager;

/**
 * The user's content on the device that a repository query finds (tours, tracks, lists, the items
 * on My Map, followed users, ...). The list is loaded again when the repository changes.
 */
public class RepositoryQueryDataSource extends DataSource {

    private final RepositoryQuery query;

    public RepositoryQueryDataSource(RepositoryQuery query) {
        this.query = query;
    }

    protected RepositoryQueryDataSource(Parcel in) {
        super(in);
        // Must come after super(in), because writeToParcel writes the base fields first.
        query = RepositoryQueriesKt.readRepositoryQuery(in);
    }

    public RepositoryQuery getQuery() {
        return query;
    }

    @Override
    public DataSourceType getType() {
        return DataSourceType.REPOSITORY_QUERY;
    }

    @Override
    public void loadPage(OAX oa, int pageSize, @Nullable CachingOptions cachingOptions, ResultListener<Pager<OoiSnippet>> listener) {
        listener.onResult(new ListPager<>(RepositoryQueriesKt.repositorySnippets(oa, query), pageSize, getMaxItems()));
    }

    @Override
    public IntentFilter[] intentFilters() {
        // The query's repository type picks which change broadcasts apply.
        Repository.Type type = query.getType();
        // A reset of the sync manager reloads the list whatever the type. The other three filters
        // match an object of any id that is created, updated or deleted in that repository.
        return new IntentFilter[]{
                new IntentFilter(Repository.Broadcast.ACTION_SYNC_MANAGER_RESET),
                new IntentFilter(Repository.Broadcast.ACTION_SYNC_MANAGER_SAFE_RESET),
                Repository.Broadcast.createCreateIntentFilterFor(type, Repository.Broadcast.ANY_ID),
                Repository.Broadcast.createUpdateIntentFilterFor(type, Repository.Broadcast.ANY_ID),
                Repository.Broadcast.createDeleteIntentFilterFor(type, Repository.Broadcast.ANY_ID)
        };
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the base fields, in the order the parcel constructor reads them.
        RepositoryQueriesKt.writeRepositoryQuery(dest, query);
    }

    public static final Creator<RepositoryQueryDataSource> CREATOR = new Creator<RepositoryQueryDataSource>() {
        @Override
        public RepositoryQueryDataSource createFromParcel(Parcel in) {
            return new RepositoryQueryDataSource(in);
        }

        @Override
        public RepositoryQueryDataSource[] newArray(int size) {
            return new RepositoryQueryDataSource[size];
        }
    };
}
