package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * The whole of a recorded track: length (m), duration (min), ascent and descent (m), rating, whether it is open, and its way as [lon, lat, alt] positions.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = Track.Builder.class)
public class Track extends Route {

    protected Track(Builder builder) {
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
    public static class Builder extends Route.Builder<Track.Builder, Track> {

        public Builder() {
        }

        public Builder(Track copy) {
            super(copy);
        }

        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public Track build() {
            return new Track(this);
        }
    }
}
