/*
 * Adds nothing to ProfileSnippet; its Builder closes the self-typed generic so chained profile
 * setters keep returning this builder and build() yields an OrganizationSnippet.
 */
package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * The short form of an organization, with the counts of its content.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = OrganizationSnippet.Builder.class)
public class OrganizationSnippet extends ProfileSnippet {

    protected OrganizationSnippet(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder extends ProfileSnippet.Builder<Builder> {

        public Builder() {
        }

        /**
         * Lets stats() and primaryRegion() return OrganizationSnippet.Builder without a cast.
         */
        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public OrganizationSnippet build() {
            return new OrganizationSnippet(this);
        }
    }
}
