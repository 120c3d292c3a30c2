package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * The whole of a comment.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = Comment.Builder.class)
public class Comment extends OoiDetailed {

    protected Comment(Builder builder) {
        super(builder);
    }

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder extends OoiDetailed.Builder {

        @Override
        public Comment build() {
            return new Comment(this);
        }
    }
}
