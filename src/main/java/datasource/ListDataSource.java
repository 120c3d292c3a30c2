/*
 * Shows a fixed list of snippets handed in by the caller, with no server or device lookup. The
 * list is copied on construction and parceled as JSON through the SDK's shared object mapper.
 * loadPage wraps the list in a request and lets ListPager cut pages from it.
 */
package datasource;

import android.os.Parcel;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.zendelix.sdk.OAX;
import com.zendelix.sdk.ResultListener;
import com.zendelix.sdk.api.ObjectMappers;
import com.zendelix.sdk.api.coroutine.CachingOptions;
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet;
import com.zendelix.sdk.paging.Pager;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of snippets that are already at hand, shown as they are.
 */
public class ListDataSource extends DataSource {

    private final List<OoiSnippet> snippets;

    public ListDataSource(List<? extends OoiSnippet> snippets) {
        // Because the list is copied, later changes to the caller's list do not reach this source.
        this.snippets = new ArrayList<>(snippets);
    }

    protected ListDataSource(Parcel in) {
        super(in);
        List<OoiSnippet> read;
        try {
            read = ObjectMappers.getSharedMapper().readValue(in.readString(), new TypeReference<List<OoiSnippet>>() {
            });
        } catch (JsonProcessingException e) {
            // A JSON string that cannot be parsed leaves the source empty instead of failing the
            // rebuild.
            read = new ArrayList<>();
        }
        snippets = read;
    }

    public List<OoiSnippet> snippets() {
        return snippets;
    }

    @Nullable
    @Override
    public DataSourceType getType() {
        return null;
    }

    @Override
    public void loadPage(OAX oa, int pageSize, @Nullable CachingOptions cachingOptions, ResultListener<Pager<OoiSnippet>> listener) {
        // With 45 snippets, pageSize 20 and no cap from getMaxItems, the pages hold 20, 20 and 5
        // items. A cap of 30 gives pages of 20 and 10.
        listener.onResult(new ListPager<>(oa.util().block(() -> snippets), pageSize, getMaxItems()));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        try {
            dest.writeString(ObjectMappers.getSharedMapper().writeValueAsString(snippets));
        } catch (JsonProcessingException e) {
            // A snippet the mapper cannot serialize stops the whole parcel write rather than
            // writing part of the list.
            throw new IllegalStateException("Can't write the snippets of a list", e);
        }
    }

    public static final Creator<ListDataSource> CREATOR = new Creator<ListDataSource>() {
        @Override
        public ListDataSource createFromParcel(Parcel in) {
            return new ListDataSource(in);
        }

        @Override
        public ListDataSource[] newArray(int size) {
            return new ListDataSource[size];
        }
    };
}
