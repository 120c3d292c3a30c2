/*
 * A snippet subtype with no extra fields; its Builder only overrides build(), so deserialization
 * yields ConditionSnippet.
 */
package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * The short form of a condition report.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = ConditionSnippet.Builder.class)
public class ConditionSnippet extends OoiSnippet {

    protected ConditionSnippet(Builder builder) {
        super(builder);
    }

    /**
     * Has no static builder() factory and no declared constructor, so new
     * ConditionSnippet.Builder() is the way to make one.
     */
    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder extends OoiSnippet.Builder {

        @Override
        public ConditionSnippet build() {
            return new ConditionSnippet(this);
        }
    }
}
