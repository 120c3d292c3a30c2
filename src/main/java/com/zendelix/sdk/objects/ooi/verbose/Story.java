/*
 * Adds to the shared detailed values the list of page widgets a story is made of. The list is set
 * through Story.Builder and fixed when the story is built.
 */
package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.objects.project.PageWidgetItem;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.Collections;
import java.util.List;

/**
 * The whole of a story: its text and the page widgets it is built of.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = Story.Builder.class)
public class Story extends OoiDetailed {

    private final List<PageWidgetItem> mContentElements;

    /**
     * A missing list becomes an empty one, so getContentElements() never returns null. A given
     * list goes through CollectionUtils.safeCopy.
     */
    protected Story(Builder builder) {
        super(builder);
        this.mContentElements = builder.mContentElements != null ? CollectionUtils.safeCopy(builder.mContentElements) : Collections.emptyList();
    }

    @JsonProperty("contentElements")
    public List<PageWidgetItem> getContentElements() {
        return mContentElements;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * Jackson calls contentElements and the inherited setters for the keys it finds, ignores
     * unknown ones, and then calls build().
     */
    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder extends OoiDetailedBuilder<Story.Builder, Story> {

        private List<PageWidgetItem> mContentElements;

        public Builder() {
        }

        /**
         * Takes the widget list as the getter returns it, so newBuilder() on a story without
         * widgets starts with an empty list rather than null.
         */
        public Builder(Story copy) {
            super(copy);
            mContentElements = copy.getContentElements();
        }

        @JsonProperty("contentElements")
        public Builder contentElements(List<PageWidgetItem> contentElements) {
            mContentElements = contentElements;
            return this;
        }

        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public Story build() {
            return new Story(this);
        }
    }
}
