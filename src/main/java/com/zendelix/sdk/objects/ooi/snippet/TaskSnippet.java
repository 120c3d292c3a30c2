/*
 * Adds no fields to OoiSnippet; Jackson builds it through its Builder when the snippet mixin maps
 * type "task" here.
 */
package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * The short form of a task of the project (a job the community is asked to do).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = TaskSnippet.Builder.class)
public class TaskSnippet extends OoiSnippet {


    protected TaskSnippet(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder extends OoiSnippet.Builder {


        public Builder() {
        }

        /**
         * Returns the subclass, so the builder Jackson picks yields a TaskSnippet; chained
         * inherited setters are still typed OoiSnippet.Builder.
         */
        @Override
        public TaskSnippet build() {
            return new TaskSnippet(this);
        }
    }
}
