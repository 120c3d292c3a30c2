/*
 * Holds one day's bookability for a lodging, read from JSON through its Builder and written
 * through the getters under date, available and price. newBuilder copies the three values, so some
 * of them can be changed before build.
 */
package com.zendelix.sdk.objects.availability;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * Whether a lodging can be booked on one day.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = Availability.Builder.class)
public class Availability {

    /**
     * The date is kept as the string the server sent and is not parsed here.
     */
    private final String mDate;
    /**
     * A primitive, so a day whose JSON lacks the available key is read as not bookable.
     */
    private final boolean mAvailable;
    /**
     * Boxed, so a missing price stays null rather than turning into 0.
     */
    private final Double mPrice;

    private Availability(Builder builder) {
        this.mDate = builder.mDate;
        this.mAvailable = builder.mAvailable;
        this.mPrice = builder.mPrice;
    }

    @JsonProperty("date")
    public String getDate() {
        return mDate;
    }

    @JsonProperty("available")
    public boolean isAvailable() {
        return mAvailable;
    }

    @JsonProperty("price")
    public Double getPrice() {
        return mPrice;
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
        private boolean mAvailable;
        private Double mPrice;

        public Builder() {
        }

        public Builder(Availability copy) {
            mDate = copy.getDate();
            mAvailable = copy.isAvailable();
            mPrice = copy.getPrice();
        }

        @JsonProperty("date")
        public Builder date(String date) {
            mDate = date;
            return this;
        }

        @JsonProperty("available")
        public Builder available(boolean available) {
            mAvailable = available;
            return this;
        }

        @JsonProperty("price")
        public Builder price(Double price) {
            mPrice = price;
            return this;
        }

        /**
         * Builds with no checks; a missing date stays null.
         */
        public Availability build() {
            return new Availability(this);
        }
    }
}
