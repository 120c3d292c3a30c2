/*
 * Holds nine immutable activity counters of a user or organization, read from JSON and written
 * back under the same keys. Jackson builds it through the nested Builder: it creates a Builder
 * with the no-argument constructor, calls the unprefixed setter named by each JSON key, and then
 * calls build(), which copies every counter into the final fields. Because the getters carry the
 * same key names, writing an instance out gives back the keys it was read from. Code can also
 * start from builder(), or take an existing instance through newBuilder(), change a few counts and
 * build a new object.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * Counts of a user's (or an organization's) community activity.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = UserStats.Builder.class)
public class UserStats {

    /**
     * Each counter is a primitive int, so a key missing from the JSON leaves it at 0, and a zero
     * count cannot be told apart from one the server never sent.
     */
    private final int mPublishedToursCount;
    private final int mFollowersCount;
    private final int mFollowingCount;
    private final int mActiveAuthorsCount;
    private final int mPublishedListsCount;
    private final int mPublishedConditionsCount;
    private final int mPublishedLodgingsCount;
    private final int mPublishedHutsCount;
    private final int mPublishedPoisCount;

    /**
     * Private, so instances come only from Builder.build(); the builder's values are read once
     * here, and later setter calls on the same builder do not change this object.
     */
    private UserStats(Builder builder) {
        this.mPublishedToursCount = builder.mPublishedToursCount;
        this.mFollowersCount = builder.mFollowersCount;
        this.mFollowingCount = builder.mFollowingCount;
        this.mActiveAuthorsCount = builder.mActiveAuthorsCount;
        this.mPublishedListsCount = builder.mPublishedListsCount;
        this.mPublishedConditionsCount = builder.mPublishedConditionsCount;
        this.mPublishedLodgingsCount = builder.mPublishedLodgingsCount;
        this.mPublishedHutsCount = builder.mPublishedHutsCount;
        this.mPublishedPoisCount = builder.mPublishedPoisCount;
    }

    @JsonProperty("publishedToursCount")
    public int getPublishedToursCount() {
        return mPublishedToursCount;
    }

    @JsonProperty("followersCount")
    public int getFollowersCount() {
        return mFollowersCount;
    }

    @JsonProperty("followingCount")
    public int getFollowingCount() {
        return mFollowingCount;
    }

    @JsonProperty("activeAuthorsCount")
    public int getActiveAuthorsCount() {
        return mActiveAuthorsCount;
    }

    @JsonProperty("publishedListsCount")
    public int getPublishedListsCount() {
        return mPublishedListsCount;
    }

    @JsonProperty("publishedConditionsCount")
    public int getPublishedConditionsCount() {
        return mPublishedConditionsCount;
    }

    @JsonProperty("publishedLodgingsCount")
    public int getPublishedLodgingsCount() {
        return mPublishedLodgingsCount;
    }

    @JsonProperty("publishedHutsCount")
    public int getPublishedHutsCount() {
        return mPublishedHutsCount;
    }

    @JsonProperty("publishedPoisCount")
    public int getPublishedPoisCount() {
        return mPublishedPoisCount;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Starts a builder pre-filled with this object's counts; for example
     * stats.newBuilder().followersCount(6).build() gives a new object that differs only in
     * followers and leaves stats untouched.
     */
    public Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * An empty prefix lets Jackson match a key such as followersCount to the method
     * followersCount(int) rather than looking for setFollowersCount; unknown keys are skipped
     * instead of failing.
     */
    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {

        private int mPublishedToursCount;
        private int mFollowersCount;
        private int mFollowingCount;
        private int mActiveAuthorsCount;
        private int mPublishedListsCount;
        private int mPublishedConditionsCount;
        private int mPublishedLodgingsCount;
        private int mPublishedHutsCount;
        private int mPublishedPoisCount;

        /**
         * Used by Jackson and by builder(); every count starts at 0.
         */
        public Builder() {
        }

        /**
         * Copies through the public getters, so the new builder and the source object share no
         * state.
         */
        public Builder(UserStats copy) {
            mPublishedToursCount = copy.getPublishedToursCount();
            mFollowersCount = copy.getFollowersCount();
            mFollowingCount = copy.getFollowingCount();
            mActiveAuthorsCount = copy.getActiveAuthorsCount();
            mPublishedListsCount = copy.getPublishedListsCount();
            mPublishedConditionsCount = copy.getPublishedConditionsCount();
            mPublishedLodgingsCount = copy.getPublishedLodgingsCount();
            mPublishedHutsCount = copy.getPublishedHutsCount();
            mPublishedPoisCount = copy.getPublishedPoisCount();
        }

        @JsonProperty("publishedToursCount")
        public Builder publishedToursCount(int publishedToursCount) {
            mPublishedToursCount = publishedToursCount;
            return this;
        }

        @JsonProperty("followersCount")
        public Builder followersCount(int followersCount) {
            mFollowersCount = followersCount;
            return this;
        }

        @JsonProperty("followingCount")
        public Builder followingCount(int followingCount) {
            mFollowingCount = followingCount;
            return this;
        }

        @JsonProperty("activeAuthorsCount")
        public Builder activeAuthorsCount(int activeAuthorsCount) {
            mActiveAuthorsCount = activeAuthorsCount;
            return this;
        }

        @JsonProperty("publishedListsCount")
        public Builder publishedListsCount(int publishedListsCount) {
            mPublishedListsCount = publishedListsCount;
            return this;
        }

        @JsonProperty("publishedConditionsCount")
        public Builder publishedConditionsCount(int publishedConditionsCount) {
            mPublishedConditionsCount = publishedConditionsCount;
            return this;
        }

        @JsonProperty("publishedLodgingsCount")
        public Builder publishedLodgingsCount(int publishedLodgingsCount) {
            mPublishedLodgingsCount = publishedLodgingsCount;
            return this;
        }

        @JsonProperty("publishedHutsCount")
        public Builder publishedHutsCount(int publishedHutsCount) {
            mPublishedHutsCount = publishedHutsCount;
            return this;
        }

        @JsonProperty("publishedPoisCount")
        public Builder publishedPoisCount(int publishedPoisCount) {
            mPublishedPoisCount = publishedPoisCount;
            return this;
        }

        /**
         * Can be called more than once; each call makes a separate immutable object from the
         * builder's current counts.
         */
        public UserStats build() {
            return new UserStats(this);
        }
    }
}
