/*
 * Carries the location-history visibility setting between JSON and code. Jackson reads it through
 * the Builder, whose locationHistory setter gets its value from LocationHistory.from, and writes
 * the enum back as its raw string via getRawValue. The class is immutable, so to change the
 * setting callers take newBuilder, which starts from the current value, set a new value and build
 * a fresh instance.
 */
package com.zendelix.sdk.objects.ooi;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * The buddy beacon part of the user's account settings: who may see the user's location history.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = BuddyBeacon.Builder.class)
public class BuddyBeacon {

    @Nullable
    private final LocationHistory mLocationHistory;

    /**
     * Reads the builder's value once, so later changes to the builder do not touch this instance.
     */
    private BuddyBeacon(Builder builder) {
        this.mLocationHistory = builder.mLocationHistory;
    }

    /**
     * Null when the user did not choose.
     */
    @Nullable
    @JsonProperty("locationHistory")
    public LocationHistory getLocationHistory() {
        return mLocationHistory;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * When buddies see the positions the user sent before.
     */
    public enum LocationHistory {
        VISIBLE_WHILST_SENDING("visibleWhilstSending"),
        ALWAYS_VISIBLE("alwaysVisible"),
        NEVER_VISIBLE("neverVisible");

        public final String mRawValue;

        LocationHistory(String rawValue) {
            mRawValue = rawValue;
        }

        @JsonValue
        public String getRawValue() {
            return mRawValue;
        }

        /**
         * Matches the raw string exactly and case-sensitively: "alwaysVisible" gives
         * ALWAYS_VISIBLE, while "AlwaysVisible", null or an unknown string give null, which the
         * getter then reports the same way as no choice.
         */
        @JsonCreator
        @Nullable
        public static LocationHistory from(@Nullable String rawValue) {
            for (LocationHistory history : values()) {
                if (history.mRawValue.equals(rawValue)) {
                    return history;
                }
            }
            return null;
        }
    }

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {

        private LocationHistory mLocationHistory;

        public Builder() {
        }

        /**
         * Starts from the copied setting, so only the fields set afterwards differ from the
         * original.
         */
        public Builder(BuddyBeacon copy) {
            mLocationHistory = copy.getLocationHistory();
        }

        @JsonProperty("locationHistory")
        public Builder locationHistory(@Nullable LocationHistory locationHistory) {
            mLocationHistory = locationHistory;
            return this;
        }

        public BuddyBeacon build() {
            return new BuddyBeacon(this);
        }
    }
}
