/*
 * Adds distance, time, height, rating, open state, geometry and waypoints to the shared detailed
 * values. Route is abstract and has no builder() of its own. A concrete kind extends both Route
 * and Route.Builder, and the generic B keeps each setter's return type equal to that concrete
 * builder. The constructor takes every value from the builder once and turns missing lists into
 * empty ones.
 */
package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zendelix.sdk.objects.ooi.OpenState;
import com.zendelix.sdk.objects.ooi.Rating;
import com.zendelix.sdk.objects.ooi.Waypoint;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.Collections;
import java.util.List;

/**
 * What tours and tracks have in common: length (m), duration (min), ascent and descent (m),
 * rating, whether it is open, and the way as [lon, lat, alt] positions.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class Route extends OoiDetailed {

    /**
     * These are primitive doubles, so a value never set or absent from the JSON is 0.0, the same
     * as a real zero.
     */
    private final double mLength;
    private final double mDuration;
    private final double mAscent;
    private final double mDescent;
    private final Rating mRating;
    private final OpenState mOpenState;
    private final List<List<Double>> mGeometry;
    private final List<Waypoint> mWaypoints;

    /**
     * Accepts the builder of any route kind. Geometry and waypoints that were null become empty
     * lists.
     */
    protected Route(Builder<?, ?> builder) {
        super(builder);
        this.mLength = builder.mLength;
        this.mDuration = builder.mDuration;
        this.mAscent = builder.mAscent;
        this.mDescent = builder.mDescent;
        this.mRating = builder.mRating;
        this.mOpenState = builder.mOpenState;
        // A geometry of [[11.39, 47.26, 574.0], [11.40, 47.27, 580.0]] holds two positions.
        // Leaving geometry unset gives an empty list, not null.
        this.mGeometry = builder.mGeometry != null ? CollectionUtils.safeCopy(builder.mGeometry) : Collections.emptyList();
        this.mWaypoints = builder.mWaypoints != null ? CollectionUtils.safeCopy(builder.mWaypoints) : Collections.emptyList();
    }

    @JsonProperty("length")
    public double getLength() {
        return mLength;
    }

    @JsonProperty("duration")
    public double getDuration() {
        return mDuration;
    }

    @JsonProperty("ascent")
    public double getAscent() {
        return mAscent;
    }

    @JsonProperty("descent")
    public double getDescent() {
        return mDescent;
    }

    @JsonProperty("rating")
    public Rating getRating() {
        return mRating;
    }

    /**
     * The JSON key is state, not openState. The builder's openState setter is bound to the same
     * key.
     */
    @JsonProperty("state")
    public OpenState getOpenState() {
        return mOpenState;
    }

    @JsonProperty("geometry")
    public List<List<Double>> getGeometry() {
        return mGeometry;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    /**
     * The marked points along the way.
     */
    @JsonProperty("waypoints")
    public List<Waypoint> getWaypoints() {
        return mWaypoints;
    }

    /**
     * Abstract builder for every route kind. B is the concrete builder and T the item it builds,
     * so a chain such as length(...).title(...) keeps the concrete type throughout.
     */
    public abstract static class Builder<B extends Builder<B, T>, T extends Route> extends OoiDetailedBuilder<B, T> {

        private double mLength;
        private double mDuration;
        private double mAscent;
        private double mDescent;
        private Rating mRating;
        private OpenState mOpenState;
        private List<List<Double>> mGeometry;
        private List<Waypoint> mWaypoints;

        protected Builder() {
        }

        /**
         * Copies the route values after the shared ones. Geometry and waypoints are kept as the
         * same list references.
         */
        protected Builder(Route copy) {
            super(copy);
            mLength = copy.getLength();
            mDuration = copy.getDuration();
            mAscent = copy.getAscent();
            mDescent = copy.getDescent();
            mRating = copy.getRating();
            mOpenState = copy.getOpenState();
            mGeometry = copy.getGeometry();
            mWaypoints = copy.getWaypoints();
        }

        @JsonProperty("waypoints")
        public B waypoints(List<Waypoint> waypoints) {
            mWaypoints = waypoints;
            return self();
        }

        /**
         * Each number is stored as given, with no range check.
         */
        @JsonProperty("length")
        public B length(double length) {
            mLength = length;
            return self();
        }

        @JsonProperty("duration")
        public B duration(double duration) {
            mDuration = duration;
            return self();
        }

        @JsonProperty("ascent")
        public B ascent(double ascent) {
            mAscent = ascent;
            return self();
        }

        @JsonProperty("descent")
        public B descent(double descent) {
            mDescent = descent;
            return self();
        }

        @JsonProperty("rating")
        public B rating(Rating rating) {
            mRating = rating;
            return self();
        }

        /**
         * Bound to the JSON key state, matching getOpenState().
         */
        @JsonProperty("state")
        public B openState(OpenState openState) {
            mOpenState = openState;
            return self();
        }

        @JsonProperty("geometry")
        public B geometry(List<List<Double>> geometry) {
            mGeometry = geometry;
            return self();
        }
    }
}
