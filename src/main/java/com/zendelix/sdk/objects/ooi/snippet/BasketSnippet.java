package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.objects.IdObject;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.Collections;
import java.util.List;

/**
 * The short form of a list (basket) of content items, with the ids of its items.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = BasketSnippet.Builder.class)
public class BasketSnippet extends OoiSnippet {

    private final List<IdObject> mItems;

    protected BasketSnippet(Builder builder) {
        super(builder);
        this.mItems = builder.mItems != null ? CollectionUtils.safeCopy(builder.mItems) : Collections.emptyList();
    }

    @JsonProperty("contents")
    public List<IdObject> getItems() {
        return mItems;
    }

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder extends OoiSnippet.Builder {

        private List<IdObject> mItems;

        @JsonProperty("contents")
        public Builder items(List<IdObject> items) {
            mItems = items;
            return this;
        }

        @Override
        public BasketSnippet build() {
            return new BasketSnippet(this);
        }
    }
}
