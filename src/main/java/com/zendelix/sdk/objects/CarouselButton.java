/*
 * Holds one button of the carousel, read from JSON through its Builder and written through its
 * getters. An optional Subscription names the product behind the button. The constructor passes
 * each builder value through unchanged, so every field but highlighted may be null. newBuilder
 * copies all six values into a new Builder for changes.
 */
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
    /**
     * The type comes as free text from the server; nothing here limits its values.
     */
    private final String mType;
    private final Subscription mSubscription;
    /**
     * A primitive, so a button whose JSON has no highlighted key is not highlighted.
     */
    private final boolean mHighlighted;
    private final String mButtonText;

    /**
     * The product a paywall button sells: its id and name.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Subscription {

        private final String mId;
        private final String mTitle;

        /**
         * Jackson builds the subscription through this constructor; a missing id or title comes in
         * as null, and keys other than these two are ignored.
         */
        @com.fasterxml.jackson.annotation.JsonCreator
        public Subscription(@JsonProperty("id") String id, @JsonProperty("title") String title) {
            mId = id;
            mTitle = title;
        }

        @JsonProperty("id")
        public String getId() {
            return mId;
        }

        @JsonProperty("title")
        public String getTitle() {
            return mTitle;
        }
    }

    /**
     * No defaults are applied, unlike in Carousel, so a missing title, url, type, subscription or
     * button text stays null.
     */
    private CarouselButton(Builder builder) {
        this.mTitle = builder.mTitle;
        this.mUrl = builder.mUrl;
        this.mType = builder.mType;
        this.mSubscription = builder.mSubscription;
        this.mHighlighted = builder.mHighlighted;
        this.mButtonText = builder.mButtonText;
    }

    @JsonProperty("subscription")
    public Subscription getSubscription() {
        return mSubscription;
    }

    @JsonProperty("highlighted")
    public boolean isHighlighted() {
        return mHighlighted;
    }

    /**
     * The button's text from the server (the price as the server knows it).
     */
    @JsonProperty("buttonText")
    public String getButtonText() {
        return mButtonText;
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
        private Subscription mSubscription;
        /**
         * Stays false unless highlighted(true) is called or the JSON sets it.
         */
        private boolean mHighlighted;
        private String mButtonText;

        public Builder() {
        }

        /**
         * The same Subscription object is reused, not duplicated; its fields are final, so neither
         * button can change it for the other.
         */
        public Builder(CarouselButton copy) {
            mTitle = copy.getTitle();
            mUrl = copy.getUrl();
            mType = copy.getType();
            mSubscription = copy.getSubscription();
            mHighlighted = copy.isHighlighted();
            mButtonText = copy.getButtonText();
        }

        @JsonProperty("subscription")
        public Builder subscription(Subscription subscription) {
            mSubscription = subscription;
            return this;
        }

        @JsonProperty("highlighted")
        public Builder highlighted(boolean highlighted) {
            mHighlighted = highlighted;
            return this;
        }

        @JsonProperty("buttonText")
        public Builder buttonText(String buttonText) {
            mButtonText = buttonText;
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

        @JsonProperty("type")
        public Builder type(String type) {
            mType = type;
            return this;
        }

        /**
         * Builds without checks; a button with no url or title is accepted.
         */
        public CarouselButton build() {
            return new CarouselButton(this);
        }
    }
}
