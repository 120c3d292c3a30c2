/*
 * Wraps a FilterSuggestion as a FilterItem whose active flag is the inverse of the suggestion's.
 * Applying it builds a new query with the suggestion applied, for filter-query and
 * repository-query sources alike, and returns null for any other source. The inactive path,
 * filterQuery, does the same, so both states yield the same data source.
 */
package app.filter;

import androidx.annotation.NonNull;

import com.zendelix.sdk.api.filter.FilterQueryX;
import com.zendelix.sdk.api.sync.query.RepositoryQuery;
import com.zendelix.sdk.objects.filter.FilterSuggestion;
import com.zendelix.sdk.objects.filter.Parameter;

import datasource.DataSource;
import datasource.FilterQueryDataSource;
import datasource.RepositoryQueryDataSource;

import java.util.Set;

/**
 * Filter implementation that represents a {@link FilterSuggestion}.
 *
 */
public class FilterSuggestionItem extends FilterItem {

    public final FilterSuggestion mSuggestion;

    public FilterSuggestionItem(FilterSuggestion suggestion) {
        // The item counts as active exactly when the suggestion does not, so FilterItemBuilder and
        // FilterAdapter see the flag inverted relative to the suggestion.
        super(!suggestion.isActive(),
                suggestion.getTitle(),
                suggestion.getColor(),
                suggestion.getCount());

        mSuggestion = suggestion;
    }

    @NonNull
    @Override
    public String toQueryString() {
        StringBuilder sb = new StringBuilder();

        for (Parameter parameter : mSuggestion.getParameters()) {
            sb.append("&");
            sb.append(parameter.getName());
            sb.append("=");
            sb.append(parameter.getValue());
        }

        // Each parameter adds &name=value, and the leading & is then dropped: parameters (a,1) and
        // (b,2) give a=1&b=2. With no parameters the suggestion's toString is used instead.
        if (sb.length() > 0) {
            return sb.deleteCharAt(0).toString();
        }

        return mSuggestion.toString();
    }

    @Override
    public DataSource applyToQuery(DataSource dataSource) {
        DataSource newDataSource = null;

        if (dataSource != null && dataSource.getType() == DataSource.DataSourceType.FILTER) {
            FilterQueryX filterQuery = ((FilterQueryDataSource) dataSource).getFilterQuery();
            Set<String> oldCategories = filterQuery.getCategories();
            filterQuery = filterQuery.newBuilder()
                    .apply(mSuggestion)
                    .build();
            Set<String> newCategories = filterQuery.getCategories();
            // If applying the suggestion changed a non-null category set, the activity and
            // activityDifficulties parameters are removed; a query that had no categories keeps
            // them.
            if (oldCategories != null && !oldCategories.equals(newCategories)) {
                // The category is different now -> remove activity filters
                filterQuery = filterQuery.newBuilder()
                        .remove("activity")
                        .remove("activityDifficulties")
                        .build();
            }
            newDataSource = new FilterQueryDataSource(filterQuery);
        }

        if (dataSource != null && dataSource.getType() == DataSource.DataSourceType.REPOSITORY_QUERY) {
            RepositoryQuery repositoryQuery = ((RepositoryQueryDataSource) dataSource).getQuery();
            repositoryQuery = repositoryQuery.newBuilder()
                    .apply(mSuggestion)
                    .build();
            newDataSource = new RepositoryQueryDataSource(repositoryQuery);
        }

        // Pinned and saved state are copied from the old source to the new one; when neither
        // branch above matched, newDataSource is null and nothing is copied.
        if (dataSource != null && newDataSource != null) {
            // Carry the state of the given data source over to the new one
            if (dataSource.hasPinnedState()) {
                newDataSource.setPinnedState(dataSource.getState());
            }
            if (dataSource.hasSavedState()) {
                newDataSource.setSavedState(dataSource.getState());
            }
        }

        return newDataSource;
    }

    @Override
    public DataSource filterQuery(DataSource dataSource) {
        return applyToQuery(dataSource);
    }

    public FilterSuggestion getSuggestion() {
        return mSuggestion;
    }
}
