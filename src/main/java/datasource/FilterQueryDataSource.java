/*
 * Describes a server search by filters so that a list can rebuild it after being parceled. The
 * filter query travels as its query string and comes back through the builder's fillFrom. loadPage
 * hands the listener the SDK's pager over the matching snippets, which loads one request per page.
 */
package datasource;

import android.os.Parcel;

import androidx.annotation.Nullable;

import com.zendelix.sdk.OAX;
import com.zendelix.sdk.ResultListener;
import com.zendelix.sdk.api.coroutine.CachingOptions;
import com.zendelix.sdk.api.filter.FilterQueryX;
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet;
import com.zendelix.sdk.paging.Pager;

/**
 * The content a search by filters finds on the server, with the filters the server suggests.
 */
public class FilterQueryDataSource extends DataSource {

    private final FilterQueryX filterQuery;

    public FilterQueryDataSource(FilterQueryX filterQuery) {
        this.filterQuery = filterQuery;
    }

    /**
     * Reads the base class's fields first and the query string second, in the order writeToParcel
     * writes them. A parcel is read in sequence, so swapping these two steps would misread both.
     */
    protected FilterQueryDataSource(Parcel in) {
        super(in);
        filterQuery = FilterQueryX.builder().fillFrom(in.readString()).build();
    }

    public FilterQueryX getFilterQuery() {
        return filterQuery;
    }

    @Override
    public DataSourceType getType() {
        return DataSourceType.FILTER;
    }

    @Override
    public void loadPage(OAX oa, int pageSize, @Nullable CachingOptions cachingOptions, ResultListener<Pager<OoiSnippet>> listener) {
        // Null caching options go to the SDK as they are.
        listener.onResult(oa.filterX().findOoiSnippets(filterQuery, cachingOptions).pager(pageSize));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(filterQuery.asQueryString());
    }

    public static final Creator<FilterQueryDataSource> CREATOR = new Creator<FilterQueryDataSource>() {
        @Override
        public FilterQueryDataSource createFromParcel(Parcel in) {
            return new FilterQueryDataSource(in);
        }

        @Override
        public FilterQueryDataSource[] newArray(int size) {
            return new FilterQueryDataSource[size];
        }
    };
}
