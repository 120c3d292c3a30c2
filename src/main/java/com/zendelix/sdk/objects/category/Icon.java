/*
 * Describes a category's icon by its id and title, plus an optional colour string. It is
 * immutable; Jackson builds it by calling the Builder setters for the keys "id", "title" and
 * "color", ignoring other keys, and then calls build.
 */
package com.zendelix.sdk.objects.category;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.objects.Identifiable;
/**
 * An icon of a category: an image on the server, drawn in its colour ("#rrggbb", may be null).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = Icon.Builder.class)
public class Icon implements Identifiable {

    private final String mId;
    private final String mTitle;
    /**
     * Kept as the text from the "color" key with no parsing or format check; code that draws with
     * it must handle null and malformed values.
     */
    private final String mColor;

    private Icon(Builder builder) {
        this.mId = builder.mId;
        this.mTitle = builder.mTitle;
        this.mColor = builder.mColor;
    }

    @JsonProperty("id")
    public String getId() {
        return mId;
    }

    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
    }

    @JsonProperty("color")
    public String getColor() {
        return mColor;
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

        private String mId;
        private String mTitle;
        private String mColor;

        public Builder() {
        }

        /**
         * Seeds a builder with all three values of an existing icon, the only way to get a changed
         * copy, since the fields are final.
         */
        public Builder(Icon copy) {
            mId = copy.getId();
            mTitle = copy.getTitle();
            mColor = copy.getColor();
        }

        @JsonProperty("id")
        public Builder id(String id) {
            mId = id;
            return this;
        }

        @JsonProperty("title")
        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        @JsonProperty("color")
        public Builder color(String color) {
            mColor = color;
            return this;
        }

        /**
         * Sets no defaults, so an unset colour stays null.
         */
        public Icon build() {
            return new Icon(this);
        }
    }
}
