/*
 * Models a comment that may also be a review: it refers to another item and can carry a rating and
 * a numeric assessment. Values reach it only through the nested Builder, either set by hand or by
 * Jackson while reading JSON, and are then held unchanged; newBuilder() starts from an existing
 * comment's values.
 */
package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.objects.ooi.Rating;
import com.zendelix.sdk.objects.ooi.RelatedOoi;

/**
 * The whole of a comment: the item it is about, its rating and assessment (stars, 0 to 5) where it
 * is a review, and the day the author experienced what it tells of.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = Comment.Builder.class)
public class Comment extends OoiDetailed {

    private final RelatedOoi mReference;
    private final Rating mRating;
    /**
     * A boxed Double, so an absent assessment stays null and can be told apart from a real score
     * of zero.
     */
    private final Double mAssessment;
    /**
     * Kept as the raw string received; this class does not parse it.
     */
    private final String mExperiencedAt;

    protected Comment(Builder builder) {
        super(builder);
        this.mReference = builder.mReference;
        this.mRating = builder.mRating;
        this.mAssessment = builder.mAssessment;
        this.mExperiencedAt = builder.mExperiencedAt;
    }

    @JsonProperty("reference")
    public RelatedOoi getReference() {
        return mReference;
    }

    @JsonProperty("rating")
    public Rating getRating() {
        return mRating;
    }

    @JsonProperty("assessment")
    public Double getAssessment() {
        return mAssessment;
    }

    @JsonProperty("experiencedAt")
    public String getExperiencedAt() {
        return mExperiencedAt;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * An empty withPrefix lets Jackson call reference(...), rating(...), assessment(...) and
     * experiencedAt(...) for the JSON properties of those names, and unknown properties are
     * ignored.
     */
    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder extends OoiDetailedBuilder<Comment.Builder, Comment> {

        private RelatedOoi mReference;
        private Rating mRating;
        private Double mAssessment;
        private String mExperiencedAt;

        public Builder() {
        }

        /**
         * Takes each value through the getters; since none of them transforms its field, the copy
         * builds a comment holding the same references.
         */
        public Builder(Comment copy) {
            super(copy);
            mReference = copy.getReference();
            mRating = copy.getRating();
            mAssessment = copy.getAssessment();
            mExperiencedAt = copy.getExperiencedAt();
        }

        @JsonProperty("reference")
        public Builder reference(RelatedOoi reference) {
            mReference = reference;
            return this;
        }

        @JsonProperty("rating")
        public Builder rating(Rating rating) {
            mRating = rating;
            return this;
        }

        @JsonProperty("assessment")
        public Builder assessment(Double assessment) {
            mAssessment = assessment;
            return this;
        }

        @JsonProperty("experiencedAt")
        public Builder experiencedAt(String experiencedAt) {
            mExperiencedAt = experiencedAt;
            return this;
        }

        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public Comment build() {
            return new Comment(this);
        }
    }
}
