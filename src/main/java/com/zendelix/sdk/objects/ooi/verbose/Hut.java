/*
 * A hut item extending OoiDetailed with a bed count, an open state and a list of HutInfo markers.
 * Jackson fills Builder from the keys beds, openState and hutInfo, then build() hands it to the
 * constructor, which replaces a missing hutInfo list with an empty one. hasHutInfo then tests
 * membership in that list.
 */
package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import java.util.List;
import java.util.Collections;
import com.zendelix.sdk.utils.CollectionUtils;
import com.zendelix.sdk.objects.ooi.HutInfo;
import com.zendelix.sdk.objects.ooi.OpenState;

/**
 * The whole of a hut: its beds and whether it is open.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = Hut.Builder.class)
public class Hut extends OoiDetailed {

    private final int mBedCount;
    private final OpenState mOpenState;

    private final List<HutInfo> mHutInfo;

    protected Hut(Builder builder) {
        super(builder);
        this.mHutInfo = builder.mHutInfo != null ? CollectionUtils.safeCopy(builder.mHutInfo) : Collections.emptyList();
        // The builder's int field starts at 0, so a hut whose JSON lacks beds reports 0 beds, the
        // same as a hut with none; openState stays null when absent.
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

    /**
     * What the hut is marked as (an official mountain hut of the alpine club, ...).
     */
    @JsonProperty("hutInfo")
    public List<HutInfo> getHutInfo() {
        return mHutInfo;
    }

    /**
     * Answers through List.contains, which compares by equals; with no hutInfo in the JSON the
     * list is empty and the answer is false for every value.
     */
    public boolean hasHutInfo(HutInfo info) {
        return mHutInfo.contains(info);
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

        private List<HutInfo> mHutInfo;

        public Builder() {
        }

        public Builder(Hut copy) {
            super(copy);
            // Starts from the Hut's values, including its hutInfo list, which is never null, so a
            // rebuilt Hut keeps them until a setter replaces one.
            mHutInfo = copy.getHutInfo();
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

        @JsonProperty("hutInfo")
        public Builder hutInfo(List<HutInfo> hutInfo) {
            mHutInfo = hutInfo;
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
