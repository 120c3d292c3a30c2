/*
 * Adds to the snippet the item a comment refers to and an optional numeric assessment, both read
 * through the Builder.
 */
package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.objects.ooi.RelatedOoi;

/**
 * The short form of a comment: the item it is about and, for a review, its assessment (stars).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = CommentSnippet.Builder.class)
public class CommentSnippet extends OoiSnippet {

    /**
     * Named mFor and getFor in Java, but read and written under the JSON key reference, which the
     * builder method also uses.
     */
    private final RelatedOoi mFor;
    /**
     * A boxed Double, so a comment with no assessment key keeps null here, which is distinct from
     * a rating of 0.0.
     */
    private final Double mAssessment;

    protected CommentSnippet(Builder builder) {
        super(builder);
        this.mFor = builder.mFor;
        this.mAssessment = builder.mAssessment;
    }

    @JsonProperty("reference")
    public RelatedOoi getFor() {
        return mFor;
    }

    @JsonProperty("assessment")
    public Double getAssessment() {
        return mAssessment;
    }

    /**
     * There is no static builder() factory; Jackson and callers use the implicit default
     * constructor.
     */
    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder extends OoiSnippet.Builder {

        private RelatedOoi mFor;
        private Double mAssessment;

        @JsonProperty("reference")
        public Builder reference(RelatedOoi reference) {
            mFor = reference;
            return this;
        }

        @JsonProperty("assessment")
        public Builder assessment(Double assessment) {
            mAssessment = assessment;
            return this;
        }

        @Override
        public CommentSnippet build() {
            return new CommentSnippet(this);
        }
    }
}
