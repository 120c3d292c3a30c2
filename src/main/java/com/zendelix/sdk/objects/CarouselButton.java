package com.zendelix.sdk.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * A button of the carousel: what it says and where it leads.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = CarouselButton.Builder.class)
public class CarouselButton {

    private final String mTitle;
    private final String mUrl;
    private final String mType;

    private CarouselButton(Builder builder) {
        this.mTitle = builder.mTitle;
        this.mUrl = builder.mUrl;
        this.mType = builder.mType;
    }

    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
    }

    @JsonProperty("url")
    public String getUrl() {
        return mUrl;
    }

    @JsonProperty("type")
    public String getType() {
        return mType;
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
        private String mType;

        public Builder() {
        }

        public Builder(CarouselButton copy) {
            mTitle = copy.getTitle();
            mUrl = copy.getUrl();
            mType = copy.getType();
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

        @JsonProperty("type")
        public Builder type(String type) {
            mType = type;
            return this;
        }

        public CarouselButton build() {
            return new CarouselButton(this);
        }
    }
}
