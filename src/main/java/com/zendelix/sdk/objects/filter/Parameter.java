/*
 * Models one name/value pair that a filter suggestion puts into a query, plus its Type. Jackson
 * reads it through Builder and writes it back through the annotated getters. Type converts between
 * the enum constants and the strings the server uses, in both directions. Instances are built only
 * through Builder, either fresh or from an existing Parameter via newBuilder().
 */
package com.zendelix.sdk.objects.filter;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * A query parameter that a filter suggestion sets; a multi-value parameter adds its value to those the query holds.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = Parameter.Builder.class)
public class Parameter {

    private final String mName;
    private final String mValue;
    /**
     * Null when the JSON has no type, or one that Type.from does not recognise.
     */
    private final Parameter.Type mType;

    private Parameter(Builder builder) {
        this.mName = builder.mName;
        this.mValue = builder.mValue;
        this.mType = builder.mType;
    }

    @JsonProperty("name")
    public String getName() {
        return mName;
    }

    @JsonProperty("value")
    public String getValue() {
        return mValue;
    }

    @JsonProperty("type")
    public Parameter.Type getType() {
        return mType;
    }

    /**
     * How a parameter is applied to a query.
     */
    public enum Type {
        SINGLE_VALUE("singleValue"),
        MULTI_VALUE("multiValue");

        public final String mRawValue;

        Type(String rawValue) {
            this.mRawValue = rawValue;
        }

        /**
         * Writes a type as its raw string, for example MULTI_VALUE as "multiValue", not as the
         * constant name.
         */
        @JsonValue
        public String getRawValue() {
            return mRawValue;
        }

        @Nullable
        @JsonCreator
        public static Type from(@Nullable String rawValue) {
            // A null raw value gives a null type without scanning the constants.
            if (rawValue == null) return null;
            for (Type value : values()) {
                // Matches either form and ignores case: "multivalue", "multiValue" and
                // "MULTI_VALUE" all give MULTI_VALUE.
                if (value.mRawValue.equalsIgnoreCase(rawValue) || value.name().equalsIgnoreCase(rawValue)) {
                    return value;
                }
            }
            // An unknown string, such as "range", gives null instead of an exception.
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

        private String mName;
        private String mValue;
        private Parameter.Type mType;

        public Builder() {
        }

        /**
         * Copies name, value and type from an existing parameter, so one field can be changed and
         * a new parameter built.
         */
        public Builder(Parameter copy) {
            mName = copy.getName();
            mValue = copy.getValue();
            mType = copy.getType();
        }

        @JsonProperty("name")
        public Builder name(String name) {
            mName = name;
            return this;
        }

        @JsonProperty("value")
        public Builder value(String value) {
            mValue = value;
            return this;
        }

        @JsonProperty("type")
        public Builder type(Parameter.Type type) {
            mType = type;
            return this;
        }

        public Parameter build() {
            return new Parameter(this);
        }
    }
}
