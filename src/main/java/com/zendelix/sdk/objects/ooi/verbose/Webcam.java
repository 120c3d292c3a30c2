/*
 * Holds a webcam's embed URL on top of the detailed-object fields inherited from OoiDetailed.
 * Jackson builds it by calling the builder's embedUrl() and then build(), and newBuilder() copies
 * an existing webcam into a new Builder so a changed copy can be built.
 */
package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * The whole of a webcam and the page of its embedded player.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = Webcam.Builder.class)
public class Webcam extends OoiDetailed {

    /**
     * Stored as the string received; nothing here checks its form, and it is null when the JSON
     * has no embedUrl.
     */
    private final String mEmbedUrl;

    protected Webcam(Builder builder) {
        super(builder);
        this.mEmbedUrl = builder.mEmbedUrl;
    }

    @JsonProperty("embedUrl")
    public String getEmbedUrl() {
        return mEmbedUrl;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder extends OoiDetailedBuilder<Webcam.Builder, Webcam> {

        private String mEmbedUrl;

        public Builder() {
        }

        public Builder(Webcam copy) {
            super(copy);
            // super(copy) runs first so the inherited fields are carried over before the embed
            // URL.
            mEmbedUrl = copy.getEmbedUrl();
        }

        @JsonProperty("embedUrl")
        public Builder embedUrl(String embedUrl) {
            mEmbedUrl = embedUrl;
            return this;
        }

        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public Webcam build() {
            return new Webcam(this);
        }
    }
}
