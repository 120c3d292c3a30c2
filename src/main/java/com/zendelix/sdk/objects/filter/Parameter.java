package com.zendelix.sdk.objects.filter;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * A query parameter that a filter suggestion sets.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = Parameter.Builder.class)
public class Parameter {

    private final String mName;
    private final String mValue;

    private Parameter(Builder builder) {
        this.mName = builder.mName;
        this.mValue = builder.mValue;
    }

    @JsonProperty("name")
    public String getName() {
        return mName;
    }

    @Nullable
    @JsonProperty("value")
    public String getValue() {
        return mValue;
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

        public Builder() {
        }

        public Builder(Parameter copy) {
            mName = copy.getName();
            mValue = copy.getValue();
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

        public Parameter build() {
            return new Parameter(this);
        }
    }
}
