/*
 * Holds a map widget that refers by id to the content items to show. Jackson creates it through
 * the annotated constructor after the base class picks this kind for "map", and apply hands it to
 * the map overload of an action.
 */
package com.zendelix.sdk.objects.project;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zendelix.sdk.objects.IdObject;

import java.util.Collections;
import java.util.List;

/**
 * A widget of a map showing content items.
 */
@JsonIgnoreProperties(value = "type", allowGetters = true, ignoreUnknown = true)
public class PageWidgetMapItem extends PageWidgetItem {

    /**
     * Never null: a read-only view of the given list, or an empty list when "dataIds" is absent or
     * null.
     */
    private final List<IdObject> mDataIds;

    @JsonCreator
    public PageWidgetMapItem(
            @JsonProperty("title") @Nullable String title,
            @JsonProperty("htmlText") @Nullable String htmlText,
            @JsonProperty("collapsible") boolean collapsible,
            @JsonProperty("dataIds") @Nullable List<IdObject> dataIds) {
        super(Type.MAP, title, htmlText, collapsible);
        this.mDataIds = dataIds != null ? Collections.unmodifiableList(dataIds) : Collections.emptyList();
    }

    @JsonProperty("dataIds")
    public List<IdObject> getDataIds() {
        return mDataIds;
    }

    @Override
    public void apply(PageWidgetItemAction action) {
        action.handle(this);
    }
}
