/*
 * A gastronomy item that adds no fields to OoiDetailed: Jackson reads it through Builder, which
 * collects the inherited values and passes itself to the protected constructor in build().
 */
package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * The whole of a place to eat.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = Gastronomy.Builder.class)
public class Gastronomy extends OoiDetailed {


    protected Gastronomy(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Returns a Builder loaded from this item, so item.newBuilder().build() gives a Gastronomy
     * built from this one's values; it overrides OoiDetailed.newBuilder with the narrower return
     * type.
     */
    public Builder newBuilder() {
        return new Builder(this);
    }

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder extends OoiDetailedBuilder<Gastronomy.Builder, Gastronomy> {


        public Builder() {
        }

        public Builder(Gastronomy copy) {
            super(copy);
        }

        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public Gastronomy build() {
            return new Gastronomy(this);
        }
    }
}
