/*
 * Describes a usage licence by id, full title, short title and URL. Jackson reads it through the
 * Builder, mapping the JSON key short to shortTitle, and the annotated getters write the same keys
 * back, so reading and writing keeps the key names. Code builds a licence with builder(), or makes
 * a changed copy with newBuilder(), which loads all four current values.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.objects.Identifiable;
/**
 * The licence under which an image or text may be used.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = License.Builder.class)
public class License implements Identifiable {

    private final String mId;
    private final String mTitle;
    private final String mShortTitle;
    private final String mUrl;

    private License(Builder builder) {
        this.mId = builder.mId;
        this.mTitle = builder.mTitle;
        this.mShortTitle = builder.mShortTitle;
        this.mUrl = builder.mUrl;
    }

    /**
     * Serves both as the JSON id and as the Identifiable id.
     */
    @JsonProperty("id")
    public String getId() {
        return mId;
    }

    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
    }

    /**
     * Written under the key short, not shortTitle, matching what the builder reads.
     */
    @JsonProperty("short")
    public String getShortTitle() {
        return mShortTitle;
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

        /**
         * Fields that are never set stay null and pass to the licence as null.
         */
        private String mId;
        private String mTitle;
        private String mShortTitle;
        private String mUrl;

        public Builder() {
        }

        /**
         * Copies every field, so a copy built without further changes matches the original field
         * by field.
         */
        public Builder(License copy) {
            mId = copy.getId();
            mTitle = copy.getTitle();
            mShortTitle = copy.getShortTitle();
            mUrl = copy.getUrl();
        }

        @JsonProperty("id")
        public Builder id(String id) {
            mId = id;
            return this;
        }

        @JsonProperty("title")
        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        @JsonProperty("short")
        public Builder shortTitle(String shortTitle) {
            mShortTitle = shortTitle;
            return this;
        }

        @JsonProperty("url")
        public Builder url(String url) {
            mUrl = url;
            return this;
        }

        public License build() {
            return new License(this);
        }
    }
}
