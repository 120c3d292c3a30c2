/*
 * Extends the snippet with a teaser title, a teaser image reference and a flag for a full page
 * link, and presets its type to KNOWLEDGE_PAGE in the Builder. Jackson creates the Builder through
 * its no-argument constructor, so pages read from JSON get the type before any key is applied.
 */
package com.zendelix.sdk.objects.ooi.snippet;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.objects.IdObject;

/**
 * The short form of a knowledge page: a teaser (title, text, image) that explains a feature, and
 * whether a full page can be read on.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = KnowledgePageSnippet.Builder.class)
public class KnowledgePageSnippet extends OoiSnippet {

    @Nullable
    private final String mTeaserTitle;
    @Nullable
    private final IdObject mTeaserImage;
    /**
     * Primitive, so a missing pageLink key reads as false.
     */
    private final boolean mPageLink;

    protected KnowledgePageSnippet(Builder builder) {
        super(builder);
        this.mTeaserTitle = builder.mTeaserTitle;
        this.mTeaserImage = builder.mTeaserImage;
        this.mPageLink = builder.mPageLink;
    }

    @Nullable
    @JsonProperty("teaserTitle")
    public String getTeaserTitle() {
        return mTeaserTitle;
    }

    @Nullable
    @JsonProperty("teaserImage")
    public IdObject getTeaserImage() {
        return mTeaserImage;
    }

    /**
     * Whether the teaser links to a full page that can be opened.
     */
    @JsonProperty("pageLink")
    public boolean providesPageLink() {
        return mPageLink;
    }

    public static Builder builder() {
        return new Builder();
    }

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder extends OoiSnippet.Builder {

        private String mTeaserTitle;
        private IdObject mTeaserImage;
        private boolean mPageLink;

        /**
         * Every builder, whether it comes from builder() or from Jackson, starts with the type
         * set, so callers need not set it themselves.
         */
        public Builder() {
            type(OoiType.KNOWLEDGE_PAGE);
        }

        /**
         * Overridden to return this subclass's Builder, so a chain such as
         * title(...).teaserTitle(...) still compiles; the parent stores the value itself.
         */
        @Override
        @JsonProperty("title")
        public Builder title(String title) {
            super.title(title);
            return this;
        }

        /**
         * Like title, re-declared with the key teaserText so that chaining keeps this Builder
         * type.
         */
        @Override
        @JsonProperty("teaserText")
        public Builder teaserText(String teaserText) {
            super.teaserText(teaserText);
            return this;
        }

        /**
         * Kept here apart from the title passed to the parent; both may be set, and they are read
         * from different keys.
         */
        @JsonProperty("teaserTitle")
        public Builder teaserTitle(String teaserTitle) {
            mTeaserTitle = teaserTitle;
            return this;
        }

        @JsonProperty("teaserImage")
        public Builder teaserImage(IdObject teaserImage) {
            mTeaserImage = teaserImage;
            return this;
        }

        @JsonProperty("pageLink")
        public Builder pageLink(boolean pageLink) {
            mPageLink = pageLink;
            return this;
        }

        @Override
        public KnowledgePageSnippet build() {
            return new KnowledgePageSnippet(this);
        }
    }
}
