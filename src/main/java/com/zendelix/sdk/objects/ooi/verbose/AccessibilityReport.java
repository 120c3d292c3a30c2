/*
 * Adds nothing to OoiDetailed; its Builder binds OoiDetailedBuilder to this class and to itself,
 * so inherited setters return this builder and build() returns an AccessibilityReport.
 */
package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * The whole of an accessibility report (how a place can be reached and used without barriers).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = AccessibilityReport.Builder.class)
public class AccessibilityReport extends OoiDetailed {

    protected AccessibilityReport(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Starts a builder from this report's values through the copy constructor, so a changed copy
     * can be built.
     */
    public Builder newBuilder() {
        return new Builder(this);
    }

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder extends OoiDetailedBuilder<AccessibilityReport.Builder, AccessibilityReport> {

        public Builder() {
        }

        /**
         * All copying is left to OoiDetailedBuilder, since this class adds no fields.
         */
        public Builder(AccessibilityReport copy) {
            super(copy);
        }

        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public AccessibilityReport build() {
            return new AccessibilityReport(this);
        }
    }
}
