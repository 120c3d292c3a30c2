/*
 * Adds no values of its own. A sledging track holds just the shared detailed values, filled
 * through SledgingTrack.Builder from JSON or from code.
 */
package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * The whole of a sledging track.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = SledgingTrack.Builder.class)
public class SledgingTrack extends OoiDetailed {

    protected SledgingTrack(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * Every JSON key is handled by the inherited OoiDetailedBuilder setters. self() returns this
     * so those setters keep returning SledgingTrack.Builder, and build() wraps the result.
     */
    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder extends OoiDetailedBuilder<SledgingTrack.Builder, SledgingTrack> {

        public Builder() {
        }

        public Builder(SledgingTrack copy) {
            super(copy);
        }

        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public SledgingTrack build() {
            return new SledgingTrack(this);
        }
    }
}
