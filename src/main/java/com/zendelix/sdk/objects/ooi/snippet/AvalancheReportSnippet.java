/*
 * Adds no fields to OoiSnippet: its Builder takes whatever the parent builder accepts, and the
 * overridden build() makes the result this subtype.
 */
package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * The short form of an avalanche report of a region.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = AvalancheReportSnippet.Builder.class)
public class AvalancheReportSnippet extends OoiSnippet {


    /**
     * Passes the builder up unchanged, so every value comes from the OoiSnippet constructor.
     */
    protected AvalancheReportSnippet(Builder builder) {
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
         * Jackson calls this after setting the inherited values, so this override decides that
         * deserialization produces an AvalancheReportSnippet.
         */
        @Override
        public AvalancheReportSnippet build() {
            return new AvalancheReportSnippet(this);
        }
    }
}
