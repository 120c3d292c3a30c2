/*
 * An abstract base that adds a list of page contents to the detailed-object fields of OoiDetailed.
 * Subclasses supply the concrete builder type B and the build step, and the self-typed builder
 * lets pageContents() return that subclass builder, so chained calls keep their type.
 */
package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zendelix.sdk.objects.ooi.PageContent;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.Collections;
import java.util.List;

/**
 * A page made of sections of page widgets (knowledge, custom and landing pages).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class WidgetPage extends OoiDetailed {

    private final List<PageContent> mPageContents;

    protected WidgetPage(Builder<?, ?> builder) {
        super(builder);
        // A null list becomes an empty list; any other list goes through CollectionUtils.safeCopy.
        this.mPageContents = builder.mPageContents != null ? CollectionUtils.safeCopy(builder.mPageContents) : Collections.emptyList();
    }

    @JsonProperty("pageContents")
    public List<PageContent> getPageContents() {
        return mPageContents;
    }

    /**
     * B is the concrete builder and T the page it builds, so calls inherited from here return B,
     * not this abstract type.
     */
    public abstract static class Builder<B extends Builder<B, T>, T extends WidgetPage> extends OoiDetailedBuilder<B, T> {

        private List<PageContent> mPageContents;

        protected Builder() {
        }

        protected Builder(WidgetPage copy) {
            super(copy);
            mPageContents = copy.getPageContents();
        }

        @JsonProperty("pageContents")
        public B pageContents(List<PageContent> pageContents) {
            mPageContents = pageContents;
            // Returns self(), which the subclass implements, because "this" would have the
            // abstract type and break chaining into subclass setters.
            return self();
        }
    }
}
