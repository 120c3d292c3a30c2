/*
 * Lists the partners recommended around one content item. The query is parceled as its id, its
 * type name and its query string, and rebuilt through the builder. Loading runs a related-content
 * search over all content for the query's id. PartnerPager wraps that search's pager, so each page
 * keeps only the partner types.
 */
package datasource;

import android.os.Parcel;

import androidx.annotation.Nullable;

import com.zendelix.sdk.BaseRequest;
import com.zendelix.sdk.OAX;
import com.zendelix.sdk.RequestChainsKt;
import com.zendelix.sdk.ResultListener;
import com.zendelix.sdk.api.contents.related.RelatedQuery;
import com.zendelix.sdk.api.ResultRequest;
import com.zendelix.sdk.api.coroutine.CachingOptions;
import com.zendelix.sdk.api.nearby.NearbyQuery;
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;
import com.zendelix.sdk.paging.Pager;

import java.util.ArrayList;
import java.util.List;

/**
 * The partners recommended around a content item (lodgings, restaurants, huts and offers among
 * the content related to it), from the server.
 */
public class NearbyDataSource extends DataSource {

    private final NearbyQuery query;

    public NearbyDataSource(NearbyQuery query) {
        this.query = query;
    }

    protected NearbyDataSource(Parcel in) {
        super(in);
        // Reads the id, the type name and the query string in the order writeToParcel writes them.
        // valueOf throws on a name that is not an OoiType constant.
        query = NearbyQuery.builder()
                .id(in.readString())
                .type(OoiType.valueOf(in.readString()))
                .fillFrom(in.readString())
                .build();
    }

    @Nullable
    @Override
    public DataSourceType getType() {
        return null;
    }

    @Override
    public void loadPage(OAX oa, int pageSize, @Nullable CachingOptions cachingOptions, ResultListener<Pager<OoiSnippet>> listener) {
        // The related search covers all content; the partner filter is applied to each page
        // afterwards.
        RelatedQuery related = RelatedQuery.builder().id(query.getId()).type(RelatedQuery.Type.ALL_CONTENTS).build();
        Pager<OoiSnippet> pager = oa.contents().related().findOoiSnippets(related, cachingOptions).pager(pageSize);
        listener.onResult(new PartnerPager(pager));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(query.getId());
        dest.writeString(query.getType().name());
        dest.writeString(query.asQueryString());
    }

    /**
     * Partners are exactly these four types; every other type is dropped from the pages.
     */
    private static boolean isPartner(OoiSnippet snippet) {
        OoiType type = snippet.getType();
        return type == OoiType.LODGING || type == OoiType.GASTRONOMY || type == OoiType.HUT || type == OoiType.OFFER;
    }

    /**
     * Pages through the related content and keeps the partners of each page.
     */
    private static final class PartnerPager extends Pager<OoiSnippet> {

        /**
         * The pager over all related content; each call to nextPage advances it by one page.
         */
        private final Pager<OoiSnippet> mRelated;

        PartnerPager(Pager<OoiSnippet> related) {
            mRelated = related;
        }

        @Nullable
        @Override
        protected BaseRequest<List<OoiSnippet>> nextPage() {
            // A null request means the related pager has no pages left, so this pager finishes
            // too.
            BaseRequest<List<OoiSnippet>> next = mRelated.next();
            if (next == null) {
                setFinished(true);
                return null;
            }
            // A page of 20 related items that holds 3 lodgings and 2 huts becomes a page of 5. A
            // page without partners becomes an empty page, and this pager stays unfinished.
            return RequestChainsKt.chainOptional(next, page -> {
                List<OoiSnippet> partners = new ArrayList<>();
                // A missing page counts as a page without partners.
                if (page != null) {
                    for (OoiSnippet snippet : page) {
                        if (isPartner(snippet)) {
                            partners.add(snippet);
                        }
                    }
                }
                return new ResultRequest<>(partners);
            });
        }
    }

    public static final Creator<NearbyDataSource> CREATOR = new Creator<NearbyDataSource>() {
        @Override
        public NearbyDataSource createFromParcel(Parcel in) {
            return new NearbyDataSource(in);
        }

        @Override
        public NearbyDataSource[] newArray(int size) {
            return new NearbyDataSource[size];
        }
    };
}
