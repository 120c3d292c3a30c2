/*
 * Holds a signpost location's pole and its reachability type, fixed once built. Jackson reads it
 * through the nested Builder, passing the "pole" and "reachabilityType" JSON values to the setters
 * of the same names and skipping unknown keys. A key left out of the JSON leaves its field null.
 * newBuilder() puts both values into a fresh Builder, so one can be replaced and a new instance
 * built.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.objects.platformdata.PlatformDataObject;

/**
 * What a signpost location holds: its pole and how it can be reached (from the platform's list).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = SignpostInfo.Builder.class)
public class SignpostInfo {

    private final Pole mPole;
    private final PlatformDataObject mReachabilityType;

    private SignpostInfo(Builder builder) {
        mPole = builder.mPole;
        mReachabilityType = builder.mReachabilityType;
    }

    @JsonProperty("pole")
    public Pole getPole() {
        return mPole;
    }

    @JsonProperty("reachabilityType")
    public PlatformDataObject getReachabilityType() {
        return mReachabilityType;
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

        private Pole mPole;
        private PlatformDataObject mReachabilityType;

        public Builder() {
        }

        /**
         * Takes the Pole and PlatformDataObject references as they are, so an instance built from
         * this Builder shares them with the copied one.
         */
        public Builder(SignpostInfo copy) {
            mPole = copy.getPole();
            mReachabilityType = copy.getReachabilityType();
        }

        @JsonProperty("pole")
        public Builder pole(Pole pole) {
            mPole = pole;
            return this;
        }

        @JsonProperty("reachabilityType")
        public Builder reachabilityType(PlatformDataObject reachabilityType) {
            mReachabilityType = reachabilityType;
            return this;
        }

        public SignpostInfo build() {
            return new SignpostInfo(this);
        }
    }
}
