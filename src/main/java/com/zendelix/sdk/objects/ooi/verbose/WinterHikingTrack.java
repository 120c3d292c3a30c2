/*
 * Adds no fields of its own to OoiDetailed. Jackson reads its JSON through Builder, which carries
 * only the inherited values, and newBuilder() copies an existing track into a new Builder so a
 * changed copy can be built.
 */
package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * The whole of a winter hiking track.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = WinterHikingTrack.Builder.class)
public class WinterHikingTrack extends OoiDetailed {

    protected WinterHikingTrack(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder extends OoiDetailedBuilder<WinterHikingTrack.Builder, WinterHikingTrack> {

        public Builder() {
        }

        /**
         * super(copy) carries over every value the track holds, because this type declares none of
         * its own.
         */
        public Builder(WinterHikingTrack copy) {
            super(copy);
        }

        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public WinterHikingTrack build() {
            // Each call makes a new WinterHikingTrack from the builder's inherited values.
            return new WinterHikingTrack(this);
        }
    }
}
