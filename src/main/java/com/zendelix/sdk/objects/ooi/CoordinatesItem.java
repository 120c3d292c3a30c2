package com.zendelix.sdk.objects.ooi;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * A point written in one coordinate system, as the server converts it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = CoordinatesItem.Builder.class)
public class CoordinatesItem {

    private final CoordinatesItem.Type mType;
    private final String mValue;

    private CoordinatesItem(Builder builder) {
        this.mType = builder.mType;
        this.mValue = builder.mValue;
    }

    @Nullable
    @JsonProperty("type")
    public CoordinatesItem.Type getType() {
        return mType;
    }

    @Nullable
    @JsonProperty("value")
    public String getValue() {
        return mValue;
    }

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

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {

        private CoordinatesItem.Type mType;
        private String mValue;

        public Builder() {
        }

        public Builder(CoordinatesItem copy) {
            mType = copy.getType();
            mValue = copy.getValue();
        }

        @JsonProperty("type")
        public Builder type(CoordinatesItem.Type type) {
            mType = type;
            return this;
        }

        @JsonProperty("value")
        public Builder value(String value) {
            mValue = value;
            return this;
        }

        public CoordinatesItem build() {
            return new CoordinatesItem(this);
        }
    }
}
