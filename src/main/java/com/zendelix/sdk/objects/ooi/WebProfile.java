/*
 * Holds seven optional profile addresses, one per outside site, read from JSON through the nested
 * Builder. Jackson creates the Builder with its implicit no-argument constructor, calls the setter
 * named by each key it finds and then calls build(), so any site missing from the JSON stays null.
 * Unlike the sibling value classes it has no builder() or newBuilder() method, so code builds one
 * with new WebProfile.Builder() and cannot start from an existing instance.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * The addresses of a user's or organization's profiles on other sites; null where there is none.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = WebProfile.Builder.class)
public class WebProfile {

    private final String mYoutube;
    private final String mFacebook;
    private final String mInstagram;
    private final String mTwitter;
    private final String mGoogle;
    private final String mLinkedIn;
    private final String mXing;

    /**
     * Private, so build() is the only way in; it copies the seven strings as they are, without
     * trimming or checking them.
     */
    private WebProfile(Builder builder) {
        mYoutube = builder.mYoutube;
        mFacebook = builder.mFacebook;
        mInstagram = builder.mInstagram;
        mTwitter = builder.mTwitter;
        mGoogle = builder.mGoogle;
        mLinkedIn = builder.mLinkedIn;
        mXing = builder.mXing;
    }

    @JsonProperty("youtube")
    public String getYoutube() {
        return mYoutube;
    }

    @JsonProperty("facebook")
    public String getFacebook() {
        return mFacebook;
    }

    @JsonProperty("instagram")
    public String getInstagram() {
        return mInstagram;
    }

    @JsonProperty("twitter")
    public String getTwitter() {
        return mTwitter;
    }

    @JsonProperty("google")
    public String getGoogle() {
        return mGoogle;
    }

    /**
     * The key is linkedIn in camel case; under Jackson's default case-sensitive matching, a JSON
     * key spelled linkedin is ignored and leaves this null.
     */
    @JsonProperty("linkedIn")
    public String getLinkedIn() {
        return mLinkedIn;
    }

    @JsonProperty("xing")
    public String getXing() {
        return mXing;
    }

    /**
     * No constructor is declared, so the compiler's public default constructor is the one that
     * Jackson and callers use.
     */
    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        private String mYoutube;
        private String mFacebook;
        private String mInstagram;
        private String mTwitter;
        private String mGoogle;
        private String mLinkedIn;
        private String mXing;

        @JsonProperty("youtube")
        public Builder youtube(String youtube) {
            mYoutube = youtube;
            return this;
        }

        @JsonProperty("facebook")
        public Builder facebook(String facebook) {
            mFacebook = facebook;
            return this;
        }

        @JsonProperty("instagram")
        public Builder instagram(String instagram) {
            mInstagram = instagram;
            return this;
        }

        @JsonProperty("twitter")
        public Builder twitter(String twitter) {
            mTwitter = twitter;
            return this;
        }

        @JsonProperty("google")
        public Builder google(String google) {
            mGoogle = google;
            return this;
        }

        @JsonProperty("linkedIn")
        public Builder linkedIn(String linkedIn) {
            mLinkedIn = linkedIn;
            return this;
        }

        @JsonProperty("xing")
        public Builder xing(String xing) {
            mXing = xing;
            return this;
        }

        /**
         * Each call makes a new object from the builder's current values, so one builder can
         * produce several profiles.
         */
        public WebProfile build() {
            return new WebProfile(this);
        }
    }
}
