/*
 * Describes a coordinate grid by a name and a title, read from JSON through its Builder. The
 * private constructor means instances come only from Builder.build(), and newBuilder() copies both
 * values into a new Builder.
 */
package com.zendelix.sdk.objects.platformdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * A coordinate system the platform can convert points into.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = CoordinateGrid.Builder.class)
public class CoordinateGrid {

    /**
     * Either may be null when the JSON lacks it; neither is checked.
     */
    private final String mName;
    private final String mTitle;

    private CoordinateGrid(Builder builder) {
        this.mName = builder.mName;
        this.mTitle = builder.mTitle;
    }

    @JsonProperty("name")
    public String getName() {
        return mName;
    }

    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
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

        private String mName;
        private String mTitle;

        public Builder() {
        }

        public Builder(CoordinateGrid copy) {
            mName = copy.getName();
            mTitle = copy.getTitle();
        }

        @JsonProperty("name")
        public Builder name(String name) {
            mName = name;
            return this;
        }

        @JsonProperty("title")
        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        /**
         * Each call makes a new CoordinateGrid from the builder's current name and title.
         */
        public CoordinateGrid build() {
            return new CoordinateGrid(this);
        }
    }
}
