/*
 * Describes a banner on a user's profile page: an id, a title, body text, an image id, and a
 * button with its label and target address. All six values are plain strings copied from the JSON
 * keys of the same names by Builder, which Jackson fills setter by setter before calling build;
 * unknown keys are skipped. Instances are immutable, and newBuilder gives a builder seeded with
 * the current values for deriving a changed banner.
 */
package com.zendelix.sdk.objects.community.incentives;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * A banner shown on the user's page: what it says and where its button leads.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = ProfileBanner.Builder.class)
public class ProfileBanner {

    private final String mId;
    private final String mTitle;
    private final String mText;
    /**
     * An image id, not image data; it is null when the key is missing.
     */
    private final String mImageId;
    private final String mButtonText;
    /**
     * Kept as given in "buttonUrl": it is neither parsed nor checked, and nothing ties it to
     * mButtonText, so either can be null while the other is set.
     */
    private final String mButtonUrl;

    private ProfileBanner(Builder builder) {
        this.mId = builder.mId;
        this.mTitle = builder.mTitle;
        this.mText = builder.mText;
        this.mImageId = builder.mImageId;
        this.mButtonText = builder.mButtonText;
        this.mButtonUrl = builder.mButtonUrl;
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

    @JsonProperty("imageId")
    public String getImageId() {
        return mImageId;
    }

    @JsonProperty("buttonText")
    public String getButtonText() {
        return mButtonText;
    }

    @JsonProperty("buttonUrl")
    public String getButtonUrl() {
        return mButtonUrl;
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
        private String mImageId;
        private String mButtonText;
        private String mButtonUrl;

        public Builder() {
        }

        /**
         * Copies all six fields from an existing banner; a field added to the class must be added
         * here too, or newBuilder would silently reset it to null.
         */
        public Builder(ProfileBanner copy) {
            mId = copy.getId();
            mTitle = copy.getTitle();
            mText = copy.getText();
            mImageId = copy.getImageId();
            mButtonText = copy.getButtonText();
            mButtonUrl = copy.getButtonUrl();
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

        @JsonProperty("imageId")
        public Builder imageId(String imageId) {
            mImageId = imageId;
            return this;
        }

        @JsonProperty("buttonText")
        public Builder buttonText(String buttonText) {
            mButtonText = buttonText;
            return this;
        }

        @JsonProperty("buttonUrl")
        public Builder buttonUrl(String buttonUrl) {
            mButtonUrl = buttonUrl;
            return this;
        }

        /**
         * Applies no defaults or checks; every unset field stays null.
         */
        public ProfileBanner build() {
            return new ProfileBanner(this);
        }
    }
}
