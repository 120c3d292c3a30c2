/*
 * Adds nothing to ProfileSnippet; its Builder closes the self-typed generic so chained profile
 * setters keep returning this builder and build() yields a UserSnippet.
 */
package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * The short form of a user, with the counts of their activity.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = UserSnippet.Builder.class)
public class UserSnippet extends ProfileSnippet {

    protected UserSnippet(Builder builder) {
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
         * Lets stats() and primaryRegion() return UserSnippet.Builder without a cast.
         */
        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public UserSnippet build() {
            return new UserSnippet(this);
        }
    }
}
