/*
 * An offer item adding nothing to OoiDetailed: the annotations route Jackson through Builder, and
 * build() creates the Offer from whatever that builder collected.
 */
package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * The whole of an offer (a package a provider sells).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = Offer.Builder.class)
public class Offer extends OoiDetailed {

    protected Offer(Builder builder) {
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
    public static class Builder extends OoiDetailedBuilder<Offer.Builder, Offer> {

        public Builder() {
        }

        public Builder(Offer copy) {
            super(copy);
        }

        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public Offer build() {
            return new Offer(this);
        }
    }
}
