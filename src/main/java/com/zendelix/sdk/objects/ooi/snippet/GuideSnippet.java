/*
 * A snippet subtype with no fields beyond those of OoiSnippet, created from JSON through its
 * Builder or by code through builder().
 */
package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * The short form of a guide (a curated collection of content).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = GuideSnippet.Builder.class)
public class GuideSnippet extends OoiSnippet {


    protected GuideSnippet(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder extends OoiSnippet.Builder {


        public Builder() {
        }

        /**
         * Overriding build() returns GuideSnippet, so deserialized objects have this class; every
         * other value comes from the inherited builder.
         */
        @Override
        public GuideSnippet build() {
            return new GuideSnippet(this);
        }
    }
}
