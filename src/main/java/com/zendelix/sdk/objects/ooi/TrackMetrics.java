/*
 * Immutable measures of a recorded track, read by Jackson straight through the @JsonCreator
 * constructors of the outer class and its four nested value classes rather than through a builder.
 * Every value is a boxed Double or a nested object, so a missing key stays null instead of turning
 * into 0. The nested Builder starts from an existing instance and lets only the speed be swapped,
 * carrying the other four values across unchanged.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * What was measured on a recorded track: durations (s), distance and length (m), elevation (m) and
 * speed (m/s). Each value is null when it was not measured.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TrackMetrics {

    /**
     * Set once by the public constructor; none of these is checked or defaulted.
     */
    private final Duration mDuration;
    private final Distance mDistance;
    private final Double mLength;
    private final Elevation mElevation;
    private final Speed mSpeed;

    @JsonCreator
    public TrackMetrics(@JsonProperty("duration") Duration duration, @JsonProperty("distance") Distance distance,
                        @JsonProperty("length") Double length, @JsonProperty("elevation") Elevation elevation,
                        @JsonProperty("speed") Speed speed) {
        mDuration = duration;
        mDistance = distance;
        mLength = length;
        mElevation = elevation;
        mSpeed = speed;
    }

    @JsonProperty("duration")
    public Duration getDuration() {
        return mDuration;
    }

    @JsonProperty("distance")
    public Distance getDistance() {
        return mDistance;
    }

    @JsonProperty("length")
    public Double getLength() {
        return mLength;
    }

    @JsonProperty("elevation")
    public Elevation getElevation() {
        return mElevation;
    }

    @JsonProperty("speed")
    public Speed getSpeed() {
        return mSpeed;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public static final class Builder {
        /**
         * Holds the source instance, whose duration, distance, length and elevation are read again
         * in build().
         */
        private final TrackMetrics mCopy;
        private Speed mSpeed;

        public Builder(TrackMetrics copy) {
            mCopy = copy;
            // Starts from the source's speed, so build() without calling speed() gives the same
            // five values as the source.
            mSpeed = copy.mSpeed;
        }

        /**
         * Has no Jackson annotation; this builder is used only from code, for example to set a
         * speed recomputed by the caller.
         */
        public Builder speed(Speed speed) {
            mSpeed = speed;
            return this;
        }

        public TrackMetrics build() {
            // Every value but speed is shared by reference with the source; the nested objects are
            // immutable, so sharing them is harmless.
            return new TrackMetrics(mCopy.mDuration, mCopy.mDistance, mCopy.mLength, mCopy.mElevation, mSpeed);
        }
    }

    /**
     * Two durations in the key pair "moving"/"minimal", each null if not sent.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Duration {
        private final Double mMoving;
        private final Double mMinimal;

        @JsonCreator
        public Duration(@JsonProperty("moving") Double moving, @JsonProperty("minimal") Double minimal) {
            mMoving = moving;
            mMinimal = minimal;
        }

        @JsonProperty("moving")
        public Double getMoving() {
            return mMoving;
        }

        @JsonProperty("minimal")
        public Double getMinimal() {
            return mMinimal;
        }
    }

    /**
     * Wraps a single total under the key "total"; the outer class also has a separate top-level
     * "length".
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Distance {
        private final Double mTotal;

        @JsonCreator
        public Distance(@JsonProperty("total") Double total) {
            mTotal = total;
        }

        @JsonProperty("total")
        public Double getTotal() {
            return mTotal;
        }
    }

    /**
     * The four elevation values are independent; nothing checks that maxAltitude is at least
     * minAltitude.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Elevation {
        private final Double mAscent;
        private final Double mDescent;
        private final Double mMaxAltitude;
        private final Double mMinAltitude;

        @JsonCreator
        public Elevation(@JsonProperty("ascent") Double ascent, @JsonProperty("descent") Double descent,
                         @JsonProperty("maxAltitude") Double maxAltitude, @JsonProperty("minAltitude") Double minAltitude) {
            mAscent = ascent;
            mDescent = descent;
            mMaxAltitude = maxAltitude;
            mMinAltitude = minAltitude;
        }

        @JsonProperty("ascent")
        public Double getAscent() {
            return mAscent;
        }

        @JsonProperty("descent")
        public Double getDescent() {
            return mDescent;
        }

        @JsonProperty("maxAltitude")
        public Double getMaxAltitude() {
            return mMaxAltitude;
        }

        @JsonProperty("minAltitude")
        public Double getMinAltitude() {
            return mMinAltitude;
        }
    }

    /**
     * Average and maximum speed, each null if not measured; this is the one value the outer
     * Builder can replace.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Speed {
        private final Double mAverage;
        private final Double mMax;

        @JsonCreator
        public Speed(@JsonProperty("average") Double average, @JsonProperty("max") Double max) {
            mAverage = average;
            mMax = max;
        }

        @JsonProperty("average")
        public Double getAverage() {
            return mAverage;
        }

        @JsonProperty("max")
        public Double getMax() {
            return mMax;
        }
    }
}
