/*
 * Pages the snippets of one basket, named by basketId, through a ListPager capped by the base
 * class's maxItems. Its intent filters name the repository's create, update and delete broadcasts
 * for that same basket, after which a shown list is loaded again. The basket id is written after
 * the base class fields and read back in that same order.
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

/**
 * The items of one of the user's lists on the device, in the list's order.
 */
public class BasketDataSource extends DataSource {

    private final String basketId;

    public BasketDataSource(String basketId) {
        this.basketId = basketId;
    }

    protected BasketDataSource(Parcel in) {
        super(in);
        basketId = in.readString();
    }

    public String getBasketId() {
        return basketId;
    }

    @Override
    public DataSourceType getType() {
        // BASKET is neither REPOSITORY_QUERY nor OFFLINE_MAPS, so isLocal and isOffline both stay
        // false.
        return DataSourceType.BASKET;
    }

    @Override
    public void loadPage(OAX oa, int pageSize, @Nullable CachingOptions cachingOptions, ResultListener<Pager<OoiSnippet>> listener) {
        // Unlike the avalanche and campaign sources, no caching options are passed. The basket
        // snippets are looked up by basketId alone.
        listener.onResult(new ListPager<>(ListPagerKt.basketSnippets(oa, basketId), pageSize, getMaxItems()));
    }

    @Override
    public IntentFilter[] intentFilters() {
        // All three filters are scoped to Repository.Type.BASKETS and this basketId.
        return new IntentFilter[]{
                Repository.Broadcast.createCreateIntentFilterFor(Repository.Type.BASKETS, basketId),
                Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.BASKETS, basketId),
                Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.BASKETS, basketId)
        };
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(basketId);
    }

    public static final Creator<BasketDataSource> CREATOR = new Creator<BasketDataSource>() {
        @Override
        public BasketDataSource createFromParcel(Parcel in) {
            return new BasketDataSource(in);
        }

        @Override
        public BasketDataSource[] newArray(int size) {
            return new BasketDataSource[size];
        }
    };
}
