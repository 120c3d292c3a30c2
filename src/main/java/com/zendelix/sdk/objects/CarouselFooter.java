/*
 * Holds the footer of the carousel, read from JSON through its Builder and written through the
 * getters. Title and description pass through as given, while the constructor turns a missing list
 * of links into an empty list. When the server sends no footer, Carousel uses one built with
 * nothing set.
 */
package com.zendelix.sdk.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.Collections;
import java.util.List;

/**
 * The footer of the carousel: a title, a text and links.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = CarouselFooter.Builder.class)
public class CarouselFooter {

    private final String mTitle;
    private final String mDescription;
    private final List<CarouselFooterLinks> mFooterLinks;

    private CarouselFooter(Builder builder) {
        this.mTitle = builder.mTitle;
        this.mDescription = builder.mDescription;
        // Only a null list is swapped for Collections.emptyList; a list that was given goes
        // through CollectionUtils.safeCopy.
        this.mFooterLinks = builder.mFooterLinks != null ? CollectionUtils.safeCopy(builder.mFooterLinks) : Collections.emptyList();
    }

    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
    }

    @JsonProperty("description")
    public String getDescription() {
        return mDescription;
    }

    /**
     * Read and written under the key footerLinks.
     */
    @JsonProperty("footerLinks")
    public List<CarouselFooterLinks> getFooterLinks() {
        return mFooterLinks;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {

        private String mTitle;
        private String mDescription;
        private List<CarouselFooterLinks> mFooterLinks;

        public Builder() {
        }

        /**
         * Takes the list as the getter returns it, so a rebuilt footer passes it through
         * CollectionUtils.safeCopy once more.
         */
        public Builder(CarouselFooter copy) {
            mTitle = copy.getTitle();
            mDescription = copy.getDescription();
            mFooterLinks = copy.getFooterLinks();
        }

        @JsonProperty("title")
        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        @JsonProperty("description")
        public Builder description(String description) {
            mDescription = description;
            return this;
        }

        @JsonProperty("footerLinks")
        public Builder footerLinks(List<CarouselFooterLinks> footerLinks) {
            mFooterLinks = footerLinks;
            return this;
        }

        /**
         * Needs no field set, which is why Carousel can call builder().build() for its default
         * footer.
         */
        public CarouselFooter build() {
            return new CarouselFooter(this);
        }
    }
}
