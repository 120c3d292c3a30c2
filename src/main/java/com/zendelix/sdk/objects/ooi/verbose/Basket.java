/*
 * Models a basket as a list of content ids and creates it only through the nested Builder. Jackson
 * reads JSON the same way: it calls the builder's contents(...) for the "contents" property, then
 * build(), which hands the builder to the protected constructor. newBuilder() starts a builder
 * that holds an existing basket's values, so a changed basket can be built while the original
 * stays as it was.
 */
package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.objects.IdObject;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.Collections;
import java.util.List;

/**
 * The whole of a list (basket): the content items it holds, by id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = Basket.Builder.class)
public class Basket extends OoiDetailed {

    private final List<IdObject> mContents;

    protected Basket(Builder builder) {
        super(builder);
        // A missing list becomes an empty one, so getContents() never returns null; any other list
        // goes through CollectionUtils.safeCopy.
        this.mContents = builder.mContents != null ? CollectionUtils.safeCopy(builder.mContents) : Collections.emptyList();
    }

    @JsonProperty("contents")
    public List<IdObject> getContents() {
        return mContents;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder extends OoiDetailedBuilder<Basket.Builder, Basket> {

        private List<IdObject> mContents;

        public Builder() {
        }

        public Builder(Basket copy) {
            super(copy);
            mContents = copy.getContents();
        }

        @JsonProperty("contents")
        public Builder contents(List<IdObject> contents) {
            mContents = contents;
            return this;
        }

        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public Basket build() {
            return new Basket(this);
        }
    }
}
