/*
 * Holds the category attached to a content item: an id, a title, an OoiType and an Icon. It is
 * immutable and made only through Builder, which Jackson fills from the keys "id", "title",
 * "ooiType" and "icon" before calling build; unknown keys are ignored. CategoryTree.toCategory
 * uses the same builder and leaves the icon unset.
 */
package com.zendelix.sdk.objects.category;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.objects.Identifiable;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;
/**
 * The category of a content item, as it carries it: its id, title, kind and icon.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = Category.Builder.class)
public class Category implements Identifiable {

    private final String mId;
    private final String mTitle;
    /**
     * Read from "ooiType" into the OoiType type; it may be null, as when built from a CategoryTree
     * node whose type is unset.
     */
    private final OoiType mOoiType;
    /**
     * A nested object deserialized with Icon's own builder; null when absent.
     */
    private final Icon mIcon;

    private Category(Builder builder) {
        this.mId = builder.mId;
        this.mTitle = builder.mTitle;
        this.mOoiType = builder.mOoiType;
        this.mIcon = builder.mIcon;
    }

    @JsonProperty("id")
    public String getId() {
        return mId;
    }

    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
    }

    @JsonProperty("ooiType")
    public OoiType getOoiType() {
        return mOoiType;
    }

    @JsonProperty("icon")
    public Icon getIcon() {
        return mIcon;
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
        private OoiType mOoiType;
        private Icon mIcon;

        public Builder() {
        }

        /**
         * Takes over all four references as they are, including the shared Icon instance.
         */
        public Builder(Category copy) {
            mId = copy.getId();
            mTitle = copy.getTitle();
            mOoiType = copy.getOoiType();
            mIcon = copy.getIcon();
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

        @JsonProperty("ooiType")
        public Builder ooiType(OoiType ooiType) {
            mOoiType = ooiType;
            return this;
        }

        @JsonProperty("icon")
        public Builder icon(Icon icon) {
            mIcon = icon;
            return this;
        }

        /**
         * No field is required; a builder with nothing set yields a category whose getters all
         * return null.
         */
        public Category build() {
            return new Category(this);
        }
    }
}
