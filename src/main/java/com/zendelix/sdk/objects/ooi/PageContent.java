/*
 * Holds a title and an ordered list of page widget items as an immutable value. Jackson reads it
 * through the nested Builder and writes it through the getters.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.objects.project.PageWidgetItem;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.Collections;
import java.util.List;

/**
 * One section of a project page: its widgets in order.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = PageContent.Builder.class)
public class PageContent {

    private final String mTitle;
    private final List<PageWidgetItem> mItems;

    private PageContent(Builder builder) {
        this.mTitle = builder.mTitle;
        // A null item list becomes the empty list, so getItems never returns null. A list that is
        // given is passed through CollectionUtils.safeCopy before it is kept.
        this.mItems = builder.mItems != null ? CollectionUtils.safeCopy(builder.mItems) : Collections.emptyList();
    }

    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
    }

    @JsonProperty("items")
    public List<PageWidgetItem> getItems() {
        return mItems;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {

        private String mTitle;
        private List<PageWidgetItem> mItems;

        public Builder() {
        }

        /**
         * Takes the stored list back in. Build sends it through safeCopy once more; a source
         * without items hands over the empty list, which is not null, so it goes through safeCopy
         * as well.
         */
        public Builder(PageContent copy) {
            mTitle = copy.getTitle();
            mItems = copy.getItems();
        }

        @JsonProperty("title")
        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        @JsonProperty("items")
        public Builder items(List<PageWidgetItem> items) {
            mItems = items;
            return this;
        }

        public PageContent build() {
            return new PageContent(this);
        }
    }
}
