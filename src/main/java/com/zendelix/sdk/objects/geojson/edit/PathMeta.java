/*
 * Holds two values that describe a way, the InputType and a category id. Jackson reads them
 * through Builder from the keys "inputType" and "categoryId", and the getters write them back.
 */
package com.zendelix.sdk.objects.geojson.edit;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * How a way was made and for which activity (category id) it was fitted.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = PathMeta.Builder.class)
public class PathMeta {

    /**
     * Null when the JSON has no "inputType" key; Path uses a PathMeta with this value null when no
     * meta is given.
     */
    private final InputType mInputType;
    /**
     * Kept as the server's string id; it is not looked up here.
     */
    private final String mCategoryId;

    private PathMeta(Builder builder) {
        mInputType = builder.mInputType;
        mCategoryId = builder.mCategoryId;
    }

    @JsonProperty("inputType")
    public InputType getInputType() {
        return mInputType;
    }

    @JsonProperty("categoryId")
    public String getCategoryId() {
        return mCategoryId;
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

        private InputType mInputType;
        private String mCategoryId;

        public Builder() {
        }

        /**
         * Copies both values so one can be changed; for example,
         * meta.newBuilder().categoryId(id).build() keeps the input type.
         */
        public Builder(PathMeta copy) {
            mInputType = copy.getInputType();
            mCategoryId = copy.getCategoryId();
        }

        @JsonProperty("inputType")
        public Builder inputType(InputType inputType) {
            mInputType = inputType;
            return this;
        }

        @JsonProperty("categoryId")
        public Builder categoryId(String categoryId) {
            mCategoryId = categoryId;
            return this;
        }

        /**
         * Needs no field set; an empty builder gives a PathMeta with both values null.
         */
        public PathMeta build() {
            return new PathMeta(this);
        }
    }
}
