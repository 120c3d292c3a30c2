package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * The whole of a lodging.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = Lodging.Builder.class)
public class Lodging extends OoiDetailed {


    protected Lodging(Builder builder) {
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
    public static class Builder extends OoiDetailedBuilder<Lodging.Builder, Lodging> {


        public Builder() {
        }

        public Builder(Lodging copy) {
            super(copy);
        }

        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public Lodging build() {
            return new Lodging(this);
        }
    }
}
