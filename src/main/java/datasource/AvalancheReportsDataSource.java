/*
 * Lists avalanche report snippets by wrapping them in a ListPager, capped by the base class's
 * maxItems. The class holds no fields of its own, so it inherits writeToParcel unchanged, and its
 * parcel constructor only reads back the base class's state.
 */
package datasource;

import android.os.Parcel;

import androidx.annotation.Nullable;

import com.zendelix.sdk.OAX;
import com.zendelix.sdk.ResultListener;
import com.zendelix.sdk.api.coroutine.CachingOptions;
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet;
import com.zendelix.sdk.paging.Pager;

/**
 * The avalanche reports of the project's regions.
 */
public class AvalancheReportsDataSource extends DataSource {

    public AvalancheReportsDataSource() {
    }

    protected AvalancheReportsDataSource(Parcel in) {
        super(in);
    }

    @Nullable
    @Override
    public DataSourceType getType() {
        // Returns no DataSourceType, so isLocal and isOffline from the base class both report
        // false.
        return null;
    }

    @Override
    public void loadPage(OAX oa, int pageSize, @Nullable CachingOptions cachingOptions, ResultListener<Pager<OoiSnippet>> listener) {
        // getMaxItems is -1 unless it was set, which DataSource treats as no limit on the listed
        // snippets.
        listener.onResult(new ListPager<>(ListPagerKt.avalancheReportSnippets(oa, cachingOptions), pageSize, getMaxItems()));
    }

    public static final Creator<AvalancheReportsDataSource> CREATOR = new Creator<AvalancheReportsDataSource>() {
        @Override
        public AvalancheReportsDataSource createFromParcel(Parcel in) {
            return new AvalancheReportsDataSource(in);
        }

        @Override
        public AvalancheReportsDataSource[] newArray(int size) {
            return new AvalancheReportsDataSource[size];
        }
    };
}
