/*
 * Models a custom page as a WidgetPage subtype with no fields of its own; its nested Builder
 * extends WidgetPage.Builder, so callers and Jackson fill the page's content there and build()
 * returns a CustomPage.
 */
package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * The whole of a custom page: sections of page widgets.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = CustomPage.Builder.class)
public class CustomPage extends WidgetPage {

    protected CustomPage(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * Jackson uses this builder for JSON, matching property names to methods without a prefix and
     * ignoring unknown properties.
     */
    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder extends WidgetPage.Builder<CustomPage.Builder, CustomPage> {

        public Builder() {
        }

        public Builder(CustomPage copy) {
            super(copy);
        }

        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public CustomPage build() {
            return new CustomPage(this);
        }
    }
}
