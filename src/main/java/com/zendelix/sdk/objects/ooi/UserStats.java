package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * Counts of a user's community activity.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = UserStats.Builder.class)
public class UserStats {

    private final int mPublishedToursCount;
    private final int mFollowersCount;
    private final int mFollowingCount;
    private final int mActiveAuthorsCount;

    private UserStats(Builder builder) {
        this.mPublishedToursCount = builder.mPublishedToursCount;
        this.mFollowersCount = builder.mFollowersCount;
        this.mFollowingCount = builder.mFollowingCount;
        this.mActiveAuthorsCount = builder.mActiveAuthorsCount;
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

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {

        private int mPublishedToursCount;
        private int mFollowersCount;
        private int mFollowingCount;
        private int mActiveAuthorsCount;

        public Builder() {
        }

        public Builder(UserStats copy) {
            mPublishedToursCount = copy.getPublishedToursCount();
            mFollowersCount = copy.getFollowersCount();
            mFollowingCount = copy.getFollowingCount();
            mActiveAuthorsCount = copy.getActiveAuthorsCount();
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

        public UserStats build() {
            return new UserStats(this);
        }
    }
}
