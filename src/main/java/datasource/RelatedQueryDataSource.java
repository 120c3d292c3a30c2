/*
 * Loads one relation of one object from the server through the SDK's related-content pager. The
 * query is parceled as just its id and its type name, and rebuilt from these two through the
 * builder. Anything else set on a query does not survive parceling.
 */
package datasource;

import android.os.Parcel;

import androidx.annotation.Nullable;

import com.zendelix.sdk.OAX;
import com.zendelix.sdk.ResultListener;
import com.zendelix.sdk.api.contents.related.RelatedQuery;
import com.zendelix.sdk.api.coroutine.CachingOptions;
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet;
import com.zendelix.sdk.paging.Pager;

/**
 * What is related to one object in one way (a user's followers, the users they follow, ...), from
 * the server.
 */
public class RelatedQueryDataSource extends DataSource {

    private final RelatedQuery query;

    public RelatedQueryDataSource(RelatedQuery query) {
        this.query = query;
    }

    protected RelatedQueryDataSource(Parcel in) {
        super(in);
        // Reads the id and then the type name, matching writeToParcel. valueOf throws on a name
        // that is not a RelatedQuery.Type constant.
        query = RelatedQuery.builder()
                .id(in.readString())
                .type(RelatedQuery.Type.valueOf(in.readString()))
                .build();
    }

    public RelatedQuery getQuery() {
        return query;
    }

    @Nullable
    @Override
    public DataSourceType getType() {
        return null;
    }

    @Override
    public void loadPage(OAX oa, int pageSize, @Nullable CachingOptions cachingOptions, ResultListener<Pager<OoiSnippet>> listener) {
        // Null caching options go to the SDK as they are. The pager asks the server for pageSize
        // items per page.
        listener.onResult(oa.contents().related().findOoiSnippets(query, cachingOptions).pager(pageSize));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(query.getId());
        dest.writeString(query.getType().name());
    }

    public static final Creator<RelatedQueryDataSource> CREATOR = new Creator<RelatedQueryDataSource>() {
        @Override
        public RelatedQueryDataSource createFromParcel(Parcel in) {
            return new RelatedQueryDataSource(in);
        }

        @Override
        public RelatedQueryDataSource[] newArray(int size) {
            return new RelatedQueryDataSource[size];
        }
    };
}
