/*
 * Holds one forecast day, which Jackson reads through the nested Builder. Its prefix-free setters
 * match the keys "date", "title" and "forecast", and build() hands the collected values to the
 * private constructor. Unknown keys are skipped on both the class and the builder, and a missing
 * key leaves null. newBuilder() fills a builder from an existing day, so a changed copy can be
 * built.
 */
package com.zendelix.sdk.objects.weather;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * The forecast of one day, with the title to show for it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = WeatherDay.Builder.class)
public class WeatherDay {

    /**
     * Kept as the text from the JSON; nothing here parses or checks it.
     */
    private final String mDate;
    private final String mTitle;
    private final Forecast mForecast;

    private WeatherDay(Builder builder) {
        this.mDate = builder.mDate;
        this.mTitle = builder.mTitle;
        this.mForecast = builder.mForecast;
    }

    @JsonProperty("date")
    public String getDate() {
        return mDate;
    }

    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
    }

    @JsonProperty("forecast")
    public Forecast getForecast() {
        return mForecast;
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

        private String mDate;
        private String mTitle;
        private Forecast mForecast;

        public Builder() {
        }

        /**
         * Takes over the same Forecast reference, so a day built from this builder shares that
         * object with the original.
         */
        public Builder(WeatherDay copy) {
            mDate = copy.getDate();
            mTitle = copy.getTitle();
            mForecast = copy.getForecast();
        }

        @JsonProperty("date")
        public Builder date(String date) {
            mDate = date;
            return this;
        }

        @JsonProperty("title")
        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        @JsonProperty("forecast")
        public Builder forecast(Forecast forecast) {
            mForecast = forecast;
            return this;
        }

        public WeatherDay build() {
            return new WeatherDay(this);
        }
    }
}
