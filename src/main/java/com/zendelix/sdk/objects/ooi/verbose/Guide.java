/*
 * A guide item extending OoiDetailed with page sections, a top-ten list of snippets and one region
 * snippet. Jackson reads the JSON keys pageContents, top10 and guideRegion into Builder's fields
 * through the annotated builder methods and calls build(). The constructor turns missing lists
 * into empty ones, so the getters never return null. newBuilder() goes the other way and loads a
 * Builder from an existing Guide.
 */
package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.objects.ooi.PageContent;
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.Collections;
import java.util.List;

/**
 * The whole of a guide (a curated collection of content): its page sections, its top ten and the region it covers.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = Guide.Builder.class)
public class Guide extends OoiDetailed {

    private final List<PageContent> mPageContents;
    private final List<OoiSnippet> mTop10;
    private final OoiSnippet mGuideRegion;

    protected Guide(Builder builder) {
        super(builder);
        // A list left unset in the builder (key absent from the JSON, or setter never called)
        // becomes an empty list; only a non-null list goes through CollectionUtils.safeCopy.
        this.mPageContents = builder.mPageContents != null ? CollectionUtils.safeCopy(builder.mPageContents) : Collections.emptyList();
        this.mTop10 = builder.mTop10 != null ? CollectionUtils.safeCopy(builder.mTop10) : Collections.emptyList();
        // The region is kept as given and may be null.
        this.mGuideRegion = builder.mGuideRegion;
    }

    @JsonProperty("pageContents")
    public List<PageContent> getPageContents() {
        return mPageContents;
    }

    @JsonProperty("top10")
    public List<OoiSnippet> getTop10() {
        return mTop10;
    }

    @JsonProperty("guideRegion")
    public OoiSnippet getGuideRegion() {
        return mGuideRegion;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder extends OoiDetailedBuilder<Guide.Builder, Guide> {

        private List<PageContent> mPageContents;
        private List<OoiSnippet> mTop10;
        private OoiSnippet mGuideRegion;

        public Builder() {
        }

        public Builder(Guide copy) {
            super(copy);
            // The lists taken here are the Guide's own, which are never null, so a rebuilt Guide
            // keeps them unless pageContents or top10 is called again.
            mPageContents = copy.getPageContents();
            mTop10 = copy.getTop10();
            mGuideRegion = copy.getGuideRegion();
        }

        @JsonProperty("pageContents")
        public Builder pageContents(List<PageContent> pageContents) {
            mPageContents = pageContents;
            return this;
        }

        @JsonProperty("top10")
        public Builder top10(List<OoiSnippet> top10) {
            mTop10 = top10;
            return this;
        }

        @JsonProperty("guideRegion")
        public Builder guideRegion(OoiSnippet guideRegion) {
            mGuideRegion = guideRegion;
            return this;
        }

        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public Guide build() {
            return new Guide(this);
        }
    }
}
