/*
 * Adds an open state to the snippet, read from the JSON key openState through the Builder.
 */
package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.objects.ooi.OpenState;

/**
 * The short form of a place to eat, with whether it is open.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = GastronomySnippet.Builder.class)
public class GastronomySnippet extends OoiSnippet {

    /**
     * Null when the JSON has no openState key, since nothing replaces a missing value; callers
     * must check it before use.
     */
    private final OpenState mOpenState;

    /**
     * Hands the builder to OoiSnippet first, then copies its own field.
     */
    protected GastronomySnippet(Builder builder) {
        super(builder);
        this.mOpenState = builder.mOpenState;
    }

    @JsonProperty("openState")
    public OpenState getOpenState() {
        return mOpenState;
    }

    public static Builder builder() {
        return new Builder();
    }

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder extends OoiSnippet.Builder {

        private OpenState mOpenState;

        public Builder() {
        }

        @JsonProperty("openState")
        public Builder openState(OpenState openState) {
            mOpenState = openState;
            return this;
        }

        /**
         * Returns the subtype, which makes Jackson produce a GastronomySnippet rather than a plain
         * snippet.
         */
        @Override
        public GastronomySnippet build() {
            return new GastronomySnippet(this);
        }
    }
}
