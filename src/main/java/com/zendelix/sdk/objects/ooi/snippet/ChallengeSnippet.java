/*
 * A snippet subtype with no fields of its own, deserialized through a Builder whose build()
 * returns ChallengeSnippet.
 */
package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * The short form of a challenge.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = ChallengeSnippet.Builder.class)
public class ChallengeSnippet extends OoiSnippet {


    protected ChallengeSnippet(Builder builder) {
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
         * Jackson calls this once all keys are set, so it decides the class of the result; every
         * value still comes from OoiSnippet.Builder.
         */
        @Override
        public ChallengeSnippet build() {
            return new ChallengeSnippet(this);
        }
    }
}
