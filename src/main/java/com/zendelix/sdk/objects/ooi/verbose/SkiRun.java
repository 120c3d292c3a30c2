/*
 * Adds no values of its own. A ski run carries only the shared detailed values, set through
 * SkiRun.Builder from JSON or from code.
 */
package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * The whole of a ski run.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = SkiRun.Builder.class)
public class SkiRun extends OoiDetailed {

    protected SkiRun(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * Jackson drives this builder with the inherited setters and then calls build(). self()
     * returning this is the only thing it adds to OoiDetailedBuilder.
     */
    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder extends OoiDetailedBuilder<SkiRun.Builder, SkiRun> {

        public Builder() {
        }

        public Builder(SkiRun copy) {
            super(copy);
        }

        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public SkiRun build() {
            return new SkiRun(this);
        }
    }
}
