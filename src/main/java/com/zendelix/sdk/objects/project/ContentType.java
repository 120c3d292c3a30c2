/*
 * Holds a content kind's type key with its singular and plural titles, read from JSON through the
 * nested Builder. The builder's setters have no prefix, so Jackson sends "type", "title" and
 * "pluralTitle" to the like-named methods and then calls build(); unknown properties are skipped.
 * newBuilder() returns a builder holding all three values, for making a changed copy.
 */
package com.zendelix.sdk.objects.project;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * A kind of content the project offers, with its names.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = ContentType.Builder.class)
public class ContentType {

    /**
     * Kept as a raw string, not an enum, so any type value the server sends is kept as it came.
     */
    private final String mType;
    private final String mTitle;
    private final String mPluralTitle;

    /**
     * Private, so instances only come from Builder.build(); any value never set stays null.
     */
    private ContentType(Builder builder) {
        this.mType = builder.mType;
        this.mTitle = builder.mTitle;
        this.mPluralTitle = builder.mPluralTitle;
    }

    @JsonProperty("type")
    public String getType() {
        return mType;
    }

    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
    }

    @JsonProperty("pluralTitle")
    public String getPluralTitle() {
        return mPluralTitle;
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

        private String mType;
        private String mTitle;
        private String mPluralTitle;

        public Builder() {
        }

        /**
         * Copies all three values so a caller can change one and keep the rest.
         */
        public Builder(ContentType copy) {
            mType = copy.getType();
            mTitle = copy.getTitle();
            mPluralTitle = copy.getPluralTitle();
        }

        @JsonProperty("type")
        public Builder type(String type) {
            mType = type;
            return this;
        }

        @JsonProperty("title")
        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        @JsonProperty("pluralTitle")
        public Builder pluralTitle(String pluralTitle) {
            mPluralTitle = pluralTitle;
            return this;
        }

        public ContentType build() {
            return new ContentType(this);
        }
    }
}
