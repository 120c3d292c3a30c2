/*
 * Adds one reference to a related item on top of the shared detailed values. The reference is set
 * through Task.Builder and fixed when the task is built.
 */
package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.objects.ooi.RelatedOoi;

/**
 * The whole of a task: the item it is about.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = Task.Builder.class)
public class Task extends OoiDetailed {

    private final RelatedOoi mReference;

    /**
     * The reference has no default, so it is null when neither the JSON nor the code set it.
     */
    protected Task(Builder builder) {
        super(builder);
        this.mReference = builder.mReference;
    }

    @JsonProperty("reference")
    public RelatedOoi getReference() {
        return mReference;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * Jackson fills this builder through reference and the inherited setters, ignoring unknown
     * keys, and then calls build().
     */
    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder extends OoiDetailedBuilder<Task.Builder, Task> {

        private RelatedOoi mReference;

        public Builder() {
        }

        /**
         * Copies the reference after the shared values, so newBuilder() can point an existing task
         * at another item.
         */
        public Builder(Task copy) {
            super(copy);
            mReference = copy.getReference();
        }

        @JsonProperty("reference")
        public Builder reference(RelatedOoi reference) {
            mReference = reference;
            return this;
        }

        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public Task build() {
            return new Task(this);
        }
    }
}
