/*
 * Pages the content of one type owned by one user or organization, loaded through the community
 * API. The query object itself is not parceled: writeToParcel keeps only its type's raw value and
 * its owner id, and the parcel constructor rebuilds a query from those two strings through build.
 */
package datasource;

import android.os.Parcel;

import androidx.annotation.Nullable;

import com.zendelix.sdk.OAX;
import com.zendelix.sdk.ResultListener;
import com.zendelix.sdk.api.community.query.content.AuthorsContentQuery;
import com.zendelix.sdk.api.community.query.content.BasketsContentQuery;
import com.zendelix.sdk.api.community.query.content.CommentsContentQuery;
import com.zendelix.sdk.api.community.query.content.ConditionsContentQuery;
import com.zendelix.sdk.api.community.query.content.ContentQuery;
import com.zendelix.sdk.api.community.query.content.HutsContentQuery;
import com.zendelix.sdk.api.community.query.content.LodgingsContentQuery;
import com.zendelix.sdk.api.community.query.content.PoisContentQuery;
import com.zendelix.sdk.api.community.query.content.ToursContentQuery;
import com.zendelix.sdk.api.community.query.content.TracksContentQuery;
import com.zendelix.sdk.api.coroutine.CachingOptions;
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;
import com.zendelix.sdk.paging.Pager;

/**
 * The content of one type that a user or an organization published, from the server.
 */
public class ContentQueryDataSource extends DataSource {

    private final ContentQuery query;

    public ContentQueryDataSource(ContentQuery query) {
        this.query = query;
    }

    protected ContentQueryDataSource(Parcel in) {
        super(in);
        // These two reads must match the write order below, type first and then owner id. The type
        // string is null when the query had no type.
        query = build(OoiType.from(in.readString()), in.readString());
    }

    /**
     * The query of the content of [type] owned by [ownerId].
     */
    private static ContentQuery build(@Nullable OoiType type, @Nullable String ownerId) {
        // Tracks, comments, conditions and baskets are keyed by user id, while users, huts,
        // lodgings and points of interest are keyed by organization id. The same ownerId fills
        // whichever field the type needs. For example, HUT with an id yields a HutsContentQuery
        // with that id as organizationId.
        if (type == OoiType.TRACK) {
            return TracksContentQuery.builder().userId(ownerId).build();
        } else if (type == OoiType.COMMENT) {
            return CommentsContentQuery.builder().userId(ownerId).build();
        } else if (type == OoiType.CONDITION) {
            return ConditionsContentQuery.builder().userId(ownerId).build();
        } else if (type == OoiType.BASKET) {
            return BasketsContentQuery.builder().userId(ownerId).build();
        } else if (type == OoiType.USER) {
            return AuthorsContentQuery.builder().organizationId(ownerId).build();
        } else if (type == OoiType.HUT) {
            return HutsContentQuery.builder().organizationId(ownerId).build();
        } else if (type == OoiType.LODGING) {
            return LodgingsContentQuery.builder().organizationId(ownerId).build();
        } else if (type == OoiType.POI) {
            return PoisContentQuery.builder().organizationId(ownerId).build();
        }
        // Any other type, or a null one, falls through to a tours query keyed by user id.
        return ToursContentQuery.builder().userId(ownerId).build();
    }

    public ContentQuery getQuery() {
        return query;
    }

    @Nullable
    @Override
    public DataSourceType getType() {
        // No DataSourceType names this source, so isLocal and isOffline are both false.
        return null;
    }

    @Override
    public void loadPage(OAX oa, int pageSize, @Nullable CachingOptions cachingOptions, ResultListener<Pager<OoiSnippet>> listener) {
        // Neither cachingOptions nor getMaxItems is used here; only pageSize reaches the pager.
        listener.onResult(oa.community().loadOoiSnippets(query).pager(pageSize));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        OoiType type = query.getType();
        // mRawValue is the string that OoiType.from reads back in the parcel constructor. A query
        // without a type writes null here.
        dest.writeString(type != null ? type.mRawValue : null);
        dest.writeString(query.getOwnerId());
    }

    public static final Creator<ContentQueryDataSource> CREATOR = new Creator<ContentQueryDataSource>() {
        @Override
        public ContentQueryDataSource createFromParcel(Parcel in) {
            return new ContentQueryDataSource(in);
        }

        @Override
        public ContentQueryDataSource[] newArray(int size) {
            return new ContentQueryDataSource[size];
        }
    };
}
