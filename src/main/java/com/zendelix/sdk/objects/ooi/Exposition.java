package com.zendelix.sdk.objects.ooi;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * A compass direction that a slope faces, clockwise from north.
 */
public enum Exposition {
    NORTH("N"),
    NORTH_EAST("NE"),
    EAST("E"),
    SOUTH_EAST("SE"),
    SOUTH("S"),
    SOUTH_WEST("SW"),
    WEST("W"),
    NORTH_WEST("NW");

    public final String mRawValue;

    Exposition(String rawValue) {
        this.mRawValue = rawValue;
    }

    @JsonValue
    public String getRawValue() {
        return mRawValue;
    }

    /**
     * The direction with that short name, in any case; null for null or an unknown name.
     */
    @Nullable
    @JsonCreator
    public static Exposition from(@Nullable String rawValue) {
        if (rawValue == null) return null;
        for (Exposition exposition : values()) {
            if (exposition.mRawValue.equalsIgnoreCase(rawValue) || exposition.name().equalsIgnoreCase(rawValue)) {
                return exposition;
            }
        }
        return null;
    }
}
