/*
 * Loads the items of a given id list and keeps that order. loadPage hands ListPagerKt.loadSnippets
 * to ListPager. The whole list is looked up in one request when the first page is asked for. Later
 * pages are slices of that answer, capped by getMaxItems.
 */
package datasource;

import android.content.IntentFilter;
import android.os.Parcel;

import androidx.annotation.Nullable;

import com.zendelix.sdk.OAX;
import com.zendelix.sdk.ResultListener;
import com.zendelix.sdk.api.coroutine.CachingOptions;
import com.zendelix.sdk.api.sync.Repository;
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet;
import com.zendelix.sdk.paging.Pager;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of these ids, in this order, from the device where it holds them and else from the
 * server (such as the lists every user has). Changes of the user's lists load them again.
 */
public class LocalIdsDataSource extends DataSource {

    private final List<String> ids;

    public LocalIdsDataSource(List<String> ids) {
        // The ids are copied, so the caller may go on changing its own list.
        this.ids = new ArrayList<>(ids);
    }

    protected LocalIdsDataSource(Parcel in) {
        super(in);
        ids = in.createStringArrayList();
    }

    @Nullable
    @Override
    public DataSourceType getType() {
        return null;
    }

    @Override
    public void loadPage(OAX oa, int pageSize, @Nullable CachingOptions cachingOptions, ResultListener<Pager<OoiSnippet>> listener) {
        // Take ids [a, b, c], where a is in a repository on the device, b is only on the server
        // and c is nowhere. One server request asks for b alone, and the result is [a, b].
        listener.onResult(new ListPager<>(ListPagerKt.loadSnippets(oa, ids), pageSize, getMaxItems()));
    }

    @Override
    public IntentFilter[] intentFilters() {
        // Creating or updating any list on the device triggers a reload.
        return new IntentFilter[]{
                Repository.Broadcast.createCreateIntentFilterFor(Repository.Type.BASKETS, Repository.Broadcast.ANY_ID),
                Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.BASKETS, Repository.Broadcast.ANY_ID)
        };
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeStringList(ids);
    }

    public static final Creator<LocalIdsDataSource> CREATOR = new Creator<LocalIdsDataSource>() {
        @Override
        public LocalIdsDataSource createFromParcel(Parcel in) {
            return new LocalIdsDataSource(in);
        }

        @Override
        public LocalIdsDataSource[] newArray(int size) {
            return new LocalIdsDataSource[size];
        }
    };
}
