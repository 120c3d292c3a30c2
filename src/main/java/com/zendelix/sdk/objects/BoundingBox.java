/*
 * Holds an immutable box of four sides in degrees, read from JSON through its Builder and written
 * through the getters under north, south, east and west. The Builder takes sides directly or grows
 * them from points. In build it then widens the sides by a padding in metres and clamps them to
 * the globe. intersect and the two contains methods compare sides, and asQueryValue writes them in
 * the server's order. The constructor checks nothing, so isValid is how to test a built box.
 */
package com.zendelix.sdk.objects;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.List;

/**
 * An area between two latitudes and two longitudes, in degrees. Boxes don't cross the antimeridian:
 * west is not greater than east.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = BoundingBox.Builder.class)
public class BoundingBox implements Validatable {

    /**
     * Length of one degree of latitude in metres, used to turn the builder's padding into degrees;
     * a degree of longitude is this times the cosine of the latitude.
     */
    private static final double METRES_PER_DEGREE = 111_320.0;

    private final double mNorth;
    private final double mSouth;
    private final double mEast;
    private final double mWest;

    /**
     * Only the Builder and intersect create boxes, so every instance has passed through one of
     * them.
     */
    private BoundingBox(double north, double south, double east, double west) {
        this.mNorth = north;
        this.mSouth = south;
        this.mEast = east;
        this.mWest = west;
    }

    @JsonProperty("north")
    public double getNorth() {
        return mNorth;
    }

    @JsonProperty("south")
    public double getSouth() {
        return mSouth;
    }

    @JsonProperty("east")
    public double getEast() {
        return mEast;
    }

    @JsonProperty("west")
    public double getWest() {
        return mWest;
    }

    @JsonIgnore
    public ApiLocation getNorthEast() {
        // The corner carries no altitude, and neither does the south-west one.
        return new ApiLocation(mNorth, mEast, null);
    }

    @JsonIgnore
    public ApiLocation getSouthWest() {
        return new ApiLocation(mSouth, mWest, null);
    }

    /**
     * Latitudes within -90..90, longitudes within -180..180, south not above north, west not east of
     * east.
     */
    @Override
    @JsonIgnore
    public boolean isValid() {
        return mSouth >= -90 && mNorth <= 90 && mSouth <= mNorth
                && mWest >= -180 && mEast <= 180 && mWest <= mEast;
    }

    /**
     * A box without extent in one direction at least (a point or a line).
     */
    @JsonIgnore
    public boolean isEmptySpan() {
        // Example: north 48 and south 48 with east 9 and west 8 is a line, so this is true
        // although a box exists.
        return mNorth == mSouth || mEast == mWest;
    }

    public boolean contains(BoundingBox other) {
        // Edges count as inside, so a box contains itself; null gives false.
        return other != null && other.mSouth >= mSouth && other.mNorth <= mNorth
                && other.mWest >= mWest && other.mEast <= mEast;
    }

    public boolean contains(ApiLocation point) {
        return point != null && point.getLatitude() >= mSouth && point.getLatitude() <= mNorth
                && point.getLongitude() >= mWest && point.getLongitude() <= mEast;
    }

    /**
     * The area both boxes cover, or null when they don't overlap.
     */
    @Nullable
    public BoundingBox intersect(@Nullable BoundingBox other) {
        if (other == null) {
            return null;
        }
        // The overlap takes the lower north, higher south, lower east and higher west: 48..47 by
        // 8..9 and 47.5..46 by 8.5..10 give 47.5..47 by 8.5..9. Boxes that only touch give an
        // empty-span box rather than null.
        double north = Math.min(mNorth, other.mNorth);
        double south = Math.max(mSouth, other.mSouth);
        double east = Math.min(mEast, other.mEast);
        double west = Math.max(mWest, other.mWest);
        if (south > north || west > east) {
            return null;
        }
        return new BoundingBox(north, south, east, west);
    }

    /**
     * west,south,east,north as the server's queries take it.
     */
    public String asQueryValue() {
        // Each side uses Java's double-to-string form, so west 8, south 47, east 9.5 and north 48
        // give "8.0,47.0,9.5,48.0".
        return mWest + "," + mSouth + "," + mEast + "," + mNorth;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Built from its four sides, or as the box around some points; a padding in metres widens it on
     * every side.
     */
    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {

        /**
         * Sides stay null until set by a side call or by points, which is how build tells that a
         * side is missing.
         */
        private Double mNorth;
        private Double mSouth;
        private Double mEast;
        private Double mWest;
        private double mPadding;

        @JsonProperty("north")
        public Builder north(double north) {
            mNorth = north;
            return this;
        }

        @JsonProperty("south")
        public Builder south(double south) {
            mSouth = south;
            return this;
        }

        @JsonProperty("east")
        public Builder east(double east) {
            mEast = east;
            return this;
        }

        @JsonProperty("west")
        public Builder west(double west) {
            mWest = west;
            return this;
        }

        /**
         * Grows the box so that it holds every point given.
         */
        @JsonIgnore
        public Builder points(List<? extends ApiLocation> points) {
            // Points add to any sides already set, so a side set earlier can only move outward.
            // Null entries are skipped, an empty list changes nothing, and a null list throws
            // NullPointerException at the loop.
            for (ApiLocation point : points) {
                if (point == null) {
                    continue;
                }
                mNorth = mNorth == null ? point.getLatitude() : Math.max(mNorth, point.getLatitude());
                mSouth = mSouth == null ? point.getLatitude() : Math.min(mSouth, point.getLatitude());
                mEast = mEast == null ? point.getLongitude() : Math.max(mEast, point.getLongitude());
                mWest = mWest == null ? point.getLongitude() : Math.min(mWest, point.getLongitude());
            }
            return this;
        }

        @JsonIgnore
        public Builder padding(double metres) {
            mPadding = metres;
            return this;
        }

        @JsonIgnore
        public Builder padding(int metres) {
            return padding((double) metres);
        }

        /**
         * Null while no side or point was given.
         */
        @Nullable
        public BoundingBox build() {
            // A builder with only some sides, or with only an empty list of points, yields null
            // rather than a box.
            if (mNorth == null || mSouth == null || mEast == null || mWest == null) {
                return null;
            }
            // Example: a padding of 1113.2 m gives 0.01° of latitude; at a middle latitude of 60°
            // the cosine is 0.5, so longitude gets 0.02°. The cosine is held at 0.01 or more, so
            // near the poles the longitude padding stays at most 100 times the latitude padding.
            double latPadding = mPadding / METRES_PER_DEGREE;
            double middle = Math.toRadians((mNorth + mSouth) / 2);
            double lonPadding = mPadding / (METRES_PER_DEGREE * Math.max(Math.cos(middle), 0.01));
            // Each padded side is clamped to ±90 or ±180, so a built box never runs past a pole or
            // the antimeridian.
            return new BoundingBox(Math.min(90, mNorth + latPadding), Math.max(-90, mSouth - latPadding),
                    Math.min(180, mEast + lonPadding), Math.max(-180, mWest - lonPadding));
        }
    }
}
