/*
 * Holds which of the twelve months a tour is recommended in, one boolean per month, fixed once
 * built. Jackson reads it through the nested Builder, calling the setter whose name matches each
 * JSON key from jan to dec and ignoring other keys. A month missing from the JSON keeps the
 * Builder's default of false. The getters write the same twelve keys back, and newBuilder() copies
 * all twelve flags so one month can be switched without changing this instance.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * The months a tour is recommended in, January to December.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = Season.Builder.class)
public class Season {

    /**
     * Every flag is final and primitive, so a month reads as not recommended unless its key was
     * true. An absent month cannot be told apart from one sent as false.
     */
    private final boolean mJan;
    private final boolean mFeb;
    private final boolean mMar;
    private final boolean mApr;
    private final boolean mMay;
    private final boolean mJun;
    private final boolean mJul;
    private final boolean mAug;
    private final boolean mSep;
    private final boolean mOct;
    private final boolean mNov;
    private final boolean mDec;

    /**
     * Copies the twelve flags one by one. Any field added to the class must also be added here, in
     * the copy constructor, and as a getter and setter with its JSON name, or it will be lost on
     * build or on newBuilder().
     */
    private Season(Builder builder) {
        mJan = builder.mJan;
        mFeb = builder.mFeb;
        mMar = builder.mMar;
        mApr = builder.mApr;
        mMay = builder.mMay;
        mJun = builder.mJun;
        mJul = builder.mJul;
        mAug = builder.mAug;
        mSep = builder.mSep;
        mOct = builder.mOct;
        mNov = builder.mNov;
        mDec = builder.mDec;
    }

    @JsonProperty("jan")
    public boolean isJan() {
        return mJan;
    }

    @JsonProperty("feb")
    public boolean isFeb() {
        return mFeb;
    }

    @JsonProperty("mar")
    public boolean isMar() {
        return mMar;
    }

    @JsonProperty("apr")
    public boolean isApr() {
        return mApr;
    }

    @JsonProperty("may")
    public boolean isMay() {
        return mMay;
    }

    @JsonProperty("jun")
    public boolean isJun() {
        return mJun;
    }

    @JsonProperty("jul")
    public boolean isJul() {
        return mJul;
    }

    @JsonProperty("aug")
    public boolean isAug() {
        return mAug;
    }

    @JsonProperty("sep")
    public boolean isSep() {
        return mSep;
    }

    @JsonProperty("oct")
    public boolean isOct() {
        return mOct;
    }

    @JsonProperty("nov")
    public boolean isNov() {
        return mNov;
    }

    @JsonProperty("dec")
    public boolean isDec() {
        return mDec;
    }

    /**
     * For example, builder().dec(true).jan(true).feb(true).build() gives a season in which only
     * isDec(), isJan() and isFeb() return true and the other nine return false.
     */
    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {

        /**
         * Builder fields start false, which is the value any month keeps when no setter is called
         * for it.
         */
        private boolean mJan;
        private boolean mFeb;
        private boolean mMar;
        private boolean mApr;
        private boolean mMay;
        private boolean mJun;
        private boolean mJul;
        private boolean mAug;
        private boolean mSep;
        private boolean mOct;
        private boolean mNov;
        private boolean mDec;

        public Builder() {
        }

        public Builder(Season copy) {
            mJan = copy.isJan();
            mFeb = copy.isFeb();
            mMar = copy.isMar();
            mApr = copy.isApr();
            mMay = copy.isMay();
            mJun = copy.isJun();
            mJul = copy.isJul();
            mAug = copy.isAug();
            mSep = copy.isSep();
            mOct = copy.isOct();
            mNov = copy.isNov();
            mDec = copy.isDec();
        }

        @JsonProperty("jan")
        public Builder jan(boolean jan) {
            mJan = jan;
            return this;
        }

        @JsonProperty("feb")
        public Builder feb(boolean feb) {
            mFeb = feb;
            return this;
        }

        @JsonProperty("mar")
        public Builder mar(boolean mar) {
            mMar = mar;
            return this;
        }

        @JsonProperty("apr")
        public Builder apr(boolean apr) {
            mApr = apr;
            return this;
        }

        @JsonProperty("may")
        public Builder may(boolean may) {
            mMay = may;
            return this;
        }

        @JsonProperty("jun")
        public Builder jun(boolean jun) {
            mJun = jun;
            return this;
        }

        @JsonProperty("jul")
        public Builder jul(boolean jul) {
            mJul = jul;
            return this;
        }

        @JsonProperty("aug")
        public Builder aug(boolean aug) {
            mAug = aug;
            return this;
        }

        @JsonProperty("sep")
        public Builder sep(boolean sep) {
            mSep = sep;
            return this;
        }

        @JsonProperty("oct")
        public Builder oct(boolean oct) {
            mOct = oct;
            return this;
        }

        @JsonProperty("nov")
        public Builder nov(boolean nov) {
            mNov = nov;
            return this;
        }

        @JsonProperty("dec")
        public Builder dec(boolean dec) {
            mDec = dec;
            return this;
        }

        /**
         * Can be called more than once; each call makes a new Season from the flags set so far,
         * and later setter calls do not change seasons already built.
         */
        public Season build() {
            return new Season(this);
        }
    }
}
