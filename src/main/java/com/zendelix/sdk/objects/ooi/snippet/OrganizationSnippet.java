package com.zendelix.sdk.objects.ooi.snippet;


import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.objects.ooi.RelatedRegion;
import com.zendelix.sdk.objects.ooi.UserStats;

/**
 * The short form of an organization, with the counts of its content.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = OrganizationSnippet.Builder.class)
public class OrganizationSnippet extends OoiSnippet {

    private final UserStats mStats;
    private final RelatedRegion mPrimaryRegion;

    protected OrganizationSnippet(Builder builder) {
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
        public OrganizationSnippet build() {
            return new OrganizationSnippet(this);
        }
    }
}
