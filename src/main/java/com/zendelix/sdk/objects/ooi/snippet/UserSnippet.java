package com.zendelix.sdk.objects.ooi.snippet;


import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.objects.ooi.RelatedRegion;
import com.zendelix.sdk.objects.ooi.UserStats;

/**
 * The short form of a user, with the counts of their activity.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = UserSnippet.Builder.class)
public class UserSnippet extends OoiSnippet {

    private final UserStats mStats;
    private final RelatedRegion mPrimaryRegion;

    protected UserSnippet(Builder builder) {
        super(builder);
        this.mStats = builder.mStats;
        this.mPrimaryRegion = builder.mPrimaryRegion;
    }

    @JsonProperty("stats")
    public UserStats getStats() {
        return mStats;
    }

    @JsonProperty("primaryRegion")
    public RelatedRegion getPrimaryRegion() {
        return mPrimaryRegion;
    }

    public static Builder builder() {
        return new Builder();
    }

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder extends OoiSnippet.Builder {

        private UserStats mStats;
        private RelatedRegion mPrimaryRegion;

        public Builder() {
        }

        @JsonProperty("stats")
        public Builder stats(UserStats stats) {
            mStats = stats;
            return this;
        }

        @JsonProperty("primaryRegion")
        public Builder primaryRegion(RelatedRegion primaryRegion) {
            mPrimaryRegion = primaryRegion;
            return this;
        }

        @Override
        public UserSnippet build() {
            return new UserSnippet(this);
        }
    }
}
