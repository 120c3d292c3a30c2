/*
 * Adds two lists to the shared detailed values: the page widgets that make up the region's page,
 * and the highlighted items as snippets. Both are set on Region.Builder and fixed at construction,
 * where a missing list becomes an empty one.
 */
package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet;
import com.zendelix.sdk.objects.project.PageWidgetItem;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.Collections;
import java.util.List;

/**
 * The whole of a region: the page widgets of its page and its highlights.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = Region.Builder.class)
public class Region extends OoiDetailed {

    private final List<PageWidgetItem> mContentElements;
    private final List<OoiSnippet> mHighlights;

    /**
     * Null lists become Collections.emptyList(), so callers of either getter can iterate without a
     * null check. Non-null lists go through CollectionUtils.safeCopy.
     */
    protected Region(Builder builder) {
        super(builder);
        this.mContentElements = builder.mContentElements != null ? CollectionUtils.safeCopy(builder.mContentElements) : Collections.emptyList();
        this.mHighlights = builder.mHighlights != null ? CollectionUtils.safeCopy(builder.mHighlights) : Collections.emptyList();
    }

    @JsonProperty("contentElements")
    public List<PageWidgetItem> getContentElements() {
        return mContentElements;
    }

    @JsonProperty("highlights")
    public List<OoiSnippet> getHighlights() {
        return mHighlights;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * Jackson fills this builder through contentElements, highlights and the inherited setters,
     * ignoring unknown keys, and then calls build().
     */
    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder extends OoiDetailedBuilder<Region.Builder, Region> {

        private List<PageWidgetItem> mContentElements;
        private List<OoiSnippet> mHighlights;

        public Builder() {
        }

        /**
         * Takes the lists as the getters return them, so an empty list in the source stays empty
         * in a rebuilt region.
         */
        public Builder(Region copy) {
            super(copy);
            mContentElements = copy.getContentElements();
            mHighlights = copy.getHighlights();
        }

        /**
         * Null is allowed here and leads to an empty list in the built region.
         */
        @JsonProperty("contentElements")
        public Builder contentElements(List<PageWidgetItem> contentElements) {
            mContentElements = contentElements;
            return this;
        }

        @JsonProperty("highlights")
        public Builder highlights(List<OoiSnippet> highlights) {
            mHighlights = highlights;
            return this;
        }

        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public Region build() {
            return new Region(this);
        }
    }
}
