/*
 * Holds a recorded track's measured metrics and its path, on top of the route fields it inherits
 * from Route. Jackson builds it through Builder, and newBuilder() copies an existing track's
 * values into a new Builder so a changed copy can be built.
 */
package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.objects.ooi.TrackMetrics;
import com.zendelix.sdk.objects.ooi.TrackPath;

/**
 * The whole of a recorded track: length (m), duration (min), ascent and descent (m), rating, whether it is open, and its way as [lon, lat, alt] positions.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = Track.Builder.class)
public class Track extends Route {

    /**
     * Both are stored exactly as given. They stay null when the JSON lacks them, because nothing
     * derives a fallback from the geometry.
     */
    private final TrackMetrics mMetrics;
    private final TrackPath mPath;

    protected Track(Builder builder) {
        super(builder);
        mMetrics = builder.mMetrics;
        mPath = builder.mPath;
    }

    /**
     * What was measured while recording; null when the track has no measurements.
     */
    @JsonProperty("metrics")
    public TrackMetrics getMetrics() {
        return mMetrics;
    }

    @JsonProperty("path")
    public TrackPath getPath() {
        return mPath;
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

        private TrackMetrics mMetrics;
        private TrackPath mPath;

        public Builder() {
        }

        /**
         * Copies the metrics and path references as they are, so a track built from this builder
         * shares those objects with the source track.
         */
        public Builder(Track copy) {
            super(copy);
            mMetrics = copy.getMetrics();
            mPath = copy.getPath();
        }

        @JsonProperty("metrics")
        public Builder metrics(TrackMetrics metrics) {
            mMetrics = metrics;
            return this;
        }

        @JsonProperty("path")
        public Builder path(TrackPath path) {
            mPath = path;
            return this;
        }

        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public Track build() {
            // Each call makes a new Track from the builder's current values.
            return new Track(this);
        }
    }
}
