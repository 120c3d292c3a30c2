/*
 * Represents one feed entry: an id, a type string, the OoiSnippet it is about and its creation
 * time. Jackson reads it through Builder from the keys "id", "type", "content" and "createdAt",
 * ignoring unknown ones, and then calls build. It offers no builder() factory or newBuilder, so
 * code builds it with new FeedItem.Builder(), whose implicit constructor is public.
 */
package com.zendelix.sdk.objects.feed;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.objects.Identifiable;
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet;

import java.util.Date;

/**
 * One entry of a feed: something that happened (its type, for example "activity"), the content it
 * is about and when it happened.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = FeedItem.Builder.class)
public class FeedItem implements Identifiable {

    private final String mId;
    /**
     * Free text from the "type" key; it is not checked against any fixed set, so callers must
     * handle values they do not know.
     */
    private final String mType;
    private final OoiSnippet mContent;
    /**
     * Converted by Jackson from the "createdAt" value into a Date; null when the key is missing.
     */
    private final Date mCreatedAt;

    private FeedItem(Builder builder) {
        this.mId = builder.mId;
        this.mType = builder.mType;
        this.mContent = builder.mContent;
        this.mCreatedAt = builder.mCreatedAt;
    }

    @Override
    public String getId() {
        return mId;
    }

    public String getType() {
        return mType;
    }

    public OoiSnippet getContent() {
        return mContent;
    }

    public Date getCreatedAt() {
        return mCreatedAt;
    }

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {

        private String mId;
        private String mType;
        private OoiSnippet mContent;
        private Date mCreatedAt;

        @JsonProperty("id")
        public Builder id(String id) {
            mId = id;
            return this;
        }

        @JsonProperty("type")
        public Builder type(String type) {
            mType = type;
            return this;
        }

        @JsonProperty("content")
        public Builder content(OoiSnippet content) {
            mContent = content;
            return this;
        }

        @JsonProperty("createdAt")
        public Builder createdAt(Date createdAt) {
            mCreatedAt = createdAt;
            return this;
        }

        /**
         * No field is checked, so an entry may lack its content or its time.
         */
        public FeedItem build() {
            return new FeedItem(this);
        }
    }
}
