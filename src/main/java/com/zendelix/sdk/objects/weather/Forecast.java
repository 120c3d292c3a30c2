/*
 * Holds one forecast as read from JSON: Jackson fills the nested Builder through its "icon",
 * "temperature", "precipitationProbability", "windSpeed" and "summary" setters and then calls
 * build. The icon and the temperature are nested objects read by their own classes. newBuilder
 * copies every value into a fresh builder, so a forecast can be changed by building a new one
 * while the old one stays as it was.
 */
package com.zendelix.sdk.objects.weather;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * The weather forecast for one day or part of a day.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = Forecast.Builder.class)
public class Forecast {

    private final Icon mIcon;
    private final Temperature mTemperature;
    /**
     * These are primitive ints: the values are whole numbers and cannot be null.
     */
    private final int mPrecipitationProbability;
    private final int mWindSpeed;
    private final String mSummary;

    private Forecast(Builder builder) {
        this.mIcon = builder.mIcon;
        this.mTemperature = builder.mTemperature;
        this.mPrecipitationProbability = builder.mPrecipitationProbability;
        this.mWindSpeed = builder.mWindSpeed;
        this.mSummary = builder.mSummary;
    }

    @JsonProperty("icon")
    public Icon getIcon() {
        return mIcon;
    }

    @JsonProperty("temperature")
    public Temperature getTemperature() {
        return mTemperature;
    }

    @JsonProperty("precipitationProbability")
    public int getPrecipitationProbability() {
        return mPrecipitationProbability;
    }

    @JsonProperty("windSpeed")
    public int getWindSpeed() {
        return mWindSpeed;
    }

    @JsonProperty("summary")
    public String getSummary() {
        return mSummary;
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

        private Icon mIcon;
        private Temperature mTemperature;
        /**
         * An int field starts at 0, so a JSON object without "precipitationProbability" or
         * "windSpeed" builds a forecast that reports 0 for it; absent and zero look the same.
         */
        private int mPrecipitationProbability;
        private int mWindSpeed;
        private String mSummary;

        public Builder() {
        }

        /**
         * Copies every field through the getters; a later setter call on this builder affects only
         * the next build.
         */
        public Builder(Forecast copy) {
            mIcon = copy.getIcon();
            mTemperature = copy.getTemperature();
            mPrecipitationProbability = copy.getPrecipitationProbability();
            mWindSpeed = copy.getWindSpeed();
            mSummary = copy.getSummary();
        }

        @JsonProperty("icon")
        public Builder icon(Icon icon) {
            mIcon = icon;
            return this;
        }

        @JsonProperty("temperature")
        public Builder temperature(Temperature temperature) {
            mTemperature = temperature;
            return this;
        }

        @JsonProperty("precipitationProbability")
        public Builder precipitationProbability(int precipitationProbability) {
            mPrecipitationProbability = precipitationProbability;
            return this;
        }

        @JsonProperty("windSpeed")
        public Builder windSpeed(int windSpeed) {
            mWindSpeed = windSpeed;
            return this;
        }

        @JsonProperty("summary")
        public Builder summary(String summary) {
            mSummary = summary;
            return this;
        }

        /**
         * Nothing is checked here: null objects and zero values pass through unchanged.
         */
        public Forecast build() {
            return new Forecast(this);
        }
    }
}
