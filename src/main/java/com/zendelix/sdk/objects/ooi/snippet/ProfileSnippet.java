/*
 * Adds stats and a primary region to the shared snippet fields for profile kinds. Its abstract
 * Builder uses a self type B, so the two extra setters return the concrete subclass builder, which
 * also supplies build().
 */
package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zendelix.sdk.objects.ooi.RelatedRegion;
import com.zendelix.sdk.objects.ooi.UserStats;

/**
 * The short form of a profile (a user or an organization), with the counts of its activity and
 * its home region.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class ProfileSnippet extends OoiSnippet {

    private final UserStats mStats;
    private final RelatedRegion mPrimaryRegion;

    protected ProfileSnippet(Builder<?> builder) {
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

    /**
     * B is the concrete builder. This class carries no JsonPOJOBuilder of its own; the subclass
     * builders do.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public abstract static class Builder<B extends Builder<B>> extends OoiSnippet.Builder {

        private UserStats mStats;
        private RelatedRegion mPrimaryRegion;

        @JsonProperty("stats")
        public B stats(UserStats stats) {
            mStats = stats;
            return self();
        }

        @JsonProperty("primaryRegion")
        public B primaryRegion(RelatedRegion primaryRegion) {
            mPrimaryRegion = primaryRegion;
            return self();
        }

        /**
         * Each concrete builder returns this; stats and primaryRegion rely on it to return type B.
         */
        protected abstract B self();
    }
}
