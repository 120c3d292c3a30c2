/*
 * Holds one project page read from JSON through the nested Builder. Jackson calls the unprefixed
 * setters by property name and then build(), which turns any missing list into an empty one and
 * keeps the other values as given. The page kind comes from Type.from, and the featured items and
 * images are held as ids. hashCode is taken from the page as Jackson would write it, and
 * newBuilder() puts a page's values back into a builder for making a changed copy.
 */
package com.zendelix.sdk.objects.project;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.api.ObjectMappers;
import com.zendelix.sdk.objects.IdObject;
import com.zendelix.sdk.objects.ooi.PageContent;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.Collections;
import java.util.List;

/**
 * A page of the project (the discover page, the challenges page): its sections of widgets, featured content and images.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = ProjectPage.Builder.class)
public class ProjectPage {

    /**
     * Null when the JSON has no "type" or has one that Type.from does not know.
     */
    private final ProjectPage.Type mType;
    private final String mTitle;
    private final List<PageContent> mBasic;
    private final List<IdObject> mFeatured;
    private final IdObject mPrimaryImage;
    private final List<IdObject> mImages;

    /**
     * Each list field goes through CollectionUtils.safeCopy when set and becomes an empty list
     * when null, so the list getters never return null; type, title and primary image may still be
     * null.
     */
    private ProjectPage(Builder builder) {
        this.mType = builder.mType;
        this.mTitle = builder.mTitle;
        this.mBasic = builder.mBasic != null ? CollectionUtils.safeCopy(builder.mBasic) : Collections.emptyList();
        this.mFeatured = builder.mFeatured != null ? CollectionUtils.safeCopy(builder.mFeatured) : Collections.emptyList();
        this.mPrimaryImage = builder.mPrimaryImage;
        this.mImages = builder.mImages != null ? CollectionUtils.safeCopy(builder.mImages) : Collections.emptyList();
    }

    @JsonProperty("type")
    public ProjectPage.Type getType() {
        return mType;
    }

    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
    }

    @JsonProperty("basic")
    public List<PageContent> getBasic() {
        return mBasic;
    }

    @JsonProperty("featured")
    public List<IdObject> getFeatured() {
        return mFeatured;
    }

    @JsonProperty("primaryImage")
    public IdObject getPrimaryImage() {
        return mPrimaryImage;
    }

    @JsonProperty("images")
    public List<IdObject> getImages() {
        return mImages;
    }

    /**
     * The pages a project has.
     */
    public enum Type {
        DISCOVER_PAGE("discover"),
        CHALLENGES_PAGE("challenges");

        public final String mRawValue;

        Type(String rawValue) {
            this.mRawValue = rawValue;
        }

        @JsonValue
        public String getRawValue() {
            return mRawValue;
        }

        @Nullable
        @JsonCreator
        public static Type from(@Nullable String rawValue) {
            // Accepts either form, ignoring case: "discover", "DISCOVER" and "discover_page" all
            // give DISCOVER_PAGE, while an unknown value gives null.
            if (rawValue == null) return null;
            for (Type value : values()) {
                if (value.mRawValue.equalsIgnoreCase(rawValue) || value.name().equalsIgnoreCase(rawValue)) {
                    return value;
                }
            }
            return null;
        }
    }

    /**
     * The hash of the page's content: a page loaded again with the same content has the same hash (the discover page
     * rebuilds its widgets only when it changes).
     */
    @Override
    public int hashCode() {
        // Turns the page into a Jackson tree with the shared mapper and hashes that tree, so every
        // property the getters write, nested values included, feeds the hash. Two separate page
        // objects with equal type, title, sections, featured ids and images therefore hash the
        // same. The result depends on how the shared mapper writes these types.
        return ObjectMappers.getSharedMapper().valueToTree(this).hashCode();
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

        private ProjectPage.Type mType;
        private String mTitle;
        private List<PageContent> mBasic;
        private List<IdObject> mFeatured;
        private IdObject mPrimaryImage;
        private List<IdObject> mImages;

        public Builder() {
        }

        /**
         * Takes the page's lists as they are; build() passes them through safeCopy again when the
         * new page is made.
         */
        public Builder(ProjectPage copy) {
            mType = copy.getType();
            mTitle = copy.getTitle();
            mBasic = copy.getBasic();
            mFeatured = copy.getFeatured();
            mPrimaryImage = copy.getPrimaryImage();
            mImages = copy.getImages();
        }

        @JsonProperty("type")
        public Builder type(ProjectPage.Type type) {
            mType = type;
            return this;
        }

        @JsonProperty("title")
        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        @JsonProperty("basic")
        public Builder basic(List<PageContent> basic) {
            mBasic = basic;
            return this;
        }

        @JsonProperty("featured")
        public Builder featured(List<IdObject> featured) {
            mFeatured = featured;
            return this;
        }

        @JsonProperty("primaryImage")
        public Builder primaryImage(IdObject primaryImage) {
            mPrimaryImage = primaryImage;
            return this;
        }

        @JsonProperty("images")
        public Builder images(List<IdObject> images) {
            mImages = images;
            return this;
        }

        /**
         * Can be called with no values set; the result then has empty lists and null for
         * everything else.
         */
        public ProjectPage build() {
            return new ProjectPage(this);
        }
    }
}
