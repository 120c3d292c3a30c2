package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * The short form of a comment.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = CommentSnippet.Builder.class)
public class CommentSnippet extends OoiSnippet {

    protected CommentSnippet(Builder builder) {
        super(builder);
    }

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder extends OoiSnippet.Builder {

        @Override
        public CommentSnippet build() {
            return new CommentSnippet(this);
        }
    }
}
