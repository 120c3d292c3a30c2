package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * The short form of a list (basket) of content items.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = BasketSnippet.Builder.class)
public class BasketSnippet extends OoiSnippet {

    protected BasketSnippet(Builder builder) {
        super(builder);
    }

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder extends OoiSnippet.Builder {

        @Override
        public BasketSnippet build() {
            return new BasketSnippet(this);
        }
    }
}
