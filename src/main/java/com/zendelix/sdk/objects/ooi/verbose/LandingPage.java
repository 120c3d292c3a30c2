package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.objects.ooi.PageContent;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.Collections;
import java.util.List;

/**
 * The whole of a landing page: sections of page widgets.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = LandingPage.Builder.class)
public class LandingPage extends OoiDetailed {

    private final List<PageContent> mPageContents;

    protected LandingPage(Builder builder) {
        super(builder);
        this.mPageContents = builder.mPageContents != null ? CollectionUtils.safeCopy(builder.mPageContents) : Collections.emptyList();
    }

    @JsonProperty("pageContents")
    public List<PageContent> getPageContents() {
        return mPageContents;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder extends OoiDetailedBuilder<LandingPage.Builder, LandingPage> {

        private List<PageContent> mPageContents;

        public Builder() {
        }

        public Builder(LandingPage copy) {
            super(copy);
            mPageContents = copy.getPageContents();
        }

        @JsonProperty("pageContents")
        public Builder pageContents(List<PageContent> pageContents) {
            mPageContents = pageContents;
            return this;
        }

        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public LandingPage build() {
            return new LandingPage(this);
        }
    }
}
