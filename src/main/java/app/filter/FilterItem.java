package app.filter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import datasource.DataSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An item that can be applied to filter a parameter.
 *
 */
public abstract class FilterItem {

    public String title;

    public final String color;

    public final String count;

    /**
     * Owned by this item and starts empty. addChildren appends without checking for duplicates.
     */
    public final List<FilterItem> children;

    public boolean active;

    public FilterItem(boolean active, @NonNull String title, @Nullable String color) {
        this(active, title, color, null);
    }

    /**
     * A null or empty count means no count; see hasCount.
     */
    public FilterItem(boolean active, @NonNull String title, @Nullable String color, @Nullable String count) {
        this.active = active;
        this.title = title;
        this.color = color;
        this.count = count;

        children = new ArrayList<>();
    }

    /**
     * Adds child items that are handled together with this item.
     */
    public void addChildren(@NonNull Collection<? extends FilterItem> items) {
        children.addAll(items);
    }

    /**
     * Sets the filter title.
     */
    public void setTitle(@NonNull String title) {
        this.title = title;
    }

    /**
     * Returns the filter title.
     */
    @NonNull
    public String getTitle() {
        return title;
    }

    /**
     * Returns a serialized URL query string
     */
    @NonNull
    public abstract String toQueryString();

    /**
     * Returns the color string if available.
     */
    @Nullable
    public String getColor() {
        return color;
    }

    /**
     * Returns the count string if available.
     */
    @Nullable
    public String getCount() {
        return count;
    }

    /**
     * Returns true if there is a count string available.
     */
    public boolean hasCount() {
        return count != null && !count.isEmpty();
    }

    /**
     * Returns true, if applying this filter basically makes sense with the given
     * DataSource.
     */
    public boolean isApplicable(DataSource dataSource) {
        // Applicable when the method matching the current state returns a non-null source for the
        // given one.
        return (isActive() && applyToQuery(dataSource) != null) ||
                (!isActive() && filterQuery(dataSource) != null);
    }

    /**
     * Returns the list of children
     */
    public List<FilterItem> getChildren() {
        return children;
    }

    /**
     * Returns the active state of this filter item.
     */
    public boolean isActive() {
        return active;
    }

    /**
     * Sets the state of the filter item
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Returns the data source modified by this filter item and, if this item is inactive,
     * by its inactive children. Might return null.
     */
    public DataSource apply(DataSource dataSource) {
        // An active item uses only its own applyToQuery; children are ignored.
        if (active) {
            return applyToQuery(dataSource);
        } else {
            DataSource query = filterQuery(dataSource);
            // Inactive children are applied in list order, each on the previous result. A child
            // returning null is skipped and the query so far is kept. Active children are never
            // applied.
            if (query != null) {
                for (FilterItem child : children) {
                    if (!child.isActive()) {
                        DataSource childQuery = child.filterQuery(query);
                        if (childQuery != null) {
                            query = childQuery;
                        }
                    }
                }
            }
            return query;
        }
    }

    /**
     * Returns the data source with this FilterItem applied. Might return null.
     */
    @Nullable
    public abstract DataSource applyToQuery(DataSource dataSource);

    /**
     * Returns the data source used while this FilterItem is inactive. Might return null.
     */
    @Nullable
    public abstract DataSource filterQuery(DataSource dataSource);
}
