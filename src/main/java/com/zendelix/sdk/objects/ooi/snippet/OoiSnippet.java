package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.objects.ApiLocation;
import com.zendelix.sdk.objects.IdObject;
import com.zendelix.sdk.objects.Identifiable;
import com.zendelix.sdk.objects.ooi.Meta;

/**
 * The short form of a content item, as lists show it. The kinds of content are read into their own
 * classes through {@link OoiSnippetMixin}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = OoiSnippet.Builder.class)
public class OoiSnippet implements Identifiable {

    private final String mId;
    private final OoiType mType;
    private final String mTitle;
    private final ApiLocation mPoint;
    private final IdObject mPrimaryImage;
    private final Meta mMeta;

    protected OoiSnippet(Builder builder) {
        this.mId = builder.mId;
        this.mType = builder.mType;
        this.mTitle = builder.mTitle;
        this.mPoint = builder.mPoint;
        this.mPrimaryImage = builder.mPrimaryImage;
        this.mMeta = builder.mMeta;
    }

    @Override
    public String getId() {
        return mId;
    }

    public OoiType getType() {
        return mType;
    }

    public String getTitle() {
        return mTitle;
    }

    public ApiLocation getPoint() {
        return mPoint;
    }

    public IdObject getPrimaryImage() {
        return mPrimaryImage;
    }

    public Meta getMeta() {
        return mMeta;
    }

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {

        private String mId;
        private OoiType mType;
        private String mTitle;
        private ApiLocation mPoint;
        private IdObject mPrimaryImage;
        private Meta mMeta;

        @JsonProperty("id")
        public Builder id(String id) {
            mId = id;
            return this;
        }

        @JsonProperty("type")
        public Builder type(OoiType type) {
            mType = type;
            return this;
        }

        @JsonProperty("title")
        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        @JsonProperty("point")
        public Builder point(ApiLocation point) {
            mPoint = point;
            return this;
        }

        @JsonProperty("primaryImage")
        public Builder primaryImage(IdObject primaryImage) {
            mPrimaryImage = primaryImage;
            return this;
        }

        @JsonProperty("meta")
        public Builder meta(Meta meta) {
            mMeta = meta;
            return this;
        }

        public OoiSnippet build() {
            return new OoiSnippet(this);
        }
    }
}
