/*
 * Holds an average and a count as an immutable value. Jackson reads it through the nested Builder
 * and writes it through the two annotated getters.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * The average of ratings and how many there are.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = Rating.Builder.class)
public class Rating {

    /**
     * Both fields are primitives that default to 0 when a key is absent. They are stored
     * separately, and nothing here ties the average to the count or limits its range.
     */
    private final double mAverage;
    private final int mCount;

    private Rating(Builder builder) {
        this.mAverage = builder.mAverage;
        this.mCount = builder.mCount;
    }

    @JsonProperty("average")
    public double getAverage() {
        return mAverage;
    }

    @JsonProperty("count")
    public int getCount() {
        return mCount;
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

        private double mAverage;
        private int mCount;

        public Builder() {
        }

        /**
         * Copies both numbers, so rating.newBuilder().count(12).build() keeps the average and
         * changes only the count, to 12.
         */
        public Builder(Rating copy) {
            mAverage = copy.getAverage();
            mCount = copy.getCount();
        }

        @JsonProperty("average")
        public Builder average(double average) {
            mAverage = average;
            return this;
        }

        @JsonProperty("count")
        public Builder count(int count) {
            mCount = count;
            return this;
        }

        public Rating build() {
            return new Rating(this);
        }
    }
}
