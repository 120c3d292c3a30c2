/*
 * Models a cross-country ski run that adds no fields of its own; all its values sit in the
 * OoiDetailed part, which the nested Builder fills directly or while Jackson reads JSON.
 */
package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * The whole of a cross-country ski run.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = CrossCountrySkiRun.Builder.class)
public class CrossCountrySkiRun extends OoiDetailed {

    protected CrossCountrySkiRun(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder extends OoiDetailedBuilder<CrossCountrySkiRun.Builder, CrossCountrySkiRun> {

        public Builder() {
        }

        /**
         * Only passes the run to the superclass builder, since this class has nothing of its own
         * to copy.
         */
        public Builder(CrossCountrySkiRun copy) {
            super(copy);
        }

        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public CrossCountrySkiRun build() {
            return new CrossCountrySkiRun(this);
        }
    }
}
