/*
 * Adds no fields; the "tour" entry of the snippet mixin routes JSON here through its Builder.
 */
package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * The short form of a tour.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = TourSnippet.Builder.class)
public class TourSnippet extends OoiSnippet {

    protected TourSnippet(Builder builder) {
        super(builder);
    }

    /**
     * There is no static factory, so callers and Jackson use the implicit no-argument constructor.
     */
    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder extends OoiSnippet.Builder {

        @Override
        public TourSnippet build() {
            return new TourSnippet(this);
        }
    }
}
