/*
 * Holds four whole-number scores in an immutable value. Jackson reads it through the nested
 * Builder and writes it through the annotated getters, under the same four keys.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * How demanding and rewarding a tour is, each from 1 (least) to 6 (most); 0 when not rated.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = RatingInfo.Builder.class)
public class RatingInfo {

    /**
     * These are primitive ints, so a score missing from the JSON stays 0, the value the class
     * comment gives for not rated.
     */
    private final int mStamina;
    private final int mTechnique;
    private final int mExperience;
    private final int mLandscape;

    private RatingInfo(Builder builder) {
        mStamina = builder.mStamina;
        mTechnique = builder.mTechnique;
        mExperience = builder.mExperience;
        mLandscape = builder.mLandscape;
    }

    @JsonProperty("stamina")
    public int getStamina() {
        return mStamina;
    }

    @JsonProperty("technique")
    public int getTechnique() {
        return mTechnique;
    }

    @JsonProperty("experience")
    public int getExperience() {
        return mExperience;
    }

    @JsonProperty("landscape")
    public int getLandscape() {
        return mLandscape;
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

        private int mStamina;
        private int mTechnique;
        private int mExperience;
        private int mLandscape;

        public Builder() {
        }

        /**
         * Copies all four scores, so info.newBuilder().landscape(5).build() differs from this one
         * only in a landscape of 5.
         */
        public Builder(RatingInfo copy) {
            mStamina = copy.getStamina();
            mTechnique = copy.getTechnique();
            mExperience = copy.getExperience();
            mLandscape = copy.getLandscape();
        }

        /**
         * Stores any int as given, and build keeps it, so a score of 7 passed here stays 7.
         */
        @JsonProperty("stamina")
        public Builder stamina(int stamina) {
            mStamina = stamina;
            return this;
        }

        @JsonProperty("technique")
        public Builder technique(int technique) {
            mTechnique = technique;
            return this;
        }

        @JsonProperty("experience")
        public Builder experience(int experience) {
            mExperience = experience;
            return this;
        }

        @JsonProperty("landscape")
        public Builder landscape(int landscape) {
            mLandscape = landscape;
            return this;
        }

        /**
         * Builds a new instance from the builder's current scores each time it is called, so the
         * builder can be changed and reused.
         */
        public RatingInfo build() {
            return new RatingInfo(this);
        }
    }
}
