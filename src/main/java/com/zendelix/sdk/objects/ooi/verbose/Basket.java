package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * The whole of a list (basket) of content items.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = Basket.Builder.class)
public class Basket extends OoiDetailed {

    protected Basket(Builder builder) {
        super(builder);
    }

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder extends OoiDetailed.Builder {

        @Override
        public Basket build() {
            return new Basket(this);
        }
    }
}
