package app.filter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zendelix.sdk.api.filter.FilterQuery;
import com.zendelix.sdk.api.filter.FilterQueryX;
import com.zendelix.sdk.objects.search.SearchType;

import datasource.DataSource;
import datasource.FilterQueryDataSource;

/**
 * Filter implementation that represents one kind of content a search asks for. Like the other
 * items, an inactive one stands for a filter in force: applying it takes the kind (and, through its
 * children, the filters that go with it) off the search; applying an active one puts the kind on.
 * Only searches by filters take kinds.
 */
public class SearchTypeItem extends FilterItem {

    public final SearchType searchType;

    public SearchTypeItem(boolean active, @NonNull SearchType searchType, @NonNull String label) {
        super(active, label, null);
        this.searchType = searchType;
    }

    @NonNull
    @Override
    public String toQueryString() {
        return FilterQuery.ParameterName.TYPE.mRawValue + "=" + searchType.getRawValue();
    }

    @Nullable
    @Override
    public DataSource applyToQuery(DataSource dataSource) {
        FilterQueryX filterQuery = filterQueryOf(dataSource);
        return filterQuery == null ? null : new FilterQueryDataSource(filterQuery.newBuilder().type(searchType).build());
    }

    @Nullable
    @Override
    public DataSource filterQuery(DataSource dataSource) {
        FilterQueryX filterQuery = filterQueryOf(dataSource);
        return filterQuery == null ? null : new FilterQueryDataSource(filterQuery.newBuilder()
                .removeMultiValueParameterValue(FilterQuery.ParameterName.TYPE.mRawValue, searchType.getRawValue())
                .build());
    }

    @Nullable
    private static FilterQueryX filterQueryOf(@Nullable DataSource dataSource) {
        if (dataSource != null && dataSource.getType() == DataSource.DataSourceType.FILTER) {
            return ((FilterQueryDataSource) dataSource).getFilterQuery();
        }
        return null;
    }
}
