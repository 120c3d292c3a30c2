/*
 * Holds one title and url pair for the carousel's footer. It is read from JSON through its Builder
 * and written through the getters under title and url. To change one, call newBuilder, set the
 * values, then build.
 */
package com.zendelix.sdk.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * A link in the carousel's footer.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = CarouselFooterLinks.Builder.class)
public class CarouselFooterLinks {

    private final String mTitle;
    private final String mUrl;

    /**
     * Both values are kept as given and may be null; the url is a plain string that is neither
     * parsed nor checked.
     */
    private CarouselFooterLinks(Builder builder) {
        this.mTitle = builder.mTitle;
        this.mUrl = builder.mUrl;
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

    public Builder newBuilder() {
        return new Builder(this);
    }

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {

        private String mTitle;
        private String mUrl;

        public Builder() {
        }

        /**
         * Copies both values, so the new builder starts out equal to the link it came from.
         */
        public Builder(CarouselFooterLinks copy) {
            mTitle = copy.getTitle();
            mUrl = copy.getUrl();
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

        /**
         * No field is required.
         */
        public CarouselFooterLinks build() {
            return new CarouselFooterLinks(this);
        }
    }
}
