package datasource;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.zendelix.sdk.OAX;
import com.zendelix.sdk.ResultListener;
import com.zendelix.sdk.api.coroutine.CachingOptions;
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet;
import com.zendelix.sdk.paging.Pager;

/**
 * Where a list of snippets comes from (a search, a query over the user's content on the device, a
 * list): it hands out a pager over them, names the broadcasts after which the list is loaded anew,
 * and travels in fragment arguments as a parcel. A list's state (such as where it was scrolled to)
 * can be kept with it, pinned (kept when the list is shown again) or saved.
 */
public abstract class DataSource implements DataSourceParcelable {

    public enum DataSourceType {
        FILTER,
        REPOSITORY_QUERY,
        BASKET,
        OFFLINE_MAPS,
        ADS_CAMPAIGN_QUERY
    }

    private int maxItems = -1;

    @Nullable
    private Bundle pinnedState;

    @Nullable
    private Bundle savedState;

    protected DataSource() {
    }

    protected DataSource(Parcel in) {
        maxItems = in.readInt();
        pinnedState = in.readBundle(DataSource.class.getClassLoader());
        savedState = in.readBundle(DataSource.class.getClassLoader());
    }

    @Nullable
    public abstract DataSourceType getType();

    /**
     * Hands the pager over the snippets to the listener (null when there is none).
     */
    public abstract void loadPage(OAX oa, int pageSize, @Nullable CachingOptions cachingOptions, ResultListener<Pager<OoiSnippet>> listener);

    /**
     * Readies the source for a new list: the paging state an earlier list saved is dropped, so
     * the new list starts at the first page.
     */
    public void prepare() {
        savedState = null;
    }

    @Override
    public boolean isLocal() {
        return getType() == DataSourceType.REPOSITORY_QUERY;
    }

    @Override
    public boolean isOffline() {
        return getType() == DataSourceType.OFFLINE_MAPS;
    }

    /**
     * The broadcasts after which the list is loaded again.
     */
    public IntentFilter[] intentFilters() {
        return new IntentFilter[0];
    }

    /**
     * Whether each page is shown in a random order.
     */
    public boolean isShuffled() {
        return false;
    }

    /**
     * At most that many snippets are listed; -1 for no limit.
     */
    public void setMaxItems(int maxItems) {
        this.maxItems = maxItems;
    }

    public int getMaxItems() {
        return maxItems;
    }

    public boolean hasPinnedState() {
        return pinnedState != null;
    }

    public boolean hasSavedState() {
        return savedState != null;
    }

    public void setPinnedState(@Nullable Bundle state) {
        pinnedState = state;
    }

    public void setSavedState(@Nullable Bundle state) {
        savedState = state;
    }

    /**
     * The pinned state, or else the saved one.
     */
    @Nullable
    public Bundle getState() {
        return pinnedState != null ? pinnedState : savedState;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(maxItems);
        dest.writeBundle(pinnedState);
        dest.writeBundle(savedState);
    }
}
