/*
 * Holds a day's high and low as two doubles that Jackson fills through the nested Builder. The
 * builder's setters carry no prefix and match the keys "high" and "low", and build() copies its
 * values into the final fields of a new instance. Unknown keys are skipped on both the class and
 * the builder. newBuilder() starts a builder from an existing instance, so a changed copy can be
 * made without touching the original.
 */
package com.zendelix.sdk.objects.weather;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * The highest and lowest temperature of a day, in degrees Celsius.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = Temperature.Builder.class)
public class Temperature {

    /**
     * A key missing from the JSON leaves 0.0 here, the builder's default, so it can't be told
     * apart from a real 0 °C.
     */
    private final double mHigh;
    private final double mLow;

    private Temperature(Builder builder) {
        this.mHigh = builder.mHigh;
        this.mLow = builder.mLow;
    }

    @JsonProperty("high")
    public double getHigh() {
        return mHigh;
    }

    @JsonProperty("low")
    public double getLow() {
        return mLow;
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

        private double mHigh;
        private double mLow;

        public Builder() {
        }

        public Builder(Temperature copy) {
            mHigh = copy.getHigh();
            mLow = copy.getLow();
        }

        @JsonProperty("high")
        public Builder high(double high) {
            mHigh = high;
            return this;
        }

        @JsonProperty("low")
        public Builder low(double low) {
            mLow = low;
            return this;
        }

        public Temperature build() {
            return new Temperature(this);
        }
    }
}
