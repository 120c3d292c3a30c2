/*
 * Holds two winter flags of a tour, read from JSON through the nested Builder and written back
 * under the same keys. Both are primitive booleans, so a key missing from the JSON reads as false;
 * newBuilder() copies both flags so that one can be changed on a new instance.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * What a tour offers in winter: whether it can be done then, and whether it is cleared
 * (prepared) for winter use.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = WinterInfo.Builder.class)
public class WinterInfo {

    /**
     * The two flags are independent: nothing here stops prepared from being true while
     * winterActivity is false.
     */
    private final boolean mWinterActivity;
    private final boolean mPrepared;

    private WinterInfo(Builder builder) {
        mWinterActivity = builder.mWinterActivity;
        mPrepared = builder.mPrepared;
    }

    @JsonProperty("winterActivity")
    public boolean isWinterActivity() {
        return mWinterActivity;
    }

    /**
     * The JsonProperty fixes the key as prepared, matching the builder's prepared(boolean) setter
     * used when reading.
     */
    @JsonProperty("prepared")
    public boolean isPrepared() {
        return mPrepared;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {

        private boolean mWinterActivity;
        private boolean mPrepared;

        public Builder() {
        }

        public Builder(WinterInfo copy) {
            mWinterActivity = copy.isWinterActivity();
            mPrepared = copy.isPrepared();
        }

        @JsonProperty("winterActivity")
        public Builder winterActivity(boolean winterActivity) {
            mWinterActivity = winterActivity;
            return this;
        }

        @JsonProperty("prepared")
        public Builder prepared(boolean prepared) {
            mPrepared = prepared;
            return this;
        }

        public WinterInfo build() {
            return new WinterInfo(this);
        }
    }
}
