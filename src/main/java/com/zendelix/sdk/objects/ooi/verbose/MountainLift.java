/*
 * A mountain lift item with no fields beyond OoiDetailed; Jackson builds it through Builder, whose
 * build() passes itself to the protected constructor so the inherited values land in the lift.
 */
package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * The whole of a mountain lift (cable car, chair lift or tow).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = MountainLift.Builder.class)
public class MountainLift extends OoiDetailed {

    protected MountainLift(Builder builder) {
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
    public static class Builder extends OoiDetailedBuilder<MountainLift.Builder, MountainLift> {

        public Builder() {
        }

        /**
         * Hands the lift to the OoiDetailedBuilder copy constructor; newBuilder() uses it, so a
         * changed copy comes back from build() as a MountainLift.
         */
        public Builder(MountainLift copy) {
            super(copy);
        }

        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public MountainLift build() {
            return new MountainLift(this);
        }
    }
}
