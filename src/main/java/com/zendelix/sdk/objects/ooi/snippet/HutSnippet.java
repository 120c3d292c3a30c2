/*
 * Adds a bed count and an open state to the snippet, both read through the Builder.
 */
package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.objects.ooi.OpenState;

/**
 * The short form of a hut, with its beds and whether it is open.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = HutSnippet.Builder.class)
public class HutSnippet extends OoiSnippet {

    /**
     * Read from the key beds; as a primitive int it is 0 when the key is missing, so 0 beds and an
     * unknown count look the same.
     */
    private final int mBedCount;
    /**
     * Unlike the bed count, this may be null when openState is absent.
     */
    private final OpenState mOpenState;

    protected HutSnippet(Builder builder) {
        super(builder);
        this.mBedCount = builder.mBedCount;
        this.mOpenState = builder.mOpenState;
    }

    @JsonProperty("beds")
    public int getBedCount() {
        return mBedCount;
    }

    @JsonProperty("openState")
    public OpenState getOpenState() {
        return mOpenState;
    }

    public static Builder builder() {
        return new Builder();
    }

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder extends OoiSnippet.Builder {

        private int mBedCount;
        private OpenState mOpenState;

        public Builder() {
        }

        /**
         * The setter is named bedCount but binds to the key beds, matching the getter so that a
         * written snippet reads back the same.
         */
        @JsonProperty("beds")
        public Builder bedCount(int bedCount) {
            mBedCount = bedCount;
            return this;
        }

        @JsonProperty("openState")
        public Builder openState(OpenState openState) {
            mOpenState = openState;
            return this;
        }

        @Override
        public HutSnippet build() {
            return new HutSnippet(this);
        }
    }
}
