/*
 * Holds a region with an id, a title and a bounding box, read from JSON through the nested Builder
 * using the "id", "title" and "bbox" keys. newBuilder starts a builder from an existing region, so
 * a changed copy can be made without touching the original.
 */
package com.zendelix.sdk.objects.search;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.objects.BoundingBox;
import com.zendelix.sdk.objects.Identifiable;

/**
 * A region found for an area of the map.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = GeoRegion.Builder.class)
public class GeoRegion implements Identifiable {

    private final String mId;
    private final String mTitle;
    private final BoundingBox mBbox;

    /**
     * The fields are set only here and never change, so a built region stays as it was even if its
     * builder is reused.
     */
    private GeoRegion(Builder builder) {
        this.mId = builder.mId;
        this.mTitle = builder.mTitle;
        this.mBbox = builder.mBbox;
    }

    @JsonProperty("id")
    public String getId() {
        return mId;
    }

    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
    }

    @JsonProperty("bbox")
    public BoundingBox getBbox() {
        return mBbox;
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

        private String mId;
        private String mTitle;
        private BoundingBox mBbox;

        public Builder() {
        }

        /**
         * Takes each value through its getter; the BoundingBox reference itself is shared between
         * the copy and the original.
         */
        public Builder(GeoRegion copy) {
            mId = copy.getId();
            mTitle = copy.getTitle();
            mBbox = copy.getBbox();
        }

        @JsonProperty("id")
        public Builder id(String id) {
            mId = id;
            return this;
        }

        @JsonProperty("title")
        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        @JsonProperty("bbox")
        public Builder bbox(BoundingBox bbox) {
            mBbox = bbox;
            return this;
        }

        /**
         * Each call makes a new region from the current values, so one builder can build several.
         */
        public GeoRegion build() {
            return new GeoRegion(this);
        }
    }
}
