/*
 * Adds a single opening-hours text to the shared detailed values and is built from JSON or from
 * code through Poi.Builder.
 */
package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * The whole of a point of interest.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = Poi.Builder.class)
public class Poi extends OoiDetailed {


    /**
     * Stored as received. It is null when the JSON has no openingHours key or the builder never
     * set it.
     */
    private final String mOpeningHours;

    protected Poi(Builder builder) {
        super(builder);
        this.mOpeningHours = builder.mOpeningHours;
    }

    /**
     * When the place is open, as a text.
     */
    @JsonProperty("openingHours")
    public String getOpeningHours() {
        return mOpeningHours;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * Jackson builds a Poi through this class. It calls openingHours and the inherited setters for
     * the keys it finds, ignores unknown keys, and then calls build().
     */
    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder extends OoiDetailedBuilder<Poi.Builder, Poi> {


        private String mOpeningHours;

        public Builder() {
        }

        /**
         * Copies the opening hours after the shared values, so newBuilder() can change one field
         * and build a new Poi.
         */
        public Builder(Poi copy) {
            super(copy);
            mOpeningHours = copy.getOpeningHours();
        }

        @JsonProperty("openingHours")
        public Builder openingHours(String openingHours) {
            mOpeningHours = openingHours;
            return this;
        }

        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public Poi build() {
            return new Poi(this);
        }
    }
}
