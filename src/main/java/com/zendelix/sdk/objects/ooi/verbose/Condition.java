package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * The whole of a condition report.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = Condition.Builder.class)
public class Condition extends OoiDetailed {

    protected Condition(Builder builder) {
        super(builder);
    }

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder extends OoiDetailed.Builder {

        @Override
        public Condition build() {
            return new Condition(this);
        }
    }
}
