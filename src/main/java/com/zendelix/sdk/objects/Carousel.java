/*
 * Holds the carousel the server sends, read from JSON through its Builder and written through the
 * getters. The constructor replaces a missing list with an empty one and a missing footer with a
 * footer built with nothing set. newBuilder starts a Builder from an existing carousel, so some
 * fields can be changed and the carousel built again.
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
 * The carousel of highlights: its panels, buttons and footer.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = Carousel.Builder.class)
public class Carousel {

    private final String mTitle;
    private final List<CarouselPanel> mPanels;
    private final List<CarouselButton> mButtons;
    private final CarouselFooter mFooter;

    /**
     * Lists given to the builder go through CollectionUtils.safeCopy; only a null list is swapped
     * for Collections.emptyList, which cannot be changed.
     */
    private Carousel(Builder builder) {
        this.mTitle = builder.mTitle;
        this.mPanels = builder.mPanels != null ? CollectionUtils.safeCopy(builder.mPanels) : Collections.emptyList();
        this.mButtons = builder.mButtons != null ? CollectionUtils.safeCopy(builder.mButtons) : Collections.emptyList();
        this.mFooter = builder.mFooter != null ? builder.mFooter : CarouselFooter.builder().build();
    }

    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
    }

    /**
     * The panels are read and written under the JSON key items, not panels.
     */
    @JsonProperty("items")
    public List<CarouselPanel> getPanels() {
        return mPanels;
    }

    @JsonProperty("buttons")
    public List<CarouselButton> getButtons() {
        return mButtons;
    }

    @JsonProperty("footer")
    public CarouselFooter getFooter() {
        return mFooter;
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
        private List<CarouselPanel> mPanels;
        private List<CarouselButton> mButtons;
        private CarouselFooter mFooter;

        public Builder() {
        }

        /**
         * The copy takes the lists as the getters return them, so build passes them through
         * CollectionUtils.safeCopy once more.
         */
        public Builder(Carousel copy) {
            mTitle = copy.getTitle();
            mPanels = copy.getPanels();
            mButtons = copy.getButtons();
            mFooter = copy.getFooter();
        }

        @JsonProperty("title")
        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        @JsonProperty("items")
        public Builder panels(List<CarouselPanel> panels) {
            mPanels = panels;
            return this;
        }

        @JsonProperty("buttons")
        public Builder buttons(List<CarouselButton> buttons) {
            mButtons = buttons;
            return this;
        }

        @JsonProperty("footer")
        public Builder footer(CarouselFooter footer) {
            mFooter = footer;
            return this;
        }

        /**
         * No field is required; a title that was never set stays null.
         */
        public Carousel build() {
            return new Carousel(this);
        }
    }
}
