/*
 * Holds one panel of the carousel: its id, title, text, a content id and an image known only by
 * its id. Jackson reads it through the Builder and writes it through the getters under the same
 * keys. newBuilder copies all five values for changes. No field gets a default, so each may be
 * null.
 */
package com.zendelix.sdk.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * One panel of the carousel.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = CarouselPanel.Builder.class)
public class CarouselPanel {

    private final String mId;
    private final String mTitle;
    private final String mText;
    private final String mContentId;
    /**
     * The image is held as an IdObject, so only its id is known here.
     */
    private final IdObject mImage;

    /**
     * Values pass through unchanged; no field is checked or defaulted.
     */
    private CarouselPanel(Builder builder) {
        this.mId = builder.mId;
        this.mTitle = builder.mTitle;
        this.mText = builder.mText;
        this.mContentId = builder.mContentId;
        this.mImage = builder.mImage;
    }

    @JsonProperty("id")
    public String getId() {
        return mId;
    }

    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
    }

    @JsonProperty("text")
    public String getText() {
        return mText;
    }

    @JsonProperty("contentId")
    public String getContentId() {
        return mContentId;
    }

    @JsonProperty("image")
    public IdObject getImage() {
        return mImage;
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
        private String mTitle;
        private String mText;
        private String mContentId;
        private IdObject mImage;

        public Builder() {
        }

        /**
         * The copy reuses the same IdObject; its id is final, so sharing it lets neither panel
         * change the other.
         */
        public Builder(CarouselPanel copy) {
            mId = copy.getId();
            mTitle = copy.getTitle();
            mText = copy.getText();
            mContentId = copy.getContentId();
            mImage = copy.getImage();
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

        @JsonProperty("text")
        public Builder text(String text) {
            mText = text;
            return this;
        }

        @JsonProperty("contentId")
        public Builder contentId(String contentId) {
            mContentId = contentId;
            return this;
        }

        @JsonProperty("image")
        public Builder image(IdObject image) {
            mImage = image;
            return this;
        }

        /**
         * Builds even with nothing set.
         */
        public CarouselPanel build() {
            return new CarouselPanel(this);
        }
    }
}
