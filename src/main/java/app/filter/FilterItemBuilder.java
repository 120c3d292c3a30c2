/*
 * Turns the filter suggestions of a paged result into an ordered list of FilterItem objects for a
 * data source. buildItems takes the filter query from a FILTER or REPOSITORY_QUERY source and asks
 * buildSuggestionItems for items. It then drops any item whose isApplicable check fails against
 * that same source. buildSuggestionItems adds one SearchTypeItem per labelled search type of the
 * query and skips some single-parameter suggestions. The remaining suggestions become children of
 * every search-type item. The result lists items reported inactive, sorted by
 * FilterItemComparator, followed by active ones in their original order.
 */
package app.filter;

import android.content.Context;

import androidx.annotation.Nullable;

import com.zendelix.navigation.R;
import com.zendelix.sdk.api.GetQuery;
import com.zendelix.sdk.api.filter.FilterQueryX;
import com.zendelix.sdk.api.search.SearchQuery;
import com.zendelix.sdk.api.sync.query.RepositoryQuery;
import com.zendelix.sdk.objects.filter.FilterSuggestion;
import com.zendelix.sdk.objects.filter.Parameter;
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet;
import com.zendelix.sdk.objects.search.SearchType;
import com.zendelix.sdk.paging.Pager;

import datasource.DataSource;
import datasource.FilterQueryDataSource;
import datasource.RepositoryQueryDataSource;

