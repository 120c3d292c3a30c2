/*
 * Reports the reach of one content item: its id, a Reaches object with the view counts, and its
 * ranking. Jackson builds it via Builder from the keys "id", "reaches" and "ranking", ignoring
 * other keys. The nested Reaches is read through its own builder.
 */
package com.zendelix.sdk.objects.contentreach;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * How far a content item reached: the counts of its views, and its rank among the items of its kind.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = ContentReachReport.Builder.class)
public class ContentReachReport {

    private final String mId;
    /**
     * Null when the "reaches" key is absent, unlike the counts inside it, which fall back to 0.
     */
    private final Reaches mReaches;
    /**
     * A boxed Integer, so a missing "ranking" key leaves null, which differs from a ranking of 0;
     * unboxing it to int without a null check throws NullPointerException.
     */
    private final Integer mRanking;

    private ContentReachReport(Builder builder) {
        this.mId = builder.mId;
        this.mReaches = builder.mReaches;
        this.mRanking = builder.mRanking;
    }

    @JsonProperty("id")
    public String getId() {
        return mId;
    }

    @JsonProperty("reaches")
    public Reaches getReaches() {
        return mReaches;
    }

    @JsonProperty("ranking")
    public Integer getRanking() {
        return mRanking;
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

        private String mId;
        private Reaches mReaches;
        private Integer mRanking;

        public Builder() {
        }

        /**
         * Shares the same Reaches instance with the source report rather than copying it.
         */
        public Builder(ContentReachReport copy) {
            mId = copy.getId();
            mReaches = copy.getReaches();
            mRanking = copy.getRanking();
        }

        @JsonProperty("id")
        public Builder id(String id) {
            mId = id;
            return this;
        }

        @JsonProperty("reaches")
        public Builder reaches(Reaches reaches) {
            mReaches = reaches;
            return this;
        }

        @JsonProperty("ranking")
        public Builder ranking(Integer ranking) {
            mRanking = ranking;
            return this;
        }

        public ContentReachReport build() {
            return new ContentReachReport(this);
        }
    }
}
