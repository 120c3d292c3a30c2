/*
 * Pages through the ad snippets that an ads campaign query yields from the server. Across a parcel
 * it keeps the query only as its query string. The base class writes its own fields first, so the
 * parcel constructor reads the base fields through super(in) before it reads that string, matching
 * the order in writeToParcel.
 */
package datasource;

import android.os.Parcel;

import androidx.annotation.Nullable;

import com.zendelix.sdk.OAX;
import com.zendelix.sdk.ResultListener;
import com.zendelix.sdk.api.adscampaign.AdsCampaignQuery;
import com.zendelix.sdk.api.coroutine.CachingOptions;
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet;
import com.zendelix.sdk.paging.Pager;

/**
 * The sponsored content an ads campaign places next to a content item, from the server.
 */
public class AdsCampaignDataSource extends DataSource {

    private final AdsCampaignQuery query;

    public AdsCampaignDataSource(AdsCampaignQuery query) {
        this.query = query;
    }

    protected AdsCampaignDataSource(Parcel in) {
        super(in);
        // Rebuilds the query from the string that writeToParcel wrote with asQueryString. This
        // read has to stay after super(in), or it would consume the base class's fields instead.
        query = AdsCampaignQuery.builder().fillFrom(in.readString()).build();
    }

    @Nullable
    @Override
    public DataSourceType getType() {
        return DataSourceType.ADS_CAMPAIGN_QUERY;
    }

    @Override
    public void loadPage(OAX oa, int pageSize, @Nullable CachingOptions cachingOptions, ResultListener<Pager<OoiSnippet>> listener) {
        // The caching options go to the query. Only pageSize reaches the pager, so unlike the
        // list-backed sources, getMaxItems is not applied here.
        listener.onResult(oa.adsCampaign().findAdSnippets(query, cachingOptions).pager(pageSize));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(query.asQueryString());
    }

    public static final Creator<AdsCampaignDataSource> CREATOR = new Creator<AdsCampaignDataSource>() {
        @Override
        public AdsCampaignDataSource createFromParcel(Parcel in) {
            return new AdsCampaignDataSource(in);
        }

        @Override
        public AdsCampaignDataSource[] newArray(int size) {
            return new AdsCampaignDataSource[size];
        }
    };
}
