/*
 * A landing page with nothing beyond WidgetPage; its Builder supplies LandingPage as the built
 * type of WidgetPage.Builder, and Jackson uses it through @JsonDeserialize to read the JSON and
 * call build().
 */
package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * The whole of a landing page: sections of page widgets.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = LandingPage.Builder.class)
public class LandingPage extends WidgetPage {

    protected LandingPage(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder extends WidgetPage.Builder<LandingPage.Builder, LandingPage> {

        public Builder() {
        }

        /**
         * Starts from an existing page's values through WidgetPage.Builder's copy constructor;
         * newBuilder() uses it so that changed copies stay LandingPage.
         */
        public Builder(LandingPage copy) {
            super(copy);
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
