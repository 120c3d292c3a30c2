/*
 * A knowledge page that adds nothing to WidgetPage: its Builder only fixes the generic types of
 * WidgetPage.Builder to KnowledgePage, so Jackson's builder-based reading and build() produce this
 * class.
 */
package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * The whole of a knowledge page: sections of page widgets.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = KnowledgePage.Builder.class)
public class KnowledgePage extends WidgetPage {

    protected KnowledgePage(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Overrides the inherited newBuilder with a KnowledgePage.Builder loaded from this page, so a
     * rebuilt page is again a KnowledgePage.
     */
    public Builder newBuilder() {
        return new Builder(this);
    }

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder extends WidgetPage.Builder<KnowledgePage.Builder, KnowledgePage> {

        public Builder() {
        }

        public Builder(KnowledgePage copy) {
            super(copy);
        }

        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public KnowledgePage build() {
            return new KnowledgePage(this);
        }
    }
}
