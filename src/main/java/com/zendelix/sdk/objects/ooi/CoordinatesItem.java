/*
 * Extends ApiLocation with a coordinate system and the coordinates written as text in that system.
 * Jackson builds it through the annotated constructor, which passes lat, lon and alt on to
 * ApiLocation, and maps the type string through Type.from.
 */
package com.zendelix.sdk.objects.ooi;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.zendelix.sdk.objects.ApiLocation;

/**
 * A point together with how it is written in one coordinate system, as the server converts it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CoordinatesItem extends ApiLocation {

    /**
     * The coordinate systems.
     */
    public enum Type {
        DD("dd"),
        DMS("dms"),
        UTM("utm"),
        MGRS("mgrs"),
        W3W("w3w");

        public final String mRawValue;

        Type(String rawValue) {
            this.mRawValue = rawValue;
        }

        @JsonValue
        public String getRawValue() {
            return mRawValue;
        }

        @Nullable
        @JsonCreator
        public static Type from(@Nullable String rawValue) {
            if (rawValue == null) return null;
            for (Type value : values()) {
                if (value.mRawValue.equalsIgnoreCase(rawValue) || value.name().equalsIgnoreCase(rawValue)) {
                    return value;
                }
            }
            return null;
        }
    }

    private final Type mType;
    private final String mValue;

    /**
     * Altitude, type and value may be absent from the JSON and then arrive as null.
     */
    @JsonCreator
    public CoordinatesItem(@JsonProperty("lat") double latitude, @JsonProperty("lon") double longitude,
                           @JsonProperty("alt") @Nullable Double altitude, @JsonProperty("type") @Nullable Type type,
                           @JsonProperty("value") @Nullable String value) {
        super(latitude, longitude, altitude);
        this.mType = type;
        this.mValue = value;
    }

    @JsonProperty("type")
    public Type getType() {
        return mType;
    }

    @JsonProperty("value")
    public String getValue() {
        return mValue;
    }
}
