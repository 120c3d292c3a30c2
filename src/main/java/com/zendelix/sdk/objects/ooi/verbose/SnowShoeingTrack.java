/*
 * Adds no values of its own. A snow-shoeing track is made only of the shared detailed values, set
 * through SnowShoeingTrack.Builder from JSON or from code.
 */
package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * The whole of a snow-shoeing track.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = SnowShoeingTrack.Builder.class)
public class SnowShoeingTrack extends OoiDetailed {

    protected SnowShoeingTrack(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * Jackson calls the inherited OoiDetailedBuilder setters for the keys it finds and then calls
     * build(). self() returns this, which keeps chained calls typed as SnowShoeingTrack.Builder.
     */
    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder extends OoiDetailedBuilder<SnowShoeingTrack.Builder, SnowShoeingTrack> {

        public Builder() {
        }

        public Builder(SnowShoeingTrack copy) {
            super(copy);
        }

        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public SnowShoeingTrack build() {
            return new SnowShoeingTrack(this);
        }
    }
}