import overlayfilter.PagedResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class FilterItemBuilder {

    /**
     * Returns a list of FilterItem objects with relevance to the given DataSource's FilterQuery.
     */
    public static List<FilterItem> buildItems(Context context, DataSource dataSource, PagedResult<OoiSnippet> pagedResult, boolean shouldOmitSearchTypeFilter) {
        List<FilterItem> items = new ArrayList<>();

        // dataSource must not be null. For FILTER and REPOSITORY_QUERY, pagedResult and its pager
        // must not be null either. Other types, and sources of no type (a list of ids), give an
        // empty list.
        if (dataSource.getType() == null) {
            return items;
        }
        // Both supported types read suggestions from the pager. They differ only in where the
        // FilterQueryX comes from: the filter source itself, or the repository query's
        // mFilterQuery field.
        switch (dataSource.getType()) {
            case FILTER: {
                FilterQueryX filterQuery = ((FilterQueryDataSource) dataSource).getFilterQuery();
                Pager<OoiSnippet> pager = pagedResult.getPager();
                items.addAll(buildSuggestionItems(context, pager, filterQuery, pager.getFilterSuggestions(), shouldOmitSearchTypeFilter));
                break;
            }
            case REPOSITORY_QUERY: {
                RepositoryQuery repositoryQuery = ((RepositoryQueryDataSource) dataSource).getQuery();
                Pager<OoiSnippet> pager = pagedResult.getPager();
                items.addAll(buildSuggestionItems(context, pager, repositoryQuery.mFilterQuery, pager.getFilterSuggestions(), shouldOmitSearchTypeFilter));
                break;
            }
            default: {
                // unsupported
                break;
            }

        }

        // Remove all that are not relevant
        Iterator<FilterItem> it = items.iterator();
        // Iterator.remove lets items be dropped while walking the list. For a
        // FilterSuggestionItem, isApplicable holds only when applying it yields a data source,
        // that is, for a FILTER or REPOSITORY_QUERY source.
        while (it.hasNext()) {
            FilterItem filterItem = it.next();
            if (!filterItem.isApplicable(dataSource)) {
                it.remove();
            }
        }

        return items;
    }

    public static List<FilterItem> buildSuggestionItems(Context context, Pager<OoiSnippet> pager, FilterQueryX filterQuery, List<FilterSuggestion> filterSuggestions, boolean shouldOmitSearchTypeFilter) {
        List<FilterItem> sorted = new ArrayList<>();
        List<FilterItem> searchTypeItems = new ArrayList<>();

        Set<SearchType> searchTypes = filterQuery.getTypes();
        // Search-type chips come from the query's own type set, one per type that has a label.
        // Types that getSearchTypeLabel does not know are skipped. No search-type chips are built
        // when the caller asks to omit them or the query has no type set.
        if (searchTypes != null && !shouldOmitSearchTypeFilter) {
            for (SearchType searchType : searchTypes) {
                String label = getSearchTypeLabel(context, searchType);
                if (label != null) {
                    SearchTypeItem item = new SearchTypeItem(false, searchType, label);
                    searchTypeItems.add(item);
                }
            }
        }

        List<FilterItem> inactive = new ArrayList<>();
        List<FilterItem> active = new ArrayList<>();
        List<FilterItem> additionalFilters = new ArrayList<>();

        if (filterSuggestions != null) {
            // A suggestion is skipped in two cases: it is not active and its only parameter is
            // named type with value all, or its only parameter is the bounding box, whatever its
            // state.
            for (FilterSuggestion filterSuggestion : filterSuggestions) {
                // Skip useless parameters
                if ((!filterSuggestion.isActive() &&
                        filterSuggestion.getParameters().size() == 1 &&
                        "type".equals(filterSuggestion.getParameters().get(0).getName()) &&
                        "all".equals(filterSuggestion.getParameters().get(0).getValue())) ||
                        (filterSuggestion.getParameters().size() == 1 &&
                                SearchQuery.ParameterName.BOUNDING_BOX.getRawValue().equals(filterSuggestion.getParameters().get(0).getName()))) {
                    continue;
                }

                // The split uses the item's isActive(), which FilterSuggestionItem sets to the
                // opposite of the suggestion's own isActive().
                FilterItem item = new FilterSuggestionItem(filterSuggestion);
                if (item.isActive()) {
                    active.add(item);
                } else {
                    inactive.add(item);
                }

                // Collect the items that become children of the search type items,
                // except bounding box, region and language filters.
                boolean isFilterParameter = false;
                // Single-parameter suggestions on regions or fully translated languages stay
                // top-level items but are not attached as children; a lone bounding box was
                // already skipped above. Suggestions with several parameters are always attached.
                if (filterSuggestion.getParameters().size() == 1) {
                    Parameter parameter = filterSuggestion.getParameters().get(0);
                    if (SearchQuery.ParameterName.BOUNDING_BOX.getRawValue().equals(parameter.getName()) ||
                            SearchQuery.ParameterName.REGIONS.getRawValue().equals(parameter.getName()) ||
                            SearchQuery.ParameterName.FULLY_TRANSLATED_LANGUAGES.getRawValue().equals(parameter.getName())) {
                        isFilterParameter = true;
                    }
                }
                if (!isFilterParameter) {
                    additionalFilters.add(item);
                }
            }
        }

        // Each search-type item receives the same children, which FilterAdapter.removeAt removes
        // from the list together with the parent.
        for (FilterItem searchTypeItem : searchTypeItems) {
            searchTypeItem.addChildren(additionalFilters);
        }

        // Search-type items go in front before sorting. Collections.sort is stable, so they stay
        // ahead of suggestion items that tie with them.
        inactive.addAll(0, searchTypeItems);

        Collections.sort(inactive, new FilterItemComparator(filterQuery));

        sorted.addAll(inactive);
        // Active items are appended unsorted after the sorted inactive ones.
        sorted.addAll(active);

        return sorted;
    }

    @Nullable
    public static String getSearchTypeLabel(Context context, SearchType searchType) {
        // Maps each search type to a localized label; types not listed fall through to null, which
        // the caller treats as no chip.
        switch (searchType) {
            case CONDITION:
                return context.getString(R.string.currentConditions);
            case EVENT:
                return context.getString(R.string.events);
            case HUT:
                return context.getString(R.string.huts);
            case BASKET:
                return context.getString(R.string.lists);
            case LITERATURE:
                return context.getString(R.string.literatures);
            case LODGING:
                return context.getString(R.string.lodgings);
            case OFFER:
                return context.getString(R.string.offers);
            case POI:
                return context.getString(R.string.pois);
            case GASTRONOMY:
                return context.getString(R.string.poi_EatAndDrink);
            case WEBCAM:
                return context.getString(R.string.webcams);
            case GUIDE:
                return context.getString(R.string.guide);
            case REGION:
                return context.getString(R.string.regions);
            case SKIRESORT:
                return context.getString(R.string.skiresorts);
            case STORY:
                return context.getString(R.string.stories);
            case TOUR:
                return context.getString(R.string.tours);
            case USER:
                return context.getString(R.string.authors);
            case ORGANIZATION:
                return context.getString(R.string.partners);
            case FACILITY:
                return context.getString(R.string.facilityLocation);
            case CHALLENGE:
                return context.getString(R.string.challenges);
            case SOCIAL_GROUP:
                return context.getString(R.string.socialgroups);
        }

        return null;
    }

    /**
     * Ranks items by where their parameter names first appear among the query's parameter keys.
     */
    public static class FilterItemComparator implements Comparator<FilterItem> {

        public final GetQuery filterQuery;

        public FilterItemComparator(GetQuery filterQuery) {
            this.filterQuery = filterQuery;
        }

        @Override
        public int compare(FilterItem o1, FilterItem o2) {
            // Collects parameter names per item: every name of a suggestion, or the TYPE parameter
            // name for a search-type item; other item kinds get none.
            List<String> filterNames1 = new ArrayList<>();
            List<String> filterNames2 = new ArrayList<>();
            if (o1 instanceof FilterSuggestionItem) {
                for (Parameter parameter : ((FilterSuggestionItem) o1).getSuggestion().getParameters()) {
                    filterNames1.add(parameter.getName());
                }
            } else if (o1 instanceof SearchTypeItem) {
                filterNames1.add(SearchQuery.ParameterName.TYPE.getRawValue());
            }
            if (o2 instanceof FilterSuggestionItem) {
                for (Parameter parameter : ((FilterSuggestionItem) o2).getSuggestion().getParameters()) {
                    filterNames2.add(parameter.getName());
                }
            } else if (o2 instanceof SearchTypeItem) {
                filterNames2.add(SearchQuery.ParameterName.TYPE.getRawValue());
            }

            // When both items are inactive, each takes the smallest key index among its names.
            // Names not in the query are ignored, and an item with none found gets
            // Integer.MAX_VALUE, so it sorts last. Example: with keys [a, b, c], names {c, b} give
            // 1 and names {a} give 0, so the second item comes first.
            if (!o1.isActive() && !o2.isActive()) {
                // Order by the first position of the item's parameters in the query
                List<String> filterQueryKeys = new ArrayList<>(filterQuery.getParameters().keySet());
                int minPos1 = Integer.MAX_VALUE;
                int minPos2 = Integer.MAX_VALUE;
                for (String filterName : filterNames1) {
                    int pos = filterQueryKeys.indexOf(filterName);
                    if (pos != -1) {
                        minPos1 = Math.min(minPos1, pos);
                    }
                }
                for (String filterName : filterNames2) {
                    int pos = filterQueryKeys.indexOf(filterName);
                    if (pos != -1) {
                        minPos2 = Math.min(minPos2, pos);
                    }
                }

                return Integer.compare(minPos1, minPos2);
            }

            // Otherwise inactive items come before active ones, and two active items compare
            // equal.
            if (!o1.isActive() && o2.isActive()) {
                return -1;
            }

            if (o1.isActive() && !o2.isActive()) {
                return 1;
            }

            return 0;
        }
    }
}
