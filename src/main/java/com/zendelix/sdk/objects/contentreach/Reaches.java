/*
 * Holds four counts for a content item: teasers shown, detail views, actions and downloads.
 * Jackson fills them through Builder from the keys of the same names and then calls build; unknown
 * keys are skipped. Because they are primitive ints, none of the counts can be null.
 */
package com.zendelix.sdk.objects.contentreach;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * How often a content item was shown, opened, acted on and downloaded.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = Reaches.Builder.class)
public class Reaches {

    /**
     * Stays 0 when the "teasers" key is absent, because the builder's int field starts at 0. The
     * same holds for the other three counts, so a missing count and a real count of 0 cannot be
     * told apart.
     */
    private final int mTeasers;
    private final int mDetails;
    private final int mActions;
    private final int mDownloads;

    private Reaches(Builder builder) {
        this.mTeasers = builder.mTeasers;
        this.mDetails = builder.mDetails;
        this.mActions = builder.mActions;
        this.mDownloads = builder.mDownloads;
    }

    @JsonProperty("teasers")
    public int getTeasers() {
        return mTeasers;
    }

    @JsonProperty("details")
    public int getDetails() {
        return mDetails;
    }

    @JsonProperty("actions")
    public int getActions() {
        return mActions;
    }

    @JsonProperty("downloads")
    public int getDownloads() {
        return mDownloads;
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

        /**
         * Primitive fields with Java's default of 0, which is what build passes on for any count
         * that was never set.
         */
        private int mTeasers;
        private int mDetails;
        private int mActions;
        private int mDownloads;

        public Builder() {
        }

        /**
         * Copies all four counts by value, so changing the new builder never affects the source.
         */
        public Builder(Reaches copy) {
            mTeasers = copy.getTeasers();
            mDetails = copy.getDetails();
            mActions = copy.getActions();
            mDownloads = copy.getDownloads();
        }

        @JsonProperty("teasers")
        public Builder teasers(int teasers) {
            mTeasers = teasers;
            return this;
        }

        @JsonProperty("details")
        public Builder details(int details) {
            mDetails = details;
            return this;
        }

        @JsonProperty("actions")
        public Builder actions(int actions) {
            mActions = actions;
            return this;
        }

        @JsonProperty("downloads")
        public Builder downloads(int downloads) {
            mDownloads = downloads;
            return this;
        }

        public Reaches build() {
            return new Reaches(this);
        }
    }
}
