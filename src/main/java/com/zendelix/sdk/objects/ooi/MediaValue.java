/*
 * Holds three optional strings for a media entry, the URL among them, in an immutable value that
 * Jackson both reads and writes. Reading goes through the nested Builder: Jackson calls the
 * unprefixed setters for the JSON keys it finds and then build(), and both classes skip unknown
 * keys. Writing uses the annotated getters, so the same three keys round-trip.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * A media file offered for a choice, such as the music of a flight video: its name and title.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = MediaValue.Builder.class)
public class MediaValue {

    /**
     * Any of the three fields may be null, because neither the builder nor the constructor checks
     * them.
     */
    private final String mName;
    private final String mTitle;
    private final String mUrl;

    private MediaValue(Builder builder) {
        this.mName = builder.mName;
        this.mTitle = builder.mTitle;
        this.mUrl = builder.mUrl;
    }

    @JsonProperty("name")
    public String getName() {
        return mName;
    }

    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
    }

    @JsonProperty("url")
    public String getUrl() {
        return mUrl;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Starts a builder that holds this instance's values, so one field can be changed and a new
     * instance built while this one stays as it is.
     */
    public Builder newBuilder() {
        return new Builder(this);
    }

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {

        private String mName;
        private String mTitle;
        private String mUrl;

        public Builder() {
        }

        public Builder(MediaValue copy) {
            mName = copy.getName();
            mTitle = copy.getTitle();
            mUrl = copy.getUrl();
        }

        @JsonProperty("name")
        public Builder name(String name) {
            mName = name;
            return this;
        }

        @JsonProperty("title")
        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        @JsonProperty("url")
        public Builder url(String url) {
            mUrl = url;
            return this;
        }

        public MediaValue build() {
            return new MediaValue(this);
        }
    }
}
