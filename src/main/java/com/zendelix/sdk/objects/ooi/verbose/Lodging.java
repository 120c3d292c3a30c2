/*
 * A lodging item extending OoiDetailed with one extra value, its price info of type
 * Subscription.PriceInfo. Jackson reads the priceInfo key into Builder, build() hands that value
 * unchanged to the constructor, and newBuilder() carries it back into a fresh Builder.
 */
package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.objects.ooi.Subscription;

/**
 * The whole of a lodging.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = Lodging.Builder.class)
public class Lodging extends OoiDetailed {

    private final Subscription.PriceInfo mPriceInfo;

    protected Lodging(Builder builder) {
        super(builder);
        // Held as given; a lodging whose JSON has no priceInfo keeps null here.
        mPriceInfo = builder.mPriceInfo;
    }

    /**
     * The lodging's price as the server words it ("from 45 € per night"); null when it has none.
     */
    @JsonProperty("priceInfo")
    public Subscription.PriceInfo getPriceInfo() {
        return mPriceInfo;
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

        private Subscription.PriceInfo mPriceInfo;

        public Builder() {
        }

        public Builder(Lodging copy) {
            super(copy);
            // The same PriceInfo object is shared with the new builder and with any Lodging it
            // builds; it is not copied.
            mPriceInfo = copy.getPriceInfo();
        }

        /**
         * Replaces the price info; passing null removes it from the next build.
         */
        @JsonProperty("priceInfo")
        public Builder priceInfo(Subscription.PriceInfo priceInfo) {
            mPriceInfo = priceInfo;
            return this;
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
