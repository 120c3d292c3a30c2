package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * The whole of a tour.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = Tour.Builder.class)
public class Tour extends OoiDetailed {

    protected Tour(Builder builder) {
        super(builder);
    }

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder extends OoiDetailed.Builder {

        @Override
        public Tour build() {
            return new Tour(this);
        }
    }
}
