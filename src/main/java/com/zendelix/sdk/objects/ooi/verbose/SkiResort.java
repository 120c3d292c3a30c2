/*
 * Adds no values of its own. A ski resort is only the shared detailed values, read from JSON or
 * set in code through SkiResort.Builder.
 */
package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * The whole of a ski resort.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = SkiResort.Builder.class)
public class SkiResort extends OoiDetailed {

    protected SkiResort(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * Jackson fills this builder through the inherited OoiDetailedBuilder setters and then calls
     * build(). self() returns this, so chained calls stay typed as SkiResort.Builder.
     */
    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder extends OoiDetailedBuilder<SkiResort.Builder, SkiResort> {

        public Builder() {
        }

        public Builder(SkiResort copy) {
            super(copy);
        }

        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public SkiResort build() {
            return new SkiResort(this);
        }
    }
}
