/*
 * Holds four numbers measuring a way in an immutable value. Jackson reads it through the nested
 * Builder and writes it through the annotated getters, using the same four keys.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * The measures of a way: length (m), duration (min), ascent and descent (m).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = Metrics.Builder.class)
public class Metrics {

    /**
     * All four fields are primitives, so a key missing from the JSON, or a setter never called,
     * leaves 0.0. A stored zero cannot be told apart from an absent value.
     */
    private final double mLength;
    private final double mDuration;
    private final double mAscent;
    private final double mDescent;

    private Metrics(Builder builder) {
        mLength = builder.mLength;
        mDuration = builder.mDuration;
        mAscent = builder.mAscent;
        mDescent = builder.mDescent;
    }

    @JsonProperty("length")
    public double getLength() {
        return mLength;
    }

    @JsonProperty("duration")
    public double getDuration() {
        return mDuration;
    }

    @JsonProperty("ascent")
    public double getAscent() {
        return mAscent;
    }

    @JsonProperty("descent")
    public double getDescent() {
        return mDescent;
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

        private double mLength;
        private double mDuration;
        private double mAscent;
        private double mDescent;

        public Builder() {
        }

        /**
         * Copies every measure, so metrics.newBuilder().duration(90).build() gives a new instance
         * with the same length, ascent and descent and only the duration changed to 90.
         */
        public Builder(Metrics copy) {
            mLength = copy.getLength();
            mDuration = copy.getDuration();
            mAscent = copy.getAscent();
            mDescent = copy.getDescent();
        }

        /**
         * Takes the value as is; negative or non-finite numbers are stored unchanged.
         */
        @JsonProperty("length")
        public Builder length(double length) {
            mLength = length;
            return this;
        }

        @JsonProperty("duration")
        public Builder duration(double duration) {
            mDuration = duration;
            return this;
        }

        @JsonProperty("ascent")
        public Builder ascent(double ascent) {
            mAscent = ascent;
            return this;
        }

        @JsonProperty("descent")
        public Builder descent(double descent) {
            mDescent = descent;
            return this;
        }

        /**
         * Each call makes a new instance from the current values, so one builder can produce
         * several instances.
         */
        public Metrics build() {
            return new Metrics(this);
        }
    }
}
