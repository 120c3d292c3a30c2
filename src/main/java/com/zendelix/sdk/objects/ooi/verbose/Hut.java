package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.objects.ooi.OpenState;

/**
 * The whole of a hut: its beds and whether it is open.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = Hut.Builder.class)
public class Hut extends OoiDetailed {

    private final int mBedCount;
    private final OpenState mOpenState;

    protected Hut(Builder builder) {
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

    public Builder newBuilder() {
        return new Builder(this);
    }

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder extends OoiDetailedBuilder<Hut.Builder, Hut> {

        private int mBedCount;
        private OpenState mOpenState;

        public Builder() {
        }

        public Builder(Hut copy) {
            super(copy);
            mBedCount = copy.getBedCount();
            mOpenState = copy.getOpenState();
        }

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
        protected Builder self() {
            return this;
        }

        @Override
        public Hut build() {
            return new Hut(this);
        }
    }
}
