/*
 * Pairs a content item's id with the address under which it can be shared, as read from JSON
 * through Builder. Jackson fills the keys "id" and "url" and calls build, skipping unknown keys.
 */
package com.zendelix.sdk.objects.community.share;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * A link under which a content item can be shared.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = ShareableObject.Builder.class)
public class ShareableObject {

    private final String mId;
    /**
     * The address string as received from "url", not parsed or checked.
     */
    private final String mUrl;

    private ShareableObject(Builder builder) {
        this.mId = builder.mId;
        this.mUrl = builder.mUrl;
    }

    @JsonProperty("id")
    public String getId() {
        return mId;
    }

    @JsonProperty("url")
    public String getUrl() {
        return mUrl;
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
        private String mUrl;

        public Builder() {
        }

        /**
         * Seeds a new builder with both values of an existing object; newBuilder uses it to derive
         * a changed copy.
         */
        public Builder(ShareableObject copy) {
            mId = copy.getId();
            mUrl = copy.getUrl();
        }

        @JsonProperty("id")
        public Builder id(String id) {
            mId = id;
            return this;
        }

        @JsonProperty("url")
        public Builder url(String url) {
            mUrl = url;
            return this;
        }

        /**
         * Checks nothing, so either value may be null.
         */
        public ShareableObject build() {
            return new ShareableObject(this);
        }
    }
}
