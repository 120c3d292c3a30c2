/*
 * Holds two avalanche danger levels and the altitude between them, as read from JSON through the
 * Builder. The builder's primitive bottom and top start at 0, so a missing key yields 0, whereas
 * the altitude is an Integer and stays null when absent. newBuilder copies all three values into a
 * builder for making a changed instance.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * The avalanche danger levels (1 to 5) below and above an altitude.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = DangerLevels.Builder.class)
public class DangerLevels {

    /**
     * Stored as the builder gives them, without a check against the 1 to 5 range.
     */
    private final int mBottom;
    private final int mTop;
    private final Integer mAltitude;

    private DangerLevels(Builder builder) {
        this.mBottom = builder.mBottom;
        this.mTop = builder.mTop;
        this.mAltitude = builder.mAltitude;
    }

    @JsonProperty("bottom")
    public int getBottom() {
        return mBottom;
    }

    @JsonProperty("top")
    public int getTop() {
        return mTop;
    }

    /**
     * Null when the answer has no altitude, which keeps that case apart from an altitude of 0.
     */
    @JsonProperty("altitude")
    public Integer getAltitude() {
        return mAltitude;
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

        private int mBottom;
        private int mTop;
        private Integer mAltitude;

        public Builder() {
        }

        public Builder(DangerLevels copy) {
            mBottom = copy.getBottom();
            mTop = copy.getTop();
            mAltitude = copy.getAltitude();
        }

        @JsonProperty("bottom")
        public Builder bottom(int bottom) {
            mBottom = bottom;
            return this;
        }

        @JsonProperty("top")
        public Builder top(int top) {
            mTop = top;
            return this;
        }

        @JsonProperty("altitude")
        public Builder altitude(Integer altitude) {
            mAltitude = altitude;
            return this;
        }

        /**
         * Each call makes a new instance from the builder's current values.
         */
        public DangerLevels build() {
            return new DangerLevels(this);
        }
    }
}
