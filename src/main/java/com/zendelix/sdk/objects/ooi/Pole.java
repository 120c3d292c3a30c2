/*
 * Describes a pole as two whole numbers and three platform data references, in an immutable value
 * built through the nested Builder. Jackson reads the five keys through the Builder's unprefixed
 * setters and build(), skipping unknown keys. It writes them through the annotated getters.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.objects.platformdata.PlatformDataObject;

/**
 * The pole a signpost hangs on: its diameter and length (cm) and its kind, mounting and footing
 * (from the platform's lists).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = Pole.Builder.class)
public class Pole {

    /**
     * These are primitive ints, so a key absent from the JSON, or a setter never called, leaves 0,
     * which reads the same as a measured zero.
     */
    private final int mDiameter;
    private final int mLength;
    /**
     * Each of the three platform data references may be null, since nothing here requires them.
     * The copy constructor and build hand them on as the same objects.
     */
    private final PlatformDataObject mPoleType;
    private final PlatformDataObject mMountingType;
    private final PlatformDataObject mFootingType;

    private Pole(Builder builder) {
        mDiameter = builder.mDiameter;
        mLength = builder.mLength;
        mPoleType = builder.mPoleType;
        mMountingType = builder.mMountingType;
        mFootingType = builder.mFootingType;
    }

    @JsonProperty("diameter")
    public int getDiameter() {
        return mDiameter;
    }

    @JsonProperty("length")
    public int getLength() {
        return mLength;
    }

    @JsonProperty("poleType")
    public PlatformDataObject getPoleType() {
        return mPoleType;
    }

    @JsonProperty("mountingType")
    public PlatformDataObject getMountingType() {
        return mMountingType;
    }

    @JsonProperty("footingType")
    public PlatformDataObject getFootingType() {
        return mFootingType;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * withPrefix = "" lets Jackson use diameter(), length() and the other unprefixed methods as
     * setters for the keys of the same names.
     */
    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {

        private int mDiameter;
        private int mLength;
        private PlatformDataObject mPoleType;
        private PlatformDataObject mMountingType;
        private PlatformDataObject mFootingType;

        public Builder() {
        }

        /**
         * Copies all five values, so newBuilder().length(250).build() gives a pole that differs
         * from this one only in its length of 250.
         */
        public Builder(Pole copy) {
            mDiameter = copy.getDiameter();
            mLength = copy.getLength();
            mPoleType = copy.getPoleType();
            mMountingType = copy.getMountingType();
            mFootingType = copy.getFootingType();
        }

        @JsonProperty("diameter")
        public Builder diameter(int diameter) {
            mDiameter = diameter;
            return this;
        }

        @JsonProperty("length")
        public Builder length(int length) {
            mLength = length;
            return this;
        }

        @JsonProperty("poleType")
        public Builder poleType(PlatformDataObject poleType) {
            mPoleType = poleType;
            return this;
        }

        @JsonProperty("mountingType")
        public Builder mountingType(PlatformDataObject mountingType) {
            mMountingType = mountingType;
            return this;
        }

        @JsonProperty("footingType")
        public Builder footingType(PlatformDataObject footingType) {
            mFootingType = footingType;
            return this;
        }

        /**
         * No check runs here, so any combination of values, including none set, gives a pole.
         */
        public Pole build() {
            return new Pole(this);
        }
    }
}
